/*
 * Robolectric tests that start the application the way the launcher does and then drive it from
 * outside, using simulated GPS fixes on the shadow LocationManager, provider, power-save and
 * phone-state broadcasts, connectivity callbacks and a termination service built by hand. Each
 * test calls start, which clears the static singletons first, and the @After hook terminates the
 * app again. The app posts its work to the main looper, so every outside event is followed by
 * idle. That runs the posted tasks and moves the paused clock, so timed tones and fix timeouts
 * come due. The assertions then read back notifications, media players, dialogs, registered
 * receivers and fields of the application.
 */
package de.lordetor.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.camsam.R;

import de.lordetor.Services;
import de.lordetor.activity.MainScreen;
import de.lordetor.activity.SplashScreen;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.GPSStatusSoundPlayer;
import de.lordetor.common.InternetReachability;
import de.lordetor.common.LocationHolder;
import de.lordetor.common.LordetorWarningNotificationSoundPlayer;
import de.lordetor.common.OptionsHolder;
import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.notification.GPSStatusNotificationService;
import de.lordetor.service.AutomaticTerminationService;
import de.lordetor.service.LordetorBroadcastReceiver;

import io.valnetra.WarningNotification;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Notifications, sounds, dialogs and the life cycle of the warner, from its start by SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class LifeCycleTest {
  /**
   * Most tests grant this permission in start so the warner can listen to GPS; the
   * permission-order tests start without it.
   */
  private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
  private LordetorApplication app;
  private ActivityController<SplashScreen> splash;

  /** Starts the warner as the launcher does, with fresh singletons; sounds last 2 s. */
  private LordetorApplication start(String... granted) throws Exception {
    // These singletons are static and outlive a test within one JVM, so they are nulled before
    // binding to make this run build fresh instances.
    LordetorGPSListener.instance = null;
    GPSStatusHolder.instance = null;
    GPSStatusSoundPlayer.instance = null;
    LordetorWarningNotificationSoundPlayer.instance = null;
    InternetReachability.instance = null;
    BackgroundInfoHolder.instance = null;
    OptionsHolder.instance = null;
    LocationHolder.instance = null;
    // Every MediaPlayer data source reports a duration of 2000 ms, so a tone started at time t
    // counts as completed once the looper is idled past t + 2 s.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    app = (LordetorApplication) RuntimeEnvironment.getApplication();
    // Granted before the services are bound and the splash screen is set up, so any permission
    // check made during start already sees them held.
    shadowOf(app).grantPermissions(granted);
    Services.bindAll(app);
    // setup runs create, start and resume, as a launch would; the controller is kept so tests can
    // pause and stop it later to send the app to the background.
    splash = Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class)).setup();
    // Runs what the start posted to the main looper without moving the clock.
    idle(0);
    return app;
  }

  /**
   * Runs after every test that got as far as start, so the app's services, receivers and timers do
   * not carry over into the next test.
   */
  @After
  public void terminate() {
    if (app != null) {
      app.terminateApp();
    }
  }

  /**
   * Runs the main looper's tasks while advancing its paused clock by millis; with 0 it only drains
   * what is already due.
   */
  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** A GPS location heading north at 72 km/h, handed to the LocationManager as the device does. */
  private void drive(double lat, double lon) {
    // Speed 20 m/s is 72 km/h (20 × 3.6). Bearing 0 points north, so a camera at a higher latitude
    // on the same longitude lies ahead.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    location.setBearing(0f);
    location.setSpeed(20f);
    location.setAccuracy(5f);
    // Stamped with the current wall-clock and elapsed-realtime time, as a fresh device fix would
    // be.
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    // The shadow hands the location to the listeners registered with it, and idle(0) then runs
    // whatever they posted.
    gps().simulateLocation(location);
    idle(0);
  }

  private ShadowLocationManager gps() {
    return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
  }

  private ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  /**
   * Reads a text extra of the posted notification with that id; this throws a NullPointerException
   * if the notification or the extra is absent.
   */
  private String text(int id, String key) {
    return notifications().getNotification(id).extras.getCharSequence(key).toString();
  }

  private MainScreen mainScreen() {
    // Builds and resumes a new MainScreen on each call, for tests whose dialogs or permission
    // requests need it in front.
    return Robolectric.buildActivity(MainScreen.class, new Intent(app, MainScreen.class)).setup().get();
  }

  private List<String> startedActions() {
    List<String> actions = new ArrayList<>();
    // Drains the queue of activities started on the application, so each call returns only the
    // intents started since the previous drain.
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      actions.add(next.getAction());
    }
    return actions;
  }

  private boolean registered(BroadcastReceiver receiver) {
    // Compares by identity against the receivers the shadow still holds, so a receiver counts as
    // gone only once it has been unregistered.
    return shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.broadcastReceiver == receiver);
  }

  @Test
  public void theGpsStatusNotificationAndSoundFollowTheFixAndTheInternet() throws Exception {
    start(FINE);
    int id = GPSStatusNotificationService.NOTIFICATION_ID;
    // The GPS channel has no sound of its own; the status tones come from GPSStatusSoundPlayer
    // instead.
    assertNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
        .getNotificationChannel("LordetorChannelGps").getSound());
    assertEquals(app.getString(R.string.gpsStatusNoFix), text(id, Notification.EXTRA_TEXT));

    drive(52.40, 13.40);
    assertEquals(app.getString(R.string.gpsStatusFix), text(id, Notification.EXTRA_TEXT));
    // Captured right after the fix so it can later be told apart from the player made for the loss
    // tone.
    MediaPlayer fixTone = GPSStatusSoundPlayer.getInstance().myMediaPlayer;
    // 2.5 s is past the 2 s tone length set in start.
    idle(2500);
    assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(fixTone).getState());

    // No location for 5 s: the fix is lost, the tone plays twice.
    idle(3000);
    // 5.5 s after the last fix (2500 + 3000 ms), the status has gone back to no-fix.
    assertEquals(app.getString(R.string.gpsStatusNoFix), text(id, Notification.EXTRA_TEXT));
    MediaPlayer lossTone = GPSStatusSoundPlayer.getInstance().myMediaPlayer;
    assertNotSame(fixTone, lossTone);
    idle(2500);
    // At 2.5 s the first 2 s play has ended and the second is still running; after 4.5 s both have
    // ended.
    assertTrue(lossTone.isPlaying());
    idle(2000);
    assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(lossTone).getState());

    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Clearing the active network and firing onLost on every registered callback tells the app the
    // internet is gone, and the text then joins both states with " - ".
    shadowOf(connectivity).setActiveNetworkInfo(null);
    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      callback.onLost(ShadowNetwork.newInstance(1));
    }
    idle(0);
    assertEquals(app.getString(R.string.gpsStatusNoFix) + " - " + app.getString(R.string.gpsStatusNoInternet),
        text(id, Notification.EXTRA_TEXT));
  }

  @Test
  public void aCameraAheadIsWarnedWithTheDangerSoundAVibrationAndANotification() throws Exception {
    start(FINE);
    // 111 m south of the fixed camera on Hauptstrasse (52.505, 13.4): the third warning step.
    drive(52.504, 13.40);
    // The danger tone is loaded from a file path in internal storage rather than from a resource,
    // so the expected data source is built from that path.
    MediaPlayer danger = LordetorWarningNotificationSoundPlayer.getInstance().myMediaPlayer;
    assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "danger.sound").getAbsolutePath()),
        shadowOf(danger).getDataSource());
    assertTrue(danger.isPlaying());
    // No delay, then three 400 ms pulses separated by 200 ms pauses.
    assertArrayEquals(new long[] {0, 400, 200, 400, 200, 400},
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    Notification warning = notifications().getNotification(WarningNotification.WARNING_NOTIFICATION_ID);
    assertEquals("LordetorChannelWarning", warning.getChannelId());
    assertEquals("Hauptstrasse", text(WarningNotification.WARNING_NOTIFICATION_ID, Notification.EXTRA_TITLE));
  }

  @Test
  public void gpsSwitchedOffAsksToSwitchItOnAndTheQuestionGoesWhenItIs() throws Exception {
    start(FINE);
    mainScreen();
    // With MainScreen in front, switching the provider off shows the app's enable-GPS dialog, and
    // switching it on again dismisses that same dialog object.
    gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    idle(0);
    LordetorAlertDialog dialog = app.getEnableGpsDialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(R.string.disabledGPSWarningText), dialog.contentText);
    gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    idle(0);
    assertFalse(dialog.isShowing());

    gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    idle(0);
    // Throws away the activities started so far, so the check below sees only what the button
    // starts.
    startedActions();
    // The positive button opens the system location settings and clears the app's dialog
    // reference.
    app.getEnableGpsDialog().positiveButton.performClick();
    idle(0);
    assertTrue(startedActions().contains(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    assertNull(app.getEnableGpsDialog());
  }

  @Test
  public void thePowerSaveQuestionIsAskedAtMostThreeTimes() throws Exception {
    start(FINE);
    mainScreen();
    // With power-save mode on, each mode-changed broadcast asks again, and each negative answer
    // counts as one refusal.
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
    for (int i = 0; i < 3; i++) {
      app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
      idle(0);
      LordetorAlertDialog dialog = app.getPowerSaveModeDialog();
      assertEquals(app.getString(R.string.powerSaveModeMessageYesNo), dialog.contentText);
      assertTrue(dialog.isShowing());
      dialog.negativeButton.performClick();
      idle(0);
    }
    // After three refusals, a fourth broadcast brings no dialog.
    app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
    idle(0);
    assertNull(app.getPowerSaveModeDialog());
  }

  /** Answers the screen's open permission request the way the system hands the answer back. */
  private static void answer(MainScreen main, String permission, int result) {
    // These extras are the keys Activity reads from a permission result. Calling its hidden
    // dispatchRequestPermissionsResult with the last request code routes the answer to
    // onRequestPermissionsResult, as the system would.
    Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
    ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
        ClassParameter.from(int.class, shadowOf(main).getLastRequestedPermission().requestCode),
        ClassParameter.from(Intent.class, data));
  }

  /**
   * Checks that the most recent request carried exactly this code and this single permission.
   */
  private static void assertRequested(MainScreen main, int requestCode, String permission) {
    assertEquals(requestCode, shadowOf(main).getLastRequestedPermission().requestCode);
    assertArrayEquals(new String[] {permission}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
  }

  @Test
  public void mainScreenAsksForLocationThenPhoneStateThenNotifications() throws Exception {
    // Nothing is granted, so the first request MainScreen makes is for fine location.
    start();
    MainScreen main = mainScreen();
    assertRequested(main, 1011, FINE);
    // The grant is recorded before the answer arrives, so any check made while the answer is
    // handled sees the permission held.
    shadowOf(app).grantPermissions(FINE);
    answer(main, FINE, PackageManager.PERMISSION_GRANTED);
    // A granted location registers the GPS listener and leads on to the phone-state request. A
    // denied phone state still leads on to the notifications request.
    assertTrue(gps().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(app.lordetorGPSListener));
    assertRequested(main, 1110, Manifest.permission.READ_PHONE_STATE);
    answer(main, Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
    assertRequested(main, 1000, Manifest.permission.POST_NOTIFICATIONS);
  }

  @Test
  public void aRefusedLocationIsExplainedAndThePhoneStateAskedNext() throws Exception {
    start();
    MainScreen main = mainScreen();
    // A denial is explained in a toast, and the request sequence goes on.
    answer(main, FINE, PackageManager.PERMISSION_DENIED);
    assertEquals(app.getString(R.string.pleaseAllowLocationPremission), ShadowToast.getTextOfLatestToast());
    assertRequested(main, 1110, Manifest.permission.READ_PHONE_STATE);
  }

  @Test
  public void theTerminationServiceClosesTheAppInTheBackgroundAndSaysSo() throws Exception {
    start(FINE);
    // Pausing and stopping the splash screen puts the app in the background.
    splash.pause().stop();
    // A TERMINATE_APP broadcast that names another app leaves this one running, so no closed
    // notification is posted.
    app.sendBroadcast(new Intent("de.lordetor.TERMINATE_APP").putExtra("extraForTerminateBroadcast", "another app"));
    idle(0);
    assertNull(notifications().getNotification(529473629));

    // Kept before termination so the asserts can look them up among the registered receivers and
    // unbound connections afterwards.
    BroadcastReceiver phoneState = app.telephoneReceiver;
    BroadcastReceiver powerSave = app.powerSaveModeReceiver;
    ServiceConnection gpsNotification = app.gpsNotificationServiceConnection;
    // The service is built directly, and check is handed explicit times instead of waiting for its
    // own schedule.
    AutomaticTerminationService service = Robolectric.buildService(AutomaticTerminationService.class).create().get();
    service.onBind(new Intent());
    long now = System.currentTimeMillis();
    // At now + 29 min the app keeps running with its report button timer. At now + 31 min,
    // followed by unbinding, it is closed.
    service.check(now + 29 * 60000L);
    idle(0);
    assertNotNull(app.reportButtonTimer);
    service.check(now + 31 * 60000L);
    service.onUnbind(new Intent());
    idle(0);

    // The closed notification is posted, the GPS status notification is removed, the connection is
    // unbound, both timers are cleared, both receivers are unregistered and the singletons are
    // nulled.
    assertEquals(app.getString(R.string.appClosed), text(529473629, Notification.EXTRA_TEXT));
    assertNull(notifications().getNotification(GPSStatusNotificationService.NOTIFICATION_ID));
    assertTrue(shadowOf(app).getUnboundServiceConnections().contains(gpsNotification));
    assertNull(app.reportButtonTimer);
    assertNull(app.timerMobileInitial);
    assertFalse(registered(phoneState) || registered(powerSave));
    assertNull(GPSStatusSoundPlayer.instance);
    assertNull(LordetorWarningNotificationSoundPlayer.instance);
    assertNull(LordetorGPSListener.instance);
  }

  @Test
  public void theReceiverKillsTheAppAndTellsThatItWasClosed() throws Exception {
    start(FINE);
    // Addressed to the app's own package so it reaches the manifest-declared receiver, as the
    // query confirms.
    Intent kill = new Intent("de.lordetor.KILL_APP").setPackage(app.getPackageName());
    assertEquals(LordetorBroadcastReceiver.class.getName(),
        app.getPackageManager().queryBroadcastReceivers(kill, 0).get(0).activityInfo.name);
    // The app's own KILL_APP (extra true, sent by terminateApp) leaves it running.
    app.sendBroadcast(new Intent(kill).putExtra("de.lordetor.KILL_APP", true));
    idle(0);
    assertNotNull(app.reportButtonTimer);
    // Without the extra, the same broadcast terminates the app, which shows as the cleared report
    // button timer.
    app.sendBroadcast(kill);
    idle(0);
    assertNull(app.reportButtonTimer);

    // TERMINATE_NOTIFICATION posts a notification under its own id with a fixed title.
    app.sendBroadcast(new Intent("de.lordetor.TERMINATE_NOTIFICATION").setPackage(app.getPackageName()));
    idle(0);
    assertEquals("App wurde zu deiner Sicherheit geschlossen", text(123212321, Notification.EXTRA_TITLE));
  }

  @Test
  public void theEndOfACallPutsTheBackgroundPanelBack() throws Exception {
    // Turns on the panel for background mode. panelActive is static, so it is reset before start
    // to keep an earlier test from leaving it true.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("panelForBackgroundModus", true).commit();
    LordetorApplication.panelActive = false;
    start(FINE);
    splash.pause().stop();
    // Once the splash screen is stopped, the panel view has been added to the window manager.
    WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
    assertTrue(windows.getViews().contains(app.getPanelView()));
    // The state the receiver is for: the panel started, but off the screen.
    windowManager.removeView(app.getPanelView());
    LordetorApplication.panelActive = false;
    // The idle state marks the end of a call; the receiver adds the panel back and sets
    // panelActive.
    Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
    app.sendBroadcast(idle);
    idle(0);
    assertTrue(windows.getViews().contains(app.getPanelView()));
    assertTrue(LordetorApplication.panelActive);
  }

  @Test
  public void theChosenLanguageIsAppliedAtStart() throws Exception {
    // The stored language is applied both to the JVM default locale and to the resources'
    // configuration. The default is global to the JVM, so it is restored in finally to keep it out
    // of later tests.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("language", "it").commit();
    Locale before = Locale.getDefault();
    try {
      start(FINE);
      assertEquals("it", Locale.getDefault().getLanguage());
      assertEquals("it", app.getResources().getConfiguration().locale.getLanguage());
    } finally {
      Locale.setDefault(before);
    }
  }
}
