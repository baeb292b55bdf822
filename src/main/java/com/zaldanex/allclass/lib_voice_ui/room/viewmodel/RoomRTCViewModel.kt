/*
 * Drives a voice room's real-time audio session and its background-music playlist for the room
 * screen, and relays server and RTC-client events to observers through ObservableValue fields.
 * Management calls such as seat, mute, accept, reject and kick go to RoomRepository. Each one is
 * added to compositeDisposable, and on success it posts a ManageResult to its own field. The RTC
 * client reports back through the RoomListener and BgmListener callbacks, which init and onShow
 * register and release clears. Song state lives in the SongStore object, so it outlives any one
 * view model. Every list change ends in refreshSongList, which rebuilds the combined list that
 * playback indexes into.
 */
package com.zaldanex.allclass.lib_voice_ui.room.viewmodel

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.RoomRTCConf
import com.zaldanex.allclass.lib_common.livedata.ObservableValue
import com.zaldanex.allclass.lib_common.util.JsonUtils
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.zaldanex.allclass.lib_voice_sdk.room.frame.RoomFrame
import com.zaldanex.allclass.lib_voice_sdk.rtc.RTCVoiceClient
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcModeSelector
import com.zaldanex.allclass.lib_voice_sdk.rtc.RtcVoiceSettings
import com.zaldanex.allclass.lib_voice_ui.api.RoomRepository
import com.zaldanex.allclass.lib_voice_ui.beans.ManageResult
import com.zaldanex.allclass.lib_voice_ui.beans.RoomAnchorInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomRTCInfo
import com.zaldanex.allclass.lib_voice_ui.beans.RoomSongInfo
import com.zaldanex.allclass.lib_voice_ui.util.LocalSongQuery
import com.zaldanex.allclass.lib_voice_ui.room.component.view.BGMPlayMode
import com.zaldanex.allclass.lib_voice_ui.room.socket.RoomSocketHandler
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The room fields used here, such as liveId, roomAnchorInfo, isRoomOwner, isRtcEnabled and
 * compositeDisposable, all come from AbstractViewModel.
 */
class RoomRTCViewModel(roomFrame: RoomFrame) : AbstractViewModel(roomFrame), RTCVoiceClient.RoomListener, RTCVoiceClient.BgmListener {
    val inviteResult = ObservableValue<ManageResult>()

    /**
     * 设置管理结果
     */
    val setAdminResult = ObservableValue<ManageResult>()

    /**
     * 麦上管理结果
     */
    val manageResult = ObservableValue<ManageResult>()

    /**
     * Both branches of manageRtcUser post here, so the result for your own mic and for another
     * user's mic arrive on the same field.
     */
    val muteResult = ObservableValue<ManageResult>()

    /**
     * 麦上应用结果
     */
    val applyResult = ObservableValue<ManageResult>()

    /**
     * 加入连麦结果
     */
    val joinResult = ObservableValue<ManageResult>()

    /**
     * Posted by acceptRtcApply, not by a delete call, and it carries the accepted user's id in
     * toUserId.
     */
    val deleteResult = ObservableValue<ManageResult>()

    /**
     * 接受邀请上麦
     */
    val acceptResult = ObservableValue<ManageResult>()

    /**
     * 踢人结果
     */
    val kickResult = ObservableValue<ManageResult>()

    /**
     * 拒绝连麦邀请员
     */
    val rejectResult = ObservableValue<ManageResult>()

    /**
     * Posted by waiverRtc; a failed request posts nothing because its error handler is empty.
     */
    val waiverResult = ObservableValue<ManageResult>()

    val micMutedEvent = ObservableValue<Boolean>()
    val rtcConnectedEvent = ObservableValue<Boolean>()
    val rtcInfoLoaded = ObservableValue<Boolean>()
    val toastEvent = ObservableValue<String>()
    /**
     * One-shot flag set by leaveRTC; leaveRtc sends stopRtc only while it is true and clears it
     * first.
     */
    var pendingMute: Boolean = false
    /**
     * Stays 0 until joinRtc sets it to 1 or 2; updateRtcStatus compares against it to skip
     * repeated statuses.
     */
    var rtcRole: Int = 0

    /**
     * The own mic's mute status in the room data: 1 muted, 0 not.
     */
    var mutedStatus: Int
        get() = micMuteStatus
        set(value) = setMyMuteStatus(value)
    /**
     * Read by joinRtc and onConnectionChanged to push the stored mute state into the RTC client.
     */
    val isMuted: Boolean
        get() = isMicMuted

