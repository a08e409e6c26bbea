/*
 * Drives a telemetry session: start() opens a gRPC channel on the probe sender, subscribes to GPS
 * fixes and routes each fix into queueProbe, and stop() tears both down. The controller, the
 * sender and the location provider each keep their own active flag, and start() checks each flag
 * separately, so a sender or provider left running is reused rather than restarted. The session id
 * is the shared state that ties probes together. While it is null, queueProbe drops every fix, so
 * fixes arriving after stop() are not sent.
 */
package net.ixdavel.telemetry

import android.content.Context
import android.location.Location
import android.location.LocationManager

import io.grpc.okhttp.OkHttpChannelBuilder

import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.communication.grpc.GrpcProbeSender
import net.ixdavel.telemetry.infrastructure.TelemetryConfig
import net.ixdavel.telemetry.location.ScheduledLocationProvider
import net.ixdavel.telemetry.location.scheduledLocationUpdate
import net.ixdavel.telemetry.model.Length
import net.ixdavel.telemetry.model.Probe
import net.ixdavel.telemetry.model.Speed

/**
 * Lifecycle management for telemetry.
 */
class TaggingTelemetryController(
        val executor: Executor,
        val probeSender: GrpcProbeSender,
        val telemetryConfig: TelemetryConfig,
        val locationProvider: ScheduledLocationProvider,
        val tagProviders: List<ProbeTagger>) {

    var active = false
    var sessionId: String? = null

    fun start() {
        if (active) {
            GMLog.w("Telemetry already started")
            // A repeated start() only rotates the session id, so probes queued after it carry a
            // new session without reconnecting or resubscribing.
            sessionId = UUID.randomUUID().toString()
            return
        }

        active = true

        // Set session
        sessionId = UUID.randomUUID().toString()

        // Connect to backend
        if (probeSender.active) {
            GMLog.d("Connection is already active -> aborting")
        } else {
            GMLog.d("Connecting...")
            // The flag is set before the channel is built, so a later start() sees the sender as
            // connected and skips this branch.
            probeSender.active = true
            // Retries are enabled; the connection uses TLS unless the settings ask for plaintext.
            val okHttpChannelBuilder = OkHttpChannelBuilder.forTarget(telemetryConfig.serviceUrl)
            okHttpChannelBuilder.enableRetry()
            if (telemetryConfig.plaintext) {
                okHttpChannelBuilder.usePlaintext()
            }
            probeSender.channel = okHttpChannelBuilder.build()
        }

        // Location probe updates
        val onLocationUpdated: (Location) -> Unit = { location ->
            probeSender.queueProbe("RAW_DATA", listOf(location))
        }
        // An already running provider only gets its callback replaced, so its fixes now feed this
        // controller's queueProbe.
        if (locationProvider.active) {
            GMLog.d("Already active -> ignoring")
            locationProvider.onLocationUpdated = onLocationUpdated
        } else {
            GMLog.d("Starting location updates")
            try {
                // The provider is marked active before the request, and the catch below clears the
                // flag again if requestLocationUpdates throws, for example a SecurityException
                // without location permission.
                locationProvider.active = true
                locationProvider.onLocationUpdated = onLocationUpdated
                val locationManager = locationProvider.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                locationProvider.locationManager = locationManager
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationProvider)
                // Any earlier polling job is cancelled first, so only one loop keeps invoking the
                // callback.
                locationProvider.scheduledLocationUpdateJob?.cancel(null)
                locationProvider.scheduledLocationUpdateJob =
                        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                            // The last known GPS fix, if any, is delivered at once on the main
                            // thread instead of waiting for the first update.
                            locationProvider.locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.let {
                                locationProvider.onLocationUpdated?.invoke(it)
                            }
                            // then the latest fix once a second until stop()
                            scheduledLocationUpdate(locationProvider)
                        }
            } catch (e: Exception) {
                locationProvider.active = false
                throw e
            }
        }

        GMLog.d("Telemetry started")
    }

    fun stop() {
        // Clearing the session id makes queueProbe return early for any fix still in flight.
        active = false
        sessionId = null

        GMLog.d("Deactivating probe sender")
        probeSender.active = false
        // The sender is deactivated and its stream closed before the channel is shut down beneath
        // it.
        probeSender.shutdownStreamObserver()
        try {
            GMLog.d("Shutting down channel")
            val channel = probeSender.channel
            if (channel != null && !channel.isShutdown) {
                channel.shutdownNow()
            }
            // The reference is cleared so the next start() builds a fresh channel.
            probeSender.channel = null
        } catch (e: Exception) {
            // Shutdown errors are only logged, so location updates below are still stopped.
            GMLog.e(e)
        }

        GMLog.d("Stopping location updates")
        locationProvider.active = false
        locationProvider.scheduledLocationUpdateJob?.cancel(null)
        locationProvider.locationManager?.removeUpdates(locationProvider)

        GMLog.d("Telemetry stopped")
    }

    /**
     * Turns each location into a probe of this session, tagged with the probe type and by every
     * tag provider, and queues its sending (with retries) on the executor. Nothing is queued
     * while telemetry is stopped.
     */
    private fun GrpcProbeSender.queueProbe(type: String, locations: List<Location>) {
        val session = sessionId ?: return
        for (location in locations) {
            // Each probe gets its own copy of the configured tags, so taggers never change the
            // config or another probe's map.
            val tags = LinkedHashMap<String, Any>(telemetryConfig.probeTags)
            // The type is written before the taggers run, so a tagger can still overwrite it.
            tags[PROBE_TYPE_TAG] = type
            for (tagProvider in tagProviders) {
                try {
                    tagProvider.tag(tags)
                } catch (e: Exception) {
                    // A failing tagger is logged and skipped; the probe is still sent with the
                    // tags gathered so far.
                    GMLog.e(e)
                }
            }
            // Fields the fix lacks become null. A fix without speed but with 5 m accuracy yields
            // speed null and accuracy Length(5.0).
            val probe = Probe(Probe.Position(location.latitude, location.longitude),
                    if (location.hasBearing()) location.bearing else null,
                    if (location.hasSpeed()) Speed(location.speed.toDouble()) else null,
                    if (location.hasAccuracy()) Length(location.accuracy.toDouble()) else null,
                    if (location.hasAltitude()) Length(location.altitude) else null,
                    telemetryConfig.deviceId,
                    session,
                    tags,
                    location.time)
            executor.execute(RetryingProbeSendJob(this, probe))
        }
    }

    companion object {
        const val PROBE_TYPE_TAG = "probe_type"
    }
}
