/*
 * Shows the user's face icons in a four-column grid, uploads new ones and, in manage mode, moves
 * checked icons to the top or deletes them. fetchPageData loads the list from CommonRepository and
 * passes it to setBagList, which adds an "add" tile outside select mode and replaces the adapter
 * contents. Tapping the add tile asks for storage permission, the permission result goes to
 * AlbumUtils, a returned image URI is shown in the preview, and an EventImgUpLoad from RxBus
 * starts the upload whose result is inserted into the grid. Every subscription goes into the
 * shared disposables container, released in onDestroy. isChanged records any successful edit, so
 * finish can post EventInputFaceChanged.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.view.CommonPageStatusView
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.FaceBagInfo
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.event.EventInputFaceChanged
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_utils.PermissionUtils
import io.reactivex.disposables.CompositeDisposable

//管脸图管理
class FaceBagManageActivity : BaseActivity() {

    /**
     * Holds every Rx subscription this screen makes so onDestroy can release them together; it is
     * not reassigned in this class.
     */
    var disposables: CompositeDisposable? = CompositeDisposable()
    /**
     * Set after a successful move, delete or upload and read only in finish.
     */
    var isChanged = false

    /**
     * A long press goes to onInfoSelected and a short tap to onInfoClicked.
     */
    private val adapter: FaceBagAdapter by lazy {
        FaceBagAdapter().apply {
            setCallback { item, isLongClick ->
                if (isLongClick) {
                    onInfoSelected(item)
                } else {
                    onInfoClicked(item)
                }
            }
        }
    }

    /**
     * Only the add tile requests permission, but every tap refreshes the buttons so move and
     * delete follow the current checked state.
     */
    private fun onInfoClicked(info: FaceBagInfo) {
        if (info.isAdd) {
            PermissionUtils.requestStoragePermissions(this, PermissionUtils.REQUEST_CODE_STORAGE)
        }
        refreshButtons()
    }

    private fun onInfoSelected(info: FaceBagInfo) {
    }

    private fun refreshButtons() {
        // Outside select mode the move and delete buttons are left untouched.
        if (adapter.isSelectMode) {
            val hasSelected = adapter.hasCheckedItems()
            findViewById<TextView>(R.id.tv_move).isEnabled = hasSelected
            findViewById<TextView>(R.id.tv_delete).isEnabled = hasSelected
        }
    }

    override fun fetchPageData() {
        super.fetchPageData()
        // The loader is hidden by setBagList on success, or directly on error, where no message is
        // shown.
        showStatus(true)
        disposables?.add(
            CommonRepository
                .getFaceBagList()
                .subscribe({
                    setBagList(it.bagList)
                }, {
                    showStatus(false)
                })
        )
    }

    override fun isShowTitleBar(): Boolean {
        return false
    }

    override fun findViewByIds(view: View?) {
        super.findViewByIds(view)
        findViewById<RecyclerView>(R.id.rv_list).run {
            // Four columns, scrolling vertically.
            layoutManager = GridLayoutManager(this@FaceBagManageActivity, 4, GridLayoutManager.VERTICAL, false)
            adapter = this@FaceBagManageActivity.adapter
        }
        findViewById<TextView>(R.id.tv_move).run {
            setOnClickListener {
                // On success the whole list is reloaded rather than reordered locally, and that
                // reload hides the loader through setBagList.
                showStatus(true)
                disposables?.add(
                    CommonRepository.moveTop(adapter.getCheckedResIds())
                        .subscribe({
                            fetchPageData()
                            isChanged = true
                        }, {
                            ToastUtil.showToast(it.message)
                            showStatus(false)
                        })
                )
            }
        }
        findViewById<TextView>(R.id.tv_delete).run {
            setOnClickListener {
                // With nothing checked the click does nothing. The checked ids are read again when
                // confirm is pressed, so they reflect the state at that moment.
                if (adapter.getCheckedResIds().isNotEmpty()) {
                    CommonAlertDialog.Builder()
                        .withTitle(getString(R.string.btn_sure_delete))
                        .withContent(getString(R.string.delete_face_icon_tips))
                        .withCancelCallback(getString(R.string.btn_cancel)) { true }
                        .withConfirmCallback(getString(R.string.btn_sure_delete)) {
                            showStatus(true)
                            disposables?.addAll(
                                CommonRepository
                                    .deleteFaceIcon(adapter.getCheckedResIds())
                                    .subscribe({
                                        fetchPageData()
                                        isChanged = true
                                    }, {
                                        ToastUtil.showToast(it.message)
                                        showStatus(false)
                                    })
                            )
                            true
                        }.build().show(supportFragmentManager, CommonAlertDialog::class.java.name)
                }
            }
        }
    }

    override fun finish() {
        // The event is posted only when something changed during this visit, after the activity
        // has started finishing.
        super.finish()
        if (isChanged) {
            RxBus.post(EventInputFaceChanged(true))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result carrying a URI is handled, whatever the request or result code. The preview
        // is made visible even when no file path can be resolved for the URI.
        data?.data?.let { uri ->
            AlbumUtils.resolveFilePath(this, uri)?.let {
                findViewById<ImgPreviewView>(R.id.img_preview).showImage(it)
            }
            findViewById<ImgPreviewView>(R.id.img_preview).setVisible(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_bag)
        // The count starts at 0 until the list arrives.
        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.my_face_icon, 0)
        findViewById<TextView>(R.id.tv_manage).text = resources.getString(R.string.manage_text)
        // The tag stores the manage-mode flag as a Boolean. Each click flips it, swaps the label
        // between manage and complete, and applies the new mode.
        findViewById<TextView>(R.id.tv_manage).tag = false
        findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            it.tag?.let { isManageMode ->
                val newManageMode = !(isManageMode as Boolean)
                it.tag = newManageMode
                findViewById<TextView>(R.id.tv_manage).text = resources.getString(if (newManageMode) R.string.complete_text else R.string.manage_text)
                setManageMode(newManageMode)
            }
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }
        disposables?.add(
            RxBus.subscribe(EventImgUpLoad::class) {
                // An empty URL is turned into null, so the upload starts only for a non-empty URL.
                // On either outcome the loader and the preview are hidden.
                it.url?.ifEmpty { null }?.let { url ->
                    disposables?.add(
                        CommonRepository
                            .uploadFaceIcon(url, it.imgRatio)
                            .subscribe({ faceBagInfo ->
                                addInfo(faceBagInfo)
                                showStatus(false)
                                findViewById<ImgPreviewView>(R.id.img_preview).setVisible(false)
                            }, { throwable ->
                                findViewById<ImgPreviewView>(R.id.img_preview).setVisible(false)
                                showStatus(false)
                                ToastUtil.showToast(throwable.message)
                            })
                    )
                }
                // After starting an upload, return early. A null or empty URL falls through to the
                // failure toast.
                if (!it.url.isNullOrEmpty()) {
                    return@subscribe
                }
                showStatus(false)
                ToastUtil.showToast(resources.getString(R.string.upload_fail_face))
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clear drops the current subscriptions and dispose also rejects any added later.
        disposables?.clear()
        disposables?.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code and grant results are handed to AlbumUtils to act on.
        AlbumUtils.handlePermissionResult(this, requestCode, grantResults)
    }

    private fun addInfo(info: FaceBagInfo) {
        // The new item is inserted directly instead of reloading the list.
        adapter.insertItem(info)
        isChanged = true
    }

    fun showBigImageTips() {
        // Hides the preview and shows a one-button notice.
        findViewById<ImgPreviewView>(R.id.img_preview).setVisible(false)
        CommonAlertDialog.Builder()
            .withContent(getString(R.string.img_top_big_tips))
            .withConfirmCallback(getString(R.string.i_know)) {}
            .build()
            .show(supportFragmentManager, CommonAlertDialog::class.java.name)
    }

    private fun setBagList(list: ArrayList<FaceBagInfo>?) {
        showStatus(false)
        list?.let {
            // The title count uses the server list size before the add tile is inserted. For
            // example, 5 icons show "5" in the title while the adapter receives 6 items. The
            // passed list is itself modified. A null list only hides the loader.
            findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.my_face_icon, it.size)
            if (!adapter.isSelectMode) {
                val explainInfo = FaceBagInfo().apply {
                    isAdd = true
                }
                it.add(0, explainInfo)
            }
            adapter.replaceItems(it)
            refreshButtons()
        }
    }

    private fun setManageMode(isManageMode: Boolean) {
        // Toggles the manage panel and the adapter's select mode without reloading, so an add tile
        // inserted earlier stays until the next load.
        findViewById<RelativeLayout>(R.id.manage_mode).setVisible(isManageMode)
        adapter.updateSelectMode(isManageMode)
    }

    fun showStatus(status: Boolean, msg: String? = null) {
        // True with no message shows the animation, true with text shows that text, and false
        // stops loading. The status root's visibility follows the flag.
        if (status) {
            if (msg.isNullOrEmpty()) {
                findViewById<CommonPageStatusView>(R.id.statuesView).showLoadingAnimation()
            } else {
                findViewById<CommonPageStatusView>(R.id.statuesView).showLoading(msg)
            }
        } else {
            findViewById<CommonPageStatusView>(R.id.statuesView).stopLoading()
        }
        findViewById<FrameLayout>(R.id.statue_root).setVisible(status)
    }
}
