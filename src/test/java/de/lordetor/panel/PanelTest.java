/*
 * Robolectric tests of the floating panel that stands in for MainScreen while the app is in the
 * background. They use the fixture inherited from Warner, namely prefs, app, the splash and main
 * controllers, and the helpers inFront, panel, drive, overlays and recorder. A typical test sets
 * preferences, brings MainScreen to the front, then pauses and stops it so the panel comes up. It
 * then feeds GPS fixes, touches or broadcasts and reads back the panel's views, layout parameters
 * and saved preferences. The confirm test also runs a local HTTP server to catch the requests the
 * panel's buttons send.
 */
package de.lordetor.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.camsam.R;
import com.sun.net.httpserver.HttpServer;

import de.lordetor.Warner;
import de.lordetor.activity.MainScreen;
import de.lordetor.application.LordetorApplication;
import de.lordetor.application.PanelOverlays;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.ViewElementsHolder;

import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelTest extends Warner {

  /**
   * Returns the resource id a view's image was created from: the drawable for an ImageView and the
   * background for any other view. This lets both kinds be compared against R.drawable ids.
   */
  static int resource(View view) {
    return shadowOf(view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable() : view.getBackground())
        .getCreatedFromResId();
  }

  @Test
  public void thePanelStandsInForTheScreensInItsModeAtItsPlace() {
    // The offset 40,60 and alpha 0.5 are read when the panel is built. The panel appears only once
    // MainScreen stops and is removed when it resumes.
    prefs.edit().putInt("xOverlay", 40).putInt("yOverlay", 60).putFloat("widgetAlphaValue", 0.5f).commit();
    inFront();
    assertNull(panel());
    main.pause().stop();
    AbstractMultiSizePanel panel = panel();
    assertTrue(panel instanceof MultiSizePanel);
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
    float density = app.getResources().getDisplayMetrics().density;
    assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
    // The default size mode is 226 dp wide, converted to pixels by the display density.
    assertEquals((int) (226 * density), params.width);
    assertEquals(40, params.x);
    assertEquals(60, params.y);
    assertEquals(0.5f, params.alpha, 0.001f);
    main.restart().resume();
    assertNull(panel());

    // PORTRAITSMALL selects the portrait panel at 60 × 240 dp.
    prefs.edit().putString("panelSizeMode", "PORTRAITSMALL").commit();
    main.pause().stop();
    panel = panel();
    assertTrue(panel instanceof MultiSizePanelPortrait);
    params = (WindowManager.LayoutParams) panel.getLayoutParams();
    assertEquals((int) (60 * density), params.width);
    assertEquals((int) (240 * density), params.height);
  }

  @Test
  public void draggingThePanelMovesItAndSavesThePlace() {
    inFront();
    main.pause().stop();
    AbstractMultiSizePanel panel = panel();
    long t = SystemClock.uptimeMillis();
    // Down at (10,10), a held long press, then a move to (40,60): the panel's place becomes (40 −
    // 10, 60 − 10) = (30, 50), and the release saves it to prefs.
    panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    panel.performLongClick(); // the long press, held
    panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 40, 60, 0));
    panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 40, 60, 0));
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) panel.getLayoutParams();
    assertEquals(30, params.x);
    assertEquals(50, params.y);
    assertEquals(30, prefs.getInt("xOverlay", 0));
    assertEquals(50, prefs.getInt("yOverlay", 0));
  }

  @Test
  public void thePanelShowsSpeedNearestCameraAndDistanceAndElseTheNoWarningGraphic() {
    inFront();
    main.pause().stop();
    MultiSizePanel panel = (MultiSizePanel) panel();
    drive(52.5005, 13.4, 25f); // 500 m before the fixed camera 1, Hauptstrasse, at 90 km/h
    assertEquals("90", panel.speedTV.getText().toString());
    assertEquals("Hauptstrasse", panel.panelNextCamNameTV.getText().toString());
    // At 500 m the fifth bar is shown, and each bar is checked by the drawable it was created
    // from.
    assertEquals(View.VISIBLE, panel.distance5TV.getVisibility());
    assertEquals(R.drawable.panel_medium_distancebar_red, resource(panel.distance3TV));
    assertEquals(R.drawable.panel_medium_distancebar_green, resource(panel.distance4TV));
    assertEquals(R.drawable.common_cam_fixed, resource(panel.panelgfxStatusIV));

    // At 52.40 N no camera is in reach, so the name is blanked, the bars are hidden and the
    // no-warning graphic returns.
    drive(52.40, 13.4, 25f);
    assertEquals("", panel.panelNextCamNameTV.getText().toString());
    assertEquals(View.INVISIBLE, panel.distance1TV.getVisibility());
    assertEquals(R.drawable.panel_medium_distance_icon, resource(panel.panelgfxStatusIV));
  }

  @Test
  public void onlyForWarningsThePanelHidesBetweenThem() {
    // With panelOnlyForWarnings the panel stays GONE until a warning is active and goes again once
    // the warning ends.
    prefs.edit().putBoolean("panelOnlyForWarnings", true).putString("panelSizeMode", "PORTRAITMEDIUM").commit();
    inFront();
    main.pause().stop();
    MultiSizePanelPortrait panel = (MultiSizePanelPortrait) panel();
    assertEquals(View.GONE, panel.getVisibility());
    drive(52.5005, 13.4, 25f);
    assertEquals(View.VISIBLE, panel.getVisibility());
    assertEquals(View.VISIBLE, panel.panelStreetTR.getVisibility());
    assertEquals(View.VISIBLE, panel.distance1TV.getVisibility());
    drive(52.40, 13.4, 25f);
    assertEquals(View.GONE, panel.getVisibility());
  }

  @Test
  public void theReportButtonOpensMainScreensContribute() throws Exception {
    inFront();
    main.pause().stop();
    MultiSizePanel panel = (MultiSizePanel) panel();
    assertFalse(panel.contributeIB.isClickable());
    // The report button of MainScreen counts as available after 3 s of driving (ApplicationTimerTask 0, each second).
    for (int i = 0; i < 4; i++) {
      // Four fixes a second apart, each a little farther north. Thread.sleep lets real time pass
      // for the timer task, and idle then runs what it posted.
      drive(52.40 + i * 0.001, 13.4, 25f);
      Thread.sleep(1000);
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(panel.contributeIB.isClickable());
    panel.contributeIB.performClick();
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
    // The click starts MainScreen with NEW_TASK and CLEAR_TOP. Delivering that intent back removes
    // the panel, clears doContributeFromPanel and moves on to PositionConfirmScreen.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    main.newIntent(next).restart().resume();
    assertNull(panel());
    assertFalse(ViewElementsHolder.getInstance().doContributeFromPanel);
    assertEquals("de.lordetor.activity.PositionConfirmScreen",
        shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
  }

  /** SplashScreen with panelDirectModus: MainScreen goes behind at once, the panel runs the warner's checks itself. */
  void startDirectly() {
    // With panelDirectModus the splash screen starts MainScreen with moveTaskToBack set. Building
    // MainScreen from that same intent moves its task back, and stopping it brings up the panel.
    prefs.edit().putBoolean("panelDirectModus", true).commit();
    splash.start();
    Intent next = shadowOf(splash.get()).getNextStartedActivity();
    assertTrue(next.getBooleanExtra("moveTaskToBack", false));
    assertTrue(BackgroundInfoHolder.getInstance().panelStartedDirectly);
    main = Robolectric.buildActivity(MainScreen.class, next).setup();
    assertTrue(shadowOf(main.get()).isTaskMovedToBack());
    main.pause().stop();
    splash.stop();
  }

  @Test
  public void splashScreensDirectModeShowsThePanelAtOnce() {
    startDirectly();
    MultiSizePanel panel = (MultiSizePanel) panel();
    // In this mode the panel runs its own speed-check task.
    assertNotNull(panel.checkSpeedTask);
    drive(52.5005, 13.4, 25f);
    assertEquals("Hauptstrasse", panel.panelNextCamNameTV.getText().toString());
  }

  /** Drives past a mobile camera (as the mobile download stores it), close enough to be asked about it. */
  void passMobileCamera(int id, double lat) {
    // The row sits on 13.0 E, away from the fixture cameras on 13.40 E, with type 10 and a
    // negative id.
    AbstractMultiSizePanel.lordetorDB.getWritableDatabase().execSQL(
        "INSERT INTO blitzerstat (id, lat, lon, type, street) VALUES (" + id + ", " + lat + ", 13.0, 10, 'Mobilweg')");
    // Resets the position the area was last computed for.
    de.lordetor.location.LordetorArea.getInstance().lastLat = 0;
    de.lordetor.location.LordetorArea.getInstance().lastLong = 0;
    // One fix 0.0005° (about 55 m) south of the camera, then one 0.05° north of it, so the camera
    // is passed and left behind.
    drive(lat - 0.0005, 13.0, 20f);
    drive(lat + 0.05, 13.0, 20f);
  }

  @Test
  public void theConfirmButtonsAnswerTheQuestionOfAMobileCamera() throws Exception {
    LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    HttpServer server = recorder(received, "/confirm/", "");
    try {
      startDirectly();
      MultiSizePanel panel = (MultiSizePanel) panel();
      passMobileCamera(-42, 52.45);
      assertEquals(View.VISIBLE, panel.panelConfirmTR.getVisibility());
      ((ViewGroup) panel.panelConfirmTR).getChildAt(1).performClick();
      assertEquals(View.GONE, panel.panelConfirmTR.getVisibility());
      String answer = received.poll(10, TimeUnit.SECONDS);
      assertTrue(answer, answer.startsWith("/confirm/?status=1&id=42&"));
      while (LordetorApplication.mReportLordetorServiceBinder.getService().confirmBusy) Thread.sleep(20);

      passMobileCamera(-43, 52.55);
      ((ViewGroup) panel.panelConfirmTR).getChildAt(2).performClick();
      answer = received.poll(10, TimeUnit.SECONDS);
      assertTrue(answer, answer.startsWith("/confirm/?status=0&id=43&"));
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void gpsAndPowerSaveQuestionsAreOverlaysWhileThePanelIsUp() {
    inFront();
    main.pause().stop();
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    // While the panel is up, the disabled-GPS question is added as a window overlay; its second
    // child holds the text.
    shadowOf(Looper.getMainLooper()).idle();
    View gps = PanelOverlays.enableGpsDialog;
    assertTrue(overlays().contains(gps));
    assertEquals(app.getString(R.string.disabledGPSWarningText), ((TextView) ((ViewGroup) gps).getChildAt(1)).getText().toString());
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(overlays().contains(gps));

    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
    app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    View powerSave = PanelOverlays.powerSaveModeDialog;
    assertTrue(overlays().contains(powerSave));
    // The third child holds the buttons. The first one answers no, which removes the overlay,
    // records one refusal and leaves the panel up.
    ViewGroup buttons = (ViewGroup) ((ViewGroup) powerSave).getChildAt(2);
    buttons.getChildAt(0).performClick(); // no
    assertFalse(overlays().contains(powerSave));
    assertEquals(1, prefs.getInt("showPowerSaveModeDialog", 0));
    assertNotNull(panel());
  }

  @Test
  public void thePanelIsShownAgainAfterAPhoneCall() {
    inFront();
    main.pause().stop();
    AbstractMultiSizePanel panel = panel();
    // Ringing takes the panel down, and the idle state at the call's end puts the same panel
    // object back.
    app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE,
        TelephonyManager.EXTRA_STATE_RINGING));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(panel());
    app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE,
        TelephonyManager.EXTRA_STATE_IDLE));
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(panel, panel());
  }
}
