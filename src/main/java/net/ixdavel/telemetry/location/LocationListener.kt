package net.ixdavel.telemetry.location

import android.location.Location

/** Receives the fixes of a LocationProvider and hears when its updates stop. */
interface LocationListener {
    fun onLocationReceived(location: Location?)
    fun onLocationUpdatesStopped()
}
