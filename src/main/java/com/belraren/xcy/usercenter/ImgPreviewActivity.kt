/*
 * Shows a full-screen, swipeable preview of images described by an ImageShowIntent passed as JSON
 * in the "intentJsonParam" extra. The pager adapter reports taps and long presses back here. A tap
 * or the back key closes the screen with a scale-out animation, and a long press offers to save
 * the image. Saving loads the currently selected image on a worker thread and writes it as a JPEG
 * into the user's app files directory. It then posts the file path to ImageHandler, which shows it
 * as a toast on the main thread, but only while the activity is still alive.
 */
package com.belraren.xcy.usercenter

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_basecore.utils.StatusBarUtil
import com.zaldanex.allclass.lib_baseimage.ImageOptions
import com.zaldanex.allclass.lib_common.AuthSession
import com.zaldanex.allclass.lib_common.beans.ImageShowIntent
import com.zaldanex.allclass.lib_common.beans.OptionSelectEntity
import com.zaldanex.allclass.lib_common.upload.BitmapLoader
import com.zaldanex.allclass.lib_common.util.ToastUtil
import com.zaldanex.allclass.lib_common.views.ImagePagerAdapter
import com.zaldanex.allclass.lib_common.views.ImageShowViewPager
import com.zaldanex.allclass.lib_common.views.OptionSelectDialog
import com.zaldanex.allclass.lib_utils.FileUtils
import com.belraren.xcy.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * 图片放大预览界面
 */
class ImgPreviewActivity : BaseActivity(), ImagePagerAdapter.OnImageTapListener {

    companion object {
        /**
         * Message code for a finished save; the message's obj carries the saved file path as a
         * String.
         */
        const val MSG_SAVE_SUCCESS = 0
    }

    /**
     * Parsed launch parameters; null when parsing fails, and then replaced with a default
     * ImageShowIntent in initView.
     */
    private var imageData: ImageShowIntent? = null
    /**
     * Index of the page on screen; initView and onPageSelected keep it current, and saveImage uses
     * it to pick the URL.
     */
    private var selectPosition = 0
    /**
     * Created during construction on the main thread, so its messages are handled there; onDestroy
     * clears its queue.
     */
    private val messageHandler = ImageHandler(this)

    /**
     * 沉浸式栏
     */
    override fun immersiveIntoStatusBar(): Boolean {
        // Pushes the title bar down by the status bar height so it is not drawn under the status
        // bar.
        findViewById<RelativeLayout>(R.id.rlTitleBar)?.let {
            val layoutParams = it.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_img_view)
        val param = intent.getStringExtra("intentJsonParam")
        imageData = try {
            // Gson returns null for a null extra, and any parse exception is swallowed, so both
            // cases leave imageData null.
            Gson().fromJson(param, object : TypeToken<ImageShowIntent>() {}.type)
        } catch (e: Exception) {
            null
        }
        showTitleBar(false)
        initView()
    }

