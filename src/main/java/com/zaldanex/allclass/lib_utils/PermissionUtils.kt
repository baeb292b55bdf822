/*
 * Checks groups of runtime permissions and either asks the system for the missing ones or, when
 * all are already held on API 23 and above, calls the caller's onRequestPermissionsResult at once
 * with an all-granted result. Each public request method follows the same path. checkPermissions
 * or checkFragmentPermissions decides, createGrantResults builds the synthetic results, and the
 * private helpers forward to ActivityCompat or the Fragment. Callers handle both outcomes in one
 * onRequestPermissionsResult and tell the groups apart by request code.
 */
package com.zaldanex.allclass.lib_utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.Arrays

/**
 * 权限处理类
 */
object PermissionUtils {

    /**
     * Request codes are distinct powers of two (1, 2, 4, ...). The code passed to a request comes
     * back unchanged in onRequestPermissionsResult, which is how a caller tells one group's result
     * from another's.
     */
    private const val REQUEST_CODE_AUDIO = 1
    const val REQUEST_CODE_AV = 2
    const val REQUEST_CODE_STORAGE = 4
    const val REQUEST_CODE_CAMERA_STORAGE = 8
    const val REQUEST_CODE_CALENDAR = 16 //请求日历权限
    const val REQUEST_CODE_32 = 32

    /**
     * 录音、视频、储存权限
     */
    private val audioPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    private val avPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val cameraStoragePermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Unlike the other groups, this one is public and mutable. Assigning a new array changes what
     * requestCalendarPermissions checks and asks for, and the size of its synthetic result array.
     */
    var calendarPermissions = arrayOf(
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR
    )

