package de.lordetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.Track;
import de.lordetor.application.LordetorApplication;
import de.lordetor.common.LordetorWarningNotificationSoundPlayer;
import de.lordetor.common.OptionsHolder;

import io.valnetra.WarningNotification;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The warnings while driving stubs/data/track.csv north on 13.40 E through the shipped cameras 1 (52.505) and 2 (52.515). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenWarningTest {
  /** Ends the app as its termination does: the start-up's timers would fire into later tests. */
  @After
  public void terminate() {
    LordetorApplication.getInstance().terminateApp();
  }

  private static String text(MainScreen main, int id) {
    return ((TextView) main.findViewById(id)).getText().toString();
  }

  @Test
  public void theTrackWarnsOfTheCameraAheadThenTheNextAndTheLostFixClearsTheScreen() throws Exception {
    MainScreen main = Track.startMainScreen().get();
    LordetorApplication app = LordetorApplication.getInstance();
    List<android.location.Location> track = Track.read(Track.FILE);

    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(app.getFilesDir(), "danger.sound").getAbsolutePath()),
        new ShadowMediaPlayer.MediaInfo(500, 0));
    // the first location after the fix came shows the fix state; the second the cameras ahead
    Track.feed(main, track.subList(0, 2));
    assertSame(main.mLocation, app.getMLocation());
    assertEquals("50", text(main, R.id.speedTV));
    assertEquals("Hauptstrasse", text(main, R.id.streetStatusTV));
    assertEquals("610 m", text(main, R.id.distanceTV1));
    assertEquals("1.7 km", text(main, R.id.distanceTV2));
    assertEquals(1, main.lastLordetor.id);
    assertEquals(View.VISIBLE, main.arrowIV.getVisibility());
    assertNotNull(main.arrowIV.getDrawable());
    // around (25 km): 7 static cameras and the danger zone 7; in the system: the 8 shipped ones
    assertEquals(List.of("0", "7", "1", "8"), List.of(text(main, R.id.mobileCamsAroundTV), text(main, R.id.staticCamsAroundTV),
        text(main, R.id.dangerCamsAroundTV), text(main, R.id.staticCamsInSystemTV)));
    // 610 m: the first acoustic step (800 m) with its sound, vibration and notification
    assertEquals(800, OptionsHolder.getInstance().getLastDistancePerSoundReported(1));
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(LordetorWarningNotificationSoundPlayer.getInstance().myMediaPlayer).getState());
    assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("610 m", shadowOf(notifications).getNotification(WarningNotification.WARNING_NOTIFICATION_ID).extras.getString("android.text"));

    Track.feed(main, track.subList(2, track.size()));
    assertEquals(150, OptionsHolder.getInstance().getLastDistancePerSoundReported(1));
    // camera 1 is behind: camera 2 is the nearest now
    assertEquals(2, main.lastLordetor.id);
    assertEquals("890 m", text(main, R.id.distanceTV1));

    // turning round: no camera ahead clears the screen
    Track.feed(main, Track.at(52.499, 13.4, 13.9f, 180f));
    assertNull(main.lastLordetor);

    // no location for longer than the listener waits: the no-GPS state
    shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    assertEquals(app.getString(R.string.noGPSavailable), text(main, R.id.streetStatusTV));
    assertEquals("0", text(main, R.id.speedTV));
  }
}
