package net.ixdavel.telemetry.location

/** A source of location fixes for the telemetry (ScheduledLocationProvider). */
interface LocationProvider
