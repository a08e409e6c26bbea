package de.lordetor.activity;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of {@link WebViewActivity}: shows the loading progress of the page in the
 * activity's progress bar and lets the page use the position (the geolocation database lies in
 * the app's files directory).
 */
public class WebViewProgressChromeClient extends WebChromeClient
{
	public final WebViewActivity activity;

	public WebViewProgressChromeClient(WebViewActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress)
	{
		if (activity.progressBar == null)
		{
			return;
		}
		// The web view client shows the bar when a page starts and hides it when it is finished.
		activity.progressBar.setProgress(newProgress);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
	{
		callback.invoke(origin, true, false);
	}
}
