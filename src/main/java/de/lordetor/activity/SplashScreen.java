/*
 * Performs the app's startup on the LordetorApplication singleton and then either shows a timed
 * splash or forwards straight to MainScreen. onCreate rebinds the background services and
 * registers the receivers it has not yet registered. It copies the warning sound and the shipped
 * database when they are missing, loads the properties into static and application fields, and
 * prunes stale mobile cams. It also wires up the GPS listener and observers and schedules the
 * periodic timer tasks. onStart reads the intent that onNewIntent keeps current, and its splash
 * thread shares the volatile active flag with onTouchEvent, so a touch stops the thread from
 * starting MainScreen afterwards.
 */
package de.lordetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.camsam.R;
import com.larvalabs.svgandroid.SVG;

import de.lordetor.application.LordetorApplication;
import de.lordetor.application.PhoneStateReceiver;
import de.lordetor.application.FcdPostOrStaticDbTask;
import de.lordetor.application.LordetorServiceConnection;
import de.lordetor.application.TerminateOrPowerSaveReceiver;
import de.lordetor.application.NotificationServiceConnection;
import de.lordetor.application.ApplicationTimerTask;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.DBInfoHolder;
import de.lordetor.common.InternetReachability;
import de.lordetor.common.LordetorWarningNotificationSoundPlayer;
import de.lordetor.common.OptionsHolder;
import de.lordetor.database.DatabaseInitHelper;
import de.lordetor.database.MiscDB;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.notification.GPSStatusNotificationService;
import de.lordetor.notification.WarningNotificationService;
import de.lordetor.requests.ConfigRequestTask;
import de.lordetor.service.AutomaticTerminationService;
import de.lordetor.service.DBDownloadService;
import de.lordetor.service.ReportLordetorService;
import de.lordetor.service.ReportLaterService;
import de.lordetor.service.StatsService;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import io.valnetra.AppInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;


public class SplashScreen extends BaseActivity {

