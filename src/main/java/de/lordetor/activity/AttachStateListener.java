package de.lordetor.activity;

import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.appcompat.view.menu.CascadingMenuPopup;
import androidx.appcompat.view.menu.StandardMenuPopup;

import io.grpc.Attributes$Builder;

/**
 * One listener type for four owners, chosen by classId: 0 for WebViewActivity, 1 for
 * CascadingMenuPopup, 2 for StandardMenuPopup, and any other value for Attributes$Builder. On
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
			case 1:
				onCascadingMenuPopupAttached(v);
				break;
			case 2:
				onStandardMenuPopupAttached(v);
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
			case 1:
				CascadingMenuPopup popup1 = (CascadingMenuPopup) owner;
				ViewTreeObserver vto = popup1.mTreeObserver;
				if (vto != null)
				{
					// A dead ViewTreeObserver throws when a listener is removed from it, so the
					// view's current observer replaces it first.
					if (!vto.isAlive())
					{
						popup1.mTreeObserver = v.getViewTreeObserver();
					}
					popup1.mTreeObserver.removeGlobalOnLayoutListener(popup1.mGlobalLayoutListener);
				}
				// Popup listeners remove themselves after the first detach, while the web view
				// cases stay registered.
				v.removeOnAttachStateChangeListener(this);
				break;
			case 2:
				StandardMenuPopup popup = (StandardMenuPopup) owner;
				ViewTreeObserver vto1 = popup.mTreeObserver;
				if (vto1 != null)
				{
					if (!vto1.isAlive())
					{
						popup.mTreeObserver = v.getViewTreeObserver();
					}
					popup.mTreeObserver.removeGlobalOnLayoutListener(popup.mGlobalLayoutListener);
				}
				v.removeOnAttachStateChangeListener(this);
				break;
			default:
				// release the shared map web view
				if (v instanceof WebView)
				{
					WebView webView = (WebView) v;
					webView.stopLoading();
					webView.setWebChromeClient(null);
					webView.destroy();
					((Attributes$Builder) owner).newdata = null;
				}
				break;
		}
	}

	private void onCascadingMenuPopupAttached(View v)
	{
	}

	private void onStandardMenuPopupAttached(View v)
	{
	}

	private void onWebViewActivityAttached(View v)
	{
	}

	private void onMapHolderWebViewAttached(View v)
	{
	}
}