    /**
     * 初始化数据
     */
    private fun initView() {
        // The fallback lets the setup continue; with no imageList, no adapter or page counter is
        // set.
        if (imageData == null) {
            imageData = ImageShowIntent()
        }
        imageData?.let {
            if (it.bgTransparent) {
                findViewById<ConstraintLayout>(R.id.rootView).setBackgroundColor(ContextCompat.getColor(this, R.color.cl_000000_80))
            } else {
                findViewById<ConstraintLayout>(R.id.rootView).setBackgroundColor(ContextCompat.getColor(this, R.color.cl_000000))
            }
            it.imageList?.let { imageList ->
                findViewById<TextView>(R.id.page_number).text = "${it.imagePosition + 1}/${imageList.size}"
                val adapter = ImagePagerAdapter(this, imageList)
                adapter.setListener(this)
                findViewById<ImageShowViewPager>(R.id.image_pager).adapter = adapter
                findViewById<ImageShowViewPager>(R.id.image_pager).currentItem = it.imagePosition
                // This is set here because the page listener is only registered afterwards.
                selectPosition = it.imagePosition
            }
        }
        findViewById<ImageShowViewPager>(R.id.image_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectPosition = position
                imageData?.let {
                    it.imageList?.let { imageList ->
                        findViewById<TextView>(R.id.page_number).text = "${position + 1}/${imageList.size}"
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        findViewById<ImageView>(R.id.page_close).setOnClickListener {
            finish()
        }
    }

    /**
     * Called by the adapter when an image is tapped.
     */
    override fun onClick() {
        closeWithAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending save message so no toast is shown for a destroyed activity.
        messageHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here so it closes with the same animation as a tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun closeWithAnimation() {
        finish()
        // This is called after finish so the exit plays scale_out instead of the default
        // transition.
        overridePendingTransition(0, R.anim.scale_out)
    }

    /**
     * 保存图片
     */
    private fun saveImage() {
        imageData?.imageList?.let {
            // Guards against an empty list or an index beyond the list before indexing.
            if (it.isEmpty() || selectPosition >= it.size) {
                return
            }
            // Loading and writing run off the main thread, because blockingGet waits until the
            // bitmap has loaded.
            Thread(Runnable {
                val url = it[selectPosition]
                var originBitmap: Bitmap? = null
                try {
                    val options = ImageOptions.Builder()
                            .width(480)
                            .height(800)
                            .build()
                    // A load failure leaves originBitmap null; saveBitmapToFile then returns
                    // false, and nothing is reported.
                    originBitmap = BitmapLoader.loadBitmap(url, options).blockingGet()
                } catch (e: Exception) {
                }
                // The file goes under the app files directory for the current AuthSession.userId,
                // with a generated .jpg name.
                val file = File(FileUtils.getAppFilesDir(this, AuthSession.userId), FileUtils.generateFileName(".jpg"))
                val ret = saveBitmapToFile(originBitmap, file)
                if (ret) {
                    Message().apply {
                        what = MSG_SAVE_SUCCESS
                        obj = file.path
                        // The result is sent through the handler because this code runs on the
                        // worker thread and the toast must be shown on the main thread.
                        messageHandler.sendMessage(this)
                    }
                    FileUtils.scanFile(this@ImgPreviewActivity, file)
                }
            }).start()
        }
    }

    /**
     * 保存图片
     */
    private fun saveBitmapToFile(bitmap: Bitmap?, file: File): Boolean {
        // Returns false for a null bitmap, and then no file is opened.
        if (bitmap == null) {
            return false
        }
        var ret = false
        var fileOutputStream: FileOutputStream? = null
        // If the file cannot be opened, the stream stays null and compress throws; that exception
        // is caught, so ret stays false.
        try {
            fileOutputStream = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        try {
            // Quality 100 is the highest JPEG quality; ret is true only if compress reports
            // success.
            ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        } catch (e: Exception) {
        }
        // Flush and close are in separate try blocks, so a failed flush still lets close run.
        try {
            fileOutputStream?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            fileOutputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * 长按图片
     */
    override fun onLongPress2() {
        // The dialog offers a single option, and choosing it starts saveImage.
        val items = ArrayList<OptionSelectEntity>().apply {
            add(OptionSelectEntity(getString(R.string.save_photo)) {
                saveImage()
            })
        }
        val builder = OptionSelectDialog.OptionSelectBuilder()
        val optionSelectFragment = builder.withItems(items).build()
        optionSelectFragment.show(supportFragmentManager, OptionSelectDialog::class.java.name)
    }

    class ImageHandler(activity: ImgPreviewActivity) : Handler() {

        /**
         * The activity is held only weakly, so a queued message does not keep a finished activity
         * in memory.
         */
        private val activityRef: WeakReference<ImgPreviewActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            // Messages are handled only while the activity is alive; otherwise the rest of the
            // queue is cleared.
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                when (msg.what) {
                    MSG_SAVE_SUCCESS -> {
                        msg.obj?.let {
                            ToastUtil.showToast(it as String)
                        }
                    }
                }
            } else {
                removeCallbacksAndMessages(null)
            }
        }
    }
}
