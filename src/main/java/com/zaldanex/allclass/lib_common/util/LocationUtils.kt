/*
 * Finds the city of the device. requestLocationPermission checks for location permission or asks
 * for it. requestAddress then takes the newest last-known position of the enabled providers or, if
 * there is none, waits for the next fix of the first provider. resolveCity turns the position into
 * a city name on a single worker thread, so onSuccess and the "no address" error arrive on that
 * thread, while the other errors come on the calling thread. updateListener holds the one pending
 * listener until its fix arrives or stopLocationUpdates runs.
 */
package com.zaldanex.allclass.lib_common.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zaldanex.allclass.lib_common.AppLifecycleTracker
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The city the device is in: the location permission (asked with request code 200), the last known
 * or the next position of the device's location providers, and its city name through the
 * platform's Geocoder.
 */
class LocationUtils private constructor() {

    interface LocationCallback {
        fun onSuccess(addressInfo: String?)
        fun onError(errorMessage: String?)
    }

    private val context: Context get() = AppLifecycleTracker.context
    private val locationManager: LocationManager?
        get() = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    /**
     * One thread, so city lookups run one after another in the order they were queued.
     */
    private val geocoder = Executors.newSingleThreadExecutor()
    private var updateListener: LocationListener? = null

    /**
     * True when the permission is granted; otherwise it is asked for (the answer comes to the
     * activity's onRequestPermissionsResult with request code 200).
     */
    fun requestLocationPermission(activity: Activity): Boolean {
        // Either fine or coarse location is enough.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_CODE)
        return false
    }

    /**
     * The city of the current position (on a worker thread); onError when there is no provider,
     * no position or no address for it.
     */
    @SuppressLint("MissingPermission")
    fun requestAddress(callback: LocationCallback) {
        val manager = locationManager ?: return callback.onError("no location service")
        // true: only enabled providers are returned.
        val providers = manager.getProviders(true)
        if (providers.isEmpty()) {
            callback.onError("no location provider")
            return
        }
        val lastKnown = try {
            // Of the providers that have a stored position, the one with the latest time wins;
            // providers without one are skipped.
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            return callback.onError(e.message)
        }
        if (lastKnown != null) {
            resolveCity(lastKnown, callback)
            return
        }
        // Drops a listener left from an earlier call, so only one is registered; that earlier
        // callback then gets no answer.
        stopLocationUpdates()
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // One fix is enough: the listener removes itself before the lookup.
                stopLocationUpdates()
                resolveCity(location, callback)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

            override fun onProviderEnabled(provider: String) {}

            override fun onProviderDisabled(provider: String) {}
        }
        updateListener = listener
        try {
            // 0 ms and 0 m: the first update of the first enabled provider, delivered on the main
            // looper.
            manager.requestLocationUpdates(providers[0], 0L, 0f, listener, Looper.getMainLooper())
        } catch (e: SecurityException) {
            // Registration failed, so nothing is left for stopLocationUpdates to remove.
            updateListener = null
            callback.onError(e.message)
        }
    }

    fun stopLocationUpdates() {
        updateListener?.let { locationManager?.removeUpdates(it) }
        updateListener = null
    }

    private fun resolveCity(location: Location, callback: LocationCallback) {
        geocoder.execute {
            val city = try {
                // Asks for at most one address; the city is its locality, else its sub-admin area,
                // else its admin area, named in the Chinese locale.
                Geocoder(context, Locale.CHINA).getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()?.let { it.locality ?: it.subAdminArea ?: it.adminArea }
            } catch (e: Exception) {
                // A geocoder failure counts as no address.
                null
            }
            if (city.isNullOrEmpty()) callback.onError("no address") else callback.onSuccess(city)
        }
    }

    companion object {
        const val REQUEST_CODE = 200
        private val instance = LocationUtils()

        fun getInstance(): LocationUtils = instance
    }
}
