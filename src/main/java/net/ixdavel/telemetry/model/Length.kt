package net.ixdavel.telemetry.model

/** A distance in metres (accuracy, altitude). */
data class Length(val meters: Double)
