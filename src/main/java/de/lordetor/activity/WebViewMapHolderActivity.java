package de.lordetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.widget.TextProgressBar;

/**
 * This class shows the shared web view held by {@link MapWebViewHolder}.
 * The optional "extraHeadline" extra is shown as the headline.
 */
public class WebViewMapHolderActivity extends BaseActivity
{
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Reuses the web view activity's layout. The progress bar is hidden because nothing is
		// loaded on this screen.
		this.setContentView(R.layout.webview_activity);
		final TextView headlineTV = (TextView) this.findViewById(R.id.webHeadlineTV);
		final TextProgressBar progressBar = this.findViewById(R.id.loadProgressBar);
		final FrameLayout webViewPlaceHolder = (FrameLayout) this.findViewById(R.id.webViewPlaceholder);
		progressBar.setVisibility(View.GONE);

		// Missing extras or a missing headline leave the headline empty.
		String headline = null;
		if (this.getIntent() != null && this.getIntent().getExtras() != null)
		{
			headline = this.getIntent().getExtras().getString("extraHeadline");
		}

		// check if headline should be shown
		if (headline != null)
		{
			headlineTV.setText(headline);
		} else
		{
			headlineTV.setText("");
		}

		// The web view from MapWebViewHolder is placed into this screen's placeholder, with no
		// load and no attach listener set up here.
		webViewPlaceHolder.addView(MapWebViewHolder.getInstance().getWebView(this));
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

	@Override
	public final void onDestroy()
	{
		unbindDrawables(findViewById(R.id.rootView));
		super.onDestroy();
	}
}
