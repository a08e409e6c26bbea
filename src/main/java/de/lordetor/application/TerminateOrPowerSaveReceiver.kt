/*
 * Handles two kinds of broadcast, chosen by classId. For 0, the terminate broadcast is acted on
 * only when its extra string equals the random UUID held in BackgroundInfoHolder. On a match it
 * builds a notification saying the app was closed, whose tap opens SplashScreen in a fresh task.
 * It then terminates the app and posts that notification. For any other classId, each broadcast
 * only triggers checkPowerSaveMode.
 */
package de.lordetor.application

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.camsam.R
import de.lordetor.activity.SplashScreen
import de.lordetor.common.BackgroundInfoHolder
import de.lordetor.util.Common

/**
 * classId 0 handles the terminate broadcast. Any other value only re-checks power save mode.
 */
class TerminateOrPowerSaveReceiver(
    @JvmField val classId: Int,
    @JvmField val application: LordetorApplication
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (classId) {
            0 -> {
                // this receiver is called to close the app (App can close itself!)
                BackgroundInfoHolder.getInstance()
                val data = intent.getStringExtra("extraForTerminateBroadcast")
                // getStringExtra returns null when the extra is missing. A missing extra or a
                // different string leaves the broadcast without effect.
                if (data != null) {
                    if (data.equals(
                            BackgroundInfoHolder.getInstance()
                                .randomTerminateBroadCastUUID
                        )
                    ) {
                        val notificationBuilder =
                            NotificationCompat.Builder(
                                application,
                                "LordetorChannelGps"
                            )
                        // give feedback with info to open the app
                        notificationBuilder.setSmallIcon(
                            R.drawable.notif_normal
                        )
                        notificationBuilder.setContentTitle(
                            (application.getString(
                                R.string.app_name
                            ))
                        )
                        notificationBuilder.setContentText(
                            application.getString(R.string.appClosed)
                        )
                        val notificationIntent = Intent(
                            application,
                            SplashScreen::class.java
                        )
                        // NEW_TASK is needed to start an activity from outside an activity.
                        // CLEAR_TASK drops any activities left in the task, so a tap starts from
                        // the splash screen.
                        notificationIntent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                        // generateViewId supplies the request code. FLAG_CANCEL_CURRENT cancels an
                        // earlier matching PendingIntent, and FLAG_IMMUTABLE keeps the intent
                        // unmodifiable by whoever fires it.
                        val pendingIntent = PendingIntent.getActivity(
                            application, Common.generateViewId(),
                            notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT or
                                    PendingIntent.FLAG_IMMUTABLE
                        )
                        notificationBuilder.setContentIntent(pendingIntent)
                        application.terminateApp()
                        val mNotificationManager =
                            NotificationManagerCompat.from(application.applicationContext)
                        // uniqueId allows you to update the notification later on.
                        val uniqueId =
                            529473629 // fixed unique identifier
                        // Because the id is fixed, a later terminate replaces this notification
                        // instead of adding a second one.
                        mNotificationManager.notify(
                            uniqueId, notificationBuilder.build()
                        )
                        // The notification is posted after termination (which cancels all the app's
                        // notifications) so it stays visible after the app closes.
                    }
                }
            }

            else -> {
                // The intent's content is ignored here, so every broadcast this instance receives
                // re-runs the check.
                application.checkPowerSaveMode()
            }
        }
    }

}
