package de.lordetor.activity;

import android.os.Handler;
import android.os.Looper;

import de.lordetor.util.SharedTimerTask;

import java.util.Timer;

/**
 * An information screen that closes itself after {@link #CLOSE_AFTER_MILLISECONDS} without a touch,
 * so that the warnings of MainScreen come back while driving. The timer task posts the finish to
 * {@link #viewHandler}.
 */
public class TimeredActivity extends BaseActivity
{
	public static final long CLOSE_AFTER_MILLISECONDS = 60000L;

	public Handler viewHandler = new Handler(Looper.getMainLooper());
	public Timer closeTimer;

	@Override
	public void onResume()
	{
		super.onResume();
		startCloseTimer();
	}

	@Override
	public void onPause()
	{
		cancelCloseTimer();
		super.onPause();
	}

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		// Every touch or key starts the idle time again.
		if (closeTimer != null)
		{
			startCloseTimer();
		}
	}

	@Override
	public void onDestroy()
	{
		cancelCloseTimer();
		super.onDestroy();
	}

	public final void startCloseTimer()
	{
		cancelCloseTimer();
		closeTimer = new Timer();
		closeTimer.schedule(new SharedTimerTask(2, this), CLOSE_AFTER_MILLISECONDS);
	}

	public final void cancelCloseTimer()
	{
		if (closeTimer != null)
		{
			closeTimer.cancel();
			closeTimer = null;
		}
	}
}
