/*
 * Previews a chosen image and, when the use button is tapped, sends it to the upload handle held
 * by AppLifecycleTracker. Call showImage first: it stores the path that the button handler reads,
 * and without it the tap does nothing. GIF files skip preparation but must pass a 1 MiB size
 * check. Other files are passed through AlbumUtils.prepareUploadBean, and the returned bean
 * supplies the path that is uploaded. Status and size tips appear only when the hosting context is
 * a FaceBagManageActivity.
 */
package com.zaldanex.allclass.lib_common.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.zaldanex.allclass.lib_baseimage.ImageHelper
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.misc.setVisible
import java.io.File
import java.io.FileInputStream

class ImgPreviewView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var filePath: String? = null

    init {
        View.inflate(context, R.layout.view_img_preview, this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            setVisible(false)
        }
        findViewById<TextView>(R.id.tv_use).setOnClickListener {
            // The handle is used only when a path has been set; a null or empty path makes the tap
            // a no-op.
            val imgHandle = AppLifecycleTracker.uploadHandle.takeIf { !filePath.isNullOrEmpty() }
            imgHandle?.let {
                val storeFile = filePath ?: return@setOnClickListener
                // 上传到表情区域
                var item = UpLoadImgBean("sticker") //表情聊天
                item.filePath = filePath
                if (storeFile.endsWith(".gif")) {
                    //gif图的话，大小有限制
                    if (!isFileSmallEnough(filePath!!)) {
                        //gif图片大于1M,提示用户，不能够上传
                        (context as? FaceBagManageActivity)?.showBigImageTips()
                        return@setOnClickListener
                    }
                } else {
                    // The prepared bean replaces item, so the path uploaded below is the prepared
                    // one rather than the raw filePath.
                    item = AlbumUtils.prepareUploadBean(context, item)!!
                }
                (context as? FaceBagManageActivity)?.showStatus(true)
                it.uploadImage(item.filePath, item)
            }
        }
    }

    private fun isFileSmallEnough(filePath: String): Boolean {
        val file = File(filePath)
        val fileSize = try {
            if (file.exists()) {
                // For a file stream, available() gives the bytes left to read, which here is the
                // whole file size.
                FileInputStream(file).use { fis -> fis.available() }
            } else {
                // A missing file or a read error counts as size 0, which passes the limit below.
                0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        // gif图不大于1M
        return fileSize <= 1024 * 1024
    }

    fun showImage(path: String) {
        this.filePath = path
        ImageHelper.loadUrl(findViewById<SimpleDraweeView>(R.id.img), path)
    }
}
