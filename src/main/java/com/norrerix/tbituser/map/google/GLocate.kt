package com.norrerix.tbituser.map.google

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.norrerix.smartbike.map.base.ILocation
import com.norrerix.smartbike.map.bean.Location
import io.reactivex.subjects.PublishSubject

/**
 * The Google flavour's location client, on the platform's GPS provider: one fix every 3000 ms
 * while requested. Location permission must already be granted.
 */
@SuppressLint("MissingPermission")
class GLocate(context: Context) : ILocation {
    private val publishSubject = PublishSubject.create<Location>()
    private val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listener = LocationListener {
        locationNotify(it)
        stopLocationUpdateIfNeed()
    }
    private var started = false
    /**
     * Set only by requestDisposableLocation and cleared once the one-shot request has stopped
     * the updates.
     */
    private var disposable = false

    override fun requestLocation(): PublishSubject<Location> {
        if (!started) {
            started = true
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000L, 0f, listener, Looper.getMainLooper())
        }
        return publishSubject
    }

    override fun requestDisposableLocation(): PublishSubject<Location> {
        disposable = true
        return requestLocation()
    }

    override fun getLastLocation(): Location? =
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let { toLocation(it) }

    override fun destroy() {
        publishSubject.onComplete()
        stop()
    }

    private fun stop() {
        started = false
        locationManager.removeUpdates(listener)
    }

    private fun locationNotify(location: android.location.Location) {
        if (publishSubject.hasObservers() && !publishSubject.hasComplete()) {
            publishSubject.onNext(toLocation(location))
        }
    }

    // One-shot request: stop once no one is subscribed or the subject has completed.
    private fun stopLocationUpdateIfNeed() {
        if (disposable && (!publishSubject.hasObservers() || publishSubject.hasComplete())) {
            disposable = false
            stop()
        }
    }

    private fun toLocation(location: android.location.Location) =
            Location(location.accuracy, location.bearing, location.latitude, location.longitude, 0)
}
