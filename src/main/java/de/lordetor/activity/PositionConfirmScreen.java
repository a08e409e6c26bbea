package de.lordetor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.util.SharedTimerTask;

import java.util.Timer;

public class PositionConfirmScreen extends Activity
{
	public static final Handler viewHandler = new Handler();
	/**
	 * Each screen keeps its own timer, which its onDestroy cancels and clears.
	 */
	public Timer closeTimer;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* Let the window draw the system bar backgrounds */
		if (getWindow() != null)
		{
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		/* no title bar */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* Set the language of the app */
		LordetorApplication.getInstance().setLanguageApplication(this);

		// Content is set only after the window feature request above, as Android requires.
		this.setContentView(R.layout.positionconfirmscreen);

		/* close the screen again after two seconds */
		closeTimer = new Timer();
		closeTimer.schedule(new SharedTimerTask(1, this), 2000L);
	}

	@Override
	public final void onDestroy()
	{
		// clean up stuff
		if (this.closeTimer != null)
		{
			// Cancelling discards the pending close task, so it cannot run after the screen is
			// destroyed.
			this.closeTimer.cancel();
			this.closeTimer = null;
		}
		super.onDestroy();
	}
}
