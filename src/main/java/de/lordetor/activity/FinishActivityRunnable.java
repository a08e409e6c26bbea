package de.lordetor.activity;

import android.app.Activity;

/**
 * Closes a screen from the main looper; posted by the close timers of PositionConfirmScreen and
 * TimeredActivity (SharedTimerTask cases 1 and 2).
 */
public class FinishActivityRunnable implements Runnable
{
	public final Activity activity;

	public FinishActivityRunnable(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (!activity.isFinishing())
		{
			activity.finish();
		}
	}
}
