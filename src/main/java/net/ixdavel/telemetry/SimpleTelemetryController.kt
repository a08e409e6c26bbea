/*
 * Turns location fixes into probes while a session is active and queues one send job per probe on
 * the executor. start() marks the session active and gives it a new session id. It also registers
 * this controller as the provider's listener and asks every listed provider that the device has
 * for updates. stop() clears that state, closes the sender and tears down the provider's updates.
 * Fixes that arrive outside a session are ignored.
 */
package net.ixdavel.telemetry

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.util.Log
import java.util.UUID
import java.util.concurrent.Executor
import net.ixdavel.telemetry.communication.ProbeSender
import net.ixdavel.telemetry.communication.grpc.GrpcProbeSender
import net.ixdavel.telemetry.infrastructure.TelemetryConfig
import net.ixdavel.telemetry.infrastructure.TelemetryController
import net.ixdavel.telemetry.location.LocationListener
import net.ixdavel.telemetry.location.LocationProvider
import net.ixdavel.telemetry.location.ScheduledLocationProvider
import net.ixdavel.telemetry.model.Length
import net.ixdavel.telemetry.model.Probe
import net.ixdavel.telemetry.model.Speed

class SimpleTelemetryController(var executor: Executor,
                                var probeSender: ProbeSender,
                                var telemetryConfig: TelemetryConfig,
                                val locationProvider: LocationProvider) : TelemetryController,
        LocationListener {

    /**
     * Set by start() to a new random UUID and by stop() to an empty string. The active check in
     * onLocationReceived means it is never read before start().
     */
    lateinit var sessionId: String
    var active = false

    override fun onLocationReceived(location: Location?) {
        // Fixes that arrive before start() or after stop() are dropped, and so are null fixes.
        if (!active || location == null) {
            return
        }

        val position = Probe.Position(location.latitude, location.longitude)

        // Combines the fix's bearing, accuracy, altitude and speed with the config identifiers and
        // the current session id. The timestamp is the time of the fix, not the time it was
        // received.
        val probe = Probe(position,
                location.bearing,
                Length(location.accuracy.toDouble()),
                Length(location.altitude),
                Speed(location.speed.toDouble()),
                telemetryConfig.originatorId,
                telemetryConfig.softwareId,
                telemetryConfig.softwareVersion,
                telemetryConfig.deviceId,
                sessionId,
                telemetryConfig.probeTags,
                timestamp = location.time)
        Log.d(TAG, "Adding to queue: $probe")
        try {
            // Sending runs on the executor rather than on the location callback. If the executor
            // throws, the probe is lost and only a warning is logged.
            executor.execute(RetryingProbeSendJob(probeSender, probe))
        } catch (e: Exception) {
            Log.w(TAG, e.message.toString())
        }
    }

    override fun onLocationUpdatesStopped() {
        (probeSender as GrpcProbeSender).close()
    }

    fun start() {
        active = true
        sessionId = UUID.randomUUID().toString()
        // start() and stop() need the provider to be a ScheduledLocationProvider; any other type
        // throws ClassCastException here.
        val scheduledLocationProvider = locationProvider as ScheduledLocationProvider
        scheduledLocationProvider.locationListener = this
        val locationManager = scheduledLocationProvider.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        scheduledLocationProvider.locationManager = locationManager
        val allProviders = locationManager.allProviders
        if (allProviders != null) {
            // request updates from every known provider the device offers
            for (provider in ScheduledLocationProvider.LOCATION_PROVIDERS) {
                try {
                    if (allProviders.contains(provider)) {
                        // Each available provider reports with no minimum time between updates and
                        // a 0.1 m minimum distance. If one provider fails, the error is printed
                        // and the loop moves on to the next.
                        scheduledLocationProvider.locationManager?.requestLocationUpdates(provider, 0L, 0.1f,
                                scheduledLocationProvider)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        Log.d(TAG, "Telemetry started")
    }

    fun stop() {
        active = false
        sessionId = ""
        (probeSender as GrpcProbeSender).close()
        val scheduledLocationProvider = locationProvider as ScheduledLocationProvider
        Log.d("ScheduledLocationProvider", "Stopping")
        scheduledLocationProvider.scheduledLocationUpdate?.cancel(true)
        scheduledLocationProvider.scheduledLocationUpdate = null
        // Once start() has run, the listener is this controller, so this call runs
        // onLocationUpdatesStopped() above.
        scheduledLocationProvider.locationListener?.onLocationUpdatesStopped()
        scheduledLocationProvider.locationManager?.removeUpdates(scheduledLocationProvider)
        Log.d(TAG, "Telemetry stopped")
    }

    companion object {
        private val TAG = "TelemetryController"
    }
}
