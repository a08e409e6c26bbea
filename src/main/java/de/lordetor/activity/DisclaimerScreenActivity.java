/*
 * Shows the disclaimer and hands the user's choice back to the caller as the activity result.
 * Confirming stores the "disclaimerShown" flag in the default shared preferences and returns
 * RESULT_OK, while declining or going back returns RESULT_CANCELED and writes nothing.
 */
package de.lordetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.camsam.R;

public class DisclaimerScreenActivity extends BaseActivity
{

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/*Check if landscape is activated*/
		if (isLandscape())
		{
			this.setContentView(R.layout.disclaimerscreen);
		} else
		{
			this.setContentView(R.layout.disclaimerscreen);
		}
	}

	public void onClickConfirmDisclaimer(View v)
	{
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext()).edit();
		editor.putBoolean("disclaimerShown", true);
		// commit writes synchronously, so the flag is stored before the caller receives RESULT_OK.
		editor.commit();
		setResult(Activity.RESULT_OK, new Intent());
		this.finish();
	}

	public void onClickNotConfirmDisclaimer(View v)
	{
		setResult(Activity.RESULT_CANCELED, new Intent());
		this.finish();
	}

	public void onClickBack(View v)
	{
		setResult(Activity.RESULT_CANCELED, new Intent());
		this.finish();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(findViewById(R.id.disclaimerScreenLayout));
	}
}
