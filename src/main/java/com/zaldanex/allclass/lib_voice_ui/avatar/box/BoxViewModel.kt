/*
 * Holds the blind-box screen state and runs its network requests through RoomRepository. Each load
 * or action subscribes to a repository call and posts the result to its own field with postValue.
 * Any error is turned into text by ErrorHelper and sent to apiErrMsg. The subscription is added to
 * compositeDisposable when that is present. Home page loads also update the cached integral,
 * ticket and user balance before publishing.
 */
package com.zaldanex.allclass.lib_voice_ui.avatar.box

import androidx.lifecycle.MutableLiveData
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.ExchangePageBean
import com.zaldanex.allclass.lib_voice_ui.beans.HomeBoxPageBean
import com.zaldanex.allclass.lib_voice_ui.beans.LastTicketsData
import com.zaldanex.allclass.lib_voice_ui.beans.LuckDrawList

class BoxViewModel : BaseViewModel() {
    /**
     * 主页数据
     */
    val homeBoxPage = MutableLiveData<HomeBoxPageBean>()
    fun loadHomeBoxPage() {
        // The static caches and the session balance are set before posting, so observers of
        // homeBoxPage see them already updated.
        val disposable = RoomRepository.getBoxPageInfo().subscribe({ bean ->
            MysteryBoxFragment.lastIntegral = bean.integral
            MysteryBoxFragment.lastTicket = bean.ticket
            AuthSession.authUser.balance = bean.balance.toDouble()
            homeBoxPage.postValue(bean)
        }, { error ->
            apiErrMsg.postValue(ErrorHelper.getErrorMessage(error))
        })
        // compositeDisposable is nullable; when it is null the request still runs but its
        // subscription is not added.
        compositeDisposable?.add(disposable)
    }

    /**
     * 兑换页数据
     */
    val exchangePage = MutableLiveData<ExchangePageBean>()
    fun loadExchangePage() {
        val disposable = RoomRepository.getExchangeInfo().subscribe({ bean ->
            exchangePage.postValue(bean)
        }, { error ->
            apiErrMsg.postValue(ErrorHelper.getErrorMessage(error))
        })
        compositeDisposable?.add(disposable)
    }

    /**
     * 兑换券结果
     */
    val lastTickets = MutableLiveData<LastTicketsData>()
    fun loadLastTickets(ticket: Int) {
        val disposable = RoomRepository.exchangeTicket(ticket).subscribe({ bean ->
            lastTickets.postValue(bean)
        }, { error ->
            apiErrMsg.postValue(ErrorHelper.getErrorMessage(error))
        })
        compositeDisposable?.add(disposable)
    }

    /**
     * 抽盲盒
     */
    fun drawBox(boxId: Int, drawCount: Int) {
        // The filter drops any result whose item count does not match drawCount. For such a
        // result, neither luckDrawResult nor apiErrMsg receives anything.
        val disposable = RoomRepository.drawBox(boxId, drawCount)
            .filter(DrawCountPredicate(drawCount))
            .subscribe({ result ->
                luckDrawResult.postValue(result)
            }, { error ->
                apiErrMsg.postValue(ErrorHelper.getErrorMessage(error))
            })
        compositeDisposable?.add(disposable)
    }

    /**
     * 盲盒兑换
     */
    fun exchangeBox(boxId: Int) {
        val disposable = RoomRepository.boxExchange(boxId).subscribe({
            // Posts true whatever the response holds; nothing here posts false to exchangeSuccess.
            exchangeSuccess.postValue(true)
        }, { error ->
            apiErrMsg.postValue(ErrorHelper.getErrorMessage(error))
        })
        compositeDisposable?.add(disposable)
    }

    /**
     * 抽盲盒结果
     */
    val luckDrawResult = ObservableValue<LuckDrawList>()

    /**
     * 兑换成功
     */
    val exchangeSuccess = MutableLiveData<Boolean>()

}