	/**
	 * Set true at the end of every onStart, so the panelStarted test in onStart only matches on
	 * the first onStart of this activity instance.
	 */
	public boolean startedAlready = false;
	/**
	 * Cleared by the first touch, which opens MainScreen at once. The splash thread then stops
	 * waiting and does not start MainScreen a second time.
	 */
	public volatile boolean active = true;
	/**
	 * Nearly all state set here lives on the application object or on singletons rather than on
	 * the activity, so it outlives this activity and is seen again by a later creation.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below runs on every activity creation, so registrations that must not repeat
		// are guarded by contains or null checks, or undo those of the earlier creation.
		LordetorApplication application = LordetorApplication.getInstance();

		//bind the background services
		// The connections of an earlier creation are unbound before they are replaced. terminateApp
		// clears those it unbinds, so they are null here. Unbinding the stats connection again after
		// the offline switch throws on a device, which is ignored.
		for(ServiceConnection previous : new ServiceConnection[]{application.mDBDownloadServiceConnection, application.automaticTerminationConnection,
				application.statsServiceConnection, application.mReportLaterServiceConnection, application.mReportLordetorServiceConnection,
				application.gpsNotificationServiceConnection, application.warningNotificationServiceConnection}) {
			if(previous != null) {
				try {
					application.unbindService(previous);
				}
				catch(IllegalArgumentException e) {}
			}
		}
		// The new connections are stored in the application before binding, so that a later
		// creation or terminateApp can find and unbind exactly these objects.
		application.mDBDownloadServiceConnection = new LordetorServiceConnection(0, application);
		application.automaticTerminationConnection = new LordetorServiceConnection(1, application);
		application.statsServiceConnection = new LordetorServiceConnection(2, application);
		application.mReportLaterServiceConnection = new LordetorServiceConnection(3, application);
		application.mReportLordetorServiceConnection = new LordetorServiceConnection(4, application);
		application.gpsNotificationServiceConnection = new NotificationServiceConnection(0);
		application.warningNotificationServiceConnection = new NotificationServiceConnection(1);
		// The returned instance is not kept; the call only matters for whatever getInstance does
		// on its first use.
		BackgroundInfoHolder.getInstance();
		// With BIND_AUTO_CREATE each service is created if it is not running. Binding is
		// asynchronous, so the connections are not yet connected when the rest of onCreate runs.
		application.bindService(new Intent(application, AutomaticTerminationService.class), application.automaticTerminationConnection, Context.BIND_AUTO_CREATE);
		application.bindService(new Intent(application, ReportLordetorService.class), application.mReportLordetorServiceConnection, Context.BIND_AUTO_CREATE);
		application.bindService(new Intent(application, DBDownloadService.class), application.mDBDownloadServiceConnection, Context.BIND_AUTO_CREATE);
		application.bindService(new Intent(application, ReportLaterService.class), application.mReportLaterServiceConnection, Context.BIND_AUTO_CREATE);
		application.bindService(new Intent(application, StatsService.class), application.statsServiceConnection, Context.BIND_AUTO_CREATE);
		application.bindService(new Intent(application, GPSStatusNotificationService.class), application.gpsNotificationServiceConnection, Context.BIND_AUTO_CREATE);
		application.bindService(new Intent(application, WarningNotificationService.class), application.warningNotificationServiceConnection, Context.BIND_AUTO_CREATE);

		application.setLanguageApplication(application);
		// Fresh AtomicBoolean objects replace those of an earlier creation, so any code still
		// holding an old reference no longer sees the values set here.
		LordetorApplication.showUpdateStaticLordetorToast = new AtomicBoolean(false);
		LordetorApplication.showUpdateMobileLordetorToast = new AtomicBoolean(false);
		LordetorApplication.showPowerSaveModeDialog = new AtomicBoolean(true);
		application.powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
		// The receivers stay registered until terminateApp unregisters and clears them, so a later
		// creation registers them only when they are null.
		if(application.terminateAppReceiver == null) {
			IntentFilter terminateFilter = new IntentFilter("de.lordetor.TERMINATE_APP");
			application.terminateAppReceiver = new TerminateOrPowerSaveReceiver(0, application);
			Common.registerReceiver(application, application.terminateAppReceiver, terminateFilter);
		}
		if(application.powerSaveModeReceiver == null) {
			IntentFilter powerSaveFilter = new IntentFilter("android.os.action.POWER_SAVE_MODE_CHANGED");
			application.powerSaveModeReceiver = new TerminateOrPowerSaveReceiver(1, application);
			Common.registerReceiver(application, application.powerSaveModeReceiver, powerSaveFilter);
		}
		// The two update-toast flags are created false and only switched to true after the
		// receivers are registered.
		LordetorApplication.showUpdateStaticLordetorToast.set(true);
		LordetorApplication.showUpdateMobileLordetorToast.set(true);
		// A Handler built without a Looper attaches to the current thread's Looper, here the main
		// thread, so messages posted to it run on the UI thread.
		application.messageHandler = new Handler();
		application.downloadMobileDBInProgress = new AtomicBoolean(false);
		application.renameStaticDbWasCalled = new AtomicBoolean(false);
		application.synchronizationObject = new Object();
		// One preferences instance serves the version check, the online state, the initial static
		// download flag and the start counter below.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());

		//copy the danger sound into the app's data directory if it is not there yet
		try {
			// openFileInput throws FileNotFoundException when the file does not exist. The stream
			// is opened only as an existence test and closed at once; the copy happens only in the
			// catch.
			FileInputStream dangerStream = LordetorApplication.getInstance().openFileInput("danger.sound");
			try {
				dangerStream.close();
			}
			catch(IOException e) {}
		}
		catch(FileNotFoundException e) {
			try {
				// On an IOException while reading or writing, the failure is logged and startup
				// continues without the sound file, so the copy is tried again on the next
				// creation.
				FileInputStream rawStream = LordetorApplication.getInstance().getResources().openRawResourceFd(R.raw.danger).createInputStream();
				try {
					Common.saveInputStreamToDisk("danger.sound", rawStream);
				}
				finally {
					rawStream.close();
				}
			}
			catch(IOException e1) {
				Common.e("Copy of 'danger' to 'data' failed: ", e1);
			}
		}
		LordetorWarningNotificationSoundPlayer.getInstance().unprepareAudioManager();

		AppInfo.getInstance();
		String appVersion = "na";
		try {
			appVersion = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
			Common.e("Cannot retrieve version - setting version to na");
		}
		AppInfo.appVersion = appVersion;
		// The key includes the version, so the first start after an install, or after an update
		// that changes versionName, finds no key and gets the default true. It then stores false
		// and sets fcd to true, and later starts of the same version skip this. An unreadable
		// version uses the key newlyInstalled_na.
		if(prefs.getBoolean("newlyInstalled_".concat(AppInfo.getAppVersion()), true)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("newlyInstalled_".concat(AppInfo.getAppVersion()), false).apply();
			prefs.edit().putBoolean("fcd", true).apply();
		}
		new ConfigRequestTask().execute(new String[0]);

		//hide the permanent menu key flag so the overflow menu is shown
		try {
			// If the private field does not exist, getDeclaredField throws and the catch ignores
			// it, so startup continues with the system's default menu key setting.
			ViewConfiguration configuration = ViewConfiguration.get(application);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(configuration, false);
			}
		}
		catch(Exception e) {}

		// Every property parsed below reads from this object. A missing key gives null, and
		// Integer.valueOf or Double.valueOf on null throws, which ends onCreate with an exception.
		LordetorApplication.properties = Common.getProperties(application.getResources());
		String versionName = "na";
		try {
			versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
			Common.e("Cannot retrieve version - setting version to na");
		}
		Common.i("Version of app: " + versionName);
		Common.i("Model: " + Build.MODEL);
		Common.i("Manufacturer: " + Build.MANUFACTURER);
		Common.i("Android-OS: " + Build.VERSION.RELEASE);
		Common.i("Density: " + application.getResources().getDisplayMetrics().density);
		Common.i("DensityDpi: " + application.getResources().getDisplayMetrics().densityDpi);
		Common.i("ScaledDensity: " + application.getResources().getDisplayMetrics().scaledDensity);
		Common.i("xDpi: " + application.getResources().getDisplayMetrics().xdpi);
		Common.i("yDpi: " + application.getResources().getDisplayMetrics().ydpi);
		Common.i("WidthPixels: " + application.getResources().getDisplayMetrics().widthPixels);
		Common.i("HeightPixels: " + application.getResources().getDisplayMetrics().heightPixels);
		// Integer division converts bytes to whole megabytes, e.g. 25165824 bytes gives 24 MB.
		Common.i("Native-Heap-Size: " + Debug.getNativeHeapSize() / 1024L / 1024L + " MB");
		Display defaultDisplay = ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// A square display counts as not landscape, because only a strictly greater width gives
		// true.
		Common.i("Landscape: " + (defaultDisplay.getWidth() > defaultDisplay.getHeight()));
		WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

		//copy the shipped database if it cannot be opened
		DatabaseInitHelper dbHelper = new DatabaseInitHelper(application);
		SQLiteDatabase checkDB = null;
		try {
			// Opening read-only only tests whether the file is a usable database. Any exception
			// leaves checkDB null, and that null is what triggers the copy.
			checkDB = SQLiteDatabase.openDatabase(dbHelper.myContext.getDatabasePath("lordetor.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(Exception e) {}
		if(checkDB != null) {
			// After close the reference stays non-null, so the test on the next line still skips
			// the copy for a database that opened.
			checkDB.close();
		}
		if(checkDB == null) {
			try {
				dbHelper.copyDataBase();
			}
			catch(IOException e) {
				// The IOException becomes an Error, which nothing here catches, so a failed copy
				// ends onCreate.
				throw new Error("Error copying database");
			}
		}
		// The queries below show miscDB holding the config, info and blitzercount tables and
		// lordetorDB holding blitzerstat.
		application.miscDB = new MiscDB(application, 0);
		application.lordetorDB = new MiscDB(application, 1);

		long lastMobileDownload = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getLong("LAST_DOWNLOAD_OF_MOBILE_DB", 0L);
		// The stored value is milliseconds since the epoch. The default 0 means no download yet
		// and becomes null.
		Date lastMobileDownloadDate = lastMobileDownload > 0L ? new Date(lastMobileDownload) : null;
		DBInfoHolder.getInstance().setLastDownloadOfMobileDB(lastMobileDownloadDate);

		DBInfoHolder dbInfoHolder = DBInfoHolder.getInstance();
		// Only the first matching row is read. Its value column is taken as epoch milliseconds,
		// and no row gives null. Each branch closes the cursor itself.
		Cursor downloadCursor = application.miscDB.getReadableDatabase().rawQuery("SELECT _id, value FROM config WHERE name = ?", new String[]{"STATIC_DB_LAST_DOWNLOAD"});
		Date lastStaticDownload;
		if(downloadCursor.getCount() > 0) {
			downloadCursor.moveToNext();
			lastStaticDownload = new Date(downloadCursor.getLong(1));
			downloadCursor.close();
		}
		else {
			downloadCursor.close();
			lastStaticDownload = null;
		}
		dbInfoHolder.setLastDownloadOfStaticDB(lastStaticDownload);

		DBInfoHolder processingInfoHolder = DBInfoHolder.getInstance();
		Cursor processingCursor = application.miscDB.getReadableDatabase().rawQuery("SELECT _id, value FROM config WHERE name = ?", new String[]{"STATIC_DB_LAST_PROCESSING"});
		Date lastStaticProcessing;
		if(processingCursor.getCount() > 0) {
			processingCursor.moveToNext();
			lastStaticProcessing = new Date(processingCursor.getLong(1));
			processingCursor.close();
		}
		else {
			processingCursor.close();
			lastStaticProcessing = null;
		}
		processingInfoHolder.setLastProcessingOfStaticDB(lastStaticProcessing);

		// The property is in hours, e.g. 24 gives 24 * 3600000 = 86400000 ms. The long literal
		// makes the product a long.
		OptionsHolder.getInstance().maximumAgeOfMobileDBInMilliseconds = Integer.valueOf((String) LordetorApplication.properties.get("MAXIMUM_AGE_OF_MOBILE_DB")).intValue() * 3600000L;
		ArrayList onlineObservers = OptionsHolder.getInstance().onlineObservers;
		// The contains check keeps the application from being added again when the activity is
		// created once more.
		if(!onlineObservers.contains(application)) {
			onlineObservers.add(application);
		}
		InternetReachability.getInstance().addObserver(application);

		//delete mobile cams if the last download is too old
		long lastMobileDownloadForCleanup = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getLong("LAST_DOWNLOAD_OF_MOBILE_DB", 0L);
		Date lastMobileDownloadForCleanupDate;
		if(lastMobileDownloadForCleanup > 0L) {
			lastMobileDownloadForCleanupDate = new Date(lastMobileDownloadForCleanup);
		}
		else {
			lastMobileDownloadForCleanupDate = null;
		}
		// Cleanup runs only when a download time is stored and it is at least the maximum age old.
		// For example, with a 24-hour maximum, a download 25 hours ago qualifies, while one 23
		// hours ago or a stored 0 does not.
		if(lastMobileDownloadForCleanupDate != null && lastMobileDownloadForCleanupDate.getTime() <= Calendar.getInstance().getTimeInMillis() - OptionsHolder.getInstance().maximumAgeOfMobileDBInMilliseconds) {
			// Holding the application's monitor keeps this cleanup from interleaving with any
			// other block synchronized on the same object.
			synchronized(application) {
				SQLiteDatabase lordetorDatabase = null;
				SQLiteDatabase miscDatabase = null;
				try {
					lordetorDatabase = application.lordetorDB.getWritableDatabase();
					miscDatabase = application.miscDB.getWritableDatabase();
					lordetorDatabase.beginTransaction();
					// Removes the rows whose id is -1 or lower, which the log message counts as
					// mobile cams.
					Common.i(lordetorDatabase.delete("blitzerstat", "id<=?", new String[]{"-1"}) + " mobile cams were deleted from the database");
					// The two databases use separate transactions. endTransaction commits only
					// those marked successful, so a failure after this line keeps the blitzerstat
					// deletion and rolls back the misc changes.
					lordetorDatabase.setTransactionSuccessful();
					miscDatabase.beginTransaction();
					// Resetting the mobile cam total in the same transaction as the count delete
					// makes both apply or both roll back together.
					miscDatabase.execSQL("UPDATE info SET value=0 where keyword='totalOfMobCams'");
					Common.i(miscDatabase.delete("blitzercount", "id<=?", new String[]{"-1"}) + " count infos for mobile cams were deleted from the database");
					miscDatabase.setTransactionSuccessful();
				}
				catch(Exception e) {
					Common.e("Cannot delete old mobile cams - resuming flow", e);
				}
				finally {
					try {
						if(lordetorDatabase != null) {
							lordetorDatabase.endTransaction();
							lordetorDatabase.close();
						}
						if(miscDatabase != null) {
							miscDatabase.endTransaction();
							miscDatabase.close();
						}
					}
					catch(Exception e) {}
				}
			}
		}

		OptionsHolder.getInstance().setReportButtonAvailable(false);
		// Warning distances are in meters and the speed threshold comes from the same properties.
		// They are stored in static fields, so each creation overwrites them.
		LordetorApplication.SPECIAL_ACUSTICAL_FIRST_WARNING_IN_METERS = Integer.valueOf((String) LordetorApplication.properties.get("SPECIAL_ACUSTICAL_FIRST_WARNING_IN_METERS"));
		LordetorApplication.ACUSTICAL_FIRST_WARNING_IN_METERS = Integer.valueOf((String) LordetorApplication.properties.get("ACUSTICAL_FIRST_WARNING_IN_METERS"));
		LordetorApplication.ACUSTICAL_SECOND_WARNING_IN_METERS = Integer.valueOf((String) LordetorApplication.properties.get("ACUSTICAL_SECOND_WARNING_IN_METERS"));
		LordetorApplication.ACUSTICAL_THIRD_WARNING_IN_METERS = Integer.valueOf((String) LordetorApplication.properties.get("ACUSTICAL_THIRD_WARNING_IN_METERS"));
		LordetorApplication.NEEDED_SPEED_FOR_SPECIAL_ACUSTICAL = Integer.valueOf((String) LordetorApplication.properties.get("NEEDED_SPEED_FOR_SPECIAL_ACUSTICAL"));
		application.mobileDistance = Double.valueOf((String) LordetorApplication.properties.get("MOBILE_SEEK_DISTANCE_IN_METERS"));
		application.angle = Float.valueOf((String) LordetorApplication.properties.get("ANGLE"));
		application.fixedDistance = Double.valueOf((String) LordetorApplication.properties.get("FIX_SEEK_DISTANCE_IN_METERS"));
		application.minimumDistanceForWarning = Double.valueOf((String) LordetorApplication.properties.get("OPTICAL_FIRST_WARNING_IN_METERS"));

		//reuse an existing GPS listener or create a new one
		try {
			// A listener left from an earlier start is reused. The interval properties are
			// seconds, e.g. 5 becomes 5000 ms. Any failure is only logged, and lordetorGPSListener then keeps
			// whatever value it had.
			LordetorGPSListener existingListener = LordetorGPSListener.instance;
			if(existingListener != null) {
				application.lordetorGPSListener = existingListener;
			}
			else {
				// The first argument is the minimum distance as given. The two intervals are
				// converted from seconds as the comment above describes.
				application.lordetorGPSListener = LordetorGPSListener.getInstance(Integer.valueOf((String) LordetorApplication.properties.get("MIN_DISTANCE_FOR_GPS")).intValue(),
						Integer.valueOf((String) LordetorApplication.properties.get("MIN_INTERVAL_VALUE")).intValue() * 1000,
						Integer.valueOf((String) LordetorApplication.properties.get("MINUS_MINUS_INTERVAL_VALUE")).intValue() * 1000);
			}
			application.lordetorGPSListener.addObserver(application);
		}
		catch(Exception e) {
			Common.e("Exception during startup at trying to obtain a GPS Provider: ", e);
		}

		//notify the online observers about the stored online state
		OptionsHolder optionsHolder = OptionsHolder.getInstance();
		// Without a stored value the app counts as online.
		boolean online = prefs.getBoolean("online", true);
		ArrayList observersToNotify = optionsHolder.onlineObservers;
		// The size is taken once before the loop, so an observer added during a callback is not
		// notified in this pass. Each element is cast to IOnlineObserver, so any other type in the
		// list would throw ClassCastException.
		int observerCount = observersToNotify.size();
		for(int index = 0; index < observerCount; index++) {
			OptionsHolder.IOnlineObserver observer = (OptionsHolder.IOnlineObserver) observersToNotify.get(index);
			if(online) {
				observer.appIsOnline();
			}
			else {
				observer.appIsOffline();
			}
		}
		OptionsHolder.getInstance().setPlaySounds();

		// Both branches raise the background priority; the property only decides whether the
		// application is registered as a background observer.
		if(ImageHelper.isPropertyTrue(LordetorApplication.properties, "SUPPORTS_BACKGROUND_MODE")) {
			ArrayList backgroundObservers = BackgroundInfoHolder.getInstance().observers;
			if(!backgroundObservers.contains(application)) {
				backgroundObservers.add(application);
			}
			BackgroundInfoHolder.getInstance().setHigherPriorityForBackgroundModus();
		}
		else {
			BackgroundInfoHolder.getInstance().setHigherPriorityForBackgroundModus();
		}
		if(ImageHelper.isPropertyTrue(LordetorApplication.properties, "SUPPORTS_PANEL_MODE")) {
			// Panel mode uses the same observer list as background mode, so the contains check
			// keeps the application in the list once when both properties are true.
			ArrayList panelObservers = BackgroundInfoHolder.getInstance().observers;
			if(!panelObservers.contains(application)) {
				panelObservers.add(application);
			}
		}

		//schedule the periodic tasks
		// Timers are reused if present, but every run schedules fresh tasks and cancels those of an
		// earlier run first. A cancelled Timer must be set to null first, because scheduling on it
		// throws IllegalStateException.
		for(TimerTask previous : new TimerTask[]{application.updateMobileDBTimeTask, application.updateStaticDBIntervalTimeTask,
				application.reportLaterTimeTask, application.checkSpeedTask}) {
			if(previous != null) {
				previous.cancel();
			}
		}
		application.updateMobileDBTimeTask = new ApplicationTimerTask(3, application);
		if(application.timerMobileInitial == null) {
			// Each new Timer runs its tasks on its own background thread, one task after another.
			// Reusing the existing Timer avoids starting another thread on each creation.
			application.timerMobileInitial = new Timer();
		}
		// The mobile update task first runs after 10 s and then every 60 s, with the delay
		// measured from the end of each run.
		application.timerMobileInitial.schedule(application.updateMobileDBTimeTask, 10000L, 60000L);
		// Until the first static download is recorded as done, a one-shot task runs 30 s after
		// start. Any such task from an earlier creation is cancelled first.
		if(!prefs.getBoolean("INITIAL_STATIC_DB_DOWNLOAD_DONE", false)) {
			if(application.updateStaticDBDelayTimeTask != null) {
				application.updateStaticDBDelayTimeTask.cancel();
			}
			application.updateStaticDBDelayTimeTask = new FcdPostOrStaticDbTask(1, application);
			if(application.timerStaticImmediate == null) {
				application.timerStaticImmediate = new Timer();
			}
			application.timerStaticImmediate.schedule(application.updateStaticDBDelayTimeTask, 30000L);
		}
		application.updateStaticDBIntervalTimeTask = new ApplicationTimerTask(4, application);
		if(application.timerStaticInterval == null) {
			application.timerStaticInterval = new Timer();
		}
		// First run after 120 s, then every STATIC_DOWNLOAD_INTERVAL_IN_MINUTES, e.g. 1440 gives
		// 86400000 ms. The product is an int, so the property must be between 1 and 35791 to give
		// a positive period, which schedule requires.
		application.timerStaticInterval.schedule(application.updateStaticDBIntervalTimeTask, 120000L,
				Integer.valueOf((String) LordetorApplication.properties.get("STATIC_DOWNLOAD_INTERVAL_IN_MINUTES")).intValue() * 60000);
		application.reportLaterTimeTask = new ApplicationTimerTask(1, application);
		if(application.timerReportLater == null) {
			application.timerReportLater = new Timer();
		}
		// The same seconds value sets both the first delay and the period, e.g. 300 gives 300000
		// ms for each, computed in long.
		application.timerReportLater.schedule(application.reportLaterTimeTask,
				Long.valueOf((String) LordetorApplication.properties.get("REPORT_LATER_INTERVAL_IN_SECONDS")).longValue() * 1000L,
				Long.valueOf((String) LordetorApplication.properties.get("REPORT_LATER_INTERVAL_IN_SECONDS")).longValue() * 1000L);
		application.checkSpeedTask = new ApplicationTimerTask(0, application);
		if(application.reportButtonTimer == null) {
			application.reportButtonTimer = new Timer();
		}
		// The speed check runs every second, starting one second after scheduling.
		application.reportButtonTimer.schedule(application.checkSpeedTask, 1000L, 1000L);

		if(application.telephoneReceiver == null) {
			IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
			// The window manager obtained earlier is handed to the receiver. Like the other
			// receivers, it is registered only while the field is null.
			application.telephoneReceiver = new PhoneStateReceiver(application, windowManager);
			Common.registerReceiver(application, application.telephoneReceiver, phoneStateFilter);
		}

		long numberOfStarts = prefs.getLong("numberOfStarts", 0L);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the very first start stamps lastRateRequest with the current time, so the rating
		// interval counts from that start.
		if(numberOfStarts == 0L) {
			editor.putLong("lastRateRequest", Calendar.getInstance().getTimeInMillis());
		}
		editor.putLong("numberOfStarts", numberOfStarts + 1L);
		// The feedback prompt flag is reset on every creation, and commit writes the counter
		// synchronously, unlike the apply calls above.
		editor.putBoolean("promptedForFeedback", false);
		editor.commit();
		application.useFCD();
		Common.logGeneral("App has been started, Version of app: " + AppInfo.getAppVersion() + ", Model: "
				+ Build.MODEL + ", Manufacturer: " + Build.MANUFACTURER + ", Android-OS: " + Build.VERSION.RELEASE);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent in onStart read the extras of the newest
		// intent rather than those of the one that created the activity.
		this.setIntent(intent);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		Intent intentFromReceiver = getIntent();
		// MainScreen is started directly only when both parts of the test below are false. For
		// example, with panelDirectModus false and no broadcast extra, the second part is true and
		// the splash is shown. With the extra set and panelStarted false, both parts are false and
		// MainScreen is started.
		boolean moveTaskToBackNeeded = intentFromReceiver != null ? intentFromReceiver.getBooleanExtra("moveTaskToBackFromBroadcastReceiver", false) : false;
		//start MainScreen in the background if started directly from the panel or from a broadcast receiver
		if(!((BackgroundInfoHolder.getInstance().panelStarted && !startedAlready) || (!BackgroundInfoHolder.getInstance().prefs.getBoolean("panelDirectModus", false) && !moveTaskToBackNeeded))){
			//set flags correctly if started from panel
			BackgroundInfoHolder.getInstance().panelStartedDirectly = true;
			// This branch sets no content view and starts no splash thread. MainScreen receives
			// moveTaskToBack=true as an extra.
			Intent mainScreenAfterBackground = new Intent(SplashScreen.this, MainScreen.class);
			mainScreenAfterBackground.putExtra("moveTaskToBack", true);
			startActivity(mainScreenAfterBackground);
		}
		else{
			//reset flags if started through UI
			BackgroundInfoHolder.getInstance().panelStarted = false;
			// Both panel flags are cleared before the splash is shown, so the next onStart no
			// longer sees them set.
			BackgroundInfoHolder.getInstance().panelStartedDirectly = false;

			setContentView(R.layout.splash);
			final ImageView splashIV = (ImageView)findViewById(R.id.splashIV);
			final ImageView versionIV = (ImageView)findViewById(R.id.splashVersionIV);

			try{
				// Both views get a software layer through reflection. Any exception, such as a
				// missing method, is ignored and leaves the default layer type.
				Method method = splashIV.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(splashIV, View.LAYER_TYPE_SOFTWARE, null);
				method = versionIV.getClass().getMethod("setLayerType", int.class, Paint.class);
				method.invoke(versionIV, View.LAYER_TYPE_SOFTWARE, null);
			}
			catch(Exception e){}


			//set version image matching the application package
			PictureDrawable drawable = null;
			// A missing APPLICATION_PACKAGE property gives null, and a switch on a null string
			// throws NullPointerException. Unknown packages fall back to R.raw.lordetor.
			switch(Common.getProperties(getApplicationContext().getResources()).getProperty("APPLICATION_PACKAGE")){
				case "de.lordetor":
					// Each case parses its SVG resource anew on every onStart that shows the
					// splash.
					drawable = SVG.getSVGFromResource(getResources(), R.raw.lordetor).createPictureDrawable();
					break;
				case "de.lordetor.beta":
					drawable = SVG.getSVGFromResource(getResources(), R.raw.beta).createPictureDrawable();
					break;
				case "com.camsam":
					drawable = SVG.getSVGFromResource(getResources(), R.raw.camsam).createPictureDrawable();
					break;
				case "de.lordetor.plus":
					drawable = SVG.getSVGFromResource(getResources(), R.raw.blitzerplus).createPictureDrawable();
					break;
				case "com.camsam.plus":
					drawable = SVG.getSVGFromResource(getResources(), R.raw.camsamplus).createPictureDrawable();
					break;
				default:
					drawable = SVG.getSVGFromResource(getResources(), R.raw.lordetor).createPictureDrawable();
					break;
			}
			versionIV.setImageDrawable(drawable);

			//set main drawable
			Drawable mainLogoDrawable = VectorDrawableCompat.create(getResources(), R.drawable.launcher_camsam, null);
			splashIV.setImageDrawable(mainLogoDrawable);



			final Intent mainScreen = new Intent(SplashScreen.this, MainScreen.class);
			// SPLASH_TIME is in seconds, e.g. 3 gives 3000 ms. It is read from a freshly loaded
			// properties object, not from LordetorApplication.properties.
			int splashTime = 1000*Integer.valueOf(Common.getProperties(getApplicationContext().getResources()).getProperty("SPLASH_TIME"));
			Thread splashThread = new Thread() {
				@Override
				public void run() {
					// waited grows by 100 only after a sleep that ends with active still true, so
					// for 3000 ms the loop makes about 30 sleeps. An interrupted sleep adds
					// nothing, and a touch ends the loop within one sleep.
					int waited = 0;
					while(active && (waited < splashTime)) {
						try {
							sleep(100);
							if(active) {
								waited += 100;
							}
						}
						catch(InterruptedException e) {
							//do nothing
						}
					}
					// startActivity runs on the UI thread, and active is checked again there, so a
					// touch during the last sleep, which has already started MainScreen, is not
					// followed by a second start.
					SplashScreen.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(active) {
								startActivity(mainScreen);
							}
						}
					});
				}
			};
			splashThread.start();
		}
		
		startedAlready = true;
	}	
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN stops the splash and skips the rest of the wait. Returning true
		// consumes every touch event.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a touch that still finds active true starts MainScreen; later touches start
			// nothing.
			if(active) {
				startActivity(new Intent(SplashScreen.this, MainScreen.class));
			}
			// Because the field is volatile, the splash thread sees this write at its next check
			// and stops waiting.
			active = false;
		}
		return true;
	}

}
