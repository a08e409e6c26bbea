package net.ixdavel.telemetry

/**
 * Adds its current readings to the tags of a probe that TaggingTelemetryController is about to
 * queue. Values are Int, Long, Float, Double or String (what the probe message can carry).
 */
interface ProbeTagger {
    fun tag(tags: MutableMap<String, Any>)
}
