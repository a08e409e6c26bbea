package com.camsam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts an activity of the manifest (-Dactivity=, by
 * default the warner's launcher SplashScreen; -Dlat= and -Dlon= add the Location extra "intent_extra_location") in
 * Robolectric, follows the activities it starts, and writes what each screen shows, as text and
 * PNG, under target/screens/. -Dtrack=stubs/data/track.csv feeds that GPS track to the
 * LocationManager once MainScreen shows (the location permission granted).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    String name = System.getProperty("activity", "de.lordetor.activity.SplashScreen");
    Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.camsam", name);
    if (System.getProperty("lat") != null && System.getProperty("lon") != null) {
      Location location = new Location("gps");
      location.setLatitude(Double.parseDouble(System.getProperty("lat")));
      location.setLongitude(Double.parseDouble(System.getProperty("lon")));
      intent.putExtra("intent_extra_location", location);
    }
    de.lordetor.Services.bindAll(org.robolectric.RuntimeEnvironment.getApplication());
    if (System.getProperty("track") != null) {
      shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }
    File out = new File("target/screens");
    out.mkdirs();
    for (int hop = 0; intent != null && intent.getComponent() != null && hop < 5; hop++) {
      Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      // The screen's own threads run in real time: let both clocks run for -Dsettle ms (default 1 s).
      for (long waited = 0; waited < Long.getLong("settle", 1000); waited += 50) {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
      }
      if (System.getProperty("track") != null && activity instanceof de.lordetor.activity.MainScreen) {
        // As on a device whose GPS needs longer than 10 s for its first fix: the track starts after the
        // app's first mobile camera request (sent without a position) has been answered, at most 20 s.
        de.lordetor.application.LordetorApplication app = de.lordetor.application.LordetorApplication.getInstance();
        for (long waited = 0; waited < 20000 && (app.getTimerMobile() == null || app.getDownloadMobileDBInProgress().get()); waited += 50) {
          Thread.sleep(50);
          ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        java.util.List<Location> track = de.lordetor.Track.read(System.getProperty("track"));
        for (int i = 0; i < track.size(); i++) {
          Location point = track.get(i);
          ShadowLooper.idleMainLooper(i == 0 ? 0 : point.getTime() - track.get(i - 1).getTime() - 1000, java.util.concurrent.TimeUnit.MILLISECONDS);
          de.lordetor.Track.feed(activity, point);
          de.lordetor.location.LastLordetor camera = ((de.lordetor.activity.MainScreen) activity).lastLordetor;
          System.out.println("track " + point.getLatitude() + "," + point.getLongitude() + ": " + (camera == null ? "no camera ahead" : "camera " + camera.id + " ahead"));
        }
      }
      write(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), out);
      int shown = 0;
      for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
        if (dialog.isShowing()) write(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog" + ++shown, out);
      }
      intent = shadowOf(activity).getNextStartedActivity();
    }
  }

  private static void write(View root, String base, File out) throws Exception {
    StringBuilder text = new StringBuilder();
    collect(root, text);
    Files.write(new File(out, base + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
    }
    System.out.println("screen " + base + " -> " + new File(out, base + ".png") + "\n" + text);
  }

  private static void collect(View view, StringBuilder text) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) text.append(((TextView) view).getText()).append('\n');
    if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
  }
}
