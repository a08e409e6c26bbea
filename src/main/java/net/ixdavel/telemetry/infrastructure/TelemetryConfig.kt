package net.ixdavel.telemetry.infrastructure

/**
 * Equality rests on deviceId alone; the endpoint and software identity are constants shared by
 * every instance.
 */
class TelemetryConfig(val deviceId: String) {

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
        "TelemetryConfig(serviceUrl=$SERVICE_URL, originatorId=$ORIGINATOR_ID, deviceId=$deviceId, " +
            "softwareId=$SOFTWARE_ID, softwareVersion=$SOFTWARE_VERSION)"

    private companion object {
        const val SERVICE_URL = "probe-input.telemetry.example:443"
        const val ORIGINATOR_ID = "sampleorigin"
        const val SOFTWARE_ID = "com.example.app"
        const val SOFTWARE_VERSION = "3.9.6"
    }
}
