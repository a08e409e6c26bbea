/*
 * Base class for warner tests. Before each test it resets the app's static singletons and
 * dispatcher observers, grants location and phone-state permissions, registers the services'
 * binders, turns on the panelForBackgroundModus preference, and only creates a SplashScreen.
 * Subclasses then bring a MainScreen to the front with inFront(), send GPS fixes one second apart
 * with drive(), inspect the app's overlay windows through overlays() and panel(), and can answer
 * HTTP calls with recorder().
 */
package de.lordetor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import de.lordetor.activity.ConfirmDispatcher;
import de.lordetor.activity.ContributeButtonDispatcher;
import de.lordetor.activity.MainScreen;
import de.lordetor.activity.ShowConfirmViewDispatcher;
import de.lordetor.activity.SplashScreen;
import de.lordetor.application.ConfPreferences;
import de.lordetor.application.LordetorApplication;
import de.lordetor.application.PanelOverlays;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.ConfirmStateHolder;
import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.LocationHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.location.LordetorArea;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.panel.AbstractMultiSizePanel;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test base: the warner after SplashScreen's start-up, with the panel option on; the GPS and overlays as the device has them. */
public abstract class Warner {
  protected LordetorApplication app;
  protected SharedPreferences prefs;
  protected ActivityController<SplashScreen> splash;
  protected ActivityController<MainScreen> main;

  @Before
  public void startWarner() throws Exception {
    // These singletons are static and outlive a test. Nulling or renewing them makes each test
    // start without the previous test's GPS, area, option or confirm state.
    BackgroundInfoHolder.instance = null;
    LordetorGPSListener.instance = null;
    GPSSpeedDetector.instance = null;
    LocationHolder.instance = null;
    GPSStatusHolder.instance = null;
    LordetorArea.instance = new LordetorArea();
    OptionsHolder.instance = new OptionsHolder();
    ConfirmStateHolder.instance = new ConfirmStateHolder();
    // ConfPreferences.instance is reached through reflection and set to null like the other
    // singletons.
    java.lang.reflect.Field conf = ConfPreferences.class.getDeclaredField("instance");
    conf.setAccessible(true);
    conf.set(null, null);
    // Observers left by an earlier test's activities are removed so they get no events in this
    // test.
    ConfirmDispatcher.getInstance().observers.clear();
    ShowConfirmViewDispatcher.instance.observers.clear();
    ContributeButtonDispatcher.getInstance().observers.clear();
    // Dialog references held statically from an earlier test are dropped.
    PanelOverlays.enableGpsDialog = null;
    PanelOverlays.powerSaveModeDialog = null;
    app = (LordetorApplication) RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    Services.bindAll(app);
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // commit() stores the option before SplashScreen is created below, so start-up already sees it
    // on.
    prefs.edit().putBoolean("panelForBackgroundModus", true).commit();
    // Only create() runs. The splash is neither started nor resumed, and MainScreen is built on
    // its own by inFront().
    splash = Robolectric.buildActivity(SplashScreen.class).create();
  }

  /** MainScreen opened by the splash, in front. */
  protected void inFront() {
    // setup() takes it through create, start and resume, so it is the resumed, front activity.
    main = Robolectric.buildActivity(MainScreen.class).setup();
  }

  protected List<View> overlays() {
    WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    // The views the app added through WindowManager, as the shadow recorded them.
    return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
  }

  protected AbstractMultiSizePanel panel() {
    List<View> panels = overlays().stream().filter(v -> v instanceof AbstractMultiSizePanel).collect(Collectors.toList());
    // More than one panel overlay fails the test; no panel returns null.
    assertTrue(panels.size() <= 1);
    return panels.isEmpty() ? null : (AbstractMultiSizePanel) panels.get(0);
  }

  /** One GPS location a second later, handed to the LocationManager as the device does. */
  protected void drive(double lat, double lon, float speed) {
    // The clock is moved a second first, so consecutive calls are one second apart in both wall
    // time and elapsed time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    location.setSpeed(speed);
    location.setAccuracy(5);
    // The timestamps are taken from the clocks just advanced.
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    // Idling delivers the fix to the listeners before drive returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A recorder on the stand-in's port for the requests under path: answers them 200 with body, all others 404. */
  protected static HttpServer recorder(LinkedBlockingQueue<String> received, String path, String body) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
    server.createContext(path, exchange -> {
      // The full request URI, path and query, is recorded before the answer is sent.
      received.add(exchange.getRequestURI().toString());
      byte[] bytes = body.getBytes("UTF-8");
      // The length is the byte count of the UTF-8 body, not its character count; "ü", for example,
      // counts as two bytes.
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    // The caller owns the returned server and has to stop it to free the port.
    server.start();
    return server;
  }
}