    /**
     * The RTC session is kept while the room goes on in the float window.
     */
    val isRtcRetained: Boolean
        get() = isFloatWindow

    /**
     * True while an application for the mic is open; RoomRTCModuleView keeps it with its icon.
     */
    var isApplying: Boolean = false
    /**
     * Only updateMicPosition writes it; nothing in this class reads it.
     */
    var micPosition: Int = 0
    /**
     * Every RTC and BGM call in this class goes through this client, obtained once with the
     * application context.
     */
    private val rtcClient = RTCVoiceClient.getInstance(AppLifecycleTracker.context)

    /**
     * Holds the pair (progress, duration) exactly as onBGMProgress receives it.
     */
    val bgmProgress = ObservableValue<Pair<Long, Long>>()
    val refreshEvent = ObservableValue<Any>()
    val songListRefresh = ObservableValue<Any>()

    /**
     * Deletes one online song on the server. Stopping playback and removing it from onlineSongs
     * happen in doOnSuccess, so a failed request leaves the list untouched and is swallowed by the
     * empty error handler.
     */
    fun deleteSong(info: RoomSongInfo) {
        compositeDisposable.add(
            RoomRepository.deleteSongList(info.id.toString()).doOnSuccess {
                if (info.isPlaying) {
                    stopSong()
                }
                SongStore.onlineSongs.remove(info)
            }
                .subscribe({ refreshSongList() }, { })
        )
    }

    /**
     * markPlaying runs before refreshSongList. It sets the flags on the song objects, and the
     * rebuilt list holds those same objects.
     */
    private fun setCurrentSong(info: RoomSongInfo) {
        SongStore.currentSongLiveData.postValue(info)
        markPlaying(info)
        refreshSongList()
    }

    /**
     * Builds a new list every time, with online songs first and then local ones. The indices
     * returned by findPlayingSong and used by playNeighbor refer to this combined order.
     */
    private fun refreshSongList() {
        val remove = mutableListOf<RoomSongInfo>()
        remove.addAll(SongStore.onlineSongs)
        remove.addAll(SongStore.localSongs)
        SongStore.songListLiveData.postValue(remove)
    }

    /**
     * Returns true when any candidate is selected, even if all of them were already local. For
     * example, three selected with one already stored adds two songs and returns true. Nothing
     * selected skips both the refresh and the save.
     */
    fun collectSelected(): Boolean {
        val selected = SongStore.selectedLiveData.value
        var collected = false
        selected?.forEach {
            if (it.isSelected) {
                collected = true
                if (!SongStore.localSongs.contains(it)) {
                    SongStore.localSongs.add(it)
                }
            }
        }
        if (collected) {
            refreshSongList()
            persistLocalSongs()
        }
        return collected
    }

    /**
     * Saves localSongs as JSON under the key that restoreLocalSongs reads.
     */
    private fun persistLocalSongs() {
        VoiceSettings.putValue(
            AppLifecycleTracker.context,
            "key_local_song_list",
            JsonUtils.toJson(SongStore.localSongs)
        )
    }

    /**
     * Local songs are cleared and saved at once. Online songs are cleared only after the server
     * accepts the "ALL" delete.
     */
    fun clearAllSongs() {
        stopSong()
        SongStore.localSongs.clear()
        refreshSongList()
        persistLocalSongs()
        compositeDisposable.add(
            RoomRepository.deleteSongList("ALL").doOnSuccess { SongStore.onlineSongs.clear() }
                .subscribe({ refreshSongList() }, { })
        )
    }

    fun restoreLocalSongs() {
        val json = VoiceSettings.getString(AppLifecycleTracker.context, "key_local_song_list")
        // A missing or unparsable value yields null, which orEmpty turns into an empty local list.
        val list = JsonUtils.fromJson(json, object : TypeToken<List<RoomSongInfo>>() {}.type) as List<RoomSongInfo>?
        SongStore.localSongs.clear()
        SongStore.localSongs.addAll(list.orEmpty())
        // The deserialized songs are new objects, so the playing flag is copied from the list that
        // is currently shown, using equality.
        syncPlayingState(SongStore.localSongs)
        refreshSongList()
    }

