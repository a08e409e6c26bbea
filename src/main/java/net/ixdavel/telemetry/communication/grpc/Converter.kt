/*
 * Turns an app-side probe into the gRPC probe message. The single method copies the position, ids
 * and timestamps. It adds each measurement only when the probe has one. It maps each tag to a
 * typed primitive by the tag value's runtime type.
 */
package net.ixdavel.telemetry.communication.grpc

import ixdavel.traffic.probe.input.v1.ProbeService
import ixdavel.traffic.probe.input.v1.ProbeService.DoubleValue
import ixdavel.traffic.probe.input.v1.ProbeService.Primitive

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.model.Probe

internal object Converter {

    /**
     * The same offset fills both the send-time and creation-time offset fields. The send time is
     * read from the clock at conversion, while the creation time is the probe's own timestamp.
     */
    fun convert(probe: Probe, offsetSeconds: Int): ProbeService.Probe {
        // required fields
        val builder = ProbeService.Probe.newBuilder()
            .setLatitudeInDegrees(probe.position.latitude)
            .setLongitudeInDegrees(probe.position.longitude)
            .setSessionId(probe.sessionId)
            .setOriginatorId("blitzerde")
            .setDeviceId(probe.deviceId)
            .setSoftwareId("com.camsam")
            .setSoftwareVersion("3.9.6")
            .setTelemetryVersion("1.1.10")
            .setTimezoneOffsetSeconds(offsetSeconds)
            .setTimestampUnixUtcMs(System.currentTimeMillis())
            .setCreationTimestampUnixUtcMs(probe.timestamp)
            .setCreationTimezoneOffsetSeconds(offsetSeconds)
        // optional fields
        probe.accuracy?.let {
            // Each optional measurement is set only when present, so an absent one leaves its
            // DoubleValue field unset.
            builder.setAccuracyHorizontalInMeters(DoubleValue.newBuilder().setValue(it.meters))
            builder.setAccuracyVerticalInMeters(DoubleValue.newBuilder().setValue(it.meters))
        }
        probe.altitude?.let {
            builder.setAltitudeInMeters(DoubleValue.newBuilder().setValue(it.meters))
        }
        probe.heading?.let {
            builder.setHeadingInDegrees(DoubleValue.newBuilder().setValue(it.toDouble()))
        }
        probe.speed?.let {
            builder.setSpeedInMps(DoubleValue.newBuilder().setValue(it.metersPerSecond))
        }
        // Tags are matched by runtime type: Int, Long and String keep their kind, while Float and
        // Double both become a double primitive.
        probe.tags.forEach { (key, value) ->
            when (value) {
                is Int -> {
                    builder.putAdditionalData(key, Primitive.newBuilder().setIntValue(value).build())
                }
                is Double -> {
                    builder.putAdditionalData(key, Primitive.newBuilder().setDoubleValue(value).build())
                }
                is Float -> {
                    builder.putAdditionalData(key, Primitive.newBuilder().setDoubleValue(value.toDouble()).build())
                }
                is Long -> {
                    builder.putAdditionalData(key, Primitive.newBuilder().setLongValue(value).build())
                }
                is String -> {
                    builder.putAdditionalData(key, Primitive.newBuilder().setStringValue(value).build())
                }
                else -> {
                    // Any other type is only logged. That tag is left out, and the remaining tags
                    // are still converted.
                    GMLog.w("tag [$key] contains unsupported value of type [${value.javaClass.name}] - only primitives allowed")
                }
            }
        }
        return builder.build()
    }
}
