package net.ixdavel.telemetry.communication

import net.ixdavel.telemetry.model.Probe

/**
 * Sends one probe to the backend. A send that fails with an IOException may be tried again;
 * one that fails with ClosedSendChannelException will not succeed until the sender is reopened.
 */
interface ProbeSender {
    fun sendProbe(probe: Probe)
}
