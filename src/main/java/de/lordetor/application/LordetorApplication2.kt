package de.lordetor.application

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import com.google.firebase.sessions.`SessionLifecycleClient$sendLifecycleEvents$1`
import de.lordetor.activity.`ReportScreen$LordetorReportRunnable`
import de.lordetor.common.InternetReachability
import de.lordetor.common.OptionsHolder
import de.lordetor.service.`DBDownloadService$DBDownloadServiceBinder`
import de.lordetor.service.`ReportLordetorService$ReportLordetorServiceBinder`
import de.lordetor.service.`ReportLaterService$ReportLaterServiceBinder`
import io.grpc.internal.CallTracer
import io.grpc.okhttp.`AsyncSink$3`
import kotlinx.coroutines.DelayKt
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque
import kotlin.coroutines.CoroutineContext

/**
 * `$r8$classId` selects the binder type. `this$0` is the application for 0 to 4 and a CallTracer
 * for any other value.
 */
class `LordetorApplication$2`(
    @JvmField val `$r8$classId`: Int,
    @JvmField val `this$0`: Any?
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        when (`$r8$classId`) {
            0 -> {
                val binder = service as `DBDownloadService$DBDownloadServiceBinder`
                LordetorApplication.mDBDownloadServiceBinder = binder
                val app = `this$0` as LordetorApplication
                val messageHandler = app.messageHandler
                val downloadService = binder.`this$0`
                // The handler is replaced only when the service is idle, so a running download
                // keeps reporting to its current handler. The runnable is set either way.
                if (!downloadService.mIsBusy.get()) {
                    downloadService.mCallbackHandler = messageHandler
                }
                LordetorApplication.mDBDownloadServiceBinder!!.setRunnable(`LordetorApplication$MobileDownloadRunnable`(app))
            }

            // Variants 1 and 2 only cast `this$0` and keep no state.
            1 -> {
                (`this$0` as LordetorApplication)
            }

            2 -> {
                (`this$0` as LordetorApplication)
            }

            3 -> {
                val binder = service as `ReportLaterService$ReportLaterServiceBinder`
                val app = `this$0` as LordetorApplication
                app.mReportLaterServiceBinder = binder
                val laterService = binder.`this$0`
                laterService.mCallbackHandler = app.messageHandler
                laterService.mRunnable = `ReportScreen$LordetorReportRunnable`(2)
                if (OptionsHolder.getInstance().isOnline) {
                    InternetReachability.getInstance()
                    InternetReachability.isNetworkAvailable()
                }
            }

            4 -> {
                val binder = service as `ReportLordetorService$ReportLordetorServiceBinder`
                LordetorApplication.mReportLordetorServiceBinder = binder
                val app = `this$0` as LordetorApplication
                val reportService = binder.`this$0`
                reportService.mCallbackHandler = app.messageHandler
                reportService.mRunnable = `AsyncSink$3`(4, app)
            }

            else -> {
                // Events queued while unbound are drained into a list and sent from a coroutine.
                // The messenger is set first so the sender can reach the service.
                val client = `this$0` as CallTracer
                val queue = client.callsSucceeded as LinkedBlockingDeque<Any?>
                Log.d(
                    "SessionLifecycleClient",
                    "Connected to SessionLifecycleService. Queue size " + queue.size
                )
                client.callsStarted = Messenger(service)
                val events = ArrayList<Any?>()
                queue.drainTo(events)
                DelayKt.`launch$default`(
                    DelayKt.CoroutineScope(client.timeProvider as CoroutineContext),
                    `SessionLifecycleClient$sendLifecycleEvents$1`(client, events, null)
                )
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        when (`$r8$classId`) {
            0 -> {
                // This relies on the binder stored at connect time. The `!!` throws if a
                // disconnect arrives with no binder set.
                val downloadService = LordetorApplication.mDBDownloadServiceBinder!!.`this$0`
                // Same rule as on connect: a busy service keeps its handler.
                if (!downloadService.mIsBusy.get()) {
                    downloadService.mCallbackHandler = null
                }
                LordetorApplication.mDBDownloadServiceBinder!!.setRunnable(null)
                LordetorApplication.mDBDownloadServiceBinder = null
            }

            1 -> {
                (`this$0` as LordetorApplication)
            }

            2 -> {
                (`this$0` as LordetorApplication)
            }

            3 -> {
                val app = `this$0` as LordetorApplication
                // The handler and runnable are cleared so the service keeps no reference to the
                // application once disconnected.
                val laterService = app.mReportLaterServiceBinder!!.`this$0`
                laterService.mCallbackHandler = null
                laterService.mRunnable = null
                app.mReportLaterServiceBinder = null
            }

            4 -> {
                val reportService = LordetorApplication.mReportLordetorServiceBinder!!.`this$0`
                reportService.mCallbackHandler = null
                reportService.mRunnable = null
                LordetorApplication.mReportLordetorServiceBinder = null
            }

            else -> {
                Log.d(
                    "SessionLifecycleClient",
                    "Disconnected from SessionLifecycleService"
                )
                val client = `this$0` as CallTracer
                // Clearing the messenger keeps it from being used after the service is gone.
                client.callsStarted = null
            }
        }
    }
}
