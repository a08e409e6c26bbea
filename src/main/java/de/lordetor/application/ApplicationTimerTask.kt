/*
 * Runs one of several periodic jobs on a java.util.Timer thread, picked by classId: 0 and 2 post
 * UI updates to the application's handlers, 1 hands a reporting runnable to the report-later
 * service, 3 builds the mobile database URL and starts its download, and any other id checks
 * whether the static database is due. Cases 1, 3 and the default go ahead only when the online
 * option is on and the active network reports CONNECTED. Case 3 and the default keep their timers
 * and tasks in fields on the application, cancelling and rescheduling them there. Case 3 also uses
 * the application's downloadMobileDBInProgress flag, which MobileDownloadRunnable.setDataLoaded
 * clears, so this task starts no new mobile download while the flag is set.
 */
package de.lordetor.application

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import de.lordetor.activity.ReportScreen.LordetorReportRunnable
import de.lordetor.common.DBInfoHolder
import de.lordetor.common.OptionsHolder
import de.lordetor.util.Common
import io.valnetra.AppInfo
import de.lordetor.common.UniqueIdProvider
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import de.lordetor.util.Common.i

/**
 * classId selects the job in run(), and the same instance runs that job each time its timer fires.
 */
class ApplicationTimerTask(
    val classId: Int,
    val application: LordetorApplication
) : TimerTask() {
    override fun run() {
        // run() executes on the Timer's background thread, so UI work is posted to the
        // application's handlers instead of being done here.
        when (classId) {
            0 -> {
                application.messageHandler.post { application.updateReportButtonAvailability() }
            }

            1 -> {
                // Without a bound report-later service there is nothing to hand the job to, so
                // this tick does nothing.
                if (application.mReportLaterServiceBinder != null) {
                    if (OptionsHolder.instance.isOnline()) {
                        val conn =
                            application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val info = conn.activeNetworkInfo

                        // activeNetworkInfo is null when no network is active; both null and any
                        // state other than CONNECTED skip this tick.
                        if (info != null && info.state == NetworkInfo.State.CONNECTED) {
                            val mReportLaterServiceBinder = application.mReportLaterServiceBinder!!
                            val runnable = LordetorReportRunnable(2)
                            // Sets the runnable and starts reporting unless the service is busy
                            mReportLaterServiceBinder.runAsyncTask(runnable)
                        }
                    }
                }
            }

            2 -> {
                application.viewHandler.post { application.displayTime() }
            }

            3 -> {
                Common.logGeneral("Trying to download mobile db")
                // connected stays false when the online option is off, so the else branch below
                // logs the same message for both causes.
                var connected = false
                if (OptionsHolder.instance.isOnline()) {
                    val conn =
                        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val info = conn.activeNetworkInfo
                    connected = info != null && info.state == NetworkInfo.State.CONNECTED
                }
                if (connected && LordetorApplication.mDBDownloadServiceBinder != null) {
                    // compareAndSet flips the flag from false to true atomically; if a download is
                    // already running it returns false and only a log line is written.
                    if (application.downloadMobileDBInProgress.compareAndSet(false, true)) {
                        val timerMobileInitial = application.timerMobileInitial
                        // Once a download starts, the one-shot initial timer is cancelled and
                        // updateMobileDBTimeTask is cleared, so the block below schedules a fresh
                        // repeating task on timerMobile.
                        if (timerMobileInitial != null) {
                            timerMobileInitial.cancel()
                            application.timerMobileInitial = null
                            application.updateMobileDBTimeTask = null
                        }
                        // The completion runnable is set before the download is started.
                        LordetorApplication.mDBDownloadServiceBinder!!.setRunnable(MobileDownloadRunnable(application))
                        val mobileDbUrl = LordetorApplication.properties["MOBILE_DB_URL"] as String
                        val location = application.mLocation
                        // Placeholders in the configured URL are replaced in turn, e.g. latitude
                        // 52.5, speed 10 m/s and bearing 90.7 give [lat]=52.5, [cspeed]=36 (10 *
                        // 3.6, truncated) and [direction]=90.
                        val urlWithLocation = if (location != null) {
                            mobileDbUrl.replace("[lat]", location.latitude.toString())
                                .replace("[lon]", location.longitude.toString())
                                .replace("[cspeed]", (location.speed * 3.6).toInt().toString())
                                .replace("[direction]", location.bearing.toDouble().toInt().toString())
                        } else {
                            // Without a location fix the location placeholders become empty
                            // strings, so no bracketed placeholder is left in the URL.
                            mobileDbUrl.replace("[lat]", "").replace("[lon]", "").replace("[cspeed]", "")
                                .replace("[direction]", "")
                        }
                        // [imei] and [ver] are filled whether or not a location exists.
                        val urlWithId = urlWithLocation.replace("[imei]", UniqueIdProvider.getInstance().getUniqueId())
                        val downloadUrl = urlWithId.replace("[ver]", AppInfo.getAppVersion())
                        Common.logGeneral("Initialising Download of mobile db from $downloadUrl")
                        // Starts the download thread unless the service is busy
                        LordetorApplication.mDBDownloadServiceBinder!!.downloadDB(downloadUrl, false)
                    } else {
                        Common.logGeneral("Mobile-DB Download already in progress")
                    }
                    // Runs even when the download was skipped as in progress; if a task is already
                    // set, nothing is rescheduled. The new task uses
                    // MOBILE_DOWNLOAD_INTERVAL_IN_SECONDS as both delay and period, e.g. 300 gives
                    // 300000 ms.
                    if (application.updateMobileDBTimeTask == null) {
                        application.updateMobileDBTimeTask = ApplicationTimerTask(3, application)
                        if (application.timerMobile == null) {
                            application.timerMobile = Timer()
                        }
                        // Timer.schedule throws IllegalStateException when the timer has been
                        // cancelled or the task was already scheduled; such a failure is ignored
                        // here.
                        try {
                            application.timerMobile!!.schedule(
                                application.updateMobileDBTimeTask!!,
                                (LordetorApplication.properties["MOBILE_DOWNLOAD_INTERVAL_IN_SECONDS"] as String).toInt() * 1000L,
                                (LordetorApplication.properties["MOBILE_DOWNLOAD_INTERVAL_IN_SECONDS"] as String).toInt() * 1000L
                            )
                        } catch (_: IllegalStateException) {
                        }
                    }
                } else {
                    Common.logGeneral("No internet-connection for downloading mobile db or background service not initialised")
                }
            }

            else -> {
                if (OptionsHolder.instance.isOnline()) {
                    val conn = application
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val info = conn.activeNetworkInfo

                    if (info != null && info.state == NetworkInfo.State.CONNECTED) {
                        val db: SQLiteDatabase
                        val cursor: Cursor?
                        try {
                            // miscDB!! throws if it is unset; any failure opening the database or
                            // running the query lands in the catch below.
                            db = application.miscDB!!.writableDatabase
                            cursor = db.rawQuery(
                                "SELECT _id, value FROM config WHERE name = ?",
                                arrayOf("STATIC_DB_LAST_DOWNLOAD")
                            )
                        } catch (_: Exception) {
                            // If the config lookup fails, the static interval timer and its task
                            // are replaced by a new task with id 4. That id falls into this same
                            // branch, so the check is retried after 120000 ms and then every
                            // STATIC_DOWNLOAD_INTERVAL_IN_MINUTES, e.g. 60 gives 3600000 ms.
                            val updateStaticDBIntervalTimeTask =
                                application.updateStaticDBIntervalTimeTask
                            updateStaticDBIntervalTimeTask?.cancel()
                            application.updateStaticDBIntervalTimeTask = null
                            val timerStaticInterval = application.timerStaticInterval
                            timerStaticInterval?.cancel()
                            application.timerStaticInterval = null
                            // A cancelled Timer cannot schedule again, so a new one is created.
                            application.timerStaticInterval = Timer()
                            val task = ApplicationTimerTask(
                                4,
                                application
                            )
                            application.updateStaticDBIntervalTimeTask = task
                            application.timerStaticInterval!!.schedule(
                                task,
                                120000,
                                (LordetorApplication.properties["STATIC_DOWNLOAD_INTERVAL_IN_MINUTES"] as String).toInt() * 60000L
                            )
                            // Returns without going on to use the database.
                            return
                        }
                        if (cursor != null && cursor.count > 0) {
                            // Only the first matching row is read; its value column holds epoch
                            // milliseconds.
                            cursor.moveToNext()
                            val currentCal = Calendar.getInstance()
                            val lastDownload = Date(cursor.getLong(1))
                            cursor.close()
                            val lastDownloadCal = Calendar.getInstance()
                            lastDownloadCal.time = lastDownload
                            // The due time is the last download plus the interval, e.g. a last
                            // download at 10:00 with 60 minutes gives 11:00. A check at 11:05
                            // starts the download, and one at 10:30 only refreshes the displayed
                            // interval time.
                            lastDownloadCal.add(
                                Calendar.MINUTE,
                                (LordetorApplication.properties["STATIC_DOWNLOAD_INTERVAL_IN_MINUTES"] as String).toInt()
                            )
                            if (currentCal.after(lastDownloadCal)) {
                                i("Last download date of static DB is older than the interval - So download it...")
                                LordetorApplication.initDownloadOfStaticDB()
                            } else {
                                application.messageHandler.post {
                                    application.displayTimeStaticInterval()
                                }
                            }
                        } else {
                            cursor?.close()
                            // No download time of the static database is stored here yet
                            val lastDownloadTimeLong = Calendar.getInstance().timeInMillis
                            val values = ContentValues()
                            values.put("name", "STATIC_DB_LAST_DOWNLOAD")
                            values.put("value", lastDownloadTimeLong)
                            try {
                                // The insert runs in a transaction, and DBInfoHolder is updated
                                // only if the insert and commit calls return without throwing.
                                db.beginTransaction()
                                db.insert("config", null, values)

                                db.setTransactionSuccessful()
                                db.endTransaction()
                                db.close()
                                DBInfoHolder.instance.setLastDownloadOfStaticDB(Date(lastDownloadTimeLong))
                                i("Last date for getting static blitzers have been updated")
                            } catch (_: Exception) {
                            } finally {
                                // Makes sure the transaction is ended and the database closed even
                                // when the insert path throws; errors from these calls are
                                // ignored.
                                try {
                                    db.endTransaction()
                                    db.close()
                                } catch (_: Exception) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
