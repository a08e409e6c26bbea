/*
 * Covers MainScreen's timed information features against a StubServer: the news and info popup,
 * the users counter, black mode and the silence button. Each test launches through
 * Launch.mainScreen() after @Before has cleared the static stats, GPS status and GPS listener
 * state, so counters and fixes from earlier tests do not carry over. Because the splash, popups
 * and counters run on real time, await() polls the main looper against the wall clock. Conditions
 * are returned to the caller instead of asserted.
 */
package de.lordetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.camsam.R;

import de.lordetor.application.ConfPreferences;
import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.JsonConfigHolder;
import de.lordetor.common.StatsHolder;
import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.requests.ConfigRequestTask;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenInfoTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The expected page URLs end in this language code, since the screens append the default
   * locale's language.
   */
  private final String lang = Locale.getDefault().getLanguage();
  private StubServer server;

  @Before
  public void startServer() throws Exception {
    server = new StubServer(8089);
    server.start();
    StatsHolder.instance = null;
    StatsHolder.totalNumberOfUsers = 0;
    GPSStatusHolder.instance = null;
    LordetorGPSListener.instance = null;
  }

  @After
  public void stopServer() {
    // Two tests stop the server themselves and null the field; the check avoids stopping it twice.
    if (server != null) server.stop();
  }

  private MainScreen start() throws Exception {
    return Launch.mainScreen();
  }

  /** Runs the main looper in real time until the condition holds or the seconds have passed. */
  private static boolean await(double seconds, BooleanSupplier condition) throws InterruptedException {
    // Sleeps 20 ms between passes and idles the looper before each check. With zero seconds the
    // condition is never checked and the result is false.
    for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) return true;
    }
    return false;
  }

  private LordetorAlertDialog newsPopup() {
    // Finds the showing dialog titled newsroom, or null if none is showing. Every showing dialog
    // is cast to LordetorAlertDialog first.
    return (LordetorAlertDialog) ShadowDialog.getShownDialogs().stream()
        .filter(dialog -> dialog.isShowing() && app.getString(R.string.newsroom).equals(((LordetorAlertDialog) dialog).title))
        .findFirst().orElse(null);
  }

  @Test
  public void theNewsPopupShowsOncePerIntervalValueCountsDownAndCloses() throws Exception {
    MainScreen main = start();
    assertEquals("http://127.0.0.1:8089/pages/advert.html?lang=" + lang, shadowOf(main.advertisingWebView).getLastLoadedUrl());
    LordetorAlertDialog news = newsPopup();
    // The popup's custom view is a FrameLayout whose second child is the WebView that loads the
    // news page.
    WebView page = (WebView) ((FrameLayout) news.customView).getChildAt(1);
    assertEquals("http://127.0.0.1:8089/news/?lang=" + lang, shadowOf(page).getLastLoadedUrl());
    // The close button counts down; it must read "(20s)" within two seconds, and clicking it
    // dismisses the popup.
    assertTrue(await(2, () -> news.positiveButton.getText().toString().equals(app.getString(R.string.close) + " (20s)")));
    news.positiveButton.performClick();
    assertFalse(news.isShowing());

    // the interval value "2" was shown: the next start shows no popup
    Robolectric.buildActivity(MainScreen.class).setup();
    assertEquals(null, newsPopup());

    // no news page: the info HTML, closed by its countdown
    JsonConfigHolder.getInstance().jsonConfig = ConfigRequestTask.buildConfig("{\"config\": {\"newsURL\": \"\"}, "
        + "\"infoPopup\": {\"intervalinfoPopup\": \"3\", \"durationinfoPopup\": \"1\", \"info\": \"<p>Info</p>\"}}");
    Robolectric.buildActivity(MainScreen.class).setup();
    LordetorAlertDialog info = newsPopup();
    assertEquals("<p>Info</p>", shadowOf((WebView) info.customView).getLastLoadData().data);
    assertTrue(await(3, () -> !info.isShowing()));
  }

  /** The GPS device reports a fix in Munich. */
  private void atMunich() {
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(48.137);
    here.setLongitude(11.575);
    here.setAccuracy(5);
    here.setTime(System.currentTimeMillis());
    here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    // A single fix with accuracy 5 m and no speed is enough for the stats requests to carry a
    // position.
    shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aTapOnTheUsersCounterShowsTheUsersAroundThenTheTotal() throws Exception {
    MainScreen main = start();
    atMunich();

    TextView users = main.findViewById(R.id.numberOfUsersTV);
    // The first tap shows "." while the request runs, then the users-around count.
    users.performClick();
    assertEquals(".", users.getText().toString());
    // stubs/data/users.csv: 4 of its 7 users are within 25 km of the position
    assertTrue(await(10, () -> users.getText().toString().equals("4")));
    Map<String, String> request;
    // Other request types from the periodic stats service may arrive first, so requests are
    // skipped until one has type "1". If none arrives within a second of a poll, request is null
    // and the test fails here.
    do {
      request = server.statsRequests.poll(1, TimeUnit.SECONDS);
    } while (!"1".equals(request.get("type")));
    assertEquals("48.137", request.get("lat"));
    // A second tap switches to the total, 7.
    users.performClick();
    assertEquals("7", users.getText().toString());
  }

  @Test
  public void withoutAnAnswerTheUsersCounterShowsDashesAfterItsTimeOut() throws Exception {
    MainScreen main = start();
    atMunich();
    // the stats service's first poll is answered, then the server goes away
    assertTrue(await(5, () -> StatsHolder.totalNumberOfUsers == 7));
    server.stop();
    server = null;
    shadowOf(Looper.getMainLooper()).idle();
    TextView users = main.findViewById(R.id.numberOfUsersTV);
    users.performClick();
    // Without an answer the dots grow from "." to ".." and, once the request times out, the text
    // becomes "---".
    assertTrue(await(3, () -> users.getText().toString().startsWith("..")));
    assertTrue(await(11, () -> users.getText().toString().equals("---")));
  }

  @Test
  public void blackModeComesAfterItsTimeWithoutTouchAndGoesOnTouch() throws Exception {
    // black mode reads its switch through ConfPreferences
    ConfPreferences.getInstance().prefs.edit().putBoolean("blackModeShowAlwaysPreference", true).commit();
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    // A proximity sensor is added before launch so black mode has a sensor to register its
    // listener on.
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
    MainScreen main = start();
    ViewSwitcher switcher = main.findViewById(R.id.mainscreen_viewswitcher);
    assertEquals(0, switcher.getDisplayedChild());
    // Without any touch the switcher flips to its black child within 12 seconds. A single
    // ACTION_DOWN brings back the normal view.
    assertTrue(await(12, () -> switcher.getDisplayedChild() == 1));
    long now = SystemClock.uptimeMillis();
    main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
    assertEquals(0, switcher.getDisplayedChild());
    // a rotation while resumed sets black mode up again with one proximity listener
    SensorEventListener first = main.mLordetorSensorEventListener;
    main.onConfigurationChanged(main.getResources().getConfiguration());
    // After the configuration change the old listener is gone and the new one registered, so
    // exactly one proximity listener remains.
    assertFalse(shadowOf(sensors).hasListener(first));
    assertTrue(shadowOf(sensors).hasListener(main.mLordetorSensorEventListener));
  }

  @Test
  public void theSilenceButtonCyclesFiveTenFifteenMinutesSilentAndSound() throws Exception {
    MainScreen main = start();
    TextView left = main.findViewById(R.id.silence_button_text);
    android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Each read passes the opposite default, so the assertion only passes if playSounds was
    // actually written. The first three presses show 5, 10 and 15 minutes with sound off.
    for (String text : new String[] {"5:00", "10:00", "15:00"}) {
      main.findViewById(R.id.silence_button).performClick();
      assertEquals(text, left.getText().toString());
      assertFalse(prefs.getBoolean("playSounds", true));
    }
    main.findViewById(R.id.silence_button).performClick();
    // The fourth press clears the time but stays silent; the fifth turns sound back on.
    assertEquals(" ", left.getText().toString());
    assertFalse(prefs.getBoolean("playSounds", true));
    main.findViewById(R.id.silence_button).performClick();
    assertTrue(prefs.getBoolean("playSounds", false));
  }
}
