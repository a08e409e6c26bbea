package net.ixdavel.telemetry

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.channels.ClosedSendChannelException

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.communication.ProbeSender
import net.ixdavel.telemetry.model.Probe

import net.jodah.failsafe.Failsafe
import net.jodah.failsafe.RetryPolicy
import net.jodah.failsafe.function.CheckedConsumer
import net.jodah.failsafe.function.CheckedRunnable

/**
 * Sends one probe, retrying on IOException with exponential backoff and giving up at once when
 * the sender is closed (ClosedSendChannelException). Retries wait 4 s, 8 s, 16 s and 32 s (factor
 * 2, four retries), so the 60 s cap is never reached and a probe gets at most five attempts. A
 * probe that still fails is dropped and only its position is logged.
 */
class RetryingProbeSendJob(val probeSender: ProbeSender, val probe: Probe) : Runnable {

    val retryPolicy: RetryPolicy = RetryPolicy()
            .retryOn(IOException::class.java)
            .abortOn(ClosedSendChannelException::class.java)
            .withBackoff(4000L, 60000L, TimeUnit.MILLISECONDS, 2.0)
            .withMaxRetries(4)

    override fun run() {
        try {
            Failsafe.with<Any>(retryPolicy)
                    .onFailedAttempt(CheckedConsumer<Throwable> { GMLog.d("Sending ${probe.position} failed: $it") })
                    .onRetry(CheckedConsumer<Throwable> { GMLog.d("Retrying ${probe.position}") })
                    .onAbort(CheckedConsumer<Throwable> { GMLog.d("Sender closed -> aborting ${probe.position}") })
                    .onFailure(CheckedConsumer<Throwable> { GMLog.d("Giving up ${probe.position}: $it") })
                    .onSuccess(CheckedConsumer<Any?> { GMLog.d("Sent ${probe.position}") })
                    .run(CheckedRunnable { probeSender.sendProbe(probe) })
        } catch (e: Exception) {
            GMLog.e("Could not send " + probe.position + " -> discarding | " + e)
        }
    }
}
