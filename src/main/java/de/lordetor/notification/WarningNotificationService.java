package de.lordetor.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import io.valnetra.WarningNotification;

/**
 * Bound for the life of the warner: the camera warning in the notification bar (io.valnetra.WarningNotification)
 * must not outlive it, so the warning is removed when the service is unbound, destroyed or its
 * task is removed.
 */
public class WarningNotificationService extends Service {

	private final WarningNotificationServiceBinder mBinder = new WarningNotificationServiceBinder(this);

	@Override
	public IBinder onBind(final Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		WarningNotification.removeNotification();
		return false;
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		WarningNotification.removeNotification();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		WarningNotification.removeNotification();
		super.onDestroy();
	}

	/** The binder kept by NotificationServiceConnection (1). */
	public static class WarningNotificationServiceBinder extends Binder {
		public final WarningNotificationService service;

		public WarningNotificationServiceBinder(final WarningNotificationService service) {
			this.service = service;
		}

		public WarningNotificationService getService() {
			return service;
		}
	}
}
