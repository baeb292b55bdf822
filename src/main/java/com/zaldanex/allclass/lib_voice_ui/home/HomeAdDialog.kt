/*
 * Shows a centered ad popup built from a MixBlockData banner. Tapping the image sends the block's
 * action to the route parser and closes the popup, while the close icon only closes it. onStart
 * sets the window to 80% of the screen width, and onViewCreated sizes the image from the banner's
 * aspect ratio. Each detach asks the route parser for the next main-page popup, so popups appear
 * one after another.
 */
package com.zaldanex.allclass.lib_voice_ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_voice_ui.R
import com.zaldanex.allclass.lib_voice_ui.home.beans.MixBlockData

/**
 * Every parameter has a default, so a no-argument constructor exists; a system-recreated instance
 * gets an empty MixBlockData.
 */
class HomeAdDialog(var mixBlock: MixBlockData = MixBlockData()) : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_home_ad, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Runs after every dismissal path, including the restore case, so the next popup always
        // follows; `!!` throws if routeParser is null.
        AppLifecycleTracker.routeParser!!.showNextMainPagePopDialogAction("javaClass")
    }

    override fun onStart() {
        super.onStart()
        // For a 1080 px wide screen this gives 864 px.
        val outerWidth: Int = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
        setCenterPopupAttr(outerWidth, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-created by the system after a restore, the dialog has lost its ad: it closes.
        if (savedInstanceState != null) return dismissAllowingStateLoss()
        mixBlock?.let { mixBlock ->
            requireView().findViewById<SimpleDraweeView>(R.id.adConver).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    val mContext = context
                    // Reads the current block at click time, not the one captured when the view was created
                    val action = this@HomeAdDialog.mixBlock.action
                    // When the fragment has no context the action is skipped, but the dialog still
                    // closes.
                    if (null != mContext) {
                        AppLifecycleTracker.routeParser!!.parserRouteAction(mContext, action)
                    }
                    dismissAllowingStateLoss()
                }
            })

            mixBlock.banner?.let { banner ->
                banner.aspectRatio.takeIf {
                    // A ratio of zero or below skips sizing and loading, leaving the image empty.
                    it > 0
                }?.let {
                    val forntWidth = (ScreenUtils.getScreenWidth(context) * 0.8).toInt()
                    // On a 1080x1920 screen the width is 864; a ratio of 0.5 gives 1728, capped to
                    // 1536, and a ratio of 2 gives 432.
                    val forntHeight =
                        (ScreenUtils.getScreenHeight(context) * 0.8F).toInt().coerceAtMost((forntWidth / banner.aspectRatio).toInt())
                    requireView().findViewById<SimpleDraweeView>(R.id.adConver).layoutParams.width =
                        forntWidth
                    requireView().findViewById<SimpleDraweeView>(R.id.adConver).layoutParams.height =
                        forntHeight
                    ImageHelper.loadUrl(
                        requireView().findViewById<SimpleDraweeView>(R.id.adConver),
                        banner.cover
                    )
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.adClose).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