    /**
     * Always uses REQUEST_CODE_AUDIO, so checkAudioPermission's result arrives with request code
     * 1.
     */
    private fun requestWithAudioCode(activity: Activity, permissions: Array<String>) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_AUDIO)
    }

    /**
     * @param permissions Manifest.permission.READ_EXTERNAL_STORAGE and so on
     */
    private fun requestActivityPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /**
     * @param permissions Manifest.permission.READ_EXTERNAL_STORAGE and so on
     */
    private fun requestFragmentPermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int) {
        // Requesting through the fragment delivers the result to the fragment's own
        // onRequestPermissionsResult rather than the activity's.
        fragment.requestPermissions(permissions, requestCode)
    }

    /**
     * 全部已授权（或 activity 为空）时返回 [PackageManager.PERMISSION_GRANTED]，
     * 否则返回 [PackageManager.PERMISSION_DENIED]
     */
    fun checkPermissions(activity: Activity?, permissions: Array<String>): Int {
        // Stops at the first permission not granted. For [CAMERA granted, RECORD_AUDIO denied],
        // the loop continues past CAMERA and returns DENIED at RECORD_AUDIO. An empty array
        // returns GRANTED.
        for (permission in permissions) {
            if (activity != null) {
                try {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) continue
                } catch (e: Exception) {
                    // 检查出错按未授权处理
                }
                return PackageManager.PERMISSION_DENIED
            }
        }
        return PackageManager.PERMISSION_GRANTED
    }

    /**
     * see above
     */
    private fun checkFragmentPermissions(fragment: Fragment, permissions: Array<String>): Int {
        // Same rule as checkPermissions, except that a fragment with no context makes the elvis
        // throw, and the catch turns that into DENIED. An empty array still returns GRANTED.
        for (permission in permissions) {
            try {
                val result = ContextCompat.checkSelfPermission(
                    fragment.context
                        ?: throw NullPointerException(), permission
                )
                if (result == PackageManager.PERMISSION_GRANTED) continue
            } catch (e: Exception) {
                return PackageManager.PERMISSION_DENIED
            }
            return PackageManager.PERMISSION_DENIED
        }
        return PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns true only when RECORD_AUDIO is already held. Otherwise it starts the system request
     * and returns false, so the caller must wait for onRequestPermissionsResult with code 1 rather
     * than retry at once.
     */
    fun checkAudioPermission(activity: Activity): Boolean {
        if (checkPermissions(activity, audioPermissions) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        requestWithAudioCode(activity, audioPermissions)
        return false
    }


    /**
     * The caller chooses requestCode. When both storage permissions are held on API 23+,
     * onRequestPermissionsResult runs synchronously inside this call with [GRANTED, GRANTED].
     * Below API 23, or when either is missing, the request goes through ActivityCompat and the
     * result arrives later.
     */
    fun requestStoragePermissions(activity: Activity, requestCode: Int) {
        if (checkPermissions(activity, storagePermissions) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val grantResult = createGrantResults(storagePermissions.size)
                if (grantResult != null) {
                    activity.onRequestPermissionsResult(requestCode, storagePermissions, grantResult)
                }
            } else {
                requestActivityPermissions(activity, storagePermissions, requestCode)
            }
        } else {
            requestActivityPermissions(activity, storagePermissions, requestCode)
        }
    }

    /**
     * The fragment variant checks through the fragment's context and reports with REQUEST_CODE_AV
     * to the fragment's onRequestPermissionsResult. That callback is called directly when all
     * three permissions are held on API 23+.
     */
    fun requestAvPermissions(fragment: Fragment) {
        if (checkFragmentPermissions(fragment, avPermissions) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val grantResults = createGrantResults(avPermissions.size)
                if (grantResults != null) {
                    fragment.onRequestPermissionsResult(REQUEST_CODE_AV, avPermissions, grantResults)
                }
            } else {
                requestFragmentPermissions(fragment, avPermissions, REQUEST_CODE_AV)
            }
        } else {
            requestFragmentPermissions(fragment, avPermissions, REQUEST_CODE_AV)
        }
    }

    /**
     * The activity variant of the same flow; its synthetic result has three GRANTED entries, one
     * per avPermissions item, in the same order.
     */
    fun requestAvPermissions(activity: Activity) {
        if (checkPermissions(activity, avPermissions) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val grantResults = createGrantResults(avPermissions.size)
                if (grantResults != null) {
                    activity.onRequestPermissionsResult(REQUEST_CODE_AV, avPermissions, grantResults)
                }
            } else {
                requestActivityPermissions(activity, avPermissions, REQUEST_CODE_AV)
            }
        } else {
            requestActivityPermissions(activity, avPermissions, REQUEST_CODE_AV)
        }
    }

    fun requestCameraStoragePermissions(activity: Activity, requestCode: Int) {
        if (checkPermissions(activity, cameraStoragePermissions)
            == PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val grantResults = createGrantResults(cameraStoragePermissions.size)
                if (grantResults != null) {
                    activity.onRequestPermissionsResult(
                        requestCode,
                        cameraStoragePermissions,
                        grantResults
                    )
                }
            } else {
                requestActivityPermissions(activity, cameraStoragePermissions, requestCode)
            }
        } else {
            requestActivityPermissions(activity, cameraStoragePermissions, requestCode)
        }
    }

    /**
     * A null activity returns without any callback, so the caller hears nothing back.
     */
    fun requestCalendarPermissions(activity: Activity?) {
        if (activity == null) return
        if (checkPermissions(activity, calendarPermissions) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val grantResults = createGrantResults(calendarPermissions.size) ?: throw NullPointerException()
                activity.onRequestPermissionsResult(REQUEST_CODE_CALENDAR, calendarPermissions, grantResults)
            } else {
                requestActivityPermissions(activity, calendarPermissions, REQUEST_CODE_CALENDAR)
            }
        } else {
            requestActivityPermissions(activity, calendarPermissions, REQUEST_CODE_CALENDAR)
        }
    }

    /**
     * Builds an array of size entries, all set to PERMISSION_GRANTED (0). Size 2 gives [0, 0],
     * which matches the permissions array passed alongside it.
     */
    private fun createGrantResults(size: Int): IntArray? {
        val result: IntArray? = IntArray(size)
        Arrays.fill(result, PackageManager.PERMISSION_GRANTED)
        return result
    }
}
