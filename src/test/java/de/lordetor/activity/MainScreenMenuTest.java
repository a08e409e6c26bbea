/*
 * Checks MainScreen's menu and right panel against a StubServer that records the page paths
 * requested. The shadow WebView records a loaded URL but fetches nothing, so load() performs the
 * HTTP request itself and reports the outcome to the view's WebViewClient. Tests then check the
 * progress bar, the error view and which paths the server saw. clickRow() finds menu rows by their
 * label, and openedPage() builds the WebViewActivity that a row started. Expected URLs come from
 * the properties that Common.getProperties reads from the app's resources.
 */
package de.lordetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.util.Common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The same properties the app reads, so expected URLs follow the configuration rather than fixed
   * strings.
   */
  private final Properties properties = Common.getProperties(app.getResources());
  private StubServer server;
  private MainScreen main;

  @Before
  public void startMainScreen() throws Exception {
    server = new StubServer(8089);
    server.start();
    main = Launch.mainScreen();
  }

  @After
  public void stopServer() {
    // aPageThatFailsToLoadShowsTheErrorView stops the server itself and nulls the field.
    if (server != null) server.stop();
  }

  private WebViewActivity openedPage() {
    // Fails unless the next started activity is a WebViewActivity, then builds and sets it up from
    // that intent.
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
  }

  private static LordetorAlertDialog lastDialog() {
    return (LordetorAlertDialog) ShadowDialog.getLatestDialog();
  }

  /** Clicks the menu row that shows the given text. */
  private void clickRow(int text) {
    // The menu scroll view holds one container whose children are the rows. A row matches when its
    // first child is a TextView with exactly the label's text. No match throws an AssertionError
    // naming the label.
    ViewGroup rows = (ViewGroup) ((ViewGroup) main.findViewById(R.id.menuSV)).getChildAt(0);
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView
          && ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString().equals(app.getString(text))) {
        row.performClick();
        return;
      }
    }
    throw new AssertionError("no menu row " + app.getString(text));
  }

  /** What the device's WebView does: it fetches the page and tells its client the outcome. */
  private static void load(WebView view) throws Exception {
    // Fetches the last loaded URL over HTTP. A 200 reports onPageFinished; any other code fails
    // the assertion. An IOException, such as the server being stopped, is reported as an
    // ERROR_CONNECT error for the main frame.
    String url = shadowOf(view).getLastLoadedUrl();
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      assertEquals(url, 200, connection.getResponseCode());
      shadowOf(view).getWebViewClient().onPageFinished(view, url);
    } catch (java.io.IOException e) {
      shadowOf(view).getWebViewClient().onReceivedError(view, new WebResourceRequest() {
        public Uri getUrl() { return Uri.parse(url); }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return false; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Map.of(); }
      }, new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
        public CharSequence getDescription() { return e.toString(); }
      });
    }
  }

  @Test
  public void theMenuOpensAndClosesAndTheRightPanelCyclesPanelMapInfo() throws Exception {
    View menu = main.findViewById(R.id.menuSV);
    // The settings icon toggles the menu: a second click hides it and shows the info row again.
    main.findViewById(R.id.settingsIV).performClick();
    assertEquals(View.VISIBLE, menu.getVisibility());
    main.findViewById(R.id.settingsIV).performClick();
    assertEquals(View.GONE, menu.getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.mainInfoRow).getVisibility());

    FrameLayout map = main.findViewById(R.id.webViewPlaceholderMain);
    // The switch icon cycles the right side: map, then info scroll view, then back to the info
    // row. The map placeholder's first child is the shared WebView, which loads MAP_URL.
    main.findViewById(R.id.switchIV).performClick();
    assertEquals(View.VISIBLE, map.getVisibility());
    WebView shared = (WebView) map.getChildAt(0);
    assertEquals(properties.getProperty("MAP_URL"), shadowOf(shared).getLastLoadedUrl());
    load(shared);
    // Loading it makes the server record "/map/".
    assertEquals("/map/", server.pageRequests.poll());
    main.findViewById(R.id.switchIV).performClick();
    assertEquals(View.GONE, map.getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.infoSV).getVisibility());
    main.findViewById(R.id.switchIV).performClick();
    assertEquals(View.GONE, main.findViewById(R.id.infoSV).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.mainInfoRow).getVisibility());

    // the map entry of the menu shows the same shared web view on its own screen
    main.findViewById(R.id.settingsIV).performClick();
    clickRow(R.string.map);
    Intent next = shadowOf(main).getNextStartedActivity();
    WebViewMapHolderActivity mapScreen = Robolectric.buildActivity(WebViewMapHolderActivity.class, next).setup().get();
    FrameLayout holder = mapScreen.findViewById(R.id.webViewPlaceholder);
    // The menu's map entry opens a screen that holds the very same WebView instance, not a copy
    // with the same URL.
    assertSame(MapWebViewHolder.getInstance().webView, holder.getChildAt(0));
    assertEquals(app.getString(R.string.map), ((TextView) mapScreen.findViewById(R.id.webHeadlineTV)).getText().toString());
  }

  @Test
  public void newsManualSupportAndProOpenTheirPagesOnlyWithInternet() throws Exception {
    main.findViewById(R.id.settingsIV).performClick();
    clickRow(R.string.news);
    WebViewActivity news = openedPage();
    // The news page URL ends in the device language. Once its load finishes, the progress bar is
    // hidden.
    assertEquals("http://127.0.0.1:8089/news/?lang=" + java.util.Locale.getDefault().getLanguage(), shadowOf(news.webView).getLastLoadedUrl());
    assertEquals(app.getString(R.string.news), news.headlineTV.getText().toString());
    load(news.webView);
    assertEquals(View.GONE, news.progressBar.getVisibility());
    clickRow(R.string.manual);
    assertEquals(properties.getProperty("MANUAL_URL"), shadowOf(openedPage().webView).getLastLoadedUrl());
    clickRow(R.string.support);
    assertEquals(properties.getProperty("SUPPORT_URL"), shadowOf(openedPage().webView).getLastLoadedUrl());
    // no store app on this device: the market link opens the store's web page
    clickRow(R.string.switchToPro);
    WebViewActivity store = openedPage();
    // With no store app installed, the pro entry opens MARKET_HTTP_URL plus
    // "details?id=com.camsam.plus" in a WebView.
    assertEquals(properties.getProperty("MARKET_HTTP_URL") + "details?id=com.camsam.plus", shadowOf(store.webView).getLastLoadedUrl());
    load(store.webView);
    // Only the news and store pages were loaded, so these two paths come out in that order; the
    // manual and support pages were never fetched.
    assertEquals("/news/", server.pageRequests.poll());
    assertEquals("/store/apps/details", server.pageRequests.poll());

    while (shadowOf(main).getNextStartedActivity() != null) ;
    // A null active network makes the app treat the device as offline. Every entry, the map
    // included, must then start nothing and show the no-internet dialog, which OK dismisses.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    for (int row : new int[] {R.string.news, R.string.manual, R.string.support, R.string.map, R.string.switchToPro}) {
      clickRow(row);
      assertNull(shadowOf(main).getNextStartedActivity());
      assertEquals(app.getString(R.string.noInternetConnectionDialog), lastDialog().contentText);
      lastDialog().positiveButton.performClick();
      assertTrue(!lastDialog().isShowing());
    }
  }

  @Test
  public void aPageThatFailsToLoadShowsTheErrorView() throws Exception {
    main.findViewById(R.id.settingsIV).performClick();
    clickRow(R.string.support);
    WebViewActivity page = openedPage();
    // Stopping the server before load() makes the connection fail, so the client receives an
    // error. The placeholder's first child then shows the "oops, something broke." text and the
    // progress bar is hidden.
    server.stop();
    server = null;
    load(page.webView);
    FrameLayout placeholder = page.findViewById(R.id.webViewPlaceholder);
    assertEquals(app.getString(R.string.oops) + ", " + app.getString(R.string.somethingBraked) + ".",
        ((TextView) placeholder.getChildAt(0)).getText().toString());
    assertEquals(View.GONE, page.progressBar.getVisibility());

    // without a page to load the screen tells so and closes on OK
    WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
    assertEquals(app.getString(R.string.cannotLoadTheWebPage), lastDialog().contentText);
    lastDialog().positiveButton.performClick();
    assertTrue(none.isFinishing());
  }
}
