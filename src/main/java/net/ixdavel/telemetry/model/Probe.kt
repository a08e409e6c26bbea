/*
 * Holds one location report: a WGS84 position, optional heading, speed, accuracy and altitude, and
 * the device, session, tags and timestamp it belongs to. The secondary constructor takes
 * originator and software identifiers but drops them, and hashCode and toString use the fixed
 * constants in the companion instead. These constants match TelemetryConfig's. Equality compares
 * only the stored fields, so two probes with the same data are equal whatever identifiers were
 * passed in.
 */
package net.ixdavel.telemetry.model

import java.util.LinkedHashMap

class Probe(
    val position: Position,
    val heading: Float?,
    val speed: Speed?,
    val accuracy: Length?,
    val altitude: Length?,
    val deviceId: String,
    val sessionId: String,
    val tags: LinkedHashMap<String, Any>,
    val timestamp: Long
) {

    /**
     * The form that also names originator and software; those are the constants below, so the
     * given values are not kept.
     */
    constructor(
        position: Position,
        heading: Float?,
        accuracy: Length?,
        altitude: Length?,
        speed: Speed?,
        originatorId: String,
        softwareId: String,
        softwareVersion: String,
        deviceId: String,
        sessionId: String,
        tags: LinkedHashMap<String, Any>,
        timestamp: Long
    ) : this(position, heading, speed, accuracy, altitude, deviceId, sessionId, tags, timestamp)

    /** A point in degrees (WGS84). */
    data class Position(val latitude: Double, val longitude: Double)

    /**
     * Tags compare as maps, so two probes whose tags differ only in insertion order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Probe) return false
        return position == other.position &&
            heading == other.heading &&
            speed == other.speed &&
            accuracy == other.accuracy &&
            altitude == other.altitude &&
            deviceId == other.deviceId &&
            sessionId == other.sessionId &&
            tags == other.tags &&
            timestamp == other.timestamp
    }

    /**
     * Speed, accuracy and altitude are hashed through their metersPerSecond and meters values
     * rather than their own hashCode. The three constants add the same amount to every Probe.
     */
    override fun hashCode(): Int {
        var result = position.hashCode()
        // A null heading, speed, accuracy or altitude contributes 0.
        result = result * 31 + (heading?.hashCode() ?: 0)
        result = result * 31 + (speed?.metersPerSecond?.hashCode() ?: 0)
        result = result * 31 + (accuracy?.meters?.hashCode() ?: 0)
        result = result * 31 + (altitude?.meters?.hashCode() ?: 0)
        result = result * 31 + ORIGINATOR_ID.hashCode()
        result = result * 31 + SOFTWARE_ID.hashCode()
        result = result * 31 + SOFTWARE_VERSION.hashCode()
        result = result * 31 + deviceId.hashCode()
        result = result * 31 + sessionId.hashCode()
        result = result * 31 + tags.hashCode()
        return result * 31 + timestamp.hashCode()
    }

    override fun toString(): String =
        "Probe(position=$position, heading=$heading, speed=$speed, accuracy=$accuracy, altitude=$altitude, " +
            "originatorId=$ORIGINATOR_ID, softwareId=$SOFTWARE_ID, softwareVersion=$SOFTWARE_VERSION, " +
            "deviceId=$deviceId, sessionId=$sessionId, tags=$tags, timestamp=$timestamp)"

    private companion object {
        const val ORIGINATOR_ID = "sampleorigin"
        const val SOFTWARE_ID = "com.example.app"
        const val SOFTWARE_VERSION = "3.9.6"
    }
}
