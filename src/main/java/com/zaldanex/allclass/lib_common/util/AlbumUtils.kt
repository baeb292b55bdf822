/*
 * Runs the image flow behind an upload: a source dialog, then a permission result, then an album,
 * camera or crop intent, and finally an upload through AppContext.uploadHandle. State that must
 * survive between launching an intent and receiving its result is kept in the three object-level
 * fields. The request codes 30001 (album), 30002 (camera) and 30003 (crop) tie each launch to its
 * result. Callers must forward permission results to handlePermissionResult and activity results
 * to handleActivityResult, or to handleWebResult for WebView pages. The remaining helpers resolve
 * Uris to file paths and write compressed JPEG copies into the app's "upload" directory.
 */
package com.zaldanex.allclass.lib_common.util

import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.zaldanex.allclass.lib_common.AppContext
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_common.web.callback2.JsInvoker
import com.zaldanex.allclass.lib_utils.FileUtils
import com.zaldanex.allclass.lib_utils.PermissionUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 相册选图、拍照、裁剪与上传
 */
object AlbumUtils {
    /**
     * Set by handlePermissionResult just before the camera intent starts, and read back when
     * result 30002 arrives. It is held only in memory, so it is null if the process was recreated
     * between the launch and the result.
     */
    var cameraUri: Uri? = null
    /**
     * Overwritten by startPhotoEdit just before each crop launch. Result 30003 in both
     * handleActivityResult and handleWebResult uploads whatever file it names.
     */
    var cropUri: Uri? = null
    /**
     * Options for the current upload. When isNotCrop is true, cropping is skipped; a type of
     * "sticker" shrinks the sampling bound to 240x240; and compressImageToFile writes imgRatio
     * back into it. It is replaced by each showImageSourceDialog or prepareUploadBean call. While
     * it is null, pictures go through the crop path and no sample size is computed.
     */
    var uploadBean: UpLoadImgBean? = null

