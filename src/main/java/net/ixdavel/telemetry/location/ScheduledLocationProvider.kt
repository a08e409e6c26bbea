package net.ixdavel.telemetry.location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import de.lordetor.application.LordetorApplication

import kotlinx.coroutines.Job

import net.ixdavel.multiplatform.core.logging.GMLog

class ScheduledLocationProvider(val context: LordetorApplication) : LocationListener {
    var active: Boolean = false
    var locationManager: LocationManager? = null
    /**
     * Null until the first fix arrives.
     */
    var location: Location? = null
    var scheduledLocationUpdateJob: Job? = null

    var onLocationUpdated: ((Location) -> Unit)? = null

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Only keeps the latest fix. Publishing happens in the once-per-second loop, which re-sends
     * this value until a newer one arrives.
     */
    override fun onLocationChanged(location: Location) {
        GMLog.d("Received $location")
        this.location = location
    }

}
