/*
 * Receives Android location callbacks, keeps the newest fix in location and passes each fix
 * straight to the optional locationListener. The scheduledLocationUpdate loop reads active,
 * location and onLocationUpdated, so those fields link this callback side to the timed
 * republishing.
 */
package net.ixdavel.telemetry.location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import de.lordetor.application.LordetorApplication

import java.util.concurrent.Future

import kotlinx.coroutines.Job

import net.ixdavel.multiplatform.core.logging.GMLog

class ScheduledLocationProvider(val context: LordetorApplication) : LocationListener, LocationProvider {
    /**
     * The loop runs only while this is true and checks it once per pass.
     */
    var active: Boolean = false
    var locationManager: LocationManager? = null
    var location: Location? = null
    var scheduledLocationUpdateJob: Job? = null

    /**
     * Gets the stored fix about once a second, and gets it again even when no new fix has come.
     */
    var onLocationUpdated: ((Location) -> Unit)? = null

    /** Hears each fix as it arrives (SimpleTelemetryController); null for the scheduled loop. */
    var locationListener: net.ixdavel.telemetry.location.LocationListener? = null
    var scheduledLocationUpdate: Future<*>? = null

    /**
     * Status and provider changes are ignored; only fixes matter here.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onLocationChanged(location: Location) {
        GMLog.d("Received $location")
        this.location = location
        locationListener?.onLocationReceived(location)
    }

    companion object {
        /** The providers a controller may request updates from, if the device has them. */
        @JvmField
        val LOCATION_PROVIDERS: Collection<String> =
                listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
    }

}
