/*
 * Runs at most one download at a time and reports the result to the runnable that was set when the
 * download started. The static path streams to a side file, checks it, and only then moves it into
 * place and records the time. The mobile path reads the whole body, parses it with Gson and
 * rewrites the mobile rows of two databases, each inside its own transaction.
 */
package de.lordetor.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.DBInfoHolder;
import de.lordetor.common.IDownloadRunnable;
import de.lordetor.database.MiscDB;
import de.lordetor.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the camera databases.
 * <ul>
 * <li>Static (STATIC_DB_URL): a whole SQLite file in the schema of MiscDB(ctx, 1). It is stored as
 * {@value #STATIC_DB_DOWNLOAD_FILE} in the databases folder once its info.totalOfFixedCams matches its
 * static cameras; LordetorApplication.renameStaticDb swaps it in at termination. The row
 * config STATIC_DB_LAST_DOWNLOAD is set to now.</li>
 * <li>Mobile (MOBILE_DB_URL): JSON {@code {"cams":[{"id":-1,"lat":..,"lon":..,"type":10,"street":"..",
 * "heading":0,"hdgtype":0,"count":2}],"totalOfMobCams":1,"totalOfDangerZones":0}}. The cameras replace the
 * mobile rows (ids &lt;= -1) of blitzerstat; their counts those of blitzercount; the totals go to info.</li>
 * </ul>
 * After a download the runnable set through the binder gets setDataLoaded(ok) and is posted to
 * mCallbackHandler, and the database observers (MainScreen) are told.
 */
public class DBDownloadService extends Service {

	public static final String STATIC_DB_DOWNLOAD_FILE = "lordetor_static_download.sqlite";

	/**
	 * Shared by every calling thread. compareAndSet lets only one download run; a second caller
	 * does not wait but falls through with ok false.
	 */
	public final AtomicBoolean mIsBusy = new AtomicBoolean(false);
	public Handler mCallbackHandler = null;
	/**
	 * Written through the binder from another thread, hence volatile. download reads it once, at
	 * its start.
	 */
	public volatile IDownloadRunnable mRunnable = null;
	private final DBDownloadServiceBinder mBinder = new DBDownloadServiceBinder(this);

	@Override
	public IBinder onBind(final Intent intent) {
		return mBinder;
	}

	/**
	 * Downloads on the calling thread (a timer or ServiceRequestThread). While another download
	 * runs, the caller's runnable is told that nothing was loaded.
	 */
	public void download(final String url, final boolean isStatic) {
		// Read before the download, so a runnable set in the meantime is not the one told about
		// this result.
		final IDownloadRunnable runnable = mRunnable;
		boolean ok = false;
		if (mIsBusy.compareAndSet(false, true)) {
			try {
				ok = isStatic ? downloadStaticDB(url) : downloadMobileDB(url);
				Common.logHttpRequest(url, ok);
			}
			catch (Exception e) {
				Common.e("Download of " + (isStatic ? "static" : "mobile") + " db failed: ", e);
				Common.logHttpRequest(url, false);
			}
			finally {
				// Cleared in finally, so a download that throws does not leave the service busy
				// and block every later call.
				mIsBusy.set(false);
			}
		}
		// The runnable is told even when nothing ran. Without a handler it gets the flag but is
		// never posted.
		if (runnable != null) {
			runnable.setDataLoaded(ok);
			if (mCallbackHandler != null) {
				mCallbackHandler.post(runnable);
			}
		}
		if (ok) {
			DBInfoHolder.getInstance().notifyObservers();
		}
	}

	private static HttpURLConnection open(final String url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// 15 s to connect and 60 s between reads. A timeout surfaces as an exception, which
		// download logs as a failure.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(60000);
		return connection;
	}

	public boolean downloadStaticDB(final String url) throws IOException {
		final File target = getDatabasePath(STATIC_DB_DOWNLOAD_FILE);
		final File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Bytes go to a .part file first, so a broken transfer never overwrites the last good
		// download.
		final File part = new File(target.getPath() + ".part");
		final HttpURLConnection connection = open(url);
		try {
			// Any status but 200 returns false; the finally block still disconnects, and no new
			// .part file is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				final byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			}
		}
		finally {
			connection.disconnect();
		}
		// A file that fails the count test is removed, and the stored download stays untouched.
		if (!isCompleteStaticDB(part)) {
			part.delete();
			return false;
		}
		// The old download is removed first so the rename can take its name. If the rename then
		// fails, nothing is left under that name and false is returned.
		target.delete();
		if (!part.renameTo(target)) {
			return false;
		}
		final long now = Calendar.getInstance().getTimeInMillis();
		final SQLiteDatabase db = getMiscDB().getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("value", now);
		// Updates first and inserts only when no row matched; the value is epoch milliseconds.
		if (db.update("config", values, "name=?", new String[]{"STATIC_DB_LAST_DOWNLOAD"}) == 0) {
			values.put("name", "STATIC_DB_LAST_DOWNLOAD");
			db.insert("config", null, values);
		}
		DBInfoHolder.getInstance().setLastDownloadOfStaticDB(new Date(now));
		return true;
	}

	/** The same test as LordetorApplication.checkStaticDbOrLordetorDb: the stored total is the count. */
	private static boolean isCompleteStaticDB(final File file) {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			String total = null;
			// A missing row leaves total null, which fails the test. A file that is not SQLite, or
			// lacks the tables, throws and lands in the catch.
			try (Cursor c = db.rawQuery("SELECT value FROM info WHERE keyword='totalOfFixedCams'", new String[0])) {
				if (c.moveToNext()) {
					total = c.getString(0);
				}
			}
			try (Cursor c = db.rawQuery("SELECT COUNT(id) FROM blitzerstat WHERE id>=1", new String[0])) {
				// Both sides are compared as text: an info value of 1234 with 1234 rows of id>=1
				// passes, and 1233 rows fails.
				return total != null && c.moveToNext() && total.equals(c.getString(0));
			}
		}
		catch (Exception e) {
			Common.e("Downloaded static db is not usable: ", e);
			return false;
		}
		finally {
			// Closed whether the test passed, failed or threw, before the caller deletes or
			// renames the file.
			if (db != null) {
				db.close();
			}
		}
	}

	/** The mobile download in JSON. */
	public static class MobileDB {
		public List<MobileCam> cams;
		public int totalOfMobCams;
		public int totalOfDangerZones;
	}

	public static class MobileCam {
		public int id;
		public double lat;
		public double lon;
		public int type;
		public String street;
		public int heading;
		public int hdgtype;
		public int count;
	}

	public boolean downloadMobileDB(final String url) throws IOException {
		final String body;
		final HttpURLConnection connection = open(url);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			try (InputStream in = connection.getInputStream()) {
				body = Common.readString(in);
			}
		}
		finally {
			connection.disconnect();
		}
		// An empty body gives null, and a body without cams leaves cams null. Either way false is
		// returned before any table is touched.
		final MobileDB mobileDB = new Gson().fromJson(body, MobileDB.class);
		if (mobileDB == null || mobileDB.cams == null) {
			return false;
		}
		final SQLiteDatabase lordetorDatabase = getLordetorDB().getWritableDatabase();
		final SQLiteDatabase miscDatabase = getMiscDB().getWritableDatabase();
		// If an insert throws, neither transaction is marked successful, and each endTransaction
		// rolls its database back.
		lordetorDatabase.beginTransaction();
		miscDatabase.beginTransaction();
		try {
			// Removing all mobile rows first makes a camera dropped from the feed disappear.
			// Static rows with ids >= 1 are kept.
			lordetorDatabase.delete("blitzerstat", "id<=?", new String[]{"-1"});
			miscDatabase.delete("blitzercount", "id<=?", new String[]{"-1"});
			// The id mapping forces negatives: 7 becomes -7, 0 becomes -1 and -3 stays. Since 0
			// and 1 both map to -1, CONFLICT_REPLACE keeps the later of the two.
			for (final MobileCam cam : mobileDB.cams) {
				// mobile cameras always have ids <= -1
				final int id = cam.id > 0 ? -cam.id : (cam.id == 0 ? -1 : cam.id);
				final ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("lat", cam.lat);
				values.put("lon", cam.lon);
				values.put("type", cam.type);
				values.put("street", cam.street);
				values.put("heading", cam.heading);
				values.put("hdgtype", cam.hdgtype);
				lordetorDatabase.insertWithOnConflict("blitzerstat", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				final ContentValues count = new ContentValues();
				count.put("id", id);
				count.put("count", cam.count);
				miscDatabase.insertWithOnConflict("blitzercount", null, count, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// The totals are taken from the JSON as given, not counted from cams. A total the JSON
			// omits stays 0.
			putInfo(miscDatabase, "totalOfMobCams", mobileDB.totalOfMobCams);
			putInfo(miscDatabase, "totalOfDangerZones", mobileDB.totalOfDangerZones);
			lordetorDatabase.setTransactionSuccessful();
			miscDatabase.setTransactionSuccessful();
		}
		finally {
			lordetorDatabase.endTransaction();
			miscDatabase.endTransaction();
		}
		DBInfoHolder.getInstance().setLastDownloadOfMobileDB(Calendar.getInstance().getTime());
		Common.i(mobileDB.cams.size() + " mobile cams were stored");
		return true;
	}

	private static void putInfo(final SQLiteDatabase db, final String keyword, final int value) {
		final ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("value", String.valueOf(value));
		db.insertWithOnConflict("info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The application's open helpers, so that all writers share one connection per database. */
	private MiscDB getMiscDB() {
		final LordetorApplication app = LordetorApplication.instance;
		if (app != null && app.miscDB != null) {
			return app.miscDB;
		}
		// Without the application's helper, a fresh helper is built on each call, so writers then
		// no longer share one connection.
		return new MiscDB(this, 0);
	}

	private MiscDB getLordetorDB() {
		final LordetorApplication app = LordetorApplication.instance;
		if (app != null && app.lordetorDB != null) {
			return app.lordetorDB;
		}
		return new MiscDB(this, 1);
	}

	/**
	 * The binder handed to LordetorServiceConnection (0). Its field service is the bound service.
	 */
	public static class DBDownloadServiceBinder extends Binder {
		public final DBDownloadService service;

		public DBDownloadServiceBinder(final DBDownloadService service) {
			this.service = service;
		}

		public DBDownloadService getService() {
			return service;
		}

		public void setRunnable(final IDownloadRunnable runnable) {
			service.mRunnable = runnable;
		}

		/**
		 * Runs on the caller's thread and returns only after the download and the callback posting
		 * are done.
		 */
		public void downloadDB(final String url, final boolean isStatic) {
			service.download(url, isStatic);
		}
	}
}
