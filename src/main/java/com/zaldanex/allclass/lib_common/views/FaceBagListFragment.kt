/*
 * Shows saved face icons in a four-column grid loaded from CommonRepository, with an extra add
 * tile at the front outside manage mode. In manage mode the adapter tracks checked items, and the
 * move and delete buttons send their resource ids to the repository, then reload the list and set
 * faceChanged. notifyFaceChanged posts EventInputFaceChanged on RxBus only once faceChanged has
 * been set by a move, delete or addBagInfo. All subscriptions share one CompositeDisposable that
 * is disposed in onDestroy.
 */
package com.zaldanex.allclass.lib_common.views

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.api.CommonRepository
import com.zaldanex.allclass.lib_common.beans.FaceBagBean
import com.zaldanex.allclass.lib_common.beans.FaceBagInfo
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventInputFaceChanged
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_utils.PermissionUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FaceBagListFragment : BaseFragment() {
    private val adapter: FaceBagAdapter by lazy {
        FaceBagAdapter().apply {
            // A true selected flag goes to onBagSelected; false goes to onBagInfoChosen, which
            // handles the add tile and the button state.
            setCallback { info: FaceBagInfo, selected: Boolean ->
                if (selected) {
                    onBagSelected(info)
                } else {
                    onBagInfoChosen(info)
                }
            }
        }
    }
    var disposables: CompositeDisposable? = CompositeDisposable()
    override fun fetchPageData(refresh: Boolean) {
        super.fetchPageData(refresh)
        // Load errors go to IgnoreErrorConsumer, so a failed request leaves the current items on
        // screen with no message.
        disposables?.add(CommonRepository.getFaceBagList().subscribe(Consumer<FaceBagBean> {
            updateBagList(it.bagList)
        }, IgnoreErrorConsumer))
    }

    override fun findViews(view: View?) {
        super.findViews(view)
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        requireView().findViewById<TextView>(R.id.tv_move).setOnClickListener {
            disposables?.add(
                CommonRepository.moveTop(adapter.getCheckedResIds())
                    .subscribe(Consumer {
                        // A refresh rebuilds the list and, through updateBagList, updates the
                        // enabled state of both buttons for the new checked set.
                        fetchPageData(true)
                        faceChanged = true
                    }, MoveErrorLogger)
            )
        }
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            disposables?.add(
                CommonRepository.deleteFaceIcon(adapter.getCheckedResIds())
                    .subscribe(Consumer {
                        fetchPageData(true)
                        faceChanged = true
                    }, DeleteErrorLogger)
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing and then disposing stops pending repository callbacks from touching the adapter
        // after the fragment is destroyed.
        disposables?.clear()
        disposables?.dispose()
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_face_bag
    }

    private fun onBagInfoChosen(info: FaceBagInfo) {
        // Tapping the add tile asks the host activity for storage permission; this is skipped when
        // the fragment has no activity.
        if (info.isAdd) {
            activity?.let { PermissionUtils.requestStoragePermissions(it, PermissionUtils.REQUEST_CODE_STORAGE) }
        }
        updateActionButtons()
    }

    private fun onBagSelected(info: FaceBagInfo) {}
    private fun updateBagList(list: ArrayList<FaceBagInfo>?) {
        // A null list leaves the adapter's current items unchanged.
        if (list == null) return
        // The add tile is put at index 0 only outside select mode, so a checked set never contains
        // it. This mutates the list returned by the repository.
        if (!adapter.isSelectMode) {
            //AddIcon
            val info = FaceBagInfo()
            info.isAdd = true
            list.add(0, info)
        }
        adapter.replaceItems(list)
        updateActionButtons()
    }

    fun setManageMode(manageMode: Boolean) {
        // The view is null before creation or after destruction, but the adapter's mode is
        // switched in either case.
        view?.findViewById<RelativeLayout>(R.id.manage_mode).setVisible(manageMode)
        adapter.updateSelectMode(manageMode)
    }

    private fun updateActionButtons() {
        // Outside select mode the buttons keep whatever enabled state they last had.
        if (adapter.isSelectMode) {
            val enable = adapter.hasCheckedItems()
            requireView().findViewById<TextView>(R.id.tv_move).isEnabled = enable
            requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = enable
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun addBagInfo(info: FaceBagInfo) {
        adapter.insertItem(info)
        faceChanged = true
    }

    var faceChanged = false
    fun notifyFaceChanged() {
        // Does nothing while detached, even if faceChanged is true; faceChanged is not reset after
        // posting, so repeated calls post again.
        if (!isAdded) return
        if (faceChanged) {
            RxBus.post(EventInputFaceChanged(true))
        }
    }

    private object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {

        }
    }

    /**
     * A failed move shows the error message as a toast; DeleteErrorLogger does the same for
     * delete.
     */
    private object MoveErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtil.showToast(throwable.message)
        }
    }

    private object DeleteErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtil.showToast(throwable.message)
        }
    }
}
