/*
 * Downloads a new APK and hands it to the system package installer. downloadApk checks the name
 * and that both of its files stay inside the "newapk" directory. download then posts a
 * notification and streams the response body into a .tmp file on the io scheduler. It renames that
 * file to .apk and emits the path, retrying failures and emitting "" once retries run out. Back on
 * the main thread, the notification is cancelled and the file is installed. On Android O and
 * later, without install permission, a dialog first sends the user to the unknown-sources
 * settings. In that case the path is kept in apkFilePath so reInstallApk can run the install after
 * the user returns.
 */
package com.zaldanex.allclass.lib_common.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.net.ApiServiceFactory
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.misc.RetryPolicy
import com.zaldanex.allclass.lib_common.misc.copyStreamToFile
import com.zaldanex.allclass.lib_common.views.CommonAlertDialog
import com.zaldanex.allclass.lib_utils.FileUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object UpdateManager {
    /**
     * initNotification posts under this id and downloadApk cancels it, so both must use the same
     * value.
     */
    const val UPDATE_NOTIFICATIONID = 622
    var mNotificationManager: NotificationManager? = null
    var notification: Notification? = null
    /**
     * Written only in the permission dialog's confirm callback and read by reInstallApk, so it
     * stays "" until that dialog is confirmed.
     */
    var apkFilePath = ""

    /**
     * The activity passed to downloadApk gets this request code back in its result when the user
     * leaves the unknown-sources settings screen.
     */
    const val UPDATE_REINSTALL_CODE = 10622

    private fun download(url: String?, fileName: String?): Single<String> {
        // The notification is posted before the request starts and is removed only by the cancel
        // calls in downloadApk.
        initNotification()
        ToastUtil.showToast("小次元正在下载新版本...")
        // retryWhen resubscribes the whole chain, so each retry repeats both the request and the
        // file writing. After RetryPolicy.fixedDelay gives up, onErrorReturn turns the error into
        // "", which downloadApk treats as failure.
        return ApiServiceFactory.instance.getService(DownloadService::class.java)
                .downloadFile(url ?: "")
                .subscribeOn(Schedulers.io())
                .map { response ->
                    val cacheFile = File(FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "newapk"), "$fileName.tmp")
                    // Removes a .tmp file left by an earlier attempt so the copy starts from an
                    // empty file.
                    if (cacheFile.exists()) {
                        cacheFile.delete()
                    }
                    val inputStream = response.byteStream()
                    cacheFile.copyStreamToFile(inputStream)
                    val apkFile = File(FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "newapk"), "$fileName.apk")
                    // Writing to .tmp and renaming afterwards means the .apk name is only used
                    // once the copy has finished.
                    cacheFile.renameTo(apkFile)
                    apkFile.absolutePath
                }
                .retryWhen(RetryPolicy.fixedDelay())
                .onErrorReturn { "" }
    }

    private fun initNotification() {
        val builder = Notification.Builder(AppLifecycleTracker.instance.context).setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_nitify_logo)
                .setContentTitle("小次元正在下载新版本...")
                .setWhen(System.currentTimeMillis())
        // Notification channels exist only from Android O. The same channel id is passed to both
        // createNotificationChannel and setChannelId, and re-creating an existing channel does not
        // change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("com.voice.xcy", "Channel One", NotificationManager.IMPORTANCE_MIN)
            //通道设置初始化
            channel.enableLights(false)
            channel.setShowBadge(true)
            //锁屏上不显示通知
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET)
            (AppLifecycleTracker.instance.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            builder.setChannelId("com.voice.xcy")
        }
        notification = builder.build()
        mNotificationManager = AppLifecycleTracker.instance.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id means a repeated download replaces the earlier notification instead of adding
        // a second one.
        mNotificationManager?.notify(UPDATE_NOTIFICATIONID, notification)
    }

    internal fun installApk(context: Context, apkFilePath: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val apkFile = File(apkFilePath)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            val contentUri = FileProvider.getUriForFile(context, AppLifecycleTracker.instance.context.applicationInfo.packageName.toString() + ".fileprovider", apkFile)
            // NEW_TASK is needed because the application context, not an activity, starts the
            // installer.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the installer read the content URI without holding any storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = Uri.fromFile(apkFile)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }

        context.startActivity(intent)
    }

    fun downloadApk(activity: FragmentActivity, apkUrl: String?, fileName: String?) {
        if (apkUrl.isNullOrEmpty() || fileName.isNullOrEmpty()) return
        // Rejects names such as "../x" or "a/b" before any notification or request is made.
        if (!isInApkDir(fileName)) return
        download(apkUrl, fileName).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { apkFilePath ->
                            mNotificationManager?.cancel(UPDATE_NOTIFICATIONID)
                            // 下载失败时路径为空，不安装
                            if (apkFilePath.isEmpty()) return@subscribe
                            // From Android O, installing needs the user's unknown-sources grant,
                            // which canRequestPackageInstalls reports.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val canInstall = AppLifecycleTracker.instance.context.packageManager.canRequestPackageInstalls()
                                if (canInstall) {
                                    installApk(AppLifecycleTracker.instance.context, apkFilePath)
                                } else {
                                    CommonAlertDialog.Builder().withTitle("提示").withContent("安装应用需要打开安装未知来源应用权限，请去设置中开启权限")
                                            .withConfirmCallback(AppLifecycleTracker.instance.context.getString(R.string.btn_sure)) {
                                                // Saves the path so reInstallApk can install once
                                                // the user comes back from the settings screen.
                                                this.apkFilePath = apkFilePath
                                                val packageURI = Uri.parse("package:" + AppLifecycleTracker.instance.context.packageName)
                                                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                                                activity.startActivityForResult(intent, UPDATE_REINSTALL_CODE)
                                            }
                                            .withCancelCallback(AppLifecycleTracker.instance.context.getString(R.string.btn_cancel)) { true }.build().show(activity.supportFragmentManager, CommonAlertDialog::class.java.name)
                                }
                            } else {
                                installApk(AppLifecycleTracker.instance.context, apkFilePath)
                            }

                        },
                        { mNotificationManager?.cancel(UPDATE_NOTIFICATIONID) })
    }

    private fun isInApkDir(fileName: String?): Boolean {
        return try {
            // Canonical paths resolve ".." and symbolic links. Example: for "../x", the canonical
            // parent is the directory above "newapk", which does not equal dir, so the result is
            // false. Any exception while resolving also gives false.
            val dir = File(FileUtils.getAppFilesDir(AppLifecycleTracker.instance.context, "newapk").toString()).canonicalFile
            File(dir, "$fileName.tmp").canonicalFile.parentFile == dir &&
                    File(dir, "$fileName.apk").canonicalFile.parentFile == dir
        } catch (e: Exception) {
            false
        }
    }

    fun reInstallApk() {
        // Does nothing unless the permission dialog was confirmed during an earlier download.
        if (apkFilePath.isNotEmpty()) {
            installApk(AppLifecycleTracker.instance.context, apkFilePath)
        }
    }

}
