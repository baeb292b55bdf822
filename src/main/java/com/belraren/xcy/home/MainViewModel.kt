/*
 * Holds LiveData for the home screens and fills it from UserRepository calls, adding each
 * subscription to compositeDisposable when that is non-null. Unread counts arrive through RxBus,
 * and the follow page feeds followData for FollowActivity. Failures go to errorMessage or
 * apiErrMsg depending on which call failed.
 */
package com.belraren.xcy.home

import androidx.lifecycle.MutableLiveData
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.home.beans.HomeFollowEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.im.event.EventUpdateUnreadMsgNum
import com.belraren.xcy.usercenter.beans.MyCenterInfoBean
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.functions.Consumer

/**
 * 主页面ViewModel
 */
class MainViewModel: BaseViewModel() {

    //用户未读消息数量
    var unreadMsgNum: MutableLiveData<Int> = MutableLiveData()

    //关注列表
    var followData: MutableLiveData<HomeFollowEntity<MixBlockData>> = MutableLiveData()

    //个人中心数据
    val myCenterInfo: MutableLiveData<MyCenterInfoBean> = MutableLiveData()

    //错误消息
    val errorMessage: MutableLiveData<String> = MutableLiveData()

    val mineRedDotVisible: MutableLiveData<Boolean> = MutableLiveData()

    //我的cell-list
    val userItemList: MutableLiveData<List<UserItemInfoBean>> = MutableLiveData()

    init {
        RxBus.subscribe(EventUpdateUnreadMsgNum::class) {
            // Only events without a conversationItem update the total, and a null num is posted as
            // null.
            if (it?.conversationItem == null) {
                unreadMsgNum.setValue(it?.num)
            }
        }.apply {
            compositeDisposable?.add(this)
        }
    }

    fun loadDynamicList() {
        // Null results are skipped and errors are swallowed, so userItemList keeps its previous
        // value when a load fails.
        UserRepository.getDynamicList().subscribe(Consumer {
            if (it != null) {
                userItemList.setValue(it)
            }
        }, Consumer<Throwable> { }).apply {
            compositeDisposable?.add(this)
        }
    }

    /**
     * 加载个人中心数据
     */
    fun loadMyCenterInfo() {
        UserRepository.getMyCenterInfo().subscribe(Consumer {
            // The session user is updated first and myCenterInfo is set afterward. The value is
            // posted even when the response itself is null.
            it?.user?.let {
                AuthSession.updateAuthUser(it)
            }
            myCenterInfo.setValue(it)
        }, Consumer<Throwable> {
            errorMessage.setValue(ErrorHelper.getErrorMessage(it))
        }).apply {
            compositeDisposable?.add(this)
        }
    }

    /**
     * 加载关注列表分页
     */
    fun loadFollowPage(page: Int, pageSize: Int) {
        compositeDisposable?.add(
                UserRepository.getHomeFollowList(page,
                        pageSize)
                        .subscribe(Consumer {
                            // Success only sets followData, and paging is handled by the
                            // activity's observer.
                            followData.setValue(it)
                        }, Consumer<Throwable> {
                            //发生错误
                            apiErrMsg.setValue(ErrorHelper.getErrorMessage(it))
                            // The same message also goes to apiErrMsg, which FollowActivity shows
                            // in its list.
                            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                        })
        )
    }
}
