package de.lordetor.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import de.lordetor.dialog.LordetorAlertDialog

import java.util.Timer

/**
 * The news popup's web view: the loading overlay goes when the page has loaded; a page that fails
 * is replaced by the error view.
 */
class NewsWebViewClient(private val screen: MainScreen, private val loadingOverlay: LinearLayout) : WebViewClient() {

	override fun onPageFinished(view: WebView?, url: String?) {
		super.onPageFinished(view, url)
		loadingOverlay.visibility = View.GONE
	}

	override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
		super.onReceivedError(view, request, error)
		if (request == null || request.isForMainFrame) {
			loadingOverlay.visibility = View.GONE
			showErrorView(screen, view)
		}
	}
}

/**
 * classId 0: the info popup of MainScreen (plain HTML; a link opens in WebViewActivity).
 * classId 1: WebViewActivity's page (its progress bar goes when the page has loaded; a page that
 * fails is replaced by the error view; store links open outside).
 */
class InfoWebViewClient(private val classId: Int, private val owner: Any) : WebViewClient() {

	@Deprecated("still called by the framework")
	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
		if (url == null) return false
		if (url.startsWith("market://")) {
			try {
				(owner as android.app.Activity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
			} catch (_: Exception) {
			}
			return true
		}
		if (classId == 0) {
			if (url.startsWith("http")) {
				val screen = owner as MainScreen
				val intent = Intent(screen.applicationContext, WebViewActivity::class.java)
				intent.putExtra("Website", url)
				screen.startActivityForResult(intent, 0)
			}
			return true
		}
		return url.startsWith("file://")
	}

	override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
		super.onPageStarted(view, url, favicon)
		if (classId == 1) {
			(owner as WebViewActivity).progressBar?.visibility = View.VISIBLE
		}
	}

	override fun onPageFinished(view: WebView?, url: String?) {
		super.onPageFinished(view, url)
		if (classId == 1) {
			(owner as WebViewActivity).progressBar?.visibility = View.GONE
		}
	}

	override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
		super.onReceivedError(view, request, error)
		if (request != null && !request.isForMainFrame) return
		if (classId == 1) {
			val activity = owner as WebViewActivity
			activity.progressBar?.visibility = View.GONE
			val placeholder = activity.webViewPlaceHolder ?: return
			placeholder.removeAllViews()
			placeholder.addView(buildErrorView(activity))
		} else {
			showErrorView(owner as MainScreen, view)
		}
	}
}

/**
 * The hidden advert web view of MainScreen: loading the page is all it does; it stays on http(s)
 * pages and follows no other link.
 */
class AdWebViewClient : WebViewClient() {

	@Deprecated("still called by the framework")
	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
		return url == null || !url.startsWith("http")
	}

	override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
		super.onReceivedError(view, request, error)
		if (request == null || request.isForMainFrame) {
			view?.stopLoading()
		}
	}
}

/**
 * Releases the news popup's web view once the dialog has taken it off the screen.
 */
class NewsAttachListener : View.OnAttachStateChangeListener {

	override fun onViewAttachedToWindow(v: View) {
	}

	override fun onViewDetachedFromWindow(v: View) {
		if (v is WebView) {
			v.stopLoading()
			v.webChromeClient = null
			v.destroy()
		}
	}
}

/**
 * Touching (scrolling) the popup's web view starts its countdown again, so the popup stays while
 * it is read.
 */
class NewsTouchListener(
	private val screen: MainScreen,
	private val timer: Array<Timer>,
	private val counter: Array<CounterTask?>,
	private val durationInSeconds: Int,
	private val dialog: LordetorAlertDialog
) : View.OnTouchListener {

	override fun onTouch(v: View?, event: MotionEvent?): Boolean {
		if (event == null) return false
		when (event.action) {
			// the countdown stands still while the finger is on the page and starts again from the
			// full duration when it is lifted
			MotionEvent.ACTION_DOWN -> {
				screen.newsWebViewTouchDownY = event.y
				timer[0].cancel()
			}
			MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> restartCountdown()
		}
		return false
	}

	private fun restartCountdown() {
		timer[0].cancel()
		timer[0] = Timer()
		counter[0] = CounterTask(screen, timer[0], durationInSeconds, dialog)
		timer[0].schedule(counter[0], 0L, 1000L)
	}
}

/**
 * The "oops, something broke" view in place of a web view whose page failed.
 */
private fun showErrorView(screen: MainScreen, view: WebView?) {
	val parent = view?.parent as? ViewGroup ?: return
	parent.removeView(view)
	parent.addView(screen.buildErrorViewForWebView())
}

private fun buildErrorView(activity: android.app.Activity): View {
	val text = android.widget.TextView(activity)
	text.text = activity.getString(com.camsam.R.string.oops) + ", " + activity.getString(com.camsam.R.string.somethingBraked) + "."
	text.gravity = android.view.Gravity.CENTER
	text.setPadding(0, 96, 0, 0)
	return text
}
