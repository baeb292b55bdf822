/*
 * Hosts a full-screen web page whose address and title-bar setting arrive as JSON in the launching
 * intent. initBaseContent subscribes to image-upload events and sets up the web view with a
 * WebStatusController, which relays page requests for the title, right button, immersive mode,
 * album and close. It then parses the intent and loads the URL. The webIntent and albumAction
 * fields carry page state from those callbacks to the later activity-result and permission
 * callbacks, which report outcomes back to the page through JsInvoker.
 */
package com.zaldanex.allclass.lib_common.web

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaldanex.allclass.lib_basecore.base.BaseActivity
import com.zaldanex.allclass.lib_common.R
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import com.zaldanex.allclass.lib_common.beans.AlbumActionEntity
import com.zaldanex.allclass.lib_common.beans.ImmersiveEntity
import com.zaldanex.allclass.lib_common.beans.RightTitleEntity
import com.zaldanex.allclass.lib_common.beans.UpLoadImgBean
import com.zaldanex.allclass.lib_common.beans.WebIntent
import com.zaldanex.allclass.lib_common.bus.RxBus
import com.zaldanex.allclass.lib_common.event.EventImgUpLoad
import com.zaldanex.allclass.lib_common.misc.getQueryParam
import com.zaldanex.allclass.lib_common.misc.parseIntSafe
import com.zaldanex.allclass.lib_common.util.AlbumUtils
import com.zaldanex.allclass.lib_common.web.callback2.JsInvoker
import com.zaldanex.allclass.lib_common.web.callback2.WebStatusController
import com.zaldanex.allclass.lib_common.web.settings.WebSettings2
import com.zaldanex.allclass.lib_common.web.view.LangWebView
import com.zaldanex.allclass.lib_utils.PermissionUtils
import io.reactivex.disposables.CompositeDisposable

class WebActivity : BaseActivity() {

	/**
	 * Stays null until initBaseContent parses the intent extra. If parsing fails, the title-bar
	 * logic falls back to the base class and no page loads.
	 */
	var webIntent: WebIntent? = null

	/**
	 * Holds the page's last album request; its crop and upload fields steer onActivityResult.
	 */
	var albumAction = AlbumActionEntity()

	var disposables = CompositeDisposable()

	override fun immersiveIntoStatusBar(): Boolean {
		if (webIntent != null) {
			webIntent?.let { info ->
				if (info.jsTitleBarValue < 0) {
					info.url?.let { url ->
						var showTitle = url.getQueryParam("show_title")
						if (showTitle.isNullOrEmpty()) {
							showTitle = "1"
						}
						info.showTitle = showTitle.parseIntSafe() == 1
					}
				} else {
					// Once the page has sent a value, a positive value shows the title bar and
					// zero or less hides it.
					info.showTitle = info.jsTitleBarValue > 0
				}
				showTitleBar(info.showTitle)
				// Immersive mode is the opposite of showing the title bar.
				return !info.showTitle
			}
		}

		return super.immersiveIntoStatusBar()
	}

