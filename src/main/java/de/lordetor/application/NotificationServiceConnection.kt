package de.lordetor.application

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import de.lordetor.notification.GPSStatusNotificationService.GPSNotificationServiceBinder
import de.lordetor.notification.WarningNotificationService.WarningNotificationServiceBinder

/**
 * The connections to the notification services: classId 0 keeps the binder of the GPS status
 * notification service, 1 the binder of the warning notification service.
 */
class NotificationServiceConnection(
    @JvmField val classId: Int
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // A binding without a binder (as under Robolectric without a registered service) keeps nothing.
        service ?: return
        when (classId) {
            0 -> LordetorApplication.mGPSNotificationServiceBinder = service as GPSNotificationServiceBinder
            else -> LordetorApplication.mWarningNotificationServiceBinder = service as WarningNotificationServiceBinder
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        when (classId) {
            0 -> LordetorApplication.mGPSNotificationServiceBinder = null
            else -> LordetorApplication.mWarningNotificationServiceBinder = null
        }
    }
}
