/*
 * Posts and cancels one notification for the camera currently warned about. Every warning uses the
 * same id, so a new warning replaces the previous one, and setOnlyAlertOnce keeps a replacement
 * from sounding again while it is still shown. Tapping it opens MainScreen, reusing an instance
 * already on top instead of starting another. Both methods do nothing while the application object
 * does not exist.
 */
package io.valnetra;

import android.app.PendingIntent;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.camsam.R;

import de.lordetor.activity.MainScreen;
import de.lordetor.application.LordetorApplication;
import de.lordetor.location.Lordetor;
import de.lordetor.util.Common;

/**
 * The camera warning in the notification bar (channel LordetorChannelWarning): shown by the
 * warning sound player, removed when the warning ends or the app terminates.
 */
public class WarningNotification {
    /**
     * The same id in both methods is what lets removeNotification find the shown warning.
     */
    public static final int WARNING_NOTIFICATION_ID = 529473630;
    public static final String WARNING_CHANNEL_ID = "LordetorChannelWarning";

    public static WarningNotification instance;

    public static synchronized WarningNotification getInstance() {
        if (instance == null) {
            instance = new WarningNotification();
        }
        return instance;
    }

    public static void showNotification(Lordetor lordetor) {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return;
        }
        // A danger zone is titled with the app name, any other camera with its street.
        String title = lordetor.isDanger() ? app.getString(R.string.app_name) : lordetor.getStreet();
        // Empty when the camera's distance is unknown.
        String text = Common.getDistanceAsText(lordetor);
        // The extended warning also names the street below the distance.
        if (PreferenceManager.getDefaultSharedPreferences(app).getBoolean("extendedWarningsInNotificationBar", false)) {
            text = text + " - " + lordetor.getStreet();
        }
        Intent intent = new Intent(app, MainScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // keeps one PendingIntent for request code 0 and refreshes its intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, WARNING_CHANNEL_ID)
                .setSmallIcon(R.drawable.notif_normal)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_NAVIGATION)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        try {
            NotificationManagerCompat.from(app).notify(WARNING_NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Without the notification permission the warning stays on the screen and in the sound.
            Common.e("Cannot post the warning notification", e);
        }
    }

    public static void removeNotification() {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return;
        }
        // Cancelling an id that is not shown does nothing, so this can run whenever a warning
        // ends.
        NotificationManagerCompat.from(app).cancel(WARNING_NOTIFICATION_ID);
    }
}
