package de.lordetor.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.LocationHolder;
import de.lordetor.util.Common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ends the app when it has been in the background without a new location for
 * AUTOMATIC_TERMINATION_IN_MINUTES (settings): it sends de.lordetor.TERMINATE_APP with the extra
 * extraForTerminateBroadcast = BackgroundInfoHolder.randomTerminateBroadCastUUID, which
 * TerminateOrPowerSaveReceiver (0) checks before it posts the "app closed" notification and terminates.
 */
public class AutomaticTerminationService extends Service {

	public static final long CHECK_INTERVAL_MS = 60000L;
	public static final long DEFAULT_TERMINATION_MINUTES = 30L;

	private final IBinder mBinder = new Binder();
	private Timer checkTimer = null;
	private Location lastLocation = null;
	private long lastChange = 0L;

	@Override
	public IBinder onBind(final Intent intent) {
		if (checkTimer == null) {
			lastChange = System.currentTimeMillis();
			checkTimer = new Timer("AutomaticTermination");
			checkTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					check(System.currentTimeMillis());
				}
			}, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
		}
		return mBinder;
	}

	/** One check; sends the terminate broadcast when the idle time in the background is over. */
	public void check(final long now) {
		final Location location = LocationHolder.getInstance().getLocation();
		final BackgroundInfoHolder holder = BackgroundInfoHolder.getInstance();
		if (location != lastLocation || holder.activityCounter != 0) {
			lastLocation = location;
			lastChange = now;
			return;
		}
		if (now - lastChange >= getTerminationMinutes() * 60000L) {
			Common.i("No new location in the background for " + getTerminationMinutes() + " minutes - closing the app");
			final Intent terminate = new Intent("de.lordetor.TERMINATE_APP");
			terminate.setPackage(getPackageName());
			terminate.putExtra("extraForTerminateBroadcast", holder.randomTerminateBroadCastUUID);
			sendBroadcast(terminate);
			lastChange = now;
		}
	}

	private long getTerminationMinutes() {
		try {
			return Long.parseLong(LordetorApplication.properties.getProperty("AUTOMATIC_TERMINATION_IN_MINUTES"));
		}
		catch (Exception e) {
			return DEFAULT_TERMINATION_MINUTES;
		}
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
		return false;
	}
}
