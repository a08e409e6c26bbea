package de.lordetor.activity;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.lordetor.util.Common;

/**
 * Holds the one map web view that MainScreen's right panel and WebViewMapHolderActivity show. It
 * is built and loaded on first use; when it leaves the screen, AttachStateListener destroys it and
 * clears {@link #webView}, so the next {@link #getWebView(Context)} builds a fresh one.
 */
public final class MapWebViewHolder
{
	private static MapWebViewHolder instance = null;

	public WebView webView = null;

	public static synchronized MapWebViewHolder getInstance()
	{
		if (instance == null)
		{
			instance = new MapWebViewHolder();
		}
		return instance;
	}

	public WebView getWebView(final Context context)
	{
		// a view that still has a parent cannot be added again; taking it off destroys it
		if (this.webView != null && this.webView.getParent() instanceof ViewGroup)
		{
			((ViewGroup) this.webView.getParent()).removeView(this.webView);
		}
		if (this.webView == null)
		{
			final WebView view = new WebView(context);
			view.getSettings().setJavaScriptEnabled(true);
			view.getSettings().setDomStorageEnabled(true);
			view.getSettings().setGeolocationEnabled(true);
			view.getSettings().setAllowFileAccess(false);
			view.getSettings().setAllowContentAccess(false);
			view.setWebViewClient(new WebViewClient());
			view.addOnAttachStateChangeListener(new AttachStateListener(3, this));
			this.webView = view;
			final String url = Common.getProperties(context.getResources()).getProperty("MAP_URL");
			if (url != null && !url.startsWith("file://"))
			{
				view.loadUrl(url);
			}
		}
		return this.webView;
	}
}
