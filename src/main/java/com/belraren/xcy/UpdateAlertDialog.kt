/*
 * Presents an app-update prompt as a dialog fragment and applies the policy carried in an
 * AppUpdateEntity. show() filters through shouldShow, serializes the entity to JSON in the
 * arguments, and onViewCreated parses it back to fill in the text and button handlers. The type
 * field drives behaviour: 0 never shows, 1 shows only when forced, and 2 shows unless its id was
 * ignored. Type 3 is a non-cancelable update. Detaching asks ActionParser to show the next
 * main-page pop-up, so prompts follow one another.
 */
package com.belraren.xcy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.utils.ScreenUtils
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.base.BaseDialogFragment
import com.zaldanex.allclass.lib_common.beans.AppUpdateEntity
import com.zaldanex.allclass.lib_common.download.UpdateManager
import com.zaldanex.allclass.lib_common.misc.setVisible
import com.zaldanex.allclass.lib_common.util.VoiceSettings
import com.belraren.xcy.route.ActionParser

class UpdateAlertDialog : BaseDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_app_update, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Runs once the dialog is removed, whichever button closed it, so the next queued pop-up
        // can appear.
        ActionParser.instance.showNextMainPagePopDialogAction("javaClass")
    }

    override fun onStart() {
        super.onStart()

        // The width is 95% of the screen and the height wraps its content. For example, a 1080 px
        // screen gives 1026 px.
        setCenterPopupAttr((0.95f * ScreenUtils.getScreenWidth(context)).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.ViewupdateContent).movementMethod =
            ScrollingMovementMethod.getInstance()
        arguments?.also {
            // If the JSON argument is missing or cannot be parsed, entity is null. The view then
            // stays unfilled and neither button gets a handler.
            val entity =
                it.getString("intentJsonParam")?.let {
                    try {
                        Gson().fromJson<AppUpdateEntity>(it, object :
                            TypeToken<AppUpdateEntity>() {}.type)
                    } catch (ex: Exception) {
                        null
                    }
                }
            entity?.apply {
                requireView().findViewById<TextView>(R.id.ViewupdateVersion).text =
                    version + getString(R.string.title_version)
                requireView().findViewById<TextView>(R.id.ViewupdateContent).text =
                    content.replace("\\n", "\n")
                requireView().findViewById<TextView>(R.id.ViewupdateDown)
                    .setOnClickListener(DownloadClickListener(entity, this@UpdateAlertDialog))
                requireView().findViewById<TextView>(R.id.ViewupdateIgnore)
                    .setOnClickListener(IgnoreClickListener(entity, this@UpdateAlertDialog))

                //设置是否可以关闭
                if (entity.type == 3) {
                    isCancelable = false // 强制升级路不可取消
                } else if(entity.type == 2 || entity.type == 1) {
                    setVisible(requireView().findViewById(R.id.ViewupdateIgnore), true)
                }
            }
        }
    }

    private class DownloadClickListener(
        private val entity: AppUpdateEntity,
        private val dialog: UpdateAlertDialog
    ) :
        View.OnClickListener {
        /**
         * With app_down > 0 the APK is downloaded in-app under the name xcy_ plus the version;
         * otherwise the url opens in an external viewer. A non-forced dialog closes after the
         * click. A forced one stays open, and for an in-app download its button is disabled so no
         * second download starts.
         */
        override fun onClick(v: View?) {
            if (entity.app_down > 0) {
                val activity = AppLifecycleTracker.currentActivity
                // The download needs the current activity to be a FragmentActivity; otherwise
                // nothing happens.
                if (activity is FragmentActivity) {
                    UpdateManager.downloadApk(
                        activity,
                        entity.url,
                        "xcy_" + entity.version
                    )
                }
            } else {
                dialog.context?.apply {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entity.url)))
                }
            }
            if (entity.type != 3) {
                dialog.dismissAllowingStateLoss()
            } else if (entity.app_down > 0) {
                dialog.requireView().findViewById<TextView>(R.id.ViewupdateDown).apply {
                    isEnabled = false
                }
            }
        }
    }

    private class IgnoreClickListener(
        private val entity: AppUpdateEntity,
        private val dialog: UpdateAlertDialog
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Stores this update's id, so shouldShow later skips type 2 prompts with the same id.
            // A different id shows again.
            VoiceSettings.putValue(AppLifecycleTracker.context, KEY_UPDATE_INFO_ID, entity.id)
            dialog.dismissAllowingStateLoss()
        }
    }

    companion object {
        const val KEY_UPDATE_INFO_ID = "key_updateinfo_id"
        /**
         * Has no side effects. Type 0 is always false. Without handForce, type 1 is false, and
         * type 2 is false when the stored id equals entity.id. Everything else is true. For
         * example, type 2 with id 5 and stored id 5 is hidden normally but shown with handForce.
         */
        fun shouldShow(
            entity: AppUpdateEntity,
            handForce: Boolean = false
        ): Boolean {
            if (entity.type == 0) {
                return false
            }
            if (!handForce) {
                if(entity.type == 1) {
                    return false;
                }
                if((entity.type == 2) && VoiceSettings.getInt(
                        AppLifecycleTracker.context, KEY_UPDATE_INFO_ID
                    ) == entity.id
                ){
                    // 该id升级已经勾选为不在弹出
                    return false;
                }
            }
            return true
        }

        fun show(
            entity: AppUpdateEntity,
            handForce: Boolean = false
        ) {
            if (!shouldShow(entity, handForce)) {
                return
            }
            // Nothing is shown if the foreground activity is not a FragmentActivity.
            val activity = AppLifecycleTracker.currentActivity
            if (activity is FragmentActivity) {
                UpdateAlertDialog.newInstance {
                    it.putString(
                        "intentJsonParam", run {
                            var g = Gson()
                            g.toJson(entity) ?: g.toJson(Any())
                        }
                    )
                }.show(activity.supportFragmentManager, "javaClass")
            }
        }

        /**
         * The lambda fills a fresh Bundle that becomes the fragment arguments, so the values
         * survive fragment recreation.
         */
        fun newInstance(c: (extra: Bundle) -> Any): UpdateAlertDialog {
            val dialog = UpdateAlertDialog()
            val args = Bundle()
            c(args)
            dialog.arguments = args
            return dialog
        }
    }
}
