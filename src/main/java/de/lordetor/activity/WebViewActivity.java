/*
 * Shows a web page given by the "Website" extra in a WebView built in code and placed into the
 * layout's placeholder. onCreate reads the URL and calls initViews. initViews inflates the layout,
 * sets the headline from "extraHeadline", creates and loads the web view if the field is empty,
 * and adds it to the placeholder. An AttachStateListener with id 0 destroys the web view and
 * clears the field whenever it leaves the window. On a configuration change initViews runs again,
 * and initDone lets that rerun hide the progress bar.
 */
package de.lordetor.activity;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.util.Common;
import de.lordetor.widget.TextProgressBar;

/**
 * This class is used to load a webpage given by the "Website" extra in an embedded {@link WebView}.
 * The optional "extraHeadline" extra is shown as the headline.
 */
public class WebViewActivity extends BaseActivity
{
	/**
	 * Null before the first initViews and again after the attach listener destroys the view on
	 * detach; initViews creates a new one whenever it is null.
	 */
	public WebView webView;
	public FrameLayout webViewPlaceHolder;
	public TextView headlineTV;
	public String url;
	public TextProgressBar progressBar;
	/**
	 * False only during the first initViews; later runs hide the progress bar instead of setting
	 * it up.
	 */
	public boolean initDone = false;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (this.getIntent() != null && this.getIntent().getExtras() != null)
		{
			this.url = this.getIntent().getExtras().getString("Website");
		}
		initViews();
	}

	@Override public final void onResume()
	{
		super.onResume();
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels any notification posted under this id each time the screen resumes.
		notificationManager.cancel(539471063);
	}

	/**
	 * fetch the view objects and setup all components of the webview activity
	 */
	public final void initViews()
	{
		/*Now set the layout. There is only one for every orientation*/
		this.setContentView(R.layout.webview_activity);
		this.headlineTV = (TextView) this.findViewById(R.id.webHeadlineTV);
		this.progressBar = this.findViewById(R.id.loadProgressBar);
		this.webViewPlaceHolder = (FrameLayout) this.findViewById(R.id.webViewPlaceholder);

		if (!this.initDone)
		{
			this.progressBar.setMax(100);
			this.progressBar.setText(getString(R.string.loading));
		} else
		{
			this.progressBar.setVisibility(View.GONE);
		}

		String headline = null;
		if (this.getIntent() != null && this.getIntent().getExtras() != null)
		{
			headline = this.getIntent().getExtras().getString("extraHeadline");
		}

		// check if headline should be shown
		if (headline != null)
		{
			this.headlineTV.setText(headline);
		} else
		{
			this.headlineTV.setText("");
		}

		if (this.webView == null)
		{
			this.webView = new WebView(this);

			this.webView.getSettings().setDomStorageEnabled(true);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setBuiltInZoomControls(true);
			this.webView.getSettings().setAllowFileAccess(false);
			this.webView.getSettings().setAllowContentAccess(false);
			this.webView.setWebChromeClient(new WebViewProgressChromeClient(this));
			this.webView.setWebViewClient(new InfoWebViewClient(1, this));
			this.webView.getSettings().setUseWideViewPort(true);
			this.webView.getSettings().setLoadWithOverviewMode(true);
			this.webView.getSettings().setGeolocationDatabasePath(LordetorApplication.getInstance().getFilesDir().getPath());
			if (this.url == null || this.url.startsWith("file://"))
			{
				LordetorAlertDialog errorDialog = new LordetorAlertDialog(this);
				errorDialog.cancelable = false;
				errorDialog.title = getString(R.string.error);
				errorDialog.contentText = getString(R.string.cannotLoadTheWebPage);
				errorDialog.positiveText = getString(R.string.okayText);
				errorDialog.mPositiveClickListener = new MainScreenOkListener(this, 4, errorDialog);
				errorDialog.show();
			} else if (this.url.startsWith("http"))
			{
				this.webView.loadUrl(this.url);
			} else if (this.url.startsWith("market://"))
			{
				final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.url));
				/*Check whether an app can handle the market intent*/
				if (LordetorApplication.getInstance().getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY)
						.size() > 0)
				{
					try
					{
						startActivity(marketIntent);
						finish();
					} catch (ActivityNotFoundException e)
					{
						/* Cannot start activity */
					}
				} else
				{
					final String playUrl = this.url.replace("market://", Common.getProperties(getResources()).getProperty("MARKET_HTTP_URL"));
					this.webView.loadUrl(playUrl);
				}
			} else
			{
				this.webView.loadUrl("https://" + this.url);
			}
		}

		// Added on every initViews call, including each rerun after a configuration change.
		this.webView.addOnAttachStateChangeListener(new AttachStateListener(0, this));

		this.webViewPlaceHolder.addView(this.webView);
		this.initDone = true;
	}

	@Override public final void onConfigurationChanged(Configuration newConfig)
	{
		if (this.webView != null)
		{
			// Removing the attached view fires the listener's detach callback, which destroys it
			// and clears the field. initViews below then creates and loads a new WebView, and it
			// hides the progress bar because initDone is already true.
			this.webViewPlaceHolder.removeView(this.webView);
		}
		super.onConfigurationChanged(newConfig);
		initViews();
	}

	@Override public final void onSaveInstanceState(Bundle outState)
	{
		this.webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override public final void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		this.webView.restoreState(savedInstanceState);
	}

	/**
	 * Consumes clicks on the screen background
	 * 
	 * @param v Dummy object
	 */
	public void onClickScreen(View v)
	{
		// prevents clicks from going through the screen
	}

	public void onClickBack(View v)
	{
		this.onBackPressed();
	}

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	@Override public final void onDestroy()
	{
		unbindDrawables(findViewById(R.id.rootView));
		super.onDestroy();
	}
}
