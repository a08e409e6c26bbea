package net.ixdavel.telemetry.model

/** A speed in metres per second. */
data class Speed(val metersPerSecond: Double)