	override fun initBaseContent() {
		super.initBaseContent()

		// When an image upload finishes, its URL goes to the page with status 0. A failed upload
		// (null URL) is sent as a cancel, as the cancel and permission-denied paths send it.
		disposables.add(
				RxBus.subscribe(
						EventImgUpLoad::class
				) { event ->
					findViewById<LangWebView>(R.id.id_content_webview).apply {
						JsInvoker.callPhotoAlbumCallback(this, event.url ?: "", 0, if (event.url == null) 1 else 0)
					}
				}
		)

		findViewById<LangWebView>(R.id.id_content_webview).apply {
			initialize(
							this@WebActivity,
							object : WebStatusController(
									this@WebActivity.findViewById(R.id.id_com_status),
									this@WebActivity.findViewById(R.id.id_content_webview)
							) {
								override fun onImmersiveChanged(entity: ImmersiveEntity) {
									super.onImmersiveChanged(entity)

									if (null != webIntent) {
										// Storing the page's value makes it override the URL's
										// show_title on the next status-bar refresh.
										webIntent?.jsTitleBarValue = entity.show_title
										initStatusBarMode()
									}
								}

								override fun onClose() {
									super.onClose()
									// The isFinishing check keeps a repeated close request from
									// calling finish a second time.
									if (!isFinishing) {
										finish()
									}
								}

								override fun onNavigated(title: String?) {
									setTitle(title)
								}

								override fun onRightTitleChanged(entity: RightTitleEntity?) {
									super.onRightTitleChanged(entity)
									if (null != entity) {
										setRightBtnText(entity.right_title)
										rightTextBtn?.setOnClickListener(object : View.OnClickListener {
											override fun onClick(v: View?) {
												// The click goes through the app-wide route parser,
												// which must already be set, because the !! throws
												// if it is null.
												AppLifecycleTracker.routeParser!!.parserRouteAction(
														this@WebActivity,
														entity.action
												)
											}

										})
									}
								}

								override fun onAlbumAction(entity: AlbumActionEntity) {
									super.onAlbumAction(entity)
									// Kept so that onActivityResult knows whether to crop and
									// whether to upload.
									albumAction = entity

									AlbumUtils.showImageSourceDialog(
											this@WebActivity, UpLoadImgBean("face")
									) { isOpen ->
										if (isOpen) {
											JsInvoker.callPhotoAlbumCallback(
													findViewById(R.id.id_content_webview), "", 0, 1
											)
										}
									}
								}
							},
							WebSettings2().withDomStorage(false)
									.withJsEnabled(true)
									.withSupportZoom(true)
					)
		}

		// The extra is parsed only after the web view is set up. Malformed JSON yields null
		// instead of a crash.
		val param = intent.getStringExtra("intentJsonParam")
		webIntent = param?.let {
			try {
				Gson().fromJson<WebIntent>(it, object : TypeToken<WebIntent>() {}.type)
			} catch (e: Exception) {
				null
			}
		}

		webIntent?.let { intent ->
			// The title bar and status bar follow the page's show_title now that it is known.
			initStatusBarMode()
			findViewById<LangWebView>(R.id.id_content_webview).apply {
				loadPage(intent.url)
			}
		}

	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		when (requestCode) {
			// Request codes 30001, 30002 and 30003 are handled as album results. A cancel is
			// always reported to the page as cancelled.
			30001, 30002, 30003 -> {
				if (resultCode == RESULT_CANCELED) {
					JsInvoker.callPhotoAlbumCallback(
							findViewById(R.id.id_content_webview),
							"",
							0,
							1
					)
				} else {
					// When the page asked for cropping, 30001 and 30002 go to AlbumUtils for the
					// next step. 30003 and uncropped picks go to the page directly, and are
					// uploaded first when upload is 1. Result codes other than OK and CANCELED
					// send nothing.
					if (albumAction.crop > 0 && requestCode != 30003) {
						AlbumUtils.handleActivityResult(
								this, requestCode, resultCode, data
						)
					} else {
						if (resultCode == RESULT_OK) {
							AlbumUtils.handleWebResult(
									findViewById(R.id.id_content_webview),
									requestCode,
									data,
									albumAction.upload == 1
							)
						}

					}
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.content_web)
	}

	override fun onDestroy() {
		super.onDestroy()

		// The web view is released before the subscriptions are dropped. clear removes the current
		// ones, and dispose makes any later add be disposed at once.
		findViewById<LangWebView>(R.id.id_content_webview)?.release()

		disposables.clear()
		disposables.dispose()
	}

	override fun onRequestPermissionsResult(
			requestCode: Int, permissions: Array<out String>, grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		if (requestCode == PermissionUtils.REQUEST_CODE_CALENDAR) {
			// Permissions are checked again instead of being read from grantResults, and the page
			// receives 1 or 0.
			val granted =
					if (PermissionUtils.checkPermissions(this@WebActivity, PermissionUtils.calendarPermissions) == PackageManager.PERMISSION_GRANTED) {
						1
					} else {
						0
					}
			JsInvoker.callCalendarAccess(findViewById(R.id.id_content_webview), granted)
		} else if (requestCode == PermissionUtils.REQUEST_CODE_CAMERA_STORAGE || requestCode == PermissionUtils.REQUEST_CODE_STORAGE) {
			// If AlbumUtils does not take over after the permission result, the page is told the
			// pick was cancelled.
			if (!AlbumUtils.handlePermissionResult(this, requestCode, grantResults)) {
				JsInvoker.callPhotoAlbumCallback(findViewById(R.id.id_content_webview), "", 0, 1)
			}
		}
	}
}
