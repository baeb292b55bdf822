/*
 * Loads paged user-relation lists, visit records and friend rooms from UserRepository, and sends
 * follow and block requests. Each outcome is published to a LiveData or ObservableValue that the
 * screen observes. Most calls subscribe on the io scheduler, observe on the main thread and post
 * their result, and every failure posts a readable message to apiErrMsg through ErrorHelper. Fans,
 * friends, follows and blacklist all feed the same listData, so an observer sees whichever page
 * arrived last and cannot tell which request produced it.
 */
package com.belraren.xcy.usercenter

import androidx.lifecycle.MutableLiveData
import com.zaldanex.allclass.lib_common.base.BaseViewModel
import com.zaldanex.allclass.lib_common.beans.PageHead
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.net.ErrorHelper
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.belraren.xcy.api.UserRepository
import com.belraren.xcy.usercenter.beans.FollowResult
import com.belraren.xcy.usercenter.beans.MakeFriendRoomBean
import com.belraren.xcy.usercenter.beans.PullBlackResult
import com.belraren.xcy.usercenter.beans.UserItemInfoBean
import com.belraren.xcy.usercenter.beans.VisitRecordInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommFragmentViewModel : BaseViewModel() {

    /**
     * Shared page holder for the four relation lists. It is created on first access, so loaders
     * and observers always get the same instance.
     */
    val listData by lazy {
        MutableLiveData<PageHead<UserItemInfoBean>>()
    }

    /**
     * Visit records get their own holder instead of going through listData.
     */
    val visitRecordEvent by lazy {
        MutableLiveData<VisitRecordInfo>()
    }

    val makeFriendRoomEvent by lazy {
        MutableLiveData<List<MakeFriendRoomBean>>()
    }

    /**
     * The follow and block outcomes are exposed only through the getter methods below.
     */
    private val followEvent = ObservableValue<FollowResult>()
    private val pullBlackEvent = ObservableValue<PullBlackResult>()

    /**
     * Fetches one page of uid's fans into listData, replacing any page posted earlier by another
     * relation list.
     */
    fun loadFans(uid: String, page:Int, size:Int) {
        UserRepository.getMyFansList(uid, page, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { listData.postValue(it) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                // The subscription is tracked with the other requests so it can be disposed
                // together with them; when compositeDisposable is null the request still runs but
                // is not tracked.
                compositeDisposable?.add(this)
            }


    }

    fun getFollowEvent(): ObservableValue<FollowResult> {
        return followEvent
    }

    fun loadFriends(uid: String, page:Int, size:Int) {
        UserRepository.getMyFriendList(uid, page, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { listData.postValue(it) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                compositeDisposable?.add(this)
            }
    }

    fun getPullBlackEvent(): ObservableValue<PullBlackResult> {
        return pullBlackEvent
    }

    fun loadFollows(uid: String, page:Int, size:Int){
        UserRepository.getMyFollowList(uid, page, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { listData.postValue(it) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                compositeDisposable?.add(this)
            }
    }

    fun loadVisitRecords(page:Int, size:Int) {
        UserRepository.getLookedMeList(page, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { visitRecordEvent.postValue(it) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                compositeDisposable?.add(this)
            }
    }

    /**
     * Only the list inside the response is posted, so observers receive null when the response
     * itself is null.
     */
    fun loadFriendRooms(){
        UserRepository.getFriendRoom()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { makeFriendRoomEvent.postValue(it?.list) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                compositeDisposable?.add(this)
            }
    }

    /**
     * The blacklist is requested by page and size only, with no uid.
     */
    fun loadBlacklist(page:Int, size:Int){
        UserRepository.getMyBlackList(page, size)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { listData.postValue(it) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                compositeDisposable?.add(this)
            }
    }

    /**
     * No schedulers are set in this chain, so both callbacks run on whatever thread
     * RoomRepository's stream emits on; postValue still delivers the event to observers on the
     * main thread.
     */
    fun followRoom(uid: String, status: Int) {
        RoomRepository.followRoomUser(toUid = uid, type = status).subscribe(
            {
                // On success the requested status is echoed back. On failure any status other than
                // 1 maps to 1, so a failed request with status 2 posts FollowResult(uid, 1), and a
                // failed request with status 1 posts 2.
                followEvent.postValue(FollowResult(uid, status))
            }, {
                // On failure report the opposite state so the UI reverts
                followEvent.postValue(FollowResult(uid, if (status==1) 2 else 1))
                apiErrMsg.postValue(
                    ErrorHelper.getErrorMessage(it))
            }
        ).apply { compositeDisposable?.add(this) }
    }

    /**
     * A PullBlackResult is posted only on success; a failure leaves pullBlackEvent unchanged and
     * reports just the error message.
     */
    fun pullBlackUser(uid: String, status: Int ) {
        UserRepository.pullBlackUser(uid, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { pullBlackEvent.postValue(PullBlackResult(uid,status)) },
                {
                    apiErrMsg.postValue(
                        ErrorHelper.getErrorMessage(it))
                }
            )
            .apply {
                compositeDisposable?.add(this)
            }
    }
}
