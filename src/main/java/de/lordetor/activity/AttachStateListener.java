package de.lordetor.activity;

import android.view.View;
import android.webkit.WebView;

/**
 * One listener type for two owners, chosen by classId: 0 for WebViewActivity, and any other value
 * (3) for MapWebViewHolder. On
 * detach the owner is cast to the matching type, so classId and owner must agree or a
 * ClassCastException follows.
 */
public final class AttachStateListener implements View.OnAttachStateChangeListener
{
	public final Object owner;
	public final int classId;

	public AttachStateListener(int classId, Object owner)
	{
		this.classId = classId;
		this.owner = owner;
	}

	/**
	 * Attaching does nothing for any owner.
	 */
	@Override public final void onViewAttachedToWindow(View v)
	{
		switch (classId)
		{
			case 0:
				onWebViewActivityAttached(v);
				break;
			default:
				onMapHolderWebViewAttached(v);
				break;
		}
	}

	@Override public final void onViewDetachedFromWindow(View v)
	{
		switch (classId)
		{
			case 0:
				// release the web view of the WebViewActivity
				if (v instanceof WebView)
				{
					// Stops loading, drops the chrome client and destroys the view before clearing
					// the owner's field. The next initViews call then creates a fresh one.
					WebView webView = (WebView) v;
					webView.stopLoading();
					webView.setWebChromeClient(null);
					webView.destroy();
					((WebViewActivity) owner).webView = null;
				}
				break;
			default:
				// release the shared map web view
				if (v instanceof WebView)
				{
					WebView webView = (WebView) v;
					webView.stopLoading();
					webView.setWebChromeClient(null);
					webView.destroy();
					((MapWebViewHolder) owner).webView = null;
				}
				break;
		}
	}

	private void onWebViewActivityAttached(View v)
	{
	}

	private void onMapHolderWebViewAttached(View v)
	{
	}
}
