package net.ixdavel.telemetry.communication.grpc

import android.content.IntentFilter
import android.net.ConnectivityManager

import de.lordetor.activity.MainScreenReceiver
import de.lordetor.application.LordetorApplication

import ixdavel.traffic.probe.input.v1.ProbeInputGrpc
import ixdavel.traffic.probe.input.v1.ProbeService

import io.grpc.ConnectivityState
import io.grpc.ManagedChannel
import io.grpc.Status
import io.grpc.stub.StreamObserver

import java.io.IOException
import java.util.GregorianCalendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ClosedSendChannelException

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.communication.ProbeSender
import net.ixdavel.telemetry.model.Probe

/**
 * Streams probes to the server. Each send blocks until a response or error arrives, or 10 seconds
 * pass.
 */
class GrpcProbeSender(application: LordetorApplication) : ProbeSender {

    // The main-thread poller, the sending thread and gRPC's callback threads share these fields.
    @Volatile
    var channel : ManagedChannel? = null
    @Volatile
    var probeStreamObserver: StreamObserver<ProbeService.Probe>? = null
    // The answers of the current stream; a dropped stream's late answers release no send.
    @Volatile
    var responseObserver: StreamObserver<ProbeService.PushStreamedResponse>? = null

    @Volatile
    var connectivityState: ConnectivityState

    @Volatile
    var listener: ResultListener? = null

    lateinit var countDownLatch: CountDownLatch
    @Volatile
    var active: Boolean = false

    init {
        // be up to date with the connection state
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        application.registerReceiver(MainScreenReceiver(3, this), filter)


        // Polls the channel state once a second on the main thread. The loop has no exit
        // condition.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            while (true) {
                delay(1000)
                channel?.let {
                    // an idle channel is asked to connect
                    val state = it.getState(true)
                    val hasChanged = connectivityState != state
                    connectivityState = state
                    // A stream is built on a change into READY while active, and again while READY
                    // when an error has dropped it. The previous stream is completed first, so at
                    // most one stays referenced.
                    if (hasChanged || (active && state == ConnectivityState.READY && probeStreamObserver == null)) {
                        GMLog.d("Connectivity state changed -> $state")
                        if (active && state == ConnectivityState.READY) {
                            shutdownStreamObserver()
                            GMLog.d("Setting up stream observer")

                            val asyncStub = ProbeInputGrpc.newStub(channel)

                            probeStreamObserver = asyncStub?.pushStreamed(object : StreamObserver<ProbeService.PushStreamedResponse> {
                                override fun onNext(response: ProbeService.PushStreamedResponse) {
                                    GMLog.d("Received OK - $response")
                                    if (responseObserver !== this) {
                                        return
                                    }
                                    listener?.let {
                                        // Any response of the current stream releases whichever
                                        // send is waiting on the current listener.
                                        it.countDownLatch.countDown()
                                    }
                                }

                                override fun onError(throwable: Throwable) {
                                    val message = Status.fromThrowable(throwable).toString()
                                    GMLog.e(message)
                                    if (responseObserver !== this) {
                                        return
                                    }

                                    val status = Status.fromThrowable(throwable)
                                    // Errors from shutdownNow return here without touching the
                                    // listener, so a pending send waits out its full timeout.
                                    if (status?.code == Status.UNAVAILABLE.code) {
                                        status.description?.let { description ->
                                            if (description.contains("Channel shutdownNow invoked")) {
                                                // ignore errors caused by shutting down the channel
                                                return
                                            }
                                        }
                                    }

                                    // Drops the broken stream; the poll above opens a new one.
                                    if (active) {
                                        shutdownStreamObserver()
                                    }

                                    // Hands the failure to the waiting send as an IOException.
                                    listener?.let {
                                        val ex = IOException(throwable)
                                        GMLog.e("onFailed ${ex.message}")
                                        it.lastException = ex
                                        it.countDownLatch.countDown()
                                    }
                                }

                                override fun onCompleted() {
                                    GMLog.d("onCompleted")
                                }

                            }.also { responseObserver = it })
                        }
                    }
                }
            }
        }

        // initial state
        connectivityState = ConnectivityState.CONNECTING

    }

    /**
     * Submit a probe to be processed.
     */
    override fun sendProbe(probe: Probe) {
        // A closed client is reported before a connection that is not ready.
        if (!active) {
            throw ClosedSendChannelException("The client has been shutdown")
        }
        if (connectivityState != ConnectivityState.READY) {
            throw IOException("Connection is not ready - $connectivityState")
        }
        // Each send gets a fresh latch and listener, so callbacks signal only the latest send.
        countDownLatch = CountDownLatch(1)
        listener = ResultListener(countDownLatch)

        try {
            // the offset, daylight saving time included, is given in milliseconds
            val offsetSeconds = GregorianCalendar().timeZone.getOffset(System.currentTimeMillis()) / 1000
            val grpcProbe = Converter.convert(probe, offsetSeconds)
            GMLog.d("Sending - $grpcProbe")
            // Without a stream (not yet opened, or dropped by an error) the send fails and is
            // retried once the poll has opened one.
            val streamObserver = probeStreamObserver ?: throw IOException("No stream to the server yet")
            streamObserver.onNext(grpcProbe)
        } catch (ex: Exception) {
            GMLog.e(ex)
            throw ex
        }

        // No answer within 10 seconds fails the send. The stream is dropped with it, so that a late
        // answer cannot release a later send; the poll opens a new one.
        if (!countDownLatch.await(10, TimeUnit.SECONDS)) {
            shutdownStreamObserver()
            throw IOException("No answer from the server within 10 seconds")
        }

        listener?.lastException?.let { throw it }
    }

    /**
     * If onCompleted throws, the error is logged and the reference is kept.
     */
    fun shutdownStreamObserver() {
        if(probeStreamObserver == null) {
            return
        }

        GMLog.d("Shutting down stream observer")
        responseObserver = null
        try {
            probeStreamObserver?.onCompleted()
            probeStreamObserver = null
        } catch (ex: Exception) {
            GMLog.e(ex)
        }
    }

    /**
     * Closes the connection: no more sends, the stream is completed and the channel shut down.
     */
    fun close() {
        active = false
        shutdownStreamObserver()
        try {
            channel?.let {
                if (!it.isShutdown) {
                    it.shutdownNow()
                }
            }
            channel = null
        } catch (e: Exception) {
            GMLog.e(e)
        }
    }

    class ResultListener(val countDownLatch: CountDownLatch) {
        var lastException: IOException? = null
    }
}
