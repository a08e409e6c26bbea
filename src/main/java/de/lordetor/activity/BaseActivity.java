package de.lordetor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.location.LordetorGPSListener;

import java.util.Locale;

/**
 * Base of the app's screens. It keeps a pointer to the current screen (dialogs of the application
 * are shown on it), applies the chosen language, counts the started screens through
 * {@link BackgroundInfoHolder} (whose observers hear when the app goes to the background or comes
 * back), and runs the Google location updates when the user chose them.
 */
public class BaseActivity extends FragmentActivity
{
	/**
	 * The screen created or resumed last; null once it is destroyed.
	 */
	public static BaseActivity instance;
	public static GoogleApiClient mGoogleApiClient;
	public static FusedLocationProviderClient mFusedLocationClient;
	public static LocationCallback mLocationCallback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		// The content view is left to the screens: some request window features first.
		LordetorApplication.getInstance().setLanguageApplication(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The first started screen brings the app back to the foreground (removes the panel).
		BackgroundInfoHolder.getInstance().activityStarted(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		instance = this;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// The last stopped screen sends the app to the background (shows the panel). A screen that
		// is only being recreated for a rotation is not counted as leaving.
		BackgroundInfoHolder.getInstance().activityStopped(this);
	}

	@Override
	public void onDestroy()
	{
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	public boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isGermanLanguage()
	{
		Locale locale = getResources().getConfiguration().locale;
		return locale != null && "de".equalsIgnoreCase(locale.getLanguage());
	}

	/**
	 * Dismisses the dialog if it is showing; a dialog whose window is already gone is ignored.
	 */
	public void dismissDialog(Dialog dialog)
	{
		LordetorApplication.dismissDialog(dialog);
	}

	/**
	 * Releases a view tree: drops the drawables' callbacks and removes every child, so that the
	 * destroyed screen and its bitmaps can be collected. A null view is ignored.
	 */
	public static void unbindDrawables(View view)
	{
		if (view == null)
		{
			return;
		}
		if (view.getBackground() != null)
		{
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView))
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/**
	 * Requests location updates from Google's fused location provider for the current screen and
	 * hands each one to the app's GPS listener. Nothing happens without Google Play services or
	 * without the location permission; the LocationManager updates go on in any case.
	 */
	public static void createLocationRequest()
	{
		Activity activity = instance;
		if (activity == null
				|| GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS
				|| ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		if (mFusedLocationClient == null)
		{
			mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity.getApplicationContext());
		}
		if (mLocationCallback == null)
		{
			mLocationCallback = new GoogleLocationCallback();
		}
		// The same interval and distance as the LocationManager listener (MIN_INTERVAL_VALUE in
		// seconds, MIN_DISTANCE_FOR_GPS in metres).
		LocationRequest request = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(Long.parseLong(LordetorApplication.properties.getProperty("MIN_INTERVAL_VALUE")) * 1000L)
				.setSmallestDisplacement(Float.parseFloat(LordetorApplication.properties.getProperty("MIN_DISTANCE_FOR_GPS")));
		mFusedLocationClient.removeLocationUpdates(mLocationCallback);
		mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
	}

	/**
	 * Passes the newest location of each fused-location result to the app's GPS listener.
	 */
	public static class GoogleLocationCallback extends LocationCallback
	{
		@Override
		public void onLocationResult(LocationResult result)
		{
			Location location = result.getLastLocation();
			LordetorGPSListener listener = LordetorGPSListener.instance;
			if (location != null && listener != null)
			{
				listener.onLocationChanged(location);
			}
		}
	}
}
