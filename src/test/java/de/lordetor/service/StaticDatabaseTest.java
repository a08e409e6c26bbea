/*
 * Tests the static camera database cycle against a stub server on port 8089. It covers the
 * download after start-up, and the interval check that downloads again once the last download is
 * old enough. It also covers the swap of the downloaded file into lordetor.sqlite at termination,
 * and the count check that flags a changed database on resume and fetches it again. The server
 * starts before each test; afterwards the app is terminated and the server stopped. The helpers
 * count rows in database files opened read-only, and wait for the download service before running
 * its main-thread work.
 */
package de.lordetor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.camsam.R;

import de.lordetor.Track;
import de.lordetor.activity.MainScreen;
import de.lordetor.application.ApplicationTimerTask;
import de.lordetor.application.LordetorApplication;
import de.lordetor.dialog.LordetorAlertDialog;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The static cameras database: shipped with 8 cameras, served by the stand-in with 10 (stubs/data/static_cams.csv). */
@RunWith(RobolectricTestRunner.class)
public class StaticDatabaseTest {
  private StubServer server;

  @Before
  public void startServer() throws Exception {
    server = new StubServer(8089);
    server.start();
  }

  @After
  public void stopServer() {
    // the app ends as at its termination: the start-up's timers would fire into later tests
    LordetorApplication.getInstance().terminateApp();
    server.stop();
  }

  private static long count(String database, String sql) {
    // Opening the file by path reads it exactly as stored on disk, which also works for the
    // download file that the app is not yet using.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(LordetorApplication.getInstance().getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    try (Cursor c = db.rawQuery(sql, null)) {
      c.moveToNext();
      return c.getLong(0);
    } finally {
      // The handle is closed even when the query throws, so no count leaves an open database
      // behind.
      db.close();
    }
  }

  /** Waits for the download thread, then runs what it posted to the main thread. */
  private void awaitDownload() throws Exception {
    // Every download begins with one request for this path; poll returns null after 10 s without
    // one, which fails the assertion.
    assertEquals("/db/static/lordetor.sqlite", server.staticDbRequests.poll(10, TimeUnit.SECONDS));
    // Checks mIsBusy every 50 ms for at most 200 rounds, about 10 s, then carries on even if the
    // service is still busy.
    for (int i = 0; i < 200 && LordetorApplication.mDBDownloadServiceBinder.getService().mIsBusy.get(); i++) {
      Thread.sleep(50);
    }
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theFirstDownloadAfterStartUpAndTheIntervalCheckFetchItAndTerminationSwapsItIn() throws Exception {
    Track.startMainScreen();
    LordetorApplication app = LordetorApplication.getInstance();
    // the one-off timer task of the start-up, 30 s after it
    app.updateStaticDBDelayTimeTask.run();
    awaitDownload();
    // This flag is set by the first download after start-up.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("INITIAL_STATIC_DB_DOWNLOAD_DONE", false));
    // The downloaded file holds the 10 served cameras, while the live database keeps its 8 until
    // termination.
    assertEquals(10, count(DBDownloadService.STATIC_DB_DOWNLOAD_FILE, "SELECT COUNT(id) FROM blitzerstat"));

    // the interval check: the last download is recent, then older than STATIC_DOWNLOAD_INTERVAL_IN_MINUTES
    new ApplicationTimerTask(4, app).run();
    // While the last download is recent, the check sends no request, so the 500 ms poll returns
    // null.
    assertNull(server.staticDbRequests.poll(500, TimeUnit.MILLISECONDS));
    // Moves the stored timestamp back by 86,460,000 ms, that is 24 h plus 1 min, so the next check
    // treats a download as due.
    app.miscDB.getWritableDatabase().execSQL("UPDATE config SET value=value-86460000 WHERE name='STATIC_DB_LAST_DOWNLOAD'");
    new ApplicationTimerTask(4, app).run();
    awaitDownload();

    // Before termination the live database still has the 8 shipped cameras.
    assertEquals(8, count("lordetor.sqlite", "SELECT COUNT(id) FROM blitzerstat"));
    app.terminateApp();
    // Termination replaces it with the downloaded 10 cameras and removes the download file.
    assertEquals(10, count("lordetor.sqlite", "SELECT COUNT(id) FROM blitzerstat"));
    assertFalse(app.getDatabasePath(DBDownloadService.STATIC_DB_DOWNLOAD_FILE).exists());
  }

  @Test
  public void aChangedCamerasDatabaseFailsTheCountCheckOnResume() throws Exception {
    ActivityController<MainScreen> main = Track.startMainScreen();
    LordetorApplication app = LordetorApplication.getInstance();
    assertEquals(1, LordetorApplication.checkStaticDbOrLordetorDb(app.lordetorDB));
    // Deleting one of the 8 shipped rows changes the count, and the check's result changes from 1
    // to 4.
    app.lordetorDB.getWritableDatabase().execSQL("DELETE FROM blitzerstat WHERE id=8");
    assertEquals(4, LordetorApplication.checkStaticDbOrLordetorDb(app.lordetorDB));

    // Resuming runs the check again, which shows the restart dialog and starts a new download.
    main.pause().resume();
    LordetorAlertDialog dialog = (LordetorAlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(app.getString(R.string.appRestart), dialog.positiveText);
    assertEquals(app.getString(R.string.ignore), dialog.negativeText);
    // the broken database is fetched again at once
    awaitDownload();
    // The ignore listener is called directly; the next assertion requires that it dismisses the
    // dialog.
    dialog.mNegativeClickListener.onClick(null);
    assertFalse(dialog.isShowing());
  }
}
