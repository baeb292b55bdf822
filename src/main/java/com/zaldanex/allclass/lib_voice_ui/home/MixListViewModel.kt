/*
 * Loads mixed home blocks and tabs from RoomRepository and exposes them as LiveData. loadBlocks
 * turns each block entity into zero or more RecyclerView items and flattens them into one list
 * posted to blockList, while a type 106 block feeds bannerData instead of the list. loadTabs posts
 * the fetched tabs unchanged. Both methods post failures to apiErrMsg and show a toast, and both
 * do nothing when compositeDisposable is null.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import androidx.lifecycle.MutableLiveData

import com.zaldanex.allclass.lib_basecore.view.recyclerview.BaseRvItemInfo
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixTab

class MixListViewModel : BaseViewModel() {
    val blockList = MutableLiveData<List<BaseRvItemInfo>?>()
    val bannerData = MutableLiveData<MixBlockData>()
    val tabs = MutableLiveData<List<MixTab>>()

    /**
     * Reset to true at the start of each loadBlocks call and set false when the response contains
     * a type 110 block.
     */
    var hasMore = true
    fun loadBlocks(sourceId: String, tabId: Int) {
        hasMore = true
        val disposables = compositeDisposable ?: return
        val d = RoomRepository.fetchMixBlocks(sourceId, tabId)
            .subscribe({ list ->
                // Title bars use view type 1; list blocks are flattened into one item per element
                val infoList = list?.mapNotNull { entity ->
                    entity ?: return@mapNotNull null
                    // Each entity yields its own list, which may be empty if it has no title bar
                    // and an unmatched type; flatten() merges them in response order.
                    buildList<BaseRvItemInfo> {
                        entity.title_bar?.also { titleBar ->
                            if (titleBar.timer > 0) {
                                // timer is taken as seconds and turned into an absolute end time
                                // in milliseconds, so timer 30 at time T gives T + 30000; a timer
                                // of 0 or less leaves localEndStamp untouched.
                                titleBar.localEndStamp =
                                    System.currentTimeMillis() + titleBar.timer * 1000
                            }
                            add(BaseRvItemInfo(titleBar, 1))
                        }
                        when (entity.type) {
                            // Every element of these block types becomes its own item with view
                            // type 104, whichever of the four types the block has.
                            102,
                                103,
                                104,
                                107,
                                -> {
                                entity.list?.forEach { b ->
                                    add(BaseRvItemInfo(b, 104))
                                }
                            }
                            // Added as one whole-block item, and only when its list is non-empty.
                            101 -> {
                                entity.list?.takeIf { it.isNotEmpty() }?.also {
                                    add(BaseRvItemInfo(entity, entity.type))
                                }
                            }
                            105,
                                108,
                                -> {
                                add(BaseRvItemInfo(entity, entity.type))
                            }
                            // Adds no list item; only the first element reaches bannerData.
                            106 -> {
                                entity.list?.takeIf { it.isNotEmpty() }?.also {
                                    bannerData.postValue(it[0])
                                }
                            }
                            109 -> {
                                entity.list?.forEach {
                                    add(BaseRvItemInfo(it, 109))
                                }
                            }
                            110 -> {
                                hasMore = false
                                add(BaseRvItemInfo(entity, entity.type))
                            }
                        }
                    }
                }?.flatten()
                // Posts null when the response list itself is null.
                blockList.postValue(infoList)
            }, {
                apiErrMsg.postValue(ErrorHelper.getErrorMessage(it))
                ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
            })
        disposables.add(d)
    }

    fun loadTabs() {
        val disposables = compositeDisposable ?: return
        val d = RoomRepository.fetchMixTabs()
            .subscribe({
                tabs.postValue(it)
            }, {
                apiErrMsg.postValue(ErrorHelper.getErrorMessage(it))
                ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
            })
        disposables.add(d)
    }

}
