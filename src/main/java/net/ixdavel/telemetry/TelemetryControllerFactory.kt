package net.ixdavel.telemetry

import java.util.concurrent.Executor

import net.ixdavel.telemetry.collection.CircularBufferExecutor

/**
 * The shared parts of a telemetry controller. Probes are sent one after another by a single
 * worker; when sending falls behind, the buffer keeps the newest [BUFFER_CAPACITY] jobs (about
 * two minutes of probes at one per second) and drops the oldest.
 */
object TelemetryControllerFactory {

    private const val BUFFER_CAPACITY = 120

    val executor: Executor = CircularBufferExecutor(BUFFER_CAPACITY)
}
