package net.ixdavel.telemetry

import android.location.Location
import android.location.LocationManager

import androidx.datastore.preferences.`PreferencesProto$Value$ValueCase$EnumUnboxingSharedUtility` as NegotiationTypeUtility

import com.google.gson.stream.`JsonToken$EnumUnboxingLocalUtility` as InterceptorUtility

import de.lordetor.common.`StatsHolder$Mode$EnumUnboxingLocalUtility` as ModeUtility

import io.grpc.ServiceProviders
import io.grpc.internal.GrpcUtil
import io.grpc.internal.`GrpcUtil$3` as GrpcUtilSupplier
import io.grpc.internal.ManagedChannelImpl
import io.grpc.internal.ManagedChannelImplBuilder
import io.grpc.internal.ManagedChannelOrphanWrapper
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.okhttp.OkHttpChannelBuilder.OkHttpTransportFactory
import io.grpc.okhttp.internal.Headers
import io.grpc.okhttp.internal.Platform

import java.lang.reflect.InvocationTargetException
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.Executor
import java.util.logging.Level

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.communication.grpc.GrpcProbeSender
import net.ixdavel.telemetry.infrastructure.TelemetryConfig
import net.ixdavel.telemetry.location.ScheduledLocationProvider

/**
 * Lifecycle management for telemetry.
 */
