/*
 * Drives MainScreen under Robolectric against a StubServer on port 8089, feeding simulated GPS
 * fixes and then checking what the screen shows, what the server receives and how many rows sit in
 * the blitzerreport table. The @Before method resets static state, launches SplashScreen, waits
 * for it to start MainScreen and leaves the expiry dialog open, and every test works on that
 * screen. drive() moves the looper clock one second per fix, waitFor() polls in real time, and
 * set() shortens MainScreen's timers so countdowns end within waitFor's five seconds. Reports and
 * confirms run on background services, so tests wait for their busy flags to clear before counting
 * queued rows.
 */
package de.lordetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.Services;
import de.lordetor.application.LordetorApplication;
import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.common.UniqueIdProvider;
import de.lordetor.database.MiscDB;
import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.location.LordetorArea;
import de.lordetor.location.LordetorGPSListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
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

import stubs.server.StubServer;

/** Contribute a camera, the report queue, confirm a mobile camera and the section-control alert, driving north on 13.40 E. */
@RunWith(RobolectricTestRunner.class)
public class ContributeConfirmTest {
  private StubServer server;
  private Application app;
  private MainScreen main;

  @Before
  public void startMainScreenBehindTheExpiryDialog() throws Exception {
    server = new StubServer(8089);
    server.start();
    app = RuntimeEnvironment.getApplication();
    // Static singletons outlive a single test, so the GPS listener's observers are cleared before
    // it is dropped and the holders are replaced. Without this, observers and options left by an
    // earlier test's MainScreen could react to this test's fixes.
    if (LordetorGPSListener.instance != null) {
      LordetorGPSListener.instance.observers.clear();
    }
    LordetorGPSListener.instance = null;
    GPSSpeedDetector.instance = null;
    LordetorArea.instance = new LordetorArea();
    OptionsHolder.instance = new OptionsHolder();
    GPSStatusHolder.getInstance().lastGPSStatus = 3;
    // The dispatchers are singletons too; clearing their observers keeps an earlier screen from
    // also handling this test's contribute and confirm events.
    ContributeButtonDispatcher.getInstance().observers.clear();
    ConfirmDispatcher.getInstance().observers.clear();
    // Location permissions are granted before any activity starts, so the screens can receive the
    // simulated fixes.
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    Services.bindAll(app);
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class)).setup().get();
    Intent next = null;
    // SplashScreen hands over on its own thread in real time. This polls up to 200 times at 50 ms,
    // about 10 seconds, and idles the main looper on each pass so a posted startActivity can run.
    // next stays null if the splash never hands over.
    for (int i = 0; i < 200 && next == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(splash).getNextStartedActivity();
    }
    main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
    // Drains every activity MainScreen started while setting up, so each later
    // getNextStartedActivity call sees only what the test itself triggered.
    while (shadowOf(main).getNextStartedActivity() != null) {
    }
    // Every dialog that is showing is cast to LordetorAlertDialog, so a showing dialog of any
    // other type would throw here.
    assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
        && app.getString(R.string.expired).equals(((LordetorAlertDialog) dialog).title)));
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** The GPS device: a location on 13.40 E heading north, a second after the last one. */
  private void drive(double lat, float speed) {
    // Advancing the Robolectric clock by one second first gives each fix a time and
    // elapsed-realtime one second after the previous one. Fixes that came too close together could
    // look like no movement.
    shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(13.4);
    location.setSpeed(speed);
    location.setBearing(0f);
    location.setAccuracy(5f);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    // The shadow LocationManager hands the fix to registered listeners; the idle that follows runs
    // whatever they posted to the main thread.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Polls up to 100 times at 50 ms, about 5 seconds of real time, idling the looper each pass, and
   * fails the test if the condition still does not hold.
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** A setting of this screen's copy of the properties (the timers' seconds). */
  private void set(String key, String value) {
    // Entries are copied into a new Properties and the field is repointed, so the original object
    // is never modified.
    Properties copy = new Properties();
    copy.putAll(main.properties);
    copy.setProperty(key, value);
    main.properties = copy;
  }

  private long queued() {
    // Counts the rows in the blitzerreport table. Try-with-resources closes the helper after each
    // count, so repeated polling inside waitFor opens no lingering connections.
    try (MiscDB miscDB = new MiscDB(app, 0)) {
      return DatabaseUtils.queryNumEntries(miscDB.getReadableDatabase(), "blitzerreport");
    }
  }

  /** The view showing the text, visible or not. */
  private static View withText(View view, String text) {
    // Depth-first search that returns the first match in child order, or null if no TextView has
    // exactly this text. Visibility is ignored.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = withText(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private String dialogText() {
    // The cast assumes the latest dialog is a LordetorAlertDialog. Returning null once it stops
    // showing lets waitFor detect a dialog that closed on its own.
    LordetorAlertDialog dialog = (LordetorAlertDialog) ShadowDialog.getLatestDialog();
    return dialog.isShowing() ? dialog.contentText : null;
  }

  /** The report screen MainScreen opens once the position is confirmed, its report button pressed. */
  private void reportFromReportScreen() {
    // Calls onActivityResult directly with RESULT_OK, as if PositionConfirmScreen had already
    // confirmed. MainScreen must then start ReportScreen, and pressing report must finish that
    // screen.
    main.onActivityResult(90, Activity.RESULT_OK, null);
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(ReportScreen.class.getName(), intent.getComponent().getClassName());
    ReportScreen report = Robolectric.buildActivity(ReportScreen.class, intent).setup().get();
    report.findViewById(R.id.reportButton).performClick();
    assertTrue(report.isFinishing());
  }

  /**
   * A one-second auto-close for the no-movement alert lets the first dialog close within waitFor's
   * five seconds. The test then works through the rejection cases: no fix, standing, and standing
   * with the override on. It ends with a moving fix at 52.5701 that reaches the server.
   */
  @Test
  public void contributeOpensThePositionCheckThenTheReportScreenAndTheStandInReceivesTheReport() throws Exception {
    set("REMOVE_NO_MOVEMENT_ALERT_AUTOMCATICALLY_IN_SECONDS", "1");
    View contribute = main.findViewById(R.id.contributeIV);
    // no GPS fix yet: not possible, the dialog closes itself after its time
    contribute.performClick();
    // No location has been simulated yet, so the first click is refused with the inexact-GPS text.
    assertEquals(app.getString(R.string.noReportingSinceGpsUnexact), dialogText());
    waitFor(() -> dialogText() == null);
    // standing
    drive(52.57, 0f);
    contribute.performClick();
    // Speed 0 is refused until contributeWhenNotMoving is switched on. It is switched off again so
    // the next step really tests a moving fix.
    assertEquals(app.getString(R.string.notPossibleNoMovement), dialogText());
    OptionsHolder.getInstance().contributeWhenNotMoving = true;
    contribute.performClick();
    assertEquals(PositionConfirmScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    OptionsHolder.getInstance().contributeWhenNotMoving = false;

    drive(52.5701, 14f);
    contribute.performClick();
    Intent confirmIntent = shadowOf(main).getNextStartedActivity();
    assertEquals(PositionConfirmScreen.class.getName(), confirmIntent.getComponent().getClassName());
    PositionConfirmScreen position = Robolectric.buildActivity(PositionConfirmScreen.class, confirmIntent).setup().get();
    // One real second later the position check is still open; waitFor then gives it up to five
    // more seconds to finish on its own.
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(position.isFinishing());
    waitFor(position::isFinishing);

    shadowOf(main).receiveResult(confirmIntent, Activity.RESULT_OK, null);
    Intent reportIntent = shadowOf(main).getNextStartedActivity();
    ReportScreen report = Robolectric.buildActivity(ReportScreen.class, reportIntent).setup().get();
    // The screen shows the latitude with five decimals ("52.57010"), while the server receives six
    // ("52.570100").
    assertTrue(((TextView) report.findViewById(R.id.reportPositionTV)).getText().toString().contains("52.57010"));
    report.findViewById(R.id.reportTypeFixedRB).performClick();
    report.findViewById(R.id.reportButton).performClick();
    // Blocks up to 10 seconds for the request. With the fixed-type radio button checked, the
    // server sees type "1".
    Map<String, String> received = server.reports.poll(10, TimeUnit.SECONDS);
    assertEquals("52.570100", received.get("lat"));
    assertEquals("13.400000", received.get("lon"));
    assertEquals("1", received.get("type"));
    assertEquals(UniqueIdProvider.getInstance().getUniqueId(), received.get("imei"));
    // The queue is counted only once the report service is idle. A row counted earlier could still
    // be removed, so zero here shows that a successful report is not stored.
    waitFor(() -> !LordetorApplication.mReportLordetorServiceBinder.getService().reportBusy);
    assertEquals(0, queued());
  }

  @Test
  public void aReportOfflineOrFailedIsQueuedAndTheReportLaterTimerSendsAndDeletesIt() throws Exception {
    // One moving fix is enough, because reportFromReportScreen skips the position check.
    drive(52.5701, 14f);
    // With "online" false the report is stored instead of sent: one row is queued and the server
    // has received nothing.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("online", false).commit();
    reportFromReportScreen();
    waitFor(() -> queued() == 1);
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("online", true).commit();
    // failNext makes the server fail its next request. It still records that request, which is why
    // server.reports holds one entry while two rows are queued.
    server.failNext.set(true);
    reportFromReportScreen();
    waitFor(() -> queued() == 2);
    assertEquals(1, server.reports.size());

    // the report-later timer's task (ApplicationTimerTask 1, every REPORT_LATER_INTERVAL_IN_SECONDS): the
    // first stored report fails again and stays, the second is sent and deleted
    server.failNext.set(true);
    // The task is run directly rather than waiting for its interval. The wait also requires
    // mIsBusy to clear, so the second run cannot overlap the first.
    LordetorApplication.getInstance().reportLaterTimeTask.run();
    waitFor(() -> server.reports.size() == 3 && queued() == 1 && !LordetorApplication.getInstance().mReportLaterServiceBinder.getService().mIsBusy);
    LordetorApplication.getInstance().reportLaterTimeTask.run();
    waitFor(() -> queued() == 0);
    // Order of requests: the failed online attempt, the stored offline report failing again, the
    // stored online report succeeding, then the stored offline report succeeding. Both reports
    // come from the same fix with the same inputs, so the first request equals the last. With no
    // type chosen, type is "10".
    ArrayList<Map<String, String>> received = new ArrayList<>(server.reports);
    assertEquals(4, received.size());
    assertEquals(received.get(0), received.get(3));
    assertEquals("10", received.get(3).get("type"));
  }

  private TextView street() {
    return main.findViewById(R.id.streetTV);
  }

  /** Passes the mobile camera -100 at 52.575 so that the question opens. */
  private void passTheMobileCamera() {
    // Two fixes, 52.5745 before the camera at 52.575 and 52.576 past it, make the question appear.
    // The street status shows "Waldweg", taken from the inserted camera row.
    drive(52.5745, 14f);
    drive(52.576, 14f);
    assertEquals(View.VISIBLE, main.findViewById(R.id.bottomConfirmRow).getVisibility());
    assertEquals("Waldweg", ((TextView) main.findViewById(R.id.streetStatusTV)).getText().toString());
  }

  private void assertConfirmed(String status) throws InterruptedException {
    // Waits for the confirm, checks its fields, then waits until the confirm service is idle
    // before expecting the question row to be hidden. The camera was stored with id -100, yet the
    // server receives "100".
    waitFor(() -> !server.confirms.isEmpty());
    Map<String, String> received = server.confirms.poll();
    assertEquals(status, received.get("status"));
    assertEquals("100", received.get("id"));
    assertEquals(UniqueIdProvider.getInstance().getUniqueId(), received.get("imei"));
    waitFor(() -> !LordetorApplication.mReportLordetorServiceBinder.getService().confirmBusy);
    assertEquals(View.GONE, main.findViewById(R.id.bottomConfirmRow).getVisibility());
  }

  @Test
  public void passingAMobileCameraAsksAndEachAnswerIsSentWithItsStatus() throws Exception {
    // MiscDB opened with 1 holds the blitzerstat camera table; the row inserted here is the mobile
    // camera every pass below asks about.
    new MiscDB(app, 1).getWritableDatabase().execSQL(
        "INSERT INTO blitzerstat (id, lat, lon, type, street, heading, hdgtype) VALUES (-100, 52.575, 13.4, 10, 'Waldweg', 0, 0)");
    ViewGroup buttons = main.findViewById(R.id.bottomConfirmRow);
    passTheMobileCamera();
    String question = app.getString(R.string.didYouSeeThatCamShort);
    // The question carries a seconds countdown that starts at 60 and must reach 59 within
    // waitFor's five seconds.
    assertEquals(question + " 60s", street().getText().toString());
    waitFor(() -> street().getText().toString().equals(question + " 59s"));
    // The three buttons in the row, in child order, send status "1", "0" and "2".
    buttons.getChildAt(0).performClick();
    assertConfirmed("1");
    passTheMobileCamera();
    buttons.getChildAt(1).performClick();
    assertConfirmed("0");
    passTheMobileCamera();
    buttons.getChildAt(2).performClick();
    assertConfirmed("2");

    // the panel's yes button (the panel is inflated with the application) answers through ConfirmDispatcher
    passTheMobileCamera();
    // The panel is inflated with the application context and no parent. Its yes text is found even
    // when hidden and must still send status "1".
    View panel = LayoutInflater.from(LordetorApplication.getInstance()).inflate(R.layout.panellarge, null);
    withText(panel, app.getString(R.string.panelConfirmYes)).performClick();
    assertConfirmed("1");

    // no answer within its time: status 3; the stand-in fails it, so it is queued
    set("MOBILE_CAM_RETAINED_IN_SECONDS", "1");
    passTheMobileCamera();
    server.failNext.set(true);
    assertConfirmed("3");
    waitFor(() -> queued() == 1);
  }

  @Test
  public void passingASectionControlStartShowsTheBlinkingAlertUntilItsTimeOrTheEnd() throws Exception {
    set("SC_BLINKING_IN_SECONDS", "1");
    set("REMOVE_SC_ALERT_AUTOMCATICALLY_IN_SECONDS", "3");
    // the start (camera 3 at 52.525) ahead, then passed: the end (camera 4 at 52.535) is the nearest
    drive(52.52, 20f);
    drive(52.526, 20f);
    // Passing 52.525 turns the alert on at once and replaces the street text with the
    // section-control warning.
    assertTrue(main.scAlertActive);
    assertEquals(app.getString(R.string.scWarning), street().getText().toString());
    // The blink must turn on and then stop within about one second. It has to stop in the off
    // state while the alert itself stays active until its three seconds run out.
    waitFor(() -> main.scBlinkOn);
    waitFor(() -> !main.scBlinkingActive);
    assertFalse(main.scBlinkOn);
    assertTrue(main.scAlertActive);
    waitFor(() -> !main.scAlertActive);
    // When the alert ends after its time, the street text is hidden.
    assertEquals(View.INVISIBLE, street().getVisibility());

    // again, now driving on past the end before the alert's time is up
    drive(52.52, 20f);
    drive(52.526, 20f);
    assertTrue(main.scAlertActive);
    // At 52.53 the driver is still inside the section, so the alert holds. At 52.54, past the end
    // at 52.535, it clears before its three seconds are up.
    drive(52.53, 20f);
    assertTrue(main.scAlertActive);
    drive(52.54, 20f);
    assertFalse(main.scAlertActive);
    assertEquals(View.INVISIBLE, street().getVisibility());
  }
}
