package com.belraren.xcy.home

import androidx.lifecycle.n
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_voice_ui.home.beans.HomeFollowEntity
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData
import com.belraren.xcy.api.AppRepository
import com.belraren.xcy.im.event.EventUpdateUnreadMsgNum
import com.belraren.xcy.usercenter.beans.MyCenterInfoBean
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import io.reactivex.functions.Consumer

/**
 * 主页面ViewModel
 */
class MainViewModel: BaseViewModel() {

    //用户未读消息数量
    var unreadMsgNum: n<Int> = n()

    //关注列表
    var followData: n<HomeFollowEntity<MixBlockData>> = n()

    //个人中心数据
    val myCenterInfo: n<MyCenterInfoBean> = n()

    //错误消息
    val errorMessage: n<String> = n()

    val loadingState: n<Boolean> = n()

    //我的cell-list
    val userItemList: n<List<UserItemInfoBean>> = n()

    init {
        RxBus.subscribe(EventUpdateUnreadMsgNum::class) {
            if (it?.conversationItem == null) {
                unreadMsgNum.a(it?.num)
            }
        }.apply {
            compositeDisposable?.add(this)
        }
    }

    fun loadDynamicList() {
        AppRepository.dynamicList().subscribe(Consumer {
            if (it != null) {
                userItemList.a(it)
            }
        }, Consumer<Throwable> { }).apply {
            compositeDisposable?.add(this)
        }
    }

    /**
     * 加载个人中心数据
     */
    fun loadMyCenterInfo() {
        AppRepository.getMyCenterInfo().subscribe(Consumer {
            it.user?.let {
                AuthSession.updateAuthUser(it)
            }
            myCenterInfo.a(it)
        }, Consumer<Throwable> {
            errorMessage.a(ErrorHelper.getErrorMessage(it))
        }).apply {
            compositeDisposable?.add(this)
        }
    }

    /**
     * 加载关注列表分页
     */
    fun loadFollowPage(page: Int, pageSize: Int) {
        compositeDisposable?.add(
                AppRepository.getHomeFollowList(page,
                        pageSize)
                        .subscribe(Consumer {
                            followData.a(it)
                        }, Consumer<Throwable> {
                            //发生错误
                            apiErrMsg.a(ErrorHelper.getErrorMessage(it))
                            ToastUtil.showToast(ErrorHelper.getErrorMessage(it))
                        })
        )
    }
}
