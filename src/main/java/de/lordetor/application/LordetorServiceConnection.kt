/*
 * Wires each bound service to the application when it connects and unwires it when it disconnects.
 * On connect, the binder is stored in a field of LordetorApplication: a static field for the
 * download and report services, and an instance field for report-later. The service also gets the
 * application's message handler and a runnable. On disconnect the same fields are cleared. For
 * classId 0, 3 and 4, the disconnect branches dereference the stored binder with !!, so they need
 * an earlier connect to have stored it. The casts also need a non-null application.
 */
package de.lordetor.application

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import de.lordetor.activity.ReportScreen.LordetorReportRunnable
import de.lordetor.common.InternetReachability
import de.lordetor.common.OptionsHolder
import de.lordetor.service.DBDownloadService.DBDownloadServiceBinder
import de.lordetor.service.ReportLordetorService.ReportLordetorServiceBinder
import de.lordetor.service.ReportLaterService.ReportLaterServiceBinder

/**
 * The connections to the app's services; classId selects the service: 0 the DB download, 1 the
 * automatic termination, 2 the stats, 3 the report-later and 4 the report service.
 */
class LordetorServiceConnection(
    @JvmField val classId: Int,
    @JvmField val application: LordetorApplication?
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binding without a binder (as under Robolectric without a registered service) keeps nothing.
        service ?: return
        when (classId) {
            0 -> {
                val binder = service as DBDownloadServiceBinder
                LordetorApplication.mDBDownloadServiceBinder = binder
                val app = application as LordetorApplication
                val messageHandler = app.messageHandler
                val downloadService = binder.service
                // The handler is handed over only while the service is idle, so a download already
                // running keeps reporting to the handler it started with.
                if (!downloadService.mIsBusy.get()) {
                    downloadService.mCallbackHandler = messageHandler
                }
                // The runnable is set whether or not the service is busy. Only the handler depends
                // on mIsBusy.
                LordetorApplication.mDBDownloadServiceBinder!!.setRunnable(MobileDownloadRunnable(app))
            }

            // Variants 1 and 2 keep no state.
            1 -> {
            }

            2 -> {
            }

            3 -> {
                val binder = service as ReportLaterServiceBinder
                val app = application as LordetorApplication
                app.mReportLaterServiceBinder = binder
                val laterService = binder.service
                laterService.mCallbackHandler = app.messageHandler
                // The report-later service gets a fresh runnable on each connect, which replaces
                // any runnable a previous binding set.
                laterService.mRunnable = LordetorReportRunnable(2)
                // The reachability check runs only when the online option is on.
                if (OptionsHolder.getInstance().isOnline) {
                    InternetReachability.getInstance()
                    InternetReachability.isNetworkAvailable()
                }
            }

            4 -> {
                val binder = service as ReportLordetorServiceBinder
                LordetorApplication.mReportLordetorServiceBinder = binder
                val app = application as LordetorApplication
                val reportService = binder.service
                reportService.mCallbackHandler = app.messageHandler
                reportService.mRunnable = ReportRequestDoneRunnable(4, app)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        when (classId) {
            0 -> {
                val downloadService = LordetorApplication.mDBDownloadServiceBinder!!.service
                // This mirrors the connect branch: a download in progress keeps its handler, and
                // only an idle service has it cleared.
                if (!downloadService.mIsBusy.get()) {
                    downloadService.mCallbackHandler = null
                }
                // The runnable must be cleared before the field is nulled, because after that the
                // binder can no longer be reached from here.
                LordetorApplication.mDBDownloadServiceBinder!!.setRunnable(null)
                LordetorApplication.mDBDownloadServiceBinder = null
            }

            1 -> {
            }

            2 -> {
            }

            3 -> {
                val app = application as LordetorApplication
                // Report-later keeps its binder on the application instance rather than in a
                // static field, so the same instance must be passed here as on connect.
                val laterService = app.mReportLaterServiceBinder!!.service
                laterService.mCallbackHandler = null
                laterService.mRunnable = null
                app.mReportLaterServiceBinder = null
            }

            4 -> {
                val reportService = LordetorApplication.mReportLordetorServiceBinder!!.service
                reportService.mCallbackHandler = null
                reportService.mRunnable = null
                LordetorApplication.mReportLordetorServiceBinder = null
            }
        }
    }
}
