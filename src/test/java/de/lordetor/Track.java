package de.lordetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import de.lordetor.activity.MainScreen;
import de.lordetor.activity.SplashScreen;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.location.LordetorArea;
import de.lordetor.location.LordetorGPSListener;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper, the GPS device: reads a track (stubs/data/track.csv: time_s,lat,lon,speed_mps,bearing)
 * and feeds its points to the LocationManager as the GPS provider, the clock running with the
 * track's times. Used by the tests and by Start (-Dtrack=).
 */
public final class Track {
  public static final String FILE = "stubs/data/track.csv";

  private Track() {
  }

  public static List<Location> read(String path) throws Exception {
    List<Location> track = new ArrayList<>();
    List<String> rows = Files.readAllLines(Paths.get(path));
    for (String row : rows.subList(1, rows.size())) {
      String[] c = row.split(",");
      Location location = at(Double.parseDouble(c[1]), Double.parseDouble(c[2]), Float.parseFloat(c[3]), Float.parseFloat(c[4]));
      location.setTime(Long.parseLong(c[0]) * 1000L);
      track.add(location);
    }
    return track;
  }

  public static Location at(double lat, double lon, float speed, float bearing) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    location.setSpeed(speed);
    location.setBearing(bearing);
    location.setAccuracy(5f);
    return location;
  }

  /** Feeds the points in order; the main looper's clock runs the time between two points. */
  public static void feed(Context context, List<Location> track) {
    for (int i = 0; i < track.size(); i++) {
      long step = i == 0 ? 1000L : track.get(i).getTime() - track.get(i - 1).getTime();
      shadowOf(Looper.getMainLooper()).idleFor(step - 1000L, TimeUnit.MILLISECONDS);
      feed(context, track.get(i));
    }
  }

  /** One location, a second after the last one. */
  public static void feed(Context context, Location location) {
    shadowOf(Looper.getMainLooper()).idleFor(1000L, TimeUnit.MILLISECONDS);
    Location point = new Location(location);
    point.setTime(System.currentTimeMillis());
    point.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(point);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Starts the warner as the device does, with the location permission granted: SplashScreen
   * (it waits SPLASH_TIME in real time), then the MainScreen it opens. The GPS listener and the
   * camera area of an earlier test are dropped first.
   */
  public static ActivityController<MainScreen> startMainScreen() throws Exception {
    if (LordetorGPSListener.instance != null) {
      LordetorGPSListener.instance.observers.clear();
    }
    LordetorGPSListener.instance = null;
    GPSSpeedDetector.instance = null;
    LordetorArea.instance = new LordetorArea();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    Services.bindAll(app);
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreen.class)).setup().get();
    Intent next = null;
    for (int i = 0; i < 200 && next == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(splash).getNextStartedActivity();
    }
    return Robolectric.buildActivity(MainScreen.class, next).setup();
  }
}