    /**
     * Online songs load only once per process, because SongStore keeps them; a non-empty cache
     * returns without a request.
     */
    fun loadSongList() {
        if (SongStore.onlineSongs.isNotEmpty()) {
            return
        }
        compositeDisposable.add(
            RoomRepository.getSongList().doOnSuccess {
                SongStore.onlineSongs.clear()
                SongStore.onlineSongs.addAll(it)
                syncPlayingState(SongStore.onlineSongs)
            }
                .subscribe({ refreshSongList() }, { })
        )
    }

    /**
     * Queries device songs on the io scheduler and posts only those not already in localSongs as
     * candidates; collectSelected and selectedCount later read the candidates' isSelected flags.
     */
    fun loadLocalSongs(context: Context) {
        Single.create(SingleOnSubscribe<List<RoomSongInfo>> { emitter ->
            emitter.onSuccess(
                LocalSongQuery.INSTANCE.queryLocalSongs(context).orEmpty()
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { songList ->
                val filter = ArrayList<RoomSongInfo>()
                songList.forEach { info ->
                    if (!SongStore.localSongs.contains(info)) {
                        filter.add(info)
                    }
                }
                SongStore.selectedLiveData.postValue(filter)
            }.subscribe()
    }

    fun setBgmVolume(volume: Int) {
        rtcClient.setBgmVolume(volume)
        // Stored so that playSong can reapply the same volume after each new track starts.
        SongStore.bgmVolume = volume
    }

    fun setRemoteMuted(muted: Boolean) {
        // The room data is updated before the client, so mutedStatus and the client agree once
        // this returns.
        mutedStatus = if (muted) 1 else 0
        rtcClient.isMicMuted = muted
    }

    fun waiverRtc() {
        compositeDisposable.add(
            RoomRepository.waiverRtc(
                liveId, anchorUserId
            )
                .subscribe({ waiverResult.postValue(ManageResult()) }, { })
        )
    }

    /**
     * 拒绝连麦
     *
     * @param userId
     */
    fun rejectRtc(userId: String) {
        compositeDisposable.add(
            RoomRepository.rejectRtc(
                liveId, userId
            )
                .subscribe({ rejectResult.postValue(ManageResult()) }, { })
        )
    }

    /**
     * acceptRtcUser and acceptRtcApply differ in the third argument (0 or 1) and in the field they
     * post to; acceptRtcUser reports the failure through postErrorMessage.
     */
    fun acceptRtcUser(userId: String, role: Int = 0) {
        compositeDisposable.add(
            RoomRepository.acceptRtc(
                liveId, userId, 0, role
            )
                .subscribe(
                    { acceptResult.postValue(ManageResult()) },
                    postErrorMessage
                )
        )

    }

    /**
     * Posts deleteResult with the user id, so observers can remove this user's pending
     * application.
     */
    fun acceptRtcApply(userId: String, role: Int) {
        compositeDisposable.add(
            RoomRepository.acceptRtc(
                liveId, userId, 1, role
            )
                .subscribe(
                    { deleteResult.postValue(ManageResult(toUserId = userId)) },
                    postErrorMessage
                )
        )
    }

    /**
     * Posts kickResult with the user id after the server deletes the application.
     */
    fun deleteRtcApply(userId: String, role: String) {
        compositeDisposable.add(
            RoomRepository
                .deleteRtcApply(liveId, userId, role)
                .subscribe({ kickResult.postValue(ManageResult(toUserId = userId)) },
                    postErrorMessage)
        )
    }

    /**
     * Stops playback first if this song is playing, then removes it, refreshes and saves the local
     * list.
     */
    fun removeLocalSong(info: RoomSongInfo) {
        if (info.isPlaying) {
            stopSong()
        }
        SongStore.localSongs.remove(info)
        refreshSongList()
        persistLocalSongs()
    }

    fun playCurrent() {
        findPlayingSong()?.let { playSong(it.value) }
    }

    /**
     * Returns the first song flagged as playing in the combined list, with its position, or null
     * when the list is empty or nothing is flagged.
     */
    fun findPlayingSong(): IndexedValue<RoomSongInfo>? {
        val songs = SongStore.songListLiveData.value.orEmpty()
        if (songs.isEmpty()) {
            return null
        }
        for (it in songs.withIndex()) {
            if (it.value.isPlaying) {
                return it
            }
        }
        return null
    }

    /**
     * Does not clear the isPlaying flags; it only posts songListRefresh.
     */
    private fun stopSong() {
        rtcClient.playBgm("")
        songListRefresh.postValue(Any())
    }

    /**
     * 播放相邻歌曲
     * @param isNext true下一首 false上一首
     */
    fun playNeighbor(isNext: Boolean) {
        // Wraps around at both ends. With four songs and index 3 playing, next gives 4, which
        // wraps to 0. With index 0 playing, previous gives -1, which wraps to 3.
        val songs = SongStore.songListLiveData.value.orEmpty()
        if (songs.isEmpty()) {
            return
        }
        val playing = findPlayingSong()
        // If nothing is playing, the start is index 0, so next plays the second song and previous
        // plays the last one.
        val nextIndex = playing?.index ?: 0
        var next: Int
        if (isNext) {
            next = nextIndex + 1
            if (next >= songs.size) {
                next = 0
            }
        } else {
            next = nextIndex - 1
            if (next < 0) {
                next = songs.size - 1
            }
        }
        playSong(songs.get(next))
    }

    /**
     * A song with a null url is ignored entirely. Otherwise the client starts the track, the
     * stored volume is applied, and then the song becomes current and is marked playing.
     */
    fun playSong(info: RoomSongInfo) {
        val url = info.url
        if (url != null) {
            rtcClient.playBgm(url)
            setBgmVolume(SongStore.bgmVolume)
            setCurrentSong(info)
        }
    }

    /**
     * Maps the arguments to a request type. finalRole 1 with finalManageRole 99 gives 5, finalRole
     * 1 with any other value gives 4, and any other finalRole gives 3.
     */
    fun manageRtcRole(finalRole: Int, finalManageRole: Int = 0) {
        var manageRole: Int
        if (finalRole == 1) {
            if (finalManageRole == 99) {
                manageRole = 5
            } else {
                manageRole = 4
            }
        } else {
            manageRole = 3
        }
        compositeDisposable.add(
            RoomRepository
                .manageSelf(liveId, manageRole, finalManageRole)
                .map { ManageResult(manageRole, AuthSession.userId) }
                .doOnSuccess {
                    // For type 5, the socket handler is told in doOnSuccess, before setAdminResult
                    // is posted.
                    if (manageRole == 5) {
                        RoomSocketHandler.onHostSeat(liveId)
                    }
                }
                .subscribe(({ setAdminResult.postValue(it) }),
                    postErrorMessage)
        )

    }

    /**
     * A null or empty userId acts on your own mic and puts AuthSession.userId in the result.
     * Otherwise it acts on the given user and passes extra through in the result.
     */
    fun manageRtcUser(type: Int, userId: String? = null, extra: String? = null) {
        if (userId.isNullOrEmpty()) {
            compositeDisposable.add(
                RoomRepository.manageSelf(liveId, type, 0)
                    .map { ManageResult(type, AuthSession.userId) }
                    .subscribe({ muteResult.postValue(it) }, postErrorMessage)
            )
        } else {
            compositeDisposable.add(
                RoomRepository.manageRtc(liveId, userId, type, 0)
                    .map { ManageResult(type, userId, extra) }
                    .subscribe({ muteResult.postValue(it) }, postErrorMessage)
            )
        }
    }

    /**
     * 连麦申请
     * @param userId 用户Id
     * @param type 申请类型
     */
    fun applyJoinRtc(userId: String, type: Int = 0) {
        // Calls the same repository method as applyRtc but always posts joinResult.
        compositeDisposable.add(
            RoomRepository.applyRtc(liveId, userId, type)
                .subscribe({ joinResult.postValue(ManageResult()) }, postErrorMessage)
        )

    }

    /**
     * 麦上应用
     * @param userId 用户Id
     * @param type 应用类型
     */
    fun applyRtc(userId: String, type: Int = 0) {
        compositeDisposable.add(
            RoomRepository.applyRtc(liveId, userId, type)
                .subscribe({
                    // An answered invitation seats the user at once; its accept event may come
                    // first, and then no application is open.
                    if (!isRtcEnabled) {
                        applyResult.postValue(ManageResult())
                    }
                }, postErrorMessage)
        )
    }

    /**
     * The request type is always 3, and the caller's type goes in the fourth argument; the result
     * reports type 3.
     */
    fun manageRtc(userId: String, type: Int = 0) {
        compositeDisposable.add(
            RoomRepository.manageRtc(liveId, userId, 3, type)
                .map {
                    ManageResult(
                        3,
                        userId
                    )
                }

                .subscribe({ manageResult.postValue(it) }, postErrorMessage))
    }

    /**
     * 麦上状态变化
     * @param status 麦上状态
     */
    fun updateRtcStatus(status: Int) {
        // The status is always saved in the room data, even when it equals rtcRole; only the
        // client role change is skipped for repeats.
        setRtcStatus(status)
        if (rtcRole == status) {
            return
        }
        rtcRole = status
        rtcClient.setClientRole(status)
        // In the mode RtcModeSelector picks out, the mic is forced muted in both the room data and
        // the client.
        if (RtcModeSelector.isModeOne(status)) {
            mutedStatus = 1
            rtcClient.isMicMuted = true
        }
    }

    override fun onConnectionChanged(connected: Boolean) {
        rtcConnectedEvent.postValue(connected)
        // Each time the connection comes back, the stored mute state is applied again to the
        // client.
        if (connected) {
            setRemoteMuted(isMuted)
        }
    }

    /**
     * Only successful role switches are posted. Failed ones are dropped.
     */
    override fun onRoleSwitched(role: Int, succeeded: Boolean) {
        if (succeeded) {
            // The posted value is always true.
            micMutedEvent.postValue(succeeded)
        }
    }

    override fun onRtcError(code: Int, message: String?) {
        // A null message is posted as an empty toast text.
        toastEvent.postValue(message.orEmpty())
    }

    override fun onUsersChanged(uids: List<String>) {
        // An empty user list is dropped, so the wave observers keep the last non-empty list.
        if (uids.isEmpty()) {
            return
        }
        voiceWaveListEvent.postValue(uids.toMutableList())
    }

    override fun onBGMProgress(progress: Long, duration: Long) {
        bgmProgress.postValue(Pair(progress, duration))
    }

    override fun onBGMFinished() {
        // playMode is an index into BGMPlayMode.values(). Single cycle replays the current song,
        // all cycle moves to the next one and wraps, and any other mode stops after the track.
        when (BGMPlayMode.values()[SongStore.playMode]) {
            BGMPlayMode.SingleCycle -> playCurrent()
            BGMPlayMode.AllCycle -> playNeighbor(true)
            else -> {
            }
        }
    }

    /**
     * Order matters. The seat is given up first, even when the session is retained. A retained
     * session then returns before ending the live or leaving the channel.
     */
    fun leaveRtc() {
        if (!isRoomOwner && isRtcEnabled && pendingMute) {
            pendingMute = false
            RoomRepository.stopRtc(liveId, anchorUserId)
        }
        if (isRtcRetained) {
            return
        }
        // Only a user who can manage the room, and whose room info did not come from remote info,
        // ends the live before leaving.
        if (!isFromRemoteInfo && canManageRoom()) {
            stopLive()
        }
        rtcClient.leaveRoom()
    }


    fun stopLive() {
        RoomRepository.stopLive(liveId)
    }

    fun setMuteAll(status: Int) {
        compositeDisposable.add(
            RoomRepository.muteAllRtc(liveId, status)
                .subscribe(postSuccessMessage, postErrorMessage)
        )
    }

    // 加入频道
    fun joinRtc() {
        // Set before the null checks, so it is updated even when the room has no RTC settings.
        RtcVoiceSettings.connected = isRoomOwner
        val info: RoomAnchorInfo = roomAnchorInfo ?: return
        val rtcConf: RoomRTCConf = info.rtcConf ?: return
        val rtcInfo: RoomRTCInfo = info.rtcInfo ?: return
        RtcVoiceSettings.apply {
            appId = rtcConf.appId
            bizId = rtcConf.bizId
            userId = AuthSession.userId
            userSig = rtcConf.userSig ?: ""
            streamId = rtcConf.streamId ?: ""
        }
        // rtcRole is 1 only when myRtcStatus is 1, otherwise 2; joinRoomWithRole receives this
        // value.
        rtcRole = if (rtcInfo.myRtcStatus != 1) 2 else 1
        rtcClient.isMicMuted = isMuted
        rtcClient.setRemoteMuted(false)
        // Settings and mute are applied even when the float window kept the session in the room.
        // Only the join itself is skipped.
        if (isFromFloatWindow) {
            return
        }
        rtcClient.joinRoomWithRole(roomId, rtcRole)
    }


    fun startLocalAudio() {
        rtcClient.startLocalAudio()
    }

    /**
     * Flags the one song equal to info and clears every other one. The objects are shared with
     * onlineSongs and localSongs, so those lists change too.
     */
    private fun markPlaying(info: RoomSongInfo) {
        val songs = SongStore.songListLiveData.value.orEmpty()
        if (songs.isEmpty()) {
            return
        }
        songs.forEach {
            it.isPlaying = info == it
        }
    }

    private fun syncPlayingState(list: List<RoomSongInfo>) {
        // If nothing is playing, the list is left as it is.
        val playing = findPlayingSong()?.value ?: return
        for (info in list) {
            info.isPlaying = playing == info
        }
    }

    /**
     * Counts stored local songs plus selected candidates. loadLocalSongs leaves local songs out of
     * the candidates, so five local and two selected give 7.
     */
    fun selectedCount(): Int {
        var size = SongStore.localSongs.size
        val value = SongStore.selectedLiveData.value.orEmpty()
        for (it in value) {
            if (it.isSelected) {
                ++size
            }
        }
        return size
    }

    /**
     * Pauses or resumes the BGM; returns whether it is playing afterwards.
     */
    fun togglePlayPause(): Boolean {
        return rtcClient.toggleBgm()
    }

    fun isBgmPlaying(): Boolean {
        return rtcClient.isBgmPlaying()
    }

    /**
     * Posts the last BGM progress again, for observers that registered after it was posted.
     */
    fun refreshPlaybackProgress() {
        bgmProgress.postValue(bgmProgress.getValue())
    }

    /**
     * Keeps one more song on this device.
     */
    fun addSong(info: RoomSongInfo) {
        if (!SongStore.localSongs.contains(info)) {
            SongStore.localSongs.add(info)
        }
        refreshSongList()
        persistLocalSongs()
    }

    /**
     * Replaces the stored entry equal to info, online or local.
     */
    fun updateSong(info: RoomSongInfo) {
        // Matching uses RoomSongInfo equality, so the new object replaces the entry that equals
        // it.
        val online = SongStore.onlineSongs.indexOf(info)
        if (online >= 0) {
            SongStore.onlineSongs[online] = info
        }
        val local = SongStore.localSongs.indexOf(info)
        if (local >= 0) {
            SongStore.localSongs[local] = info
            // Only a local change is saved, because online songs are not persisted here.
            persistLocalSongs()
        }
        refreshSongList()
    }

    /**
     * Detaches both callbacks. The playing flags are cleared only when the session is not kept in
     * the float window.
     */
    fun release() {
        rtcClient.setRoomListener(null)
        rtcClient.setBgmListener(null)
        if (!isRtcRetained) {
            SongStore.resetPlaying()
        }
    }

    fun updateMicPosition(position: Int) {
        micPosition = position
    }

    fun updateApplyState(applying: Boolean) {
        isApplying = applying
    }

    /**
     * Joins the room's RTC channel; rtcInfoLoaded tells whether the room came with its RTC
     * settings.
     */
    fun refreshRTCInfo() {
        joinRtc()
        rtcInfoLoaded.postValue(roomAnchorInfo?.rtcConf != null)
    }

    /**
     * The user leaves the room while on the mic: the seat is given up too.
     */
    fun leaveRTC() {
        pendingMute = true
        leaveRtc()
    }

    /**
     * Registers the callbacks again after release has cleared them.
     */
    fun onShow() {
        rtcClient.setRoomListener(this)
        rtcClient.setBgmListener(this)
    }

    /**
     * Leaves first, so the leave logic runs before the callbacks are detached.
     */
    fun onHide() {
        leaveRtc()
        release()
    }

    /**
     * Registration at construction means the callbacks work before the first onShow.
     */
    init {
        rtcClient.setRoomListener(this)
        rtcClient.setBgmListener(this)
        rtcClient.setVolumeType(RTCVoiceClient.VolumeType.Media)
    }

    /**
     * A process-wide song state shared by every instance of this view model, so songs, mode and
     * volume survive a view model being rebuilt.
     */
    object SongStore {
        var playMode: Int = 0
        val songListLiveData = ObservableValue<List<RoomSongInfo>>()

        /**
         * 当前播放歌曲信息
         */
        val currentSongLiveData = ObservableValue<RoomSongInfo>()
        val selectedLiveData = ObservableValue<List<RoomSongInfo>>()
        val localSongs: MutableList<RoomSongInfo> = ArrayList()
        val onlineSongs: MutableList<RoomSongInfo> = ArrayList()
        /**
         * Applied after every playBgm call until setBgmVolume changes it.
         */
        var bgmVolume: Int = 60

        /**
         * Clears the flags on the objects in the current combined list, which are the same objects
         * held in localSongs and onlineSongs.
         */
        fun resetPlaying() {
            songListLiveData.value.orEmpty().forEach {
                it.isPlaying = false
            }
        }
    }
}
