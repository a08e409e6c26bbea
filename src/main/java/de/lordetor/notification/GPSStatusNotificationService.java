package de.lordetor.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.camsam.R;

import de.lordetor.activity.SplashScreen;
import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.InternetReachability;
import de.lordetor.util.Common;

/**
 * Keeps the warner running in the foreground with the GPS status notification (channel
 * LordetorChannelGps, id {@value #NOTIFICATION_ID}): position found or searching, and whether there is
 * internet. LordetorApplication updates it on each GPS fix change and internet change.
 */
public class GPSStatusNotificationService extends Service {

	public static final int NOTIFICATION_ID = 892943795;
	public static final String CHANNEL_ID = "LordetorChannelGps";

	private static GPSStatusNotificationService instance = null;

	public NotificationManagerCompat notificationManagerCompat;
	private final GPSNotificationServiceBinder mBinder = new GPSNotificationServiceBinder(this);

	/** The running service, or null. */
	public static synchronized GPSStatusNotificationService getInstance() {
		return instance;
	}

	/**
	 * Shows the current GPS and internet status in the notification; {@code alertAgain} lets the
	 * update sound or vibrate like a new notification.
	 */
	public static void updateNotification(final boolean alertAgain) {
		final GPSStatusNotificationService service = getInstance();
		if (service != null) {
			service.showNotification(alertAgain);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManagerCompat = NotificationManagerCompat.from(this);
		synchronized (GPSStatusNotificationService.class) {
			instance = this;
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		try {
			startForeground(NOTIFICATION_ID, buildNotification(false));
		}
		catch (RuntimeException e) {
			// without the permissions of a foreground service the status is shown as a normal notification
			Common.e("Cannot start the GPS status service in the foreground", e);
			showNotification(false);
		}
		return mBinder;
	}

	public Notification buildNotification(final boolean alertAgain) {
		final boolean fix = GPSStatusHolder.getInstance().lastGPSStatus == 1;
		String text = getString(fix ? R.string.gpsStatusFix : R.string.gpsStatusNoFix);
		if (!InternetReachability.isNetworkAvailable()) {
			text = text + " - " + getString(R.string.gpsStatusNoInternet);
		}
		final Intent intent = new Intent(this, SplashScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.notif_normal)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.setOnlyAlertOnce(!alertAgain)
				.setContentIntent(pendingIntent)
				.build();
	}

	public void showNotification(final boolean alertAgain) {
		try {
			notificationManagerCompat.notify(NOTIFICATION_ID, buildNotification(alertAgain));
		}
		catch (SecurityException e) {
			Common.e("Cannot post the GPS status notification", e);
		}
	}

	@Override
	public void onDestroy() {
		synchronized (GPSStatusNotificationService.class) {
			if (instance == this) {
				instance = null;
			}
		}
		notificationManagerCompat.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	/** The binder kept by NotificationServiceConnection (0); {@code service} is the service. */
	public static class GPSNotificationServiceBinder extends Binder {
		public final GPSStatusNotificationService service;

		public GPSNotificationServiceBinder(final GPSStatusNotificationService service) {
			this.service = service;
		}

		public GPSStatusNotificationService getService() {
			return service;
		}
	}
}
