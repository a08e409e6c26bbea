package net.ixdavel.telemetry.infrastructure

/** A telemetry controller: turns location fixes into probes for a ProbeSender. */
interface TelemetryController
