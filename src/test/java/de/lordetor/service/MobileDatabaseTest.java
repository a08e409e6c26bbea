package de.lordetor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.lordetor.Track;
import de.lordetor.activity.MainScreen;
import de.lordetor.application.LordetorApplication;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The mobile cameras around the position, or all before the first fix (stubs/data/mobile_cams.csv: -1 and -2 in Berlin, -3 in Munich). */
@RunWith(RobolectricTestRunner.class)
public class MobileDatabaseTest {
  /** Ends the app as its termination does: the start-up's timers would fire into later tests. */
  @After
  public void terminate() {
    LordetorApplication.getInstance().terminateApp();
  }

  private static String ids(LordetorApplication app) {
    SQLiteDatabase db = app.lordetorDB.getReadableDatabase();
    try (Cursor c = db.rawQuery("SELECT group_concat(id) FROM (SELECT id FROM blitzerstat WHERE id<=-1 ORDER BY id DESC)", null)) {
      c.moveToNext();
      return c.getString(0);
    }
  }

  private static void awaitDownload(LordetorApplication app) throws InterruptedException {
    for (int i = 0; i < 200 && app.getDownloadMobileDBInProgress().get(); i++) {
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theMobileCamerasAroundThePositionAreDownloadedWarnedAboutAndDroppedWhenTooOld() throws Exception {
    StubServer server = new StubServer(8089);
    server.start();
    try {
      MainScreen main = Track.startMainScreen().get();
      LordetorApplication app = LordetorApplication.getInstance();
      List<android.location.Location> track = Track.read(Track.FILE);
      // the start-up's timer task, 10 s after it, before the first fix: no position, every camera
      app.updateMobileDBTimeTask.run();
      Map<String, String> request = server.mobileDbRequests.poll(10, TimeUnit.SECONDS);
      assertEquals(List.of("", ""), List.of(request.get("lat"), request.get("lon")));
      awaitDownload(app);
      assertEquals("-1,-2,-3", ids(app));
      assertNotEquals(0L, PreferenceManager.getDefaultSharedPreferences(app).getLong("LAST_DOWNLOAD_OF_MOBILE_DB", 0));

      Track.feed(main, track.subList(0, 1));
      // the recurring task, now with the position
      app.updateMobileDBTimeTask.run();
      request = server.mobileDbRequests.poll(10, TimeUnit.SECONDS);
      assertEquals(List.of("52.499", "13.4", "50", "0"), List.of(request.get("lat"), request.get("lon"), request.get("cspeed"), request.get("direction")));
      awaitDownload(app);
      assertEquals("-1,-2", ids(app));
      // from now on every MOBILE_DOWNLOAD_INTERVAL_IN_SECONDS
      assertNotNull(app.getTimerMobile());

      // the mobile camera 110 m ahead comes before the static camera 1
      Track.feed(main, track.subList(1, 2));
      assertEquals(-1, main.lastLordetor.id);

      // a start MAXIMUM_AGE_OF_MOBILE_DB hours after the last download drops them
      PreferenceManager.getDefaultSharedPreferences(app).edit()
          .putLong("LAST_DOWNLOAD_OF_MOBILE_DB", System.currentTimeMillis() - 24 * 3600000L).commit();
      Track.startMainScreen();
      assertEquals(null, ids(app));
    } finally {
      server.stop();
    }
  }
}