    /**
     * 图像是否是编辑的
     * @param uri Uri
     * @return Boolean
     */
    private fun canEditImage(context: Context, uri: Uri): Boolean {
        var inputStream: InputStream? = null
        try {
            // Opening a stream is the whole test. If it opens, the resolver can read the Uri, and
            // the stream is closed at once. Any exception is logged with the user id and the
            // method returns false.
            inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                inputStream.close()
                return true
            }
        } catch (fe: Exception) {
            val msg = "${uri} FileNotFoundException[$fe]"
           val tracker=AppLifecycleTracker.instance.getTracker()
            tracker?.generateCustomLog("Ablum canEdit", "userId:${AuthSession.userId}-->$msg")
            fe.printStackTrace()
        }
        return false
    }

    /**
     * 图像能否够大
     * @param context Context
     * @param uri Uri
     * @return Boolean
     */
    private fun isImageLargeEnough(context: Context, uri: Uri): Boolean {
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri)
        } catch (flt: FileNotFoundException) {
            flt.printStackTrace()
        }
        // inJustDecodeBounds makes the decode read only the header, which fills outWidth and
        // outHeight without allocating pixels. A stream that failed to open leaves both dimensions
        // below 400, so the method returns false.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inDither = true
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(inputStream, null, options)
        try {
            inputStream?.close()
        } catch (io: IOException) {
            io.printStackTrace()
        }
        val width = options.outWidth
        val height = options.outHeight

        // Both sides must be at least 400 px. For example, 400x399 is rejected and 400x400 passes.
        return if (width < 400 || height < 400) false else true
    }

    /**
     * 生成裁图Uri
     */
    private fun createCropFileUri(activity: android.app.Activity): Uri {
        val file = File(FileUtils.ensureDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)), "crop_image.jpg")
        try {
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Uri.fromFile(file)
    }

    private fun createCameraUri(activity: android.app.Activity): Uri {
        // The photo target is in the app-specific external files directory. It is deleted and
        // recreated empty before each capture.
        val file = File(activity.getExternalFilesDir(null), "camera_image.jpg")
        try {
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The authority "<package>.fileprovider" must match a FileProvider declared in the
        // manifest, and that provider's paths must cover this directory, otherwise getUriForFile
        // throws.
        return FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
    }


    fun handlePermissionResult(activity: android.app.Activity, requestCode: Int, grantResults: IntArray): Boolean {
        // A request that is interrupted delivers an empty array, so emptiness counts as a denial,
        // just like any single denied permission.
        val permissionGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!permissionGranted) {
            AppLifecycleTracker.instance.getTracker()?.generateCustomLog(
                "Ablum onRequestPermissionsResult",
                "userId:${AuthSession.userId}-->有相应的权限未授予，直接返回"
            )
            return false
        }

        // Returns true only when the next intent was handed off. Denials, an unknown request code
        // or a failed album launch return false.
        return when (requestCode) {
            // 拍照权限
            PermissionUtils.REQUEST_CODE_CAMERA_STORAGE -> {
                // The capture file lives on external storage, so the camera is only started while
                // that storage is mounted.
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    // The Uri is kept so that the 30002 result knows where the camera wrote the
                    // photo.
                    cameraUri = startCameraCapture(activity, 30002)
                    true
                } else {
                    ToastUtil.showToastRes(R.string.storage_unusual)
                    false
                }
            }
            // 相册权限
            PermissionUtils.REQUEST_CODE_STORAGE -> {
                // pickPhotoFromAlbum returns false when no activity can handle ACTION_PICK, and
                // that value becomes the result here.
                pickPhotoFromAlbum(activity, 30001)
            }
            else -> false
        }
    }

    fun handleActivityResult(activity: android.app.Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled. A cancelled pick, capture or crop does nothing and leaves the
        // fields unchanged.
        if (resultCode == android.app.Activity.RESULT_OK) {
            when (requestCode) {
                // 相册选图返回
                30001 -> {
                    if (data != null) {
                        // The picked Uri is resolved to a file path and rewrapped by toContentUri.
                        // A null result makes both branches below do nothing, because
                        // startPhotoEdit ignores null and isUriValid rejects it.
                        val uri = toContentUri(activity, data.data)
                        // With isNotCrop set, the picture goes straight to upload. Otherwise it is
                        // cropped square at 600x600 first, and the upload happens on result 30003.
                        if (uploadBean != null && uploadBean!!.isNotCrop) {
                            uploadPickedImage(activity, uri)
                        } else {
                            startPhotoEdit(activity, uri, 600)
                        }
                    }
                }
                // 拍照返回
                30002 -> {
                    // This rejects a null cameraUri or one the resolver cannot open before the
                    // captured photo is used.
                    if (isUriValid(activity, cameraUri)) {
                        if (uploadBean != null && uploadBean!!.isNotCrop) {
                            uploadPickedImage(activity, cameraUri)
                        } else {
                            startPhotoEdit(activity, cameraUri, 600)
                        }
                    }
                }
                // 裁剪返回
                30003 -> {
                    // cropUri was set in startPhotoEdit before the crop intent started, so it
                    // names this crop's output file.
                    uploadPickedImage(activity, cropUri)
                }
            }
        }
    }

    /**
     * There are two compression routes. With isNotCrop set, the Uri is resolved to a path and
     * passed to compressImageToFile, which applies EXIF rotation and sampling, updates imgRatio
     * and writes chat_msg.jpg. Otherwise compressToTempFile decodes the Uri at full size into
     * temp.jpg. Without an upload handle nothing is sent.
     */
    private fun uploadPickedImage(activity: android.app.Activity, uri: Uri?) {
        if (isUriValid(activity, uri)) {
            val uploadHandle = AppContext.uploadHandle
            if (uri != null) {
                val filePath: String = if (uploadBean != null && uploadBean!!.isNotCrop) {
                    // resolveFilePath may itself decode the content and save it under clip_image
                    // when the provider exposes no DATA column.
                    compressImageToFile(activity, resolveFilePath(activity, uri) ?: "")
                } else {
                    compressToTempFile(activity, uri).absolutePath
                }
                uploadHandle?.uploadImage(filePath, uploadBean)
            }
        }
    }

    /**
     * The checks run in order. A file at uri.path that exists and is non-empty returns true.
     * Otherwise, on API 23+, a resolver stream that opens returns true. Below API 23 the method
     * logs and returns false. FileNotFoundException means unreadable and gives false.
     */
    private fun isUriValid(context: Context, uri: Uri?): Boolean {
        var isValid = false
        if (uri != null) {
            try {
                val file = File(uri.path)
                if (file.exists() && file.length() > 0) {
                    isValid = true
                    return isValid
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val inputStream = context.contentResolver.openInputStream(uri)
                    inputStream?.close()
                    isValid = true
                    return isValid
                }
                AppLifecycleTracker.instance.getTracker()?.generateCustomLog("Ablum validCheck", "userId:${AuthSession.userId}-->tmp file invalid")
            } catch (fe: FileNotFoundException) {
                val msg = "$uri FileNotFoundException[$fe]"
                AppLifecycleTracker.instance.getTracker()?.generateCustomLog("Ablum validCheck", "userId:${AuthSession.userId}-->$msg")
            } catch (ie: IOException) {
                val msg = "$uri IOException[$ie]"
                AppLifecycleTracker.instance.getTracker()?.generateCustomLog("Ablum validCheck", "userId:${AuthSession.userId}-->$msg")
                // openInputStream declares only FileNotFoundException, which is caught above, so
                // an IOException here comes from close() after the stream had opened. That case
                // therefore counts as valid.
                isValid = true
            }
        } else {
            AppLifecycleTracker.instance.getTracker()?.generateCustomLog("Ablum validCheck", "userId:${AuthSession.userId}-->uri is Null")
        }
        return isValid
    }

    /**
     * 复制到临时文件
     *
     * @param context  Context
     * @param sourceUri Uri
     * @return File
     */
    private fun copyToTempFile(context: Context, sourceUri: Uri): File {
        // When the Uri's path already names an existing file, that file is returned as is and
        // nothing is copied.
        val picFile = File(sourceUri.path)
        if (picFile.exists()) {
            return picFile
        }

        val dirPath = FileUtils.getAppFilesDir(context, "upload").absolutePath + "temp.jpg"
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(sourceUri)
            outputStream = FileOutputStream(File(dirPath))

            // Bytes are copied in 1 KB chunks until read returns -1. Exceptions are only printed,
            // and the same target File is returned either way.
            val buffer = ByteArray(1024)
            while (true) {
                val len = inputStream!!.read(buffer)
                if (len == -1) {
                    break
                }
                outputStream.write(buffer, 0, len)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            inputStream?.close()
        } catch (ie: IOException) {
            ie.printStackTrace()
        }

        try {
            outputStream?.flush()
            outputStream?.close()
        } catch (io: IOException) {
            io.printStackTrace()
        }

        return File(dirPath)
    }

    /**
     * 通过WebView回调
     *
     * @param view
     * @param requestCode
     * @param data
     */
    fun handleWebResult(view: WebView, requestCode: Int, data: Intent?, canEdit: Boolean = true) {
        // Crop result 30003 uploads a compressed copy of cropUri. When there is no valid crop file
        // or no upload handle, the page is told through JsInvoker with an empty path. resultCode
        // is not passed in, so this method cannot tell a cancelled intent from a completed one.
        if (requestCode == 30003) {
            if (isUriValid(view.context, cropUri)) {
                val uploadHandle = AppContext.uploadHandle
                if (uploadHandle != null && cropUri != null) {
                    // Unlike uploadPickedImage, this upload passes only the path and no
                    // uploadBean.
                    uploadHandle.uploadImage(compressToTempFile(view.context, cropUri!!).absolutePath)

                } else {
                    JsInvoker.callPhotoAlbumCallback(view, "", 1, 1)
                }
            } else {
                JsInvoker.callPhotoAlbumCallback(view, "", 1, 1)
            }
        } else {
            // 30002 reads the stored cameraUri and 30001 reads the picked Uri. Any other code, or
            // a missing intent, yields null.
            val uri =
                if (requestCode == 30002) {
                    cameraUri
                } else if (requestCode == 30001 && data != null) {
                    data.data
                } else {
                    null
                }
            // With canEdit set, the compressed copy is uploaded directly and no crop is launched.
            // If either the handle or the Uri is null, nothing is sent to the page at all.
            if (canEdit) {
                val uploadHandle = AppContext.uploadHandle
                if (uploadHandle != null) {
                    uri?.let {
                        uploadHandle.uploadImage(compressToTempFile(view.context, it).absolutePath)
                    }
                }
            } else {
                if (uri != null) {
                    // Without editing, the Uri's raw path goes to the page unchanged.
                    JsInvoker.callPhotoAlbumCallback(view, uri.path ?: "", 1)
                } else {
                    JsInvoker.callPhotoAlbumCallback(view, "", 1, 1)
                }
            }
        }
    }

    /**
     * 复制到临时文件
     *
     * @param context
     * @param sourceUri
     * @return
     */
    private fun compressToTempFile(context: Context, sourceUri: Uri): File {
        // Decodes the full image with no sampling or EXIF rotation and re-encodes it as JPEG at
        // quality 50 into upload/temp.jpg, which each call overwrites. The whole JPEG is buffered
        // in memory before it is copied to the file.
        val picFile = File(FileUtils.getAppFilesDir(context, "upload"), "temp.jpg")

        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            // use closes the source stream. When decodeStream cannot decode the data it returns
            // null, the compress call below then throws, and the catch block handles it.
            val compressBitmap = context.contentResolver.openInputStream(sourceUri).use { BitmapFactory.decodeStream(it) }
            val jpegBytes = ByteArrayOutputStream()
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 50, jpegBytes)
            inputStream = ByteArrayInputStream(jpegBytes.toByteArray())
            outputStream = FileOutputStream(picFile)

            val buffer = ByteArray(1024)
            while (true) {
                val len = inputStream.read(buffer)
                if (len == -1) {
                    break
                }
                outputStream.write(buffer, 0, len)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // No stale or partial file of an earlier pick goes up in place of this one.
            picFile.delete()
        }
        try {
            inputStream?.close()
        } catch (ie: IOException) {
            ie.printStackTrace()
        }

        try {
            outputStream?.flush()
            outputStream?.close()
        } catch (io: IOException) {
            io.printStackTrace()
        }

        // Callers get the same path whether or not the write succeeded. After a failure that path
        // has been deleted.
        return picFile
    }

    private fun startPhotoEdit(activity: android.app.Activity, inputUri: Uri?, width: Int) {
        if (inputUri != null) {
            // Cropping requires the image to be readable and at least 400 px on both sides.
            // Otherwise a toast explains why and the method stops without touching cropUri.
            val canEdit = canEditImage(activity, inputUri)
            if (!canEdit) {
                ToastUtil.showToastRes(R.string.pic_not_edit)
                return
            }
            val largeEnough = isImageLargeEnough(activity, inputUri)
            if (!largeEnough) {
                ToastUtil.showToastRes(R.string.pic_upload_limit)
                return
            }
            //生成一个新的输出裁图路径
            val outputUri = createCropFileUri(activity)
            // cropUri is set before the launch so that the 30003 result, which may arrive after
            // this method returns, reads this crop's file.
            cropUri = outputUri
            outputUri?.let {
                launchCropIntent(activity, inputUri, outputUri, 30003, width)
            }
        }
    }

    /**
     * The crop app must read the input and write the output, so read and write grants go both to
     * this package and to every activity that resolves the crop intent. A device with no activity
     * for "com.android.camera.action.CROP" gets a toast instead.
     */
    private fun launchCropIntent(activity: android.app.Activity, inputUri: Uri, outputUri: Uri, requestCode: Int, cropOutputWidth: Int) {
        try {
            activity.grantUriPermission(activity.application.packageName, inputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.grantUriPermission(activity.application.packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val intent = Intent("com.android.camera.action.CROP")
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            grantCropPermissions(activity, inputUri)
            grantCropPermissions(activity, outputUri)
            intent.setDataAndType(inputUri, "image/*")
            intent.putExtra("crop", "true")
            intent.putExtra("scale", true)
            intent.putExtra("aspectX", 1) //裁剪框的比例，1：1
            intent.putExtra("aspectY", 1)
            // Both callers in this object pass 600, so the crop comes out as 600x600.
            intent.putExtra("outputX", cropOutputWidth) //输出的大小
            intent.putExtra("outputY", cropOutputWidth)

            // Because "return-data" is false, the cropped picture is written to outputUri rather
            // than returned in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            intent.putExtra("return-data", false)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", true)    // no face detection
            activity.startActivityForResult(intent, requestCode)
        } catch (ae: ActivityNotFoundException) {
            ToastUtil.showToastRes(R.string.device_not_support_crop_action)
        }
    }

    /**
     * 授予URI访问权限
     *
     * @param context Context
     * @param uri     Uri
     */
    private fun grantCropPermissions(context: Context, uri: Uri) {
        // The crop intent's data is set to this specific Uri so the query matches crop activities
        // for that data. Read and write access is granted to each package found. If nothing
        // resolves, no grant is made.
        val intent = Intent("com.android.camera.action.CROP")
        intent.type = "image/*"
        intent.data = uri
        if (intent.resolveActivity(context.packageManager) != null) {
            val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    /**
     * @param activity Activity
     * @return boolean
     */
    private fun pickPhotoFromAlbum(activity: android.app.Activity, requestCode: Int): Boolean {
        try {
            // ACTION_PICK on the MediaStore images collection. Any exception, including a missing
            // picker, is logged and gives false.
            val intent = Intent(Intent.ACTION_PICK, null)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            activity.startActivityForResult(intent, requestCode)
            return true
        } catch (e: Exception) {
            Log.d("AlbumUtils", "choosePhotoFromAlbum,e:$e")
            return false
        }

    }

    /**
     * An empty target file is created first and every camera app is granted access to it.
     * EXTRA_OUTPUT makes the camera write the full-size photo there. The Uri is returned whenever
     * it was created, and null only when creating it threw.
     */
    private fun startCameraCapture(activity: android.app.Activity, requestCode: Int): Uri? {
        var tmpUri: Uri? = null
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            tmpUri = createCameraUri(activity)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            grantCameraPermissions(activity, tmpUri)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpUri)
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            Log.d("AlbumUtils", "choosePhotoFromCamera,e:$e")
        }
        return tmpUri
    }

    /**
     * 授予URI访问权限
     *
     * @param uri Uri
     */
    private fun grantCameraPermissions(context: Context, uri: Uri) {
        // Same grant pattern as grantCropPermissions, but it queries ACTION_IMAGE_CAPTURE with no
        // data attached.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context.packageManager) != null) {
            val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    fun toContentUri(context: Context, uri: Uri?): Uri? {

        return try {
            if (uri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val authority = context.packageName + ".fileprovider"
                    FileProvider.getUriForFile(context, authority, File(resolveFilePath(context, uri)))
                } else {
                    Uri.parse("file://" + resolveFilePath(context, uri))
                }
            } else {
                null
            }
        } catch (e: Exception) { //主要是crash： FileProvider#getUriForFile 抛出的异常
            // getUriForFile throws when the path lies outside the provider's configured roots. A
            // null path also throws when File is built. Both cases end up here and give null.
            null
        }

    }

    /**
     * These three authorities identify the platform's external-storage, downloads and media
     * document providers, and resolveFilePath branches on them.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * There are four routes. Document Uris are handled by provider. Plain content Uris use the
     * DATA column, or fall back to a copy saved locally. file Uris return their path. Anything
     * else gives null.
     */
    fun resolveFilePath(context: Context, uri: Uri): String? {

        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                // For example, the document id "primary:DCIM/a.jpg" becomes "<external
                // storage>/DCIM/a.jpg". Ids on volumes other than "primary" fall through and
                // return null.
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }

            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                // This branch expects a numeric document id, which is appended to the public
                // downloads Uri before the DATA lookup.
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                // An id such as "image:42" queries Images with _id=42. Types other than image,
                // video and audio leave contentUri null, so getDataColumn returns null.
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // The DATA lookup returns null when the provider has no such column or no row.
            val data = getDataColumn(context, uri, null, null)
            if (data != null) {
                return data
            } else {
                //读不到路径时，把图片另存到本地再返回路径
                try {
                    // The fallback decodes the whole image and saves it under clip_image with a
                    // generated name. Any failure, including undecodable data, returns null.
                    val compressBitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                    val fileName = FileUtils.generateFileName(".png")
                    val parentFile = FileUtils.getAppFilesDir(context, "clip_image")
                    val picFile = File(parentFile?.absolutePath, fileName)
                    saveBitmap(compressBitmap, picFile.absolutePath)
                    compressBitmap.recycle()
                    return picFile.absolutePath
                } catch (e: Exception) {

                }
                return null
            }

        } else if ("file".equals(uri.scheme, ignoreCase = true)) {// File
            return uri.path
        }

        return null
    }

    /**
     * Reads the DATA column of the first row only. Every exception is swallowed and gives null,
     * and the cursor is closed in finally on every path.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf<String>(column)
        try {
            if (uri != null) {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(index)
                }
            }
        } catch (e: Exception) {
        } finally {
            if (cursor != null)
                cursor.close()
        }
        return null
    }

    /**
     * Writes the bitmap as JPEG at quality 100. It returns false for a null bitmap or a failed
     * write.
     */
    private fun saveBitmap(bitmap: Bitmap?, bitPath: String): Boolean {
        if (bitmap == null) {
            return false
        }
        val file: File
        file = File(bitPath)

        try {
            val fos = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * 把图片文件转出到指定目录，减少文件占用空间
     * @param inputUriPath 输入路径
     * @return 转出路径
     */
    private fun compressImageToFile(context: Context, inputUriPath: String): String {
        // Reads the EXIF rotation, decodes a sampled bitmap, rotates it upright, stores
        // width/height in uploadBean.imgRatio, and writes JPEG at quality 50 to
        // upload/chat_msg.jpg, which each call overwrites. It returns that path after the copy, or
        // the input path if the copy threw.
        val dstFile = File(FileUtils.getAppFilesDir(context, "upload"), "chat_msg.jpg")
        val orientation = readExifRotation(inputUriPath)
        var bitmap = decodeSampledBitmap(inputUriPath)
        if (orientation != 0) {//对于没有旋转角度的图片这里，就不进行这个操作了。
            bitmap = rotateBitmap(orientation, bitmap)
        }
        if (bitmap?.height ?: 0 > 0) {
            // For example, a 1920x1080 photo whose EXIF tag says 90 degrees becomes 1080x1920
            // after rotation, so imgRatio = 1080/1920 = 0.5625.
            uploadBean?.imgRatio = bitmap?.width!! * 1F / bitmap?.height!!
        }
        var resultPath = inputUriPath
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            val os = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, os)
            inputStream = ByteArrayInputStream(os.toByteArray())
            outputStream = FileOutputStream(dstFile)
            val buffer = ByteArray(1024)
            var len: Int
            // The buffered JPEG is copied to the file in 1 KB chunks until read returns -1.
            while ((inputStream.read(buffer).also { len = it }) != -1) {
                outputStream.write(buffer, 0, len)
            }
            resultPath = dstFile.path
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        try {
            inputStream?.close()
        } catch (ie: IOException) {
            ie.printStackTrace()
        }

        try {
            outputStream?.flush()
            outputStream?.close()
        } catch (ie: IOException) {
            ie.printStackTrace()
        }

        return resultPath
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with inSampleSize. Without an
     * uploadBean the sample size stays at its default of 0, which BitmapFactory treats as 1,
     * meaning full size.
     */
    private fun decodeSampledBitmap(inputUriPath: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true //只解码图片宽高数据  inJustDecodeBounds 只会返回图片的大小，而不加载图片
        BitmapFactory.decodeFile(inputUriPath, options)
        if (uploadBean != null) {
            if (uploadBean!!.type == "sticker") {
                // Stickers are bounded by 240x240 and everything else by 1080x1920.
                options.inSampleSize = calculateInSampleSize(options, 240, 240) //默认计算图片尺寸，目的去节约内存
            } else {
                options.inSampleSize = calculateInSampleSize(options, 1080, 1920) //默认计算图片尺寸，目的去节约内存
            }
        }

        options.inJustDecodeBounds = false //解码整张图片数据
        return BitmapFactory.decodeFile(inputUriPath, options)
    }

    // Computes the sample size that fits the image into the given bounds
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        width: Int,
        height: Int
    ): Int {
        // Takes the smaller of the two rounded ratios, so the image is shrunk just enough to bring
        // one side near its bound. For example, a 4000x3000 image with bounds 1080x1920 gives
        // widthRatio round(3.70)=4 and heightRatio round(1.56)=2, so the result is 2. An image
        // already within both bounds gives 1.
        val outHeight = options.outHeight
        val outWidth = options.outWidth
        var inSampleSize = 1

        if (outHeight > height || outWidth > width) {
            val heightRatio = Math.round(outHeight.toFloat() / height.toFloat())
            val widthRatio = Math.round(outWidth.toFloat() / width.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }

    /**
     * 旋转图片
     *
     * @param angle
     * @param bitmapOrg
     * @return Bitmap
     */
    private fun rotateBitmap(angle: Int, bitmapOrg: Bitmap?): Bitmap? {
        //旋转图片 动作
        if (bitmapOrg == null) {
            return bitmapOrg
        }

        // postRotate turns the image clockwise by the given degrees. createBitmap with filter=true
        // returns a new bitmap whose width and height are swapped for 90 and 270.
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.width, bitmapOrg.height, matrix, true)
    }

    private fun readExifRotation(srcImagePath: String): Int {
        var rotation = 0
        try {
            // Only the pure rotations 90, 180 and 270 are mapped. Flipped or transposed
            // orientations, a missing tag and an unreadable file all give 0, so no rotation is
            // applied.
            val orientation = ExifInterface(srcImagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            rotation = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    270
                }
                else -> {
                    0
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotation
    }

    /**
     * 准备上传元素
     * @param context Context
     * @param upLoadImgBean UpLoadImgBean
     * @return UpLoadImgBean?
     */
    fun prepareUploadBean(context: Context, upLoadImgBean: UpLoadImgBean): UpLoadImgBean? {
        // The field must be set first, because compressImageToFile reads its type for sampling and
        // writes imgRatio into it. filePath is then replaced with the compressed copy's path, and
        // the same bean is returned.
        uploadBean = upLoadImgBean
        //先压缩图片
        upLoadImgBean.filePath?.let {
            uploadBean?.filePath = compressImageToFile(context, it)
        }
        return uploadBean
    }

    /**
     * 上传选择图片
     */
    fun showImageSourceDialog(activity: FragmentActivity, uploadBean: UpLoadImgBean, hideCallback: ((Boolean) -> Unit)? = null) {
        // The bean is stored so that the later permission and activity results use its isNotCrop,
        // type and imgRatio. The album entry is always offered; the camera entry appears only when
        // hintCamera is false.
        this.uploadBean = uploadBean
        val choices = arrayListOf<OptionSelectEntity>()
         choices.add(OptionSelectEntity(AppContext.context.getString(R.string.editinfo_from_photo),
           menuBlock = {
                PermissionUtils.requestStoragePermissions(activity, PermissionUtils.REQUEST_CODE_STORAGE)
            }))
        if (!uploadBean.hintCamera) {
             choices.add(OptionSelectEntity(AppContext.context.getString(R.string.editinfo_from_camera),
               menuBlock = {
                    PermissionUtils.requestCameraStoragePermissions(activity, PermissionUtils.REQUEST_CODE_CAMERA_STORAGE)
                }))
        }

        // The dialog's cancel callback passes its Boolean on to hideCallback when one was
        // supplied.
        val dialogFragment = OptionSelectDialog.OptionSelectBuilder().
                withCancelCallback { isClick -> if (hideCallback!=null) hideCallback?.invoke(isClick) }.
            withItems(choices)
                .build()
        dialogFragment.show(activity.supportFragmentManager, OptionSelectDialog::class.java.name)
    }
}
