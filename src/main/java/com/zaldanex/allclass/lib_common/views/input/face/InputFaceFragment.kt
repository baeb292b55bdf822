/*
 * Shows the user's sticker bag in a 4-column grid and handles taps by VIP state: VIP users send a
 * sticker through outputBlock or have action code 37 routed from the add tile, while others get a
 * VIP offer dialog. The view model loads the bag when the view is created and again on bus events,
 * and each result updates the session user's VIP flag, replaces the adapter items and hands the
 * view model's faceAction to refreshBlock. Subscriptions for face changes and VIP changes are
 * stored in the view model's compositeDisposable.
 */
package com.zaldanex.allclass.lib_common.views.input.face

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldanex.allclass.lib_basecore.base.BaseFragment
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.FaceBagBean
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventInputFaceChanged
import com.zaldanex.allclass.lib_common.event.EventVIPStateChanged
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog

class InputFaceFragment constructor(
    private val outputBlock: (String) -> Unit = {},
    private val browseBlock: (View, String) -> Unit = { _, _ -> },
    private val refreshBlock: (ActionEntity?) -> Unit = {},
) : BaseFragment() {

    // Created on first use with this fragment as owner, so the same view model is returned for the
    // fragment's lifetime, across view re-creation.
    private val viewModel: InputFaceViewModel by lazy {
        ViewModelProvider(this, InputFaceViewModel.Companion.Factory()).get(InputFaceViewModel::class.java)
    }

    private val inputFaceAdapter by lazy {
        FaceBagAdapter({ info ->
            if (info.isAdd) {
                if (AuthSession.isVip) {
                    context?.run {
                        // The !! throws if the tracker has no route parser set.
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(
                            this,
                            ActionEntity().apply {
                                id = ActionCodes.actionCode37
                            })
                    }
                } else {
                    showVipDialog()
                }
            } else if (!AuthSession.isVip) {
                // Stickers are locked for users without VIP: the tap offers VIP instead.
                showVipDialog()
            } else {
                // A sticker with no resId is sent as an empty string rather than skipped.
                outputBlock(info.resId ?: "")
            }
        }, { v, url ->
            browseBlock(v, url)
        })
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_input_face
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.input_face_list).apply {
            adapter = inputFaceAdapter
            layoutManager = GridLayoutManager(this@InputFaceFragment.context, 4).also { manager ->
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // View type 0 rows span all 4 columns; any other type takes one cell.
                        return if (inputFaceAdapter.getItemViewType(position) == 0) 4 else 1
                    }
                }
            }
        }
        viewModel.loadFaceBag()
        // The observer is registered after loadFaceBag is called; a result that arrives first is
        // still delivered, since LiveData replays its latest value to a new observer.
        viewModel.faceBag.observe(this, Observer<FaceBagBean> {
            AuthSession.authUser.vipState = it.isVip
            inputFaceAdapter.updateItems(it.bagList ?: emptyList())
            refreshBlock(viewModel.faceAction)
        })
        // fetch decides whether the bag is reloaded or only redrawn, while a VIP change always
        // reloads. Because of the ?. call, a subscription is not stored when compositeDisposable
        // is null.
        RxBus.subscribe(EventInputFaceChanged::class) {
            refreshFaces(it.fetch)
        }.run {
            viewModel.compositeDisposable?.add(this)
        }
        RxBus.subscribe(EventVIPStateChanged::class) {
            refreshFaces(true)
        }.run {
            viewModel.compositeDisposable?.add(this)
        }
    }

    fun refreshFaces(fetch: Boolean = false) {
        // Bus events can arrive while the fragment is detached, so nothing happens unless it is
        // added.
        if (!isAdded) return
        if (fetch) {
            viewModel.loadFaceBag()
        } else {
            inputFaceAdapter.notifyDataSetChanged()
        }
    }

    private fun showVipDialog() {
        CommonAlertDialog.Builder().withTitle(context.getString(R.string.action_vip_order))
            .withContent("开通VIP，可获取发送贴图特权")
            .withConfirmCallback(context.getString(R.string.action_vip_order)) {
                // Confirming routes the view model's faceAction only when one was loaded; with
                // none, the callback only returns true.
                viewModel.faceAction?.also { action ->
                    context?.run {
                        AppLifecycleTracker.instance.routeParser!!.parserRouteAction(this, action)
                    }
                }
                true
            }.build().show(childFragmentManager, CommonAlertDialog::class.java.name)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
