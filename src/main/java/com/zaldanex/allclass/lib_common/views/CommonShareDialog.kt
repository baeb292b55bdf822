/*
 * Shows a bottom sheet that shares a ShareEntity passed in the arguments as JSON, either by
 * copying its text to the clipboard or by routing a share action for a chat channel. create fills
 * the argument Bundle. onViewCreated then parses the JSON into shareEntity, shows the optional
 * preview image and copy-link row, and wires the buttons. Every share click goes through
 * shareToChannel, which reads shareEntity, so a share button only closes the sheet when parsing
 * failed or the url is empty.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.ShareChannelEntity
import com.zaldanex.allclass.lib_common.beans.ShareEntity
import com.zaldanex.allclass.lib_common.route.ActionCodes
import com.zaldanex.allclass.lib_common.route.bean.ActionEntity
import com.zaldanex.allclass.lib_common.misc.copyToClipboard
import com.zaldanex.allclass.lib_common.misc.setVisible

class CommonShareDialog : BaseDialogFragment() {

    /**
     * Set only in onViewCreated after a successful parse; stays null if the argument is missing or
     * malformed.
     */
    private var shareEntity: ShareEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.bottom_pop_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_common_share_view,container,false)
    }

    override fun onStart() {
        super.onStart()
        setBottomPopupAttr(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { bundle->

            val entity = bundle.getString("intentJsonParam")?.run {
                try {
                    // Parse errors become null, which leaves the image group, the copy-link row
                    // and shareEntity as they were.
                    Gson().fromJson<ShareEntity>(this, object : TypeToken<ShareEntity>() {}.type)
                } catch (e: Exception) {
                    null
                }
            }

            entity?.let {
                shareEntity = it
                requireView().findViewById<Group>(R.id.shareImgGp).setVisible(it.showImg)
                context?.let { ctx->
                    if (it.showImg){
                        // The image is decoded synchronously from the uri through loadBitmap; a
                        // failed load leaves ivImg unchanged.
                        val bitmap = loadBitmap(ctx, Uri.parse(it.imgurl))
                        bitmap?.let {
                            requireView().findViewById<ImageView>(R.id.ivImg)?.setImageBitmap(it)
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.shareToCopyLink).setVisible(!it.hideCopyLink, true)
            }
        }
        // Listeners are attached even when no entity was parsed; these channel strings are the
        // values shareToChannel compares and forwards.
        requireView().findViewById<TextView>(R.id.shareToWechatMoment).setOnClickListener {
            shareToChannel("we-monents")
        }
        requireView().findViewById<TextView>(R.id.shareToWechat).setOnClickListener {
            shareToChannel("wechat")
        }
        requireView().findViewById<TextView>(R.id.shareToCopyLink).setOnClickListener {
            shareToChannel("link")
        }
        requireView().findViewById<ImageView>(R.id.shareCloseBtn).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun shareToChannel(channel:String){

        shareEntity?.takeIf {
            it.url.isNullOrEmpty().not()
        }?.let { entity->
            if (channel == "link"){

                // Only the link channel stays local: title, desc and url are joined in that order
                // and copied to the clipboard, and no route action is sent.
                val text = buildString {
                    append("")
                    append(entity.title)
                    append("")
                    append(entity.desc)
                    append("")
                    append(entity.url)
                }
                copyToClipboard(text)
            }else{
                val ctx = context
                // Other channels go out as an ActionEntity with id actionCode12. Its param is a
                // ShareChannelEntity that carries the channel name and the whole share entity, and
                // the action is handed to the app's routeParser.
                val shareActionEntity = ActionEntity()
                shareActionEntity.id = ActionCodes.actionCode12
                // the param object is created through its declared no-arg constructor
                val clz = ShareChannelEntity::class.java
                val declaredConstructor = clz.getDeclaredConstructor()
                declaredConstructor.isAccessible = true
                val param = declaredConstructor.newInstance() as Any
                shareActionEntity.param = param
                val shareChannelEntity = param as ShareChannelEntity
                shareChannelEntity.channel = channel
                shareChannelEntity.share = entity

                ctx?.let {
                    AppLifecycleTracker.routeParser!!.parserRouteAction(it,shareActionEntity)
                }
            }
        }
        // Runs whether or not anything was shared, so every share click closes the sheet.
        dismissAllowingStateLoss()
    }

    /**
     * Returns null instead of throwing on any failure, after printing the stack trace.
     */
    @Suppress("DEPRECATION")
    private fun loadBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * The block runs on a fresh Bundle that becomes the arguments, and its return value is
         * ignored. Example: create { putString("intentJsonParam", json) } supplies the entity that
         * onViewCreated expects.
         */
        fun create(block: Bundle.() -> Any): CommonShareDialog {
            val dialog = CommonShareDialog()
            val bundle = Bundle()
            bundle.block()
            dialog.arguments = bundle
            return dialog
        }
    }
}