class TaggingTelemetryController(
        val executor: Executor,
        val probeSender: GrpcProbeSender,
        val telemetryConfig: TelemetryConfig,
        val locationProvider: ScheduledLocationProvider,
        val tagProviders: ArrayList<Nothing?>) {

    var active = false
    var sessionId: String? = null

    fun start() {
        // A repeated start only replaces the session id; the connection and location updates are
        // left as they are.
        if (active) {
            GMLog.w("Telemetry already started")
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
            // The sender is marked active before the channel is built, and the check above relies
            // on this flag to avoid building a second channel.
            probeSender.active = true
            val managedChannelImplBuilder = OkHttpChannelBuilder().managedChannelImplBuilder
            managedChannelImplBuilder.retryEnabled = true
            val okHttpChannelBuilder = managedChannelImplBuilder.clientTransportFactoryBuilder.picture as OkHttpChannelBuilder
            // A keep-alive time of Long.MAX_VALUE means keep-alive is disabled.
            val keepAliveEnabled = okHttpChannelBuilder.keepAliveTimeNanos != Long.MAX_VALUE
            val transportExecutorPool = okHttpChannelBuilder.transportExecutorPool
            val scheduledExecutorServicePool = okHttpChannelBuilder.scheduledExecutorServicePool
            val negotiationType = okHttpChannelBuilder.negotiationType
            // Ordinal 0 is TLS, ordinal 1 is plaintext
            val sslSocketFactory: SSLSocketFactory? = when (NegotiationTypeUtility.ordinal(negotiationType)) {
                // TLS uses the builder's socket factory. When there is none, a default one is
                // created from the platform provider and stored back on the builder.
                0 -> try {
                    if (okHttpChannelBuilder.sslSocketFactory == null) {
                        okHttpChannelBuilder.sslSocketFactory =
                                SSLContext.getInstance("Default", Platform.PLATFORM.sslProvider).socketFactory
                    }
                    okHttpChannelBuilder.sslSocketFactory
                } catch (e: GeneralSecurityException) {
                    // Security setup failures are rethrown unchecked, so start fails instead of
                    // connecting without TLS.
                    throw RuntimeException("TLS Provider failure", e)
                }
                // A plaintext connection carries no socket factory.
                1 -> null
                else -> throw RuntimeException(
                        "Unknown negotiation type: " + ModeUtility.`stringValueOf$3`(negotiationType))
            }
            val transportFactory = OkHttpTransportFactory(transportExecutorPool,
                    scheduledExecutorServicePool, sslSocketFactory, okHttpChannelBuilder.connectionSpec,
                    okHttpChannelBuilder.maxInboundMessageSize, keepAliveEnabled,
                    okHttpChannelBuilder.keepAliveTimeNanos, okHttpChannelBuilder.keepAliveTimeoutNanos,
                    okHttpChannelBuilder.flowControlWindow, okHttpChannelBuilder.maxInboundMetadataSize,
                    okHttpChannelBuilder.transportTracerFactory)
            val defaultSupplier = GrpcUtilSupplier(8)
            val channelExecutorPool = Headers(14, GrpcUtil.SHARED_CHANNEL_EXECUTOR)
            val stopwatchSupplier = GrpcUtil.STOPWATCH_SUPPLIER
            // The channel gets its own copy of the interceptor list.
            val interceptors = ArrayList(managedChannelImplBuilder.interceptors)
            synchronized(ServiceProviders::class.java) {}
            if (managedChannelImplBuilder.statsEnabled) {
                val method = ManagedChannelImplBuilder.GET_CLIENT_INTERCEPTOR_METHOD
                if (method != null) {
                    try {
                        // The stats interceptor is looked up by reflection. When access or
                        // invocation fails, the failure is logged at FINE and the channel is built
                        // without it.
                        InterceptorUtility.m(method.invoke(null,
                                managedChannelImplBuilder.recordStartedRpcs,
                                managedChannelImplBuilder.recordFinishedRpcs, false,
                                managedChannelImplBuilder.recordRetryMetrics))
                    } catch (e: IllegalAccessException) {
                        ManagedChannelImplBuilder.log.log(Level.FINE, "Unable to apply census stats", e)
                    } catch (e: InvocationTargetException) {
                        ManagedChannelImplBuilder.log.log(Level.FINE, "Unable to apply census stats", e)
                    }
                }
            }
            if (managedChannelImplBuilder.tracingEnabled) {
                try {
                    // The tracing interceptor is loaded by class name. A missing class or method
                    // is logged at FINE, not thrown.
                    InterceptorUtility.m(Class.forName("io.grpc.census.InternalCensusTracingAccessor")
                            .getDeclaredMethod("getClientInterceptor").invoke(null))
                } catch (e: ClassNotFoundException) {
                    ManagedChannelImplBuilder.log.log(Level.FINE, "Unable to apply census stats", e)
                } catch (e: NoSuchMethodException) {
                    ManagedChannelImplBuilder.log.log(Level.FINE, "Unable to apply census stats", e)
                } catch (e: IllegalAccessException) {
                    ManagedChannelImplBuilder.log.log(Level.FINE, "Unable to apply census stats", e)
                } catch (e: InvocationTargetException) {
                    ManagedChannelImplBuilder.log.log(Level.FINE, "Unable to apply census stats", e)
                }
            }
            val channelImpl = ManagedChannelImpl(managedChannelImplBuilder, transportFactory, defaultSupplier,
                    channelExecutorPool, stopwatchSupplier, interceptors)
            // stop() reads the shutdown state through this wrapper's delegate.
            probeSender.channel = ManagedChannelOrphanWrapper(channelImpl)
        }

        // Location probe updates
        val onLocationUpdated: (Location) -> Unit = { location ->
            probeSender.queueProbe("RAW_DATA", listOf(location))
        }
        if (locationProvider.active) {
            GMLog.d("Already active -> ignoring")
            // Updates are already running, so only the callback is replaced; fixes now queue
            // probes through this sender.
            locationProvider.onLocationUpdated = onLocationUpdated
        } else {
            GMLog.d("Starting location updates")
            try {
                locationProvider.active = true
                locationProvider.onLocationUpdated = onLocationUpdated
                val locationManager = locationProvider.context.getSystemService("location") as LocationManager
                locationProvider.locationManager = locationManager
                // A minimum time of 0 ms and a minimum distance of 0 m request every GPS fix.
                locationManager.requestLocationUpdates("gps", 0L, 0.0f, locationProvider)
                // Any earlier job is cancelled before it is replaced, so only one job runs at a
                // time.
                locationProvider.scheduledLocationUpdateJob?.cancel(null)
                locationProvider.scheduledLocationUpdateJob =
                        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                            locationProvider.locationManager?.getLastKnownLocation("gps")?.let {
                                locationProvider.onLocationUpdated?.invoke(it)
                            }
                        }
            } catch (e: Exception) {
                // Clearing the flag lets a later start retry; the exception still reaches the
                // caller.
                locationProvider.active = false
                throw e
            }
        }

        GMLog.d("Telemetry started")
    }

    fun stop() {
        active = false
        sessionId = null

        GMLog.d("Deactivating probe sender")
        probeSender.active = false
        probeSender.shutdownStreamObserver()
        try {
            GMLog.d("Shutting down channel")
            val channel = probeSender.channel
            // shutdownNow is called only when the channel is not already shut down. Any error is
            // logged rather than thrown, so the location teardown below still runs.
            if (channel != null && !channel.delegate.shutdown.get()) {
                channel.shutdownNow()
            }
            probeSender.channel = null
        } catch (e: Exception) {
            GMLog.e(e)
        }

        GMLog.d("Stopping location updates")
        locationProvider.active = false
        locationProvider.scheduledLocationUpdateJob?.cancel(null)
        // The provider itself is the listener registered with requestLocationUpdates, so passing
        // it here removes that registration.
        locationProvider.locationManager?.removeUpdates(locationProvider)

        GMLog.d("Telemetry stopped")
    }
}
