package net.ixdavel.telemetry.infrastructure

import java.util.LinkedHashMap
import java.util.Properties

/**
 * Equality rests on deviceId alone; the endpoint and software identity are constants shared by
 * every instance.
 */
class TelemetryConfig(val deviceId: String) {

    /** The probe server as host:port; TLS unless [plaintext]. */
    var serviceUrl: String = SERVICE_URL
    var plaintext: Boolean = false
    val originatorId: String get() = ORIGINATOR_ID
    val softwareId: String get() = SOFTWARE_ID
    val softwareVersion: String get() = SOFTWARE_VERSION
    /** Tags that every probe of this device carries. */
    val probeTags = LinkedHashMap<String, Any>()

    /**
     * Reads the probe server from the app's settings: PROBE_SERVICE_TARGET (host:port) and
     * PROBE_SERVICE_PLAINTEXT (true for a connection without TLS). A missing key keeps the default.
     */
    constructor(deviceId: String, properties: Properties?) : this(deviceId) {
        properties?.getProperty("PROBE_SERVICE_TARGET")?.let { serviceUrl = it.trim() }
        properties?.getProperty("PROBE_SERVICE_PLAINTEXT")?.let { plaintext = it.trim().toBoolean() }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TelemetryConfig) return false
        return deviceId == other.deviceId
    }

    /**
     * Constants hash alike in every instance, so equal deviceIds still give equal hashes.
     */
    override fun hashCode(): Int {
        var result = SERVICE_URL.hashCode()
        result = result * 31 + ORIGINATOR_ID.hashCode()
        result = result * 31 + deviceId.hashCode()
        result = result * 31 + SOFTWARE_ID.hashCode()
        return result * 31 + SOFTWARE_VERSION.hashCode()
    }

    override fun toString(): String =
        "TelemetryConfig(serviceUrl=$serviceUrl, originatorId=$ORIGINATOR_ID, deviceId=$deviceId, " +
            "softwareId=$SOFTWARE_ID, softwareVersion=$SOFTWARE_VERSION)"

    private companion object {
        const val SERVICE_URL = "probe-input.telemetry.example:443"
        const val ORIGINATOR_ID = "sampleorigin"
        const val SOFTWARE_ID = "com.example.app"
        const val SOFTWARE_VERSION = "3.9.6"
    }
}
