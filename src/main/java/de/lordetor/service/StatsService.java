package de.lordetor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import de.lordetor.util.SharedTimerTask;

import java.util.Timer;

/**
 * Bound while the app is online: polls the users counter of the stats server
 * ({@link #STATS_POLL_INTERVAL_MS}) with the stats task of SharedTimerTask (id 7), which
 * skips a tick while the previous request still runs.
 */
public class StatsService extends Service {

	public static final long STATS_POLL_INTERVAL_MS = 60000L;

	private final IBinder mBinder = new Binder();
	private Timer statsTimer = null;

	@Override
	public IBinder onBind(final Intent intent) {
		if (statsTimer == null) {
			statsTimer = new Timer("StatsService");
			statsTimer.schedule(new SharedTimerTask(), 0L, STATS_POLL_INTERVAL_MS);
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		stopPolling();
		return false;
	}

	@Override
	public void onDestroy() {
		stopPolling();
		super.onDestroy();
	}

	private void stopPolling() {
		if (statsTimer != null) {
			statsTimer.cancel();
			statsTimer = null;
		}
	}
}
