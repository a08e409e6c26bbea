/*
 * Republishes the provider's latest stored fix through onLocationUpdated once a second, while the
 * provider stays active and the coroutine's Job is not cancelled.
 */
package net.ixdavel.telemetry.location

import android.location.Location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import net.ixdavel.multiplatform.core.logging.GMLog

suspend fun CoroutineScope.scheduledLocationUpdate(provider: ScheduledLocationProvider) {
    while (provider.active) {
        if (coroutineContext[Job]?.isActive == false) {
            return
        }
        val location: Location? = provider.location
        // Nothing is published until the first fix arrives.
        if (location != null) {
            GMLog.d("Publishing location update [$location]")
            provider.onLocationUpdated?.invoke(location)
        }
        delay(1000L)
    }
}
