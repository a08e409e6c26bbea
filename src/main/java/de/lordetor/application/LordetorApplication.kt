/*
 * Holds the app-wide state and lifecycle of the warning app. It creates the notification channels
 * and observes four sources: internet reachability, background and foreground changes, the online
 * option, and the GPS listener. It also owns the timers, service connections, the two MiscDB
 * handles and the floating panel overlay. Each new location goes through
 * calculateLordetorInTargetArea, and the first entry within minimumDistanceForWarning triggers
 * sound, vibration and a notification bar warning. The first location while FCDData has no status
 * starts the periodic FCD timers. terminateApp undoes all of this in one pass, and the companion
 * offers static helpers for database checks, downloads and confirmations.
 */
package de.lordetor.application

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Paint
import android.graphics.PixelFormat
import android.location.Location
import android.os.Handler
import android.os.PowerManager
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.camsam.R

import de.lordetor.activity.BaseActivity
import de.lordetor.activity.ConfirmDispatcher
import de.lordetor.activity.MainScreen
import de.lordetor.activity.ShowConfirmViewDispatcher
import de.lordetor.activity.SplashScreen
import de.lordetor.common.BackgroundInfoHolder
import de.lordetor.common.LordetorWarningNotificationSoundPlayer
import de.lordetor.common.DBInfoHolder
import de.lordetor.common.GPSStatusHolder
import de.lordetor.common.GPSStatusSoundPlayer
import de.lordetor.common.InternetReachability
import de.lordetor.common.JsonConfigHolder
import de.lordetor.common.LocationHolder
import de.lordetor.common.OptionsHolder
import de.lordetor.common.StatsHolder
import de.lordetor.common.ViewElementsHolder
import de.lordetor.database.MiscDB
import de.lordetor.dialog.LordetorAlertDialog
import de.lordetor.location.LordetorGPSListener
import de.lordetor.location.Coordinate
import de.lordetor.location.GPSSpeedDetector
import de.lordetor.notification.GPSStatusNotificationService
import de.lordetor.notification.GPSStatusNotificationService.GPSNotificationServiceBinder
import de.lordetor.notification.WarningNotificationService
import de.lordetor.notification.WarningNotificationService.WarningNotificationServiceBinder
import de.lordetor.panel.AbstractMultiSizePanel
import de.lordetor.panel.MultiSizePanel
import de.lordetor.panel.MultiSizePanelPortrait
import de.lordetor.panel.PanelLastLordetorToConfirmHolder
import de.lordetor.requests.config.JsonConfig
import de.lordetor.requests.fcd.FCDData
import de.lordetor.requests.fcd.Fcdstatus
import de.lordetor.service.AutomaticTerminationService
import de.lordetor.service.DBDownloadService
import de.lordetor.service.DBDownloadService.DBDownloadServiceBinder
import de.lordetor.service.ReportLordetorService
import de.lordetor.service.ReportLordetorService.ReportLordetorServiceBinder
import de.lordetor.service.ReportLaterService
import de.lordetor.service.ReportLaterService.ReportLaterServiceBinder
import de.lordetor.service.ServiceRequestThread
import de.lordetor.service.StatsService

import de.lordetor.activity.ContributeButtonDispatcher
import io.valnetra.WarningNotification
import io.valnetra.AppInfo

import java.lang.reflect.InvocationTargetException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

import net.ixdavel.telemetry.TaggingTelemetryController
import net.ixdavel.telemetry.TelemetryControllerFactory
import net.ixdavel.telemetry.accelerometer.AccelerometerSensorProbeTagger
import net.ixdavel.telemetry.communication.grpc.GrpcProbeSender
import net.ixdavel.telemetry.infrastructure.TelemetryConfig
import net.ixdavel.telemetry.location.ScheduledLocationProvider

import de.lordetor.common.UniqueIdProvider
import de.lordetor.location.LordetorCalculator.calculateLordetorInTargetArea
import de.lordetor.util.Common.addViewToWindowManager
import de.lordetor.util.Common.e
import de.lordetor.util.Common.getProperties
import de.lordetor.util.Common.i

/**
 * The single Application object; init stores it in the companion instance so getInstance works
 * everywhere. Its four observer interfaces are served by the callbacks below, which run in
 * whatever order the observed sources call them.
 */
open class LordetorApplication : Application(), BackgroundInfoHolder.IBackgroundInfoHolderObserver, InternetReachability.IInternetReachabilityObserver, LordetorGPSListener.ILordetorGPSListenerObserver, OptionsHolder.IOnlineObserver {

    /**
     * Receivers registered elsewhere; terminateApp unregisters each one, ignores the exception for
     * one that is not registered, then sets the field to null.
     */
    @JvmField
    var powerSaveModeReceiver: BroadcastReceiver? = null
    @JvmField
    var telephoneReceiver: BroadcastReceiver? = null
    @JvmField
    var terminateAppReceiver: BroadcastReceiver? = null
    /**
     * The service connections are dereferenced with !! when binding, so they must be assigned
     * before internetIsAvailable or appIsOnline bind StatsService. terminateApp unbinds each one
     * and then sets them all to null.
     */
    @JvmField
    var statsServiceConnection: ServiceConnection? = null
    @JvmField
    var mReportLaterServiceConnection: ServiceConnection? = null
    @JvmField
    var mReportLaterServiceBinder: ReportLaterServiceBinder? = null
    @JvmField
    var automaticTerminationConnection: ServiceConnection? = null
    @JvmField
    var mDBDownloadServiceConnection: ServiceConnection? = null
    @JvmField
    var gpsNotificationServiceConnection: ServiceConnection? = null
    @JvmField
    var warningNotificationServiceConnection: ServiceConnection? = null
    @JvmField
    var mReportLordetorServiceConnection: ServiceConnection? = null
    @JvmField
    var lordetorGPSListener: LordetorGPSListener? = null
    /**
     * Both handles are passed to calculateLordetorInTargetArea on every location and are closed by
     * terminateApp and renameStaticDb. lordetorDB is also closed before the downloaded file
     * replaces its database file.
     */
    @JvmField
    var miscDB: MiscDB? = null
    @JvmField
    var lordetorDB: MiscDB? = null
    /**
     * Last fix seen by updateWithNewLocation; terminateApp resets it to null together with
     * LocationHolder.
     */
    var mLocation: Location? = null
    /**
     * Timers and the tasks on them. terminateApp cancels each one and sets the field to null,
     * because a cancelled java.util.Timer rejects new tasks and so cannot be reused.
     */
    @JvmField
    var timerReportLater: Timer? = null
    @JvmField
    var timerStaticImmediate: Timer? = null
    @JvmField
    var timerStaticInterval: Timer? = null
    @JvmField
    var updateStaticDBDelayTimeTask: TimerTask? = null
    @JvmField
    var updateStaticDBIntervalTimeTask: ApplicationTimerTask? = null
    @JvmField
    var checkSpeedTask: ApplicationTimerTask? = null
    @JvmField
    var reportLaterTimeTask: ApplicationTimerTask? = null
    @JvmField
    var reportButtonTimer: Timer? = null
    /**
     * Started together on the first location while FCDData has no status. fcdDataTimer runs
     * FcdDataTask at once and then every report interval; fcdDataPostTimer runs
     * FcdPostOrStaticDbTask every 60 s after a first delay of 60 s.
     */
    var fcdDataTimer: Timer? = null
    var fcdDataPostTimer: Timer? = null
    /**
     * angle, mobileDistance and fixedDistance go unchanged into calculateLordetorInTargetArea.
     * minimumDistanceForWarning is compared with the rounded distance in metres of the first
     * result to decide whether to warn.
     */
    @JvmField
    var angle: Float = 0f
    @JvmField
    var minimumDistanceForWarning: Double = 0.0
    @JvmField
    var mobileDistance: Double = 0.0
    @JvmField
    var fixedDistance: Double = 0.0
    @JvmField
    var updateMobileDBTimeTask: ApplicationTimerTask? = null
    @JvmField
    var timerMobileInitial: Timer? = null
    var timerMobile: Timer? = null
    /**
     * Handler bound to the looper of the thread that builds the Application, which is the main
     * thread; startFCD and stopFCD post FcdToggleRunnable through it.
     */
    val viewHandler = Handler()
    /**
     * Activity dialogs used outside panel mode; in panel mode the overlay views held in
     * PanelOverlays are used instead.
     */
    var enableGpsDialog: LordetorAlertDialog? = null
    var powerSaveModeDialog: LordetorAlertDialog? = null
    /**
     * Built by startFCD on its first call and kept afterwards; later calls only toggle it through
     * FcdToggleRunnable.
     */
    var telemetryController: TaggingTelemetryController? = null


    /**
     * The overlay panel while one exists. createPanel sets it, removePanel clears it, and
     * hidePanel and unhidePanel only change its visibility.
     */
    var panelView: AbstractMultiSizePanel? = null


    lateinit var messageHandler: Handler

    /**
     * Lock shared by the GPS status sound, the warning sound path and the notification update.
     * Being lateinit, it must be assigned before the first GPS callback arrives.
     */
    lateinit var synchronizationObject: Any


    lateinit var downloadMobileDBInProgress: AtomicBoolean

    @JvmField
    var powerManager: PowerManager? = null
    /**
     * Guards renameStaticDb: only a call that finds it false flips it to true and may do the swap.
     * It must be initialised before terminateApp runs.
     */
    lateinit var renameStaticDbWasCalled: AtomicBoolean

    /**
     * Runs when the object is constructed, before onCreate, so the companion instance is usable
     * from then on.
     */
    init {
        instance = this
    }

    /**
     * On every start it fills option defaults, forces extendedWarningsInNotificationBar to false
     * regardless of the stored value, and sets up the notification channels.
     */
    override fun onCreate() {
        super.onCreate()
        // With readAgain false, defaults from R.xml.options are only written when they have not
        // been applied before, so user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.options, false)
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        prefs.edit()
            .putBoolean("extendedWarningsInNotificationBar", false)
            .apply()
        // Creates a silent GPS status channel and a high-importance warning channel, and deletes
        // the channel LordetorChannelDefault. createNotificationChannel with an existing id only
        // updates that channel, so repeating this on each start does no harm.
        run {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
            val notificationChannelGPS =
                NotificationChannel("LordetorChannelGps", getString(R.string.gpsStatus),
                    NotificationManager.IMPORTANCE_DEFAULT)
            // A null sound URI and attributes make posts on the GPS channel silent.
            notificationChannelGPS.setSound(null, null)
            val notificationChannelWarning =
                NotificationChannel("LordetorChannelWarning",
                    getString(R.string.camsAndDangers),
                    NotificationManager.IMPORTANCE_HIGH)
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(notificationChannelGPS)
                notificationManager.createNotificationChannel(notificationChannelWarning)
                notificationManager.deleteNotificationChannel("LordetorChannelDefault")
            }
        }
    }

    // Interface InternetReachability.IInternetReachabilityObserver
    override fun internetIsAvailable() {
        // StatsService is bound only while the online option is set; the status notification is
        // refreshed whether or not the bind happens.
        if (OptionsHolder.getInstance().isOnline) {
            bindService(Intent(this, StatsService::class.java),
                statsServiceConnection!!,
                BIND_AUTO_CREATE)
        }
        // GPSStatusNotificationService.getInstance() is called before the static
        // updateNotification everywhere in this class.
        GPSStatusNotificationService.getInstance()
        GPSStatusNotificationService.updateNotification(false)
    }

    // Interface InternetReachability.IInternetReachabilityObserver
    override fun internetIsNotAvailable() {
        // unbindService throws for a connection that is not bound. The catch turns that, and the
        // NullPointerException from a null field, into a no-op.
        try {
            unbindService(statsServiceConnection!!)
        } catch (_: Exception) {
        }
        GPSStatusNotificationService.getInstance()
        GPSStatusNotificationService.updateNotification(false)
    }

    // Interface LordetorGPSListener.ILordetorGPSListenerObserver
    override fun updateGPSFix(gpsFixStatus: Int) {
        // Records the status and its time in GPSStatusHolder. Status 3 also drops the stored
        // location and plays the status sound; status 1 only plays the sound. Every status
        // refreshes the notification and runs useFCD again.
        val gpsStatusHolder = GPSStatusHolder.getInstance()
        gpsStatusHolder.lastGPSStatus = gpsFixStatus
        gpsStatusHolder.lastGPSStatusDate = Calendar.getInstance().time
        if (gpsFixStatus == 3) {
            val locationHolder = LocationHolder.getInstance()
            // LocationHolder serves as its own lock here, in updateWithNewLocation and in
            // terminateApp, so these writes to its location are serialized.
            synchronized(locationHolder) {
                locationHolder.location = null
            }
            // Shares synchronizationObject with the warning path in updateWithNewLocation, so a
            // status sound and a warning sound are not started at the same time.
            synchronized(synchronizationObject) {
                GPSStatusSoundPlayer.getInstance().playGPSStatusChange(gpsFixStatus, this@LordetorApplication)
            }

        } else if (gpsFixStatus == 1) {
            synchronized(synchronizationObject) {
                GPSStatusSoundPlayer.getInstance().playGPSStatusChange(gpsFixStatus, this@LordetorApplication)
            }
        }
        synchronized(synchronizationObject) {
            GPSStatusNotificationService.getInstance()
            GPSStatusNotificationService.updateNotification(false)
        }
        // Each fix status change re-evaluates whether FCD should run, so a changed config or
        // preference takes effect on the next GPS event.
        useFCD()
    }

    // Interface LordetorGPSListener.ILordetorGPSListenerObserver
    override fun updateWithNewLocation(location: Location) {
        // Stores the fix for this object and LocationHolder, searches around it, and possibly
        // starts FCD reporting. The search uses the location itself as its centre point.
        mLocation = location
        val locationHolder = LocationHolder.getInstance()
        synchronized(locationHolder) {
            locationHolder.location = location
        }
        // Coordinate is given longitude first, then latitude.
        val configurationCenterPoint = Coordinate(location.longitude,
            location.latitude)
        // The result is read as a list whose entry 0 is the one warned about, so this code relies
        // on the calculator ordering its result.
        val lordetor = calculateLordetorInTargetArea(location,
            configurationCenterPoint,
            mobileDistance,
            fixedDistance,
            angle,
            lordetorDB,
            miscDB)
        if (lordetor.isNotEmpty()) {
            // An empty result skips the warning entirely and goes straight to the FCD start check.
            val lordetorWithShortestDistance = lordetor[0]
            val lordetorDistance = lordetorWithShortestDistance.roundedDistanceAsMetres

            // Warn about the nearest lordetor within the warning distance
            if (lordetorDistance != null && lordetorDistance <= minimumDistanceForWarning) {
                synchronized(synchronizationObject) {
                    // Location.speed is in m/s; times 3.6 gives km/h, truncated by toInt. For
                    // example, 13.9 m/s gives 50.04 and thus 50 km/h. The threshold values are
                    // companion fields that start at 0.
                    LordetorWarningNotificationSoundPlayer.getInstance().playNotification(lordetorWithShortestDistance,
                        ACUSTICAL_FIRST_WARNING_IN_METERS,
                        ACUSTICAL_SECOND_WARNING_IN_METERS,
                        ACUSTICAL_THIRD_WARNING_IN_METERS,
                        SPECIAL_ACUSTICAL_FIRST_WARNING_IN_METERS,
                        (location.speed * 3.6).toInt(),
                        NEEDED_SPEED_FOR_SPECIAL_ACUSTICAL)
                    LordetorWarningNotificationSoundPlayer.vibrate(lordetorWithShortestDistance,
                        ACUSTICAL_FIRST_WARNING_IN_METERS,
                        ACUSTICAL_SECOND_WARNING_IN_METERS,
                        ACUSTICAL_THIRD_WARNING_IN_METERS,
                        SPECIAL_ACUSTICAL_FIRST_WARNING_IN_METERS)
                    LordetorWarningNotificationSoundPlayer.warnOnNotificationBar(lordetorWithShortestDistance,
                        ACUSTICAL_FIRST_WARNING_IN_METERS,
                        ACUSTICAL_SECOND_WARNING_IN_METERS,
                        ACUSTICAL_THIRD_WARNING_IN_METERS,
                        SPECIAL_ACUSTICAL_FIRST_WARNING_IN_METERS)
                }
            }
        }

        // Start the FCD reporting if it is not running yet
        if (FCDData.getInstance().fcdstatus == null) {
            // This block runs only while FCDData has no status. Setting one below makes later
            // locations skip it, and terminateApp clears it so the next run starts the timers
            // again.
            var reportInterval: Long
            val jsonConfig = JsonConfigHolder.getInstance().jsonConfig as JsonConfig?
            if ((jsonConfig != null) && (jsonConfig.getConfig() != null)) {
                try {
                    // The interval is the config's intervalFCD seconds times 1000. For example,
                    // "30" gives 30000 ms; a missing config or a non-numeric value falls back to
                    // 15000 ms.
                    reportInterval =
                        (jsonConfig.getConfig().intervalFCD.toLong()) * 1000L
                } catch (nfe: NumberFormatException) {
                    reportInterval = 15 * 1000L
                }
            } else {
                reportInterval = 15 * 1000L
            }
            // instance!! is this object; the properties supply APP_KEY for the status.
            val properties = getProperties(instance!!.resources)
            val fcdstatus = Fcdstatus(0)
            fcdstatus.key = properties.getProperty("APP_KEY")
            AppInfo.getInstance()
            fcdstatus.ave = AppInfo.getAppVersion()
            fcdstatus.ses = UniqueIdProvider.getInstance().uniqueId
            fcdstatus.cc = Locale.getDefault().language
            // The interval is stored back in seconds, so 30000 ms becomes "30" and the fallback
            // becomes "15".
            fcdstatus.intervalFCD = (reportInterval / 1000L).toString()
            FCDData.getInstance().fcdstatus = fcdstatus
            FCDData.getInstance().setREPORT()
            // An existing timer is cancelled before it is replaced, so no older schedule keeps
            // running beside the new one.
            fcdDataTimer?.cancel()
            fcdDataTimer = Timer()
            fcdDataTimer?.schedule(FcdDataTask(this@LordetorApplication), 0, reportInterval)
            fcdDataPostTimer?.cancel()
            fcdDataPostTimer = Timer()
            // The post task first runs 60 s after start and then every 60 s, independent of the
            // report interval.
            fcdDataPostTimer?.schedule(FcdPostOrStaticDbTask(0, this@LordetorApplication), 60 * 1000L, 60 * 1000L)
        }

    }

    @Synchronized
    fun useFCD() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val jsonConfig = JsonConfigHolder.getInstance().jsonConfig as JsonConfig?
        var fcd: String? = if ((jsonConfig != null) && (jsonConfig.getConfig() != null)) {
            jsonConfig.getConfig().fcd
        } else {
            null
        }
        if (fcd == null) {
            fcd = "2"
        }
        // The comparison ignores case, which only matters for non-digit values.
        if (fcd.equals("0", ignoreCase = true)) {
            stopFCD()
        } else if (fcd.equals("1", ignoreCase = true)) {
            startFCD()
        } else if (prefs.getBoolean("fcd", true)) {
            startFCD()
        } else {
            stopFCD()
        }
    }

    /**
     * Removes whichever GPS prompt is up: the overlay in panel mode, or the activity dialog
     * otherwise. Then, if the location services option is on and a BaseActivity is current, it
     * calls createLocationRequest.
     */
    override fun gpsEnabled() {
        // panelStarted decides which kind of prompt gpsDisabled created, so the same test picks
        // which one to remove.
        if (BackgroundInfoHolder.getInstance().panelStarted) {
            if (PanelOverlays.enableGpsDialog != null) {
                // removeView throws when the view is not attached; the exception is ignored and
                // the reference is cleared anyway.
                val wm = instance!!.getSystemService(WINDOW_SERVICE) as WindowManager
                try {
                    wm.removeView(PanelOverlays.enableGpsDialog)
                } catch (_: Exception) {
                }
                PanelOverlays.enableGpsDialog = null
                // The panel stays hidden while the close-app or power-save overlay is still shown.
                if (PanelOverlays.closeAppDialog == null && PanelOverlays.powerSaveModeDialog == null) {
                    instance!!.unhidePanel()
                }
            }
        } else {
            dismissDialog(enableGpsDialog)
            enableGpsDialog = null
        }
        // The is-check also fails for a null BaseActivity.instance, for example after terminateApp
        // has cleared it.
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if (prefs.getBoolean("useGoogleLocationServices", false)) {
            val activity = BaseActivity.instance
            if (activity is BaseActivity) {
                BaseActivity.createLocationRequest()
            }
        }
    }

    /**
     * Panel mode shows an overlay. Otherwise a dialog appears only when at least one activity is
     * counted, the current activity exists and is not the SplashScreen, and no GPS dialog is
     * already open. Because the dialog is not cancelable, only its buttons close it.
     */
    override fun gpsDisabled() {
        if (BackgroundInfoHolder.getInstance().panelStarted) {
            showEnableGpsAlert(getInstance()!!.getString(R.string.gps),
                getInstance()!!.getString(R.string.disabledGPSWarningText),
                getInstance()!!.getString(R.string.yes),
                getInstance()!!.getString(R.string.no))
        } else if (BackgroundInfoHolder.getInstance().activityCounter != 0) {
            // The enableGpsDialog == null test keeps repeated disable events from stacking
            // dialogs; gpsEnabled and the dismiss listener are where the field is cleared.
            val activity = BaseActivity.instance
            if (activity != null && activity !is SplashScreen && enableGpsDialog == null) {
                enableGpsDialog = LordetorAlertDialog(BaseActivity.instance)
                // The local val gives a stable reference, because smart casts do not apply to a
                // mutable property.
                val enableGpsDialog = enableGpsDialog
                // The listeners get this object plus a number code; what each code does is decided
                // inside those listener classes.
                enableGpsDialog!!.setOnDismissListener(GpsDialogDismissListener(this@LordetorApplication, 1))
                enableGpsDialog.cancelable = false
                enableGpsDialog.title = getString(R.string.gps)
                enableGpsDialog.contentText = getString(R.string.disabledGPSWarningText)
                enableGpsDialog.positiveText = getString(R.string.yes)
                enableGpsDialog.mPositiveClickListener = DialogClickListener(1, this@LordetorApplication)
                enableGpsDialog.negativeText = getString(R.string.no)
                enableGpsDialog.mNegativeClickListener = DialogClickListener(0, this@LordetorApplication)
                enableGpsDialog.show()
            }
        }
    }

    /**
     * It first closes a shown dialog. While showPowerSaveModeDialog is true and the stored count
     * is at most 2, it asks again when power saving is on; when power saving is off, it removes
     * the panel overlay. powerManager must be set before this runs.
     */
    fun checkPowerSaveMode() {
        val shownDialog = powerSaveModeDialog
        if (shownDialog != null && shownDialog.isShowing) {
            dismissDialog(powerSaveModeDialog)
        }
        // A false flag skips everything below; only the dismissal above still happens.
        if (showPowerSaveModeDialog.get()) {
            val confPrefs = ConfPreferences.getInstance().prefs
            val shownCount = confPrefs.getInt("showPowerSaveModeDialog", 0)
            // Counts 0, 1 and 2 pass. From 3 on, the whole check is skipped, including the removal
            // of a stale overlay.
            if (shownCount <= 2) {
                if (powerManager!!.isPowerSaveMode) {
                    if (BackgroundInfoHolder.getInstance().panelStarted) {
                        showPowerSaveModeAlert(getInstance()!!.getString(R.string.powerSaveModeTitle),
                            getInstance()!!.getString(R.string.powerSaveModeMessageYesNo),
                            getInstance()!!.getString(R.string.yes),
                            getInstance()!!.getString(R.string.no))
                        // In panel mode only the overlay is used, so the activity dialog below is
                        // not built.
                        return
                    }
                    // Outside panel mode with no counted activity, nothing is shown and the method
                    // simply ends.
                    if (BackgroundInfoHolder.getInstance().activityCounter != 0) {
                        val activity = BaseActivity.instance
                        if (activity != null && activity !is SplashScreen) {
                            powerSaveModeDialog = LordetorAlertDialog(BaseActivity.instance)
                            val powerSaveModeDialog = powerSaveModeDialog
                            powerSaveModeDialog!!.setOnDismissListener(PowerSaveModeDismissListener())
                            powerSaveModeDialog.cancelable = false
                            powerSaveModeDialog.title = getString(R.string.powerSaveModeTitle)
                            powerSaveModeDialog.contentText = getString(R.string.powerSaveModeMessageYesNo)
                            powerSaveModeDialog.positiveText = getString(R.string.yes)
                            powerSaveModeDialog.mPositiveClickListener = DialogClickListener(2, this@LordetorApplication)
                            powerSaveModeDialog.negativeText = getString(R.string.no)
                            powerSaveModeDialog.mNegativeClickListener =
                                PowerSaveModeNegativeClickListener(shownCount, this@LordetorApplication)
                            powerSaveModeDialog.show()
                            return
                        }
                    }
                } else {
                    // With power saving off outside panel mode, any leftover dialog is dismissed;
                    // dismissDialog ignores a null or hidden dialog.
                    if (!BackgroundInfoHolder.getInstance().panelStarted) {
                        dismissDialog(powerSaveModeDialog)
                        return
                    }
                    if (PanelOverlays.powerSaveModeDialog != null) {
                        val wm = getInstance()!!.getSystemService(WINDOW_SERVICE) as WindowManager
                        try {
                            wm.removeView(PanelOverlays.powerSaveModeDialog)
                        } catch (_: Exception) {
                        }
                        PanelOverlays.powerSaveModeDialog = null
                        // As in gpsEnabled, the panel is shown again only when neither of the
                        // other two overlays remains.
                        if (PanelOverlays.closeAppDialog == null && PanelOverlays.enableGpsDialog == null) {
                            getInstance()!!.unhidePanel()
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds StatsService only when both runtime permissions are granted. appIsOffline mirrors
     * internetIsNotAvailable without refreshing the notification.
     */
    override fun appIsOnline() {
        if (hasPermissionsForApi23()) {
            bindService(Intent(this, StatsService::class.java),
                statsServiceConnection!!,
                BIND_AUTO_CREATE)
        }
    }

    override fun appIsOffline() {
        try {
            unbindService(statsServiceConnection!!)
        } catch (_: Exception) {
        }
    }


    /**
     * Brings MainScreen forward from the panel. FLAG_ACTIVITY_NEW_TASK is required to start an
     * activity from a non-activity context, and CLEAR_TOP finishes activities above an existing
     * MainScreen. doContributeFromPanel is set before the start.
     */
    open fun onClickReport(view: View?) {
        val intent = Intent(this, MainScreen::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        ViewElementsHolder.getInstance().doContributeFromPanel = true
        startActivity(intent)
    }

    /**
     * In direct panel mode with a stored lordetor, it sends a positive confirmation for that id
     * and then hides the confirm view. Otherwise it hands the click to ConfirmDispatcher.
     */
    open fun onClickConfirmPositive(view: View?) {
        // hidePanel only has an effect in the warnings-only panel mode.
        hidePanel()

        if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
            val confirmHolder = PanelLastLordetorToConfirmHolder.instance
            // confirmHolder!! requires PanelLastLordetorToConfirmHolder.instance to exist whenever
            // the panel was started directly.
            val lastLordetorForConfirm = confirmHolder!!.lastLordetorForConfirmView
            if (lastLordetorForConfirm != null) {
                confirmLordetor(id = lastLordetorForConfirm.id,
                    confirmed = true,
                    isFalseAlarm = false)
            } else {
                // The question is MainScreen's (it runs behind the panel): it answers it.
                ConfirmDispatcher.getInstance().onClickConfirmPositive(view)
            }
            panelView?.hideConfirmView()
        } else {
            ConfirmDispatcher.getInstance().onClickConfirmPositive(view)
        }
    }

    /**
     * Same path as onClickConfirmPositive with confirmed = false; a false alarm is never sent from
     * here.
     */
    open fun onClickConfirmNegative(view: View?) {
        hidePanel()

        if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
            val confirmHolder = PanelLastLordetorToConfirmHolder.instance
            val lastLordetorForConfirm = confirmHolder!!.lastLordetorForConfirmView
            if (lastLordetorForConfirm != null) {
                confirmLordetor(id = lastLordetorForConfirm.id,
                    confirmed = false,
                    isFalseAlarm = false)
            } else {
                // The question is MainScreen's (it runs behind the panel): it answers it.
                ConfirmDispatcher.getInstance().onClickConfirmNegative(view)
            }
            panelView?.hideConfirmView()
        } else {
            ConfirmDispatcher.getInstance().onClickConfirmNegative(view)
        }
    }


    /**
     * Only portrait panels are rebuilt. removePanel clears panelStarted, so the guard in
     * createPanel lets the new panel through, though createPanel still requires
     * panelForBackgroundModus.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (panelActive && showPortraitPanel()) {
            removePanel()
            createPanel()
        }
    }

    @Synchronized
    fun startFCD() {
        // The active flag is read now, but the toggle runs later on the handler's thread, so two
        // quick calls can both post a toggle.
        if (null != telemetryController) {
            if (!telemetryController!!.active) {
                viewHandler.post(FcdToggleRunnable(1, this))
            }
        } else {
            // The controller combines the shared executor, a probe sender, a scheduled location
            // provider and an accelerometer tagger; each gets this Application as its context.
            val properties = getProperties(resources)
            val telemetryConfig = TelemetryConfig(UniqueIdProvider.getInstance().uniqueId, properties)
            val executor = TelemetryControllerFactory.executor
            val probeProtoSender = GrpcProbeSender(this)
            val scheduledLocationProvider = ScheduledLocationProvider(this)
            val probeTaggers = mutableListOf(AccelerometerSensorProbeTagger(this))
            telemetryController = TaggingTelemetryController(
                executor, probeProtoSender, telemetryConfig, scheduledLocationProvider, probeTaggers)
            startFCD()
        }
    }

    /**
     * Posts FcdToggleRunnable(0) only for an existing, active controller; before the first
     * startFCD it does nothing.
     */
    @Synchronized
    fun stopFCD() {
        if ((null != telemetryController) && (telemetryController!!.active)) {
            viewHandler.post(FcdToggleRunnable(0, this))
        }
    }

    /**
     * Shutdown order: broadcast KILL_APP, remove the panel, drop the observers, reset GPS and
     * location state, stop location updates, stop FCD and the timers, unbind and stop the
     * services, and swap in the static database. Then it closes the databases, unregisters
     * receivers, clears notifications and releases the media players. Steps that can throw are
     * wrapped, so one failure does not stop the rest.
     */
    fun terminateApp() {
        // The action name is also sent as a true boolean extra under the same key.
        val killApp = Intent("de.lordetor.KILL_APP")
        killApp.putExtra("de.lordetor.KILL_APP", true)
        applicationContext.sendBroadcast(killApp)
        removePanel()
        InternetReachability.getInstance().removeObserver(this)
        BackgroundInfoHolder.getInstance().observers.remove(this)
        OptionsHolder.getInstance().onlineObservers.remove(this)
        val gpsStatusHolder = GPSStatusHolder.getInstance()
        // Status 3 is also the value for which updateGPSFix clears the stored location.
        gpsStatusHolder!!.lastGPSStatus = 3
        gpsStatusHolder.lastGPSStatusDate = Calendar.getInstance().time
        val locationHolder = LocationHolder.getInstance()
        synchronized(locationHolder) {
            locationHolder.location = null
        }
        LocationHolder.getInstance().lastLocationDate = null
        ViewElementsHolder.getInstance().speedCountSuccess = 0
        mLocation = null
        // Location updates are removed only when both the client and its callback exist.
        if (null != BaseActivity.mFusedLocationClient &&
            null != BaseActivity.mLocationCallback) {
            val fusedLocationClient = BaseActivity.mFusedLocationClient
            fusedLocationClient!!.removeLocationUpdates(BaseActivity.mLocationCallback)
        }
        if (null != BaseActivity.mGoogleApiClient) {
            BaseActivity.mGoogleApiClient!!.disconnect()
        }
        // With the instance cleared, gpsDisabled and checkPowerSaveMode no longer build activity
        // dialogs.
        BaseActivity.instance = null
        // stopFCD posts the toggle to the handler, so the telemetry controller may still be
        // switching off after this method returns.
        stopFCD()
        // TimerTask.cancel and Timer.cancel can both be called repeatedly, so cancelling a task
        // and then its timer is harmless.
        if (reportLaterTimeTask != null) {
            reportLaterTimeTask!!.cancel()
            reportLaterTimeTask = null
        }
        if (timerReportLater != null) {
            timerReportLater!!.cancel()
            timerReportLater = null
        }
        timerStaticImmediate?.cancel()
        timerStaticImmediate = null
        if (updateStaticDBIntervalTimeTask != null) {
            updateStaticDBIntervalTimeTask?.cancel()
            updateStaticDBIntervalTimeTask = null
        }
        if (timerStaticInterval != null) {
            timerStaticInterval!!.cancel()
            timerStaticInterval = null
        }
        if (checkSpeedTask != null) {
            checkSpeedTask!!.cancel()
            checkSpeedTask = null
        }
        if (reportButtonTimer != null) {
            reportButtonTimer!!.cancel()
            reportButtonTimer = null
        }
        if (fcdDataTimer != null) {
            fcdDataTimer!!.cancel()
            fcdDataTimer = null
        }
        if (fcdDataPostTimer != null) {
            fcdDataPostTimer!!.cancel()
            fcdDataPostTimer = null
        }
        // Clearing the buffered FCD entries and the status means the next first location starts a
        // new FCD run in updateWithNewLocation.
        if (FCDData.getInstance().fcd != null) {
            FCDData.getInstance().fcd.clear()
        }
        FCDData.getInstance().fcdstatus = null
        if (updateMobileDBTimeTask != null) {
            updateMobileDBTimeTask!!.cancel()
            updateMobileDBTimeTask = null
        }
        if (timerMobileInitial != null) {
            timerMobileInitial!!.cancel()
            timerMobileInitial = null
        }
        if (timerMobile != null) {
            timerMobile!!.cancel()
            timerMobile = null
        }
        // The observer is removed before the listener is disabled, so no further fix reaches this
        // object.
        if (lordetorGPSListener != null) {
            lordetorGPSListener!!.observers.remove(this)
            lordetorGPSListener!!.disable()
        }
        // For each service, unbind comes before stopService. A RuntimeException, which includes
        // the NullPointerException from a null connection, is swallowed; when the unbind throws,
        // stopService for that service is skipped.
        try {
            unbindService(mReportLordetorServiceConnection!!)
            stopService(Intent(this, ReportLordetorService::class.java))
        } catch (_: RuntimeException) {
        }
        try {
            unbindService(mReportLaterServiceConnection!!)
            stopService(Intent(this, ReportLaterService::class.java))
        } catch (_: RuntimeException) {
        }
        try {
            unbindService(mDBDownloadServiceConnection!!)
            stopService(Intent(this, DBDownloadService::class.java))
        } catch (_: RuntimeException) {
        }
        try {
            unbindService(statsServiceConnection!!)
            stopService(Intent(this, StatsService::class.java))
        } catch (_: RuntimeException) {
        }
        try {
            // Casting a null field to ServiceConnection throws a RuntimeException, which the catch
            // swallows.
            unbindService((automaticTerminationConnection as ServiceConnection))
            stopService(Intent(this, AutomaticTerminationService::class.java))
        } catch (_: RuntimeException) {
        }
        try {
            // The GPS notification service is stopped from inside through its binder, under the
            // binder's lock. If that throws, for example when the binder is null, only the unbind
            // and stop are tried again below.
            synchronized(mGPSNotificationServiceBinder!!) {
                mGPSNotificationServiceBinder!!.service.stopForeground(true)
                mGPSNotificationServiceBinder!!.service.stopSelf()
            }
            unbindService((gpsNotificationServiceConnection as ServiceConnection))
            stopService(Intent(this, GPSStatusNotificationService::class.java))
        } catch (_: RuntimeException) {
            try {
                unbindService((gpsNotificationServiceConnection as ServiceConnection))
                stopService(Intent(this, GPSStatusNotificationService::class.java))
            } catch (_: Exception) {
            }
        }
        try {
            unbindService((warningNotificationServiceConnection as ServiceConnection))
            stopService(Intent(this, WarningNotificationService::class.java))
        } catch (_: RuntimeException) {
        }
        // The unbound connections are cleared, so the next SplashScreen creation does not unbind
        // them a second time.
        mReportLordetorServiceConnection = null
        mReportLaterServiceConnection = null
        mDBDownloadServiceConnection = null
        statsServiceConnection = null
        automaticTerminationConnection = null
        gpsNotificationServiceConnection = null
        warningNotificationServiceConnection = null
        // renameStaticDb runs before the final closes below, and it closes both databases itself
        // as well.
        try {
            renameStaticDb()
        } catch (_: Exception) {
        }
        if (miscDB != null) {
            miscDB!!.close()
        }
        if (lordetorDB != null) {
            lordetorDB!!.close()
        }
        try {
            unregisterReceiver(null)
        } catch (_: RuntimeException) {
        }
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is ignored and the field is cleared.
            unregisterReceiver(telephoneReceiver)
        } catch (_: RuntimeException) {
        }
        telephoneReceiver = null
        try {
            unregisterReceiver(null)
        } catch (_: RuntimeException) {
        }
        try {
            unregisterReceiver(powerSaveModeReceiver)
        } catch (_: RuntimeException) {
        }
        powerSaveModeReceiver = null
        try {
            unregisterReceiver(null)
        } catch (_: RuntimeException) {
        }
        try {
            unregisterReceiver(terminateAppReceiver)
        } catch (_: RuntimeException) {
        }
        terminateAppReceiver = null
        try {
            unregisterReceiver(null)
        } catch (_: RuntimeException) {
        }
        // cancelAll removes every notification this app posted. The GPS service's NOTIFICATION_ID
        // is then cancelled again through its own manager, and WarningNotification removes its
        // own.
        val notManager = NotificationManagerCompat.from(applicationContext)
        notManager.cancelAll()
        GPSStatusNotificationService.getInstance()
        // The binder is not cleared here, so it can still be non-null after its service was
        // stopped above.
        if (mGPSNotificationServiceBinder != null) {
            val notificationManager = mGPSNotificationServiceBinder!!.service.notificationManagerCompat
            notificationManager.cancel(null, GPSStatusNotificationService.NOTIFICATION_ID)
        }
        WarningNotification.getInstance()
        WarningNotification.removeNotification()
        val gpsStatusSoundPlayer = GPSStatusSoundPlayer.getInstance()!!
        // The player is stopped, reset and released. If any of these throws, reset and release are
        // each tried again on their own before the reference is cleared.
        if (null != gpsStatusSoundPlayer.myMediaPlayer) {
            try {
                gpsStatusSoundPlayer.myMediaPlayer!!.stop()
                gpsStatusSoundPlayer.myMediaPlayer!!.reset()
                gpsStatusSoundPlayer.myMediaPlayer!!.release()
                gpsStatusSoundPlayer.myMediaPlayer = null
            } catch (_: Exception) {
                try {
                    gpsStatusSoundPlayer.myMediaPlayer!!.reset()
                } catch (_: Exception) {
                }
                try {
                    gpsStatusSoundPlayer.myMediaPlayer!!.release()
                } catch (_: Exception) {
                }
                gpsStatusSoundPlayer.myMediaPlayer = null
            }
        }
        // The singleton reference is cleared after its player is released; the warning sound
        // player gets the same treatment below.
        GPSStatusSoundPlayer.instance = null
        val warningNotificationSoundPlayer = LordetorWarningNotificationSoundPlayer.getInstance()!!
        if (warningNotificationSoundPlayer.myMediaPlayer != null) {
            try {
                warningNotificationSoundPlayer.myMediaPlayer!!.stop()
                warningNotificationSoundPlayer.myMediaPlayer!!.reset()
                warningNotificationSoundPlayer.myMediaPlayer!!.release()
                warningNotificationSoundPlayer.myMediaPlayer = null
            } catch (_: Exception) {
                try {
                    warningNotificationSoundPlayer.myMediaPlayer!!.reset()
                } catch (_: Exception) {
                }
                try {
                    warningNotificationSoundPlayer.myMediaPlayer!!.release()
                } catch (_: Exception) {
                }
                warningNotificationSoundPlayer.myMediaPlayer = null
            }
        }
        LordetorWarningNotificationSoundPlayer.instance = null
    }

    /**
     * Shows the panel only when panelForBackgroundModus is on and no panel is started.
     * panelStarted is set first, so repeated calls do not add a second view. The size follows the
     * StatsHolder mode, position and alpha come from stored preferences, and warnings-only mode
     * starts the panel hidden.
     */
    fun createPanel() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if (BackgroundInfoHolder.getInstance().prefs!!.getBoolean("panelForBackgroundModus",
                false) && !BackgroundInfoHolder.getInstance()!!.panelStarted) {
            // It is set before the view exists, so a failure later in this method still leaves
            // panelStarted true until removePanel runs.
            BackgroundInfoHolder.getInstance()!!.panelStarted = true
            panelView =
                if (showPortraitPanel()) MultiSizePanelPortrait(this) else MultiSizePanel(this)
            try {
                // setLayerType is called by reflection; any failure leaves the view's default
                // layer type.
                val m = panelView!!.javaClass.getMethod("setLayerType", Int::class.javaPrimitiveType, Paint::class.java)
                m.invoke(panelView, View.LAYER_TYPE_HARDWARE, null)
            } catch (_: NoSuchMethodException) {
            } catch (_: IllegalArgumentException) {
            } catch (_: IllegalAccessException) {
            } catch (_: InvocationTargetException) {
            }
            panelView!!.setOnLongClickListener(PanelLongClickListener())
            panelView!!.setOnTouchListener(PanelTouchListener(this, prefs))
            val params = WindowManager.LayoutParams()
            // FLAG_NOT_FOCUSABLE lets key input reach the app underneath. TYPE_APPLICATION_OVERLAY
            // needs the draw-over-other-apps permission, or the window manager refuses the view.
            params.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            params.format = PixelFormat.RGBA_8888
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            // Sizes are dp times density, truncated. At density 2.0, MEDIUM gives 452 x 180 px.
            // LARGE gives 226 x 1.416 = 320.016 dp, so 640 px, and 127.44 dp, so 254 px. If no
            // mode matches, the LayoutParams defaults stay.
            if (StatsHolder.Mode.MEDIUM.isMode) {
                params.width =
                    (instance!!.resources.displayMetrics.density * 226).toInt()
                params.height =
                    (instance!!.resources.displayMetrics.density * 90).toInt()
            } else if (StatsHolder.Mode.LARGE.isMode) {
                // LARGE scales both sides of MEDIUM by the same 1.416, since 90 x 1.416 = 127.44.
                params.width =
                    (instance!!.resources.displayMetrics.density * (226 * 1.416)).toInt() // factor 1.416!
                params.height =
                    (instance!!.resources.displayMetrics.density * 127.44).toInt()
            } else if (StatsHolder.Mode.SMALL.isMode) {
                params.width =
                    (instance!!.resources.displayMetrics.density * 151).toInt()
                params.height =
                    (instance!!.resources.displayMetrics.density * 60).toInt()
            } else if (StatsHolder.Mode.PORTRAITSMALL.isMode) {
                params.width =
                    (instance!!.resources.displayMetrics.density * 60).toInt()
                params.height =
                    (instance!!.resources.displayMetrics.density * 240).toInt()
            } else if (StatsHolder.Mode.PORTRAITMEDIUM.isMode) {
                params.width =
                    (instance!!.resources.displayMetrics.density * 90).toInt()
                params.height =
                    (instance!!.resources.displayMetrics.density * 360).toInt()
            } else if (StatsHolder.Mode.PORTRAITLARGE.isMode) {
                params.width =
                    (instance!!.resources.displayMetrics.density * 120).toInt()
                params.height =
                    (instance!!.resources.displayMetrics.density * 480).toInt()
            }
            // A stored 0 counts as unset, and params.x and params.y keep their default of 0 in
            // that case too.
            if (prefs.getInt("xOverlay", 0) != 0) {
                params.x = prefs.getInt("xOverlay", 0)
            }
            if (prefs.getInt("yOverlay", 0) != 0) {
                params.y = prefs.getInt("yOverlay", 0)
            }

            val confPrefs = ConfPreferences.getInstance().prefs

            // With no stored value the panel is fully opaque.
            params.alpha = confPrefs.getFloat("widgetAlphaValue", 1.0f)
            // panelActive turns true before the view is added, so onConfigurationChanged treats
            // the panel as live from this point.
            panelActive = true
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            addViewToWindowManager(panelView, wm, params)
            // In warnings-only mode the panel is added but starts hidden; hidePanel and
            // unhidePanel switch it afterwards.
            if (BackgroundInfoHolder.getInstance().prefs!!.getBoolean("panelOnlyForWarnings",
                    false)) {
                panelView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Stops the panel's timers and removes it from the confirm, contribute, speed, reachability
     * and GPS observers. It closes the panel's shared databases, unregisters its screen receiver
     * and removes the view. The two flags are reset even when no panel exists.
     */
    fun removePanel() {
        if (panelView != null) {
            panelView!!.stopTimers()
            val panel = panelView!!
            // Detach the panel from all observed sources and close its databases
            ShowConfirmViewDispatcher.instance.observers.remove(panel)
            ContributeButtonDispatcher.getInstance().observers.remove(panel)
            val speedDetector = GPSSpeedDetector.getInstance()
            val speedObservers = speedDetector.observers
            speedObservers.remove(panel)
            // The speed detector's timers and GPS subscription are dropped only when the panel was
            // its last observer.
            if (speedObservers.size == 0) {
                GPSSpeedDetector.setSpeedToZeroTask?.cancel()
                GPSSpeedDetector.checkNoSpeedtimer?.cancel()
                val speedDetectorListener = speedDetector.lordetorGPSListener
                if (speedDetectorListener != null) {
                    speedDetectorListener.observers.remove(speedDetector)
                    speedDetector.lordetorGPSListener = null
                }
            }
            InternetReachability.getInstance().removeObserver(panel)
            val panelListener = AbstractMultiSizePanel.lordetorGPSListener
            if (panelListener != null) {
                panelListener.observers.remove(panel)
                AbstractMultiSizePanel.lordetorGPSListener = null
            }
            // These databases belong to the panel class, not to this object's miscDB and
            // lordetorDB.
            AbstractMultiSizePanel.lordetorDB?.close()
            AbstractMultiSizePanel.miscDB?.close()
            try {
                panel.context!!.unregisterReceiver(panel.screenOnOffReceiver)
            } catch (_: RuntimeException) {
            }
            val wm = getSystemService(WINDOW_SERVICE) as WindowManager
            try {
                // removeView throws IllegalArgumentException for a view that is not attached; then
                // only the reference is dropped.
                wm.removeView(panelView)
            } catch (_: IllegalArgumentException) {
            }
            panelView = null
        }
        panelActive = false
        BackgroundInfoHolder.getInstance()!!.panelStarted = false
    }

    fun unhidePanel() {
        // Only visibility changes here; this does not add the view again after removePanel.
        if (panelView != null) {
            panelView!!.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the panel between warnings; only in the mode that shows it for warnings alone (the
     * panels call this on every location without a warning).
     */
    fun hidePanel() {
        // Outside warnings-only mode the panel stays visible and this call does nothing.
        if (panelView != null && BackgroundInfoHolder.getInstance().prefs.getBoolean("panelOnlyForWarnings", false)) {
            panelView!!.visibility = View.GONE
        }
    }

    // Interface BackgroundInfoHolder.IBackgroundInfoHolderObserver: the panel stands in for the
    // screens while no activity of the app is in front.
    override fun appWentToBackground() {
        // createPanel still checks panelForBackgroundModus, so nothing appears when that option is
        // off.
        createPanel()
    }

    override fun appCameToForeground() {
        removePanel()
    }

    /**
     * The runtime permissions the online jobs need: the location (for the users around) and the
     * phone state.
     */
    fun hasPermissionsForApi23(): Boolean {
        // Both permissions must be granted; if either is missing the result is false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs every second (ApplicationTimerTask 0): the report button is available once the device
     * has moved at REPORT_BUTTON_MIN_SPEED_KMH or more for REPORT_BUTTON_MIN_SECONDS seconds in a
     * row.
     */
    fun updateReportButtonAvailability() {
        val location = LocationHolder.getInstance().location
        val viewElementsHolder = ViewElementsHolder.getInstance()
        // For example, speeds of 6, 7 and 8 km/h on three calls give counts 1, 2 and 3, and the
        // button becomes available on the third. A reading below 5 km/h, or a fix without speed,
        // resets the count to 0 and makes the button unavailable.
        if (location != null && location.hasSpeed() && location.speed * 3.6 >= REPORT_BUTTON_MIN_SPEED_KMH) {
            viewElementsHolder.speedCountSuccess++
        } else {
            viewElementsHolder.speedCountSuccess = 0
        }
        // The availability is sent on every call, not only when it changes.
        OptionsHolder.getInstance().setReportButtonAvailable(
            viewElementsHolder.speedCountSuccess >= REPORT_BUTTON_MIN_SECONDS)
    }

    /**
     * Logs the dates of the last downloads of both databases and of the last processing.
     */
    fun displayTime() {
        i("Last download of mobile db: " + DBInfoHolder.lastDownloadOfMobileDB +
            ", last download of static db: " + DBInfoHolder.lastDownloadOfStaticDB +
            ", last processing of static db: " + DBInfoHolder.getInstance().lastProcessingOfStaticDB)
    }

    /**
     * Logs when the static database is due again (ApplicationTimerTask 4 found it still fresh).
     */
    fun displayTimeStaticInterval() {
        // The next due time is the last download plus STATIC_DOWNLOAD_INTERVAL_IN_MINUTES times
        // 60000 ms; for example "1440" puts it one day later. Nothing is logged before the first
        // download.
        val last = DBInfoHolder.lastDownloadOfStaticDB
        if (last != null) {
            // A missing key fails on the cast, and a non-numeric value fails in toLong.
            val minutes = (properties["STATIC_DOWNLOAD_INTERVAL_IN_MINUTES"] as String).toLong()
            i("Static db is up to date, next download after " + Date(last.time + minutes * 60000L))
        }
    }

    /**
     * Panel mode: the GPS question as an overlay over other apps; yes opens the location settings.
     */
    fun showEnableGpsAlert(title: String, text: String, yes: String, no: String) {
        // Only one GPS overlay exists at a time; a second call while one is shown does nothing.
        if (PanelOverlays.enableGpsDialog == null) {
            PanelOverlays.enableGpsDialog = PanelOverlays.addOverlay(this, title, text, yes, no,
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, 1)
        }
    }

    /**
     * Panel mode: the power-save question as an overlay; yes opens the battery saver settings, no
     * counts the refusal like PowerSaveModeNegativeClickListener.
     */
    fun showPowerSaveModeAlert(title: String, text: String, yes: String, no: String) {
        // Only one power-save overlay exists at a time; a second call while one is shown does
        // nothing.
        if (PanelOverlays.powerSaveModeDialog == null) {
            PanelOverlays.powerSaveModeDialog = PanelOverlays.addOverlay(this, title, text, yes, no,
                android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS, 2)
        }
    }

    /**
     * Swaps the downloaded static database (DBDownloadService.STATIC_DB_DOWNLOAD_FILE) in as the
     * cameras database lordetor.sqlite. The open helper is closed first; it reopens the new file.
     */
    fun renameStaticDbToLordetorDb(ctx: Context): Boolean {
        // Without a downloaded file it returns false and touches nothing. Otherwise it closes
        // lordetorDB, deletes the target database, and returns the result of File.renameTo, which
        // is false when the rename fails after the deletion.
        val downloaded = ctx.getDatabasePath(DBDownloadService.STATIC_DB_DOWNLOAD_FILE)
        if (!downloaded.exists()) {
            return false
        }
        // The open helper is closed before its file is deleted, so it reopens the new file on the
        // next access.
        lordetorDB?.close()
        val target = ctx.getDatabasePath(MiscDB.LORDETOR_DB_NAME)
        // removes the old file with its journal and WAL files
        SQLiteDatabase.deleteDatabase(target)
        // renameTo moves the file within the same databases directory.
        return downloaded.renameTo(target)
    }

    /**
     * Sets the stored language as the default locale and applies it to the given context's
     * resources; with no stored value, the device language is used. For example, a stored "de"
     * gives Locale("de").
     */
    fun setLanguageApplication(inBaseContext: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val lang = prefs.getString("language", Locale.getDefault().language)
        val myLocale = Locale(lang)
        Locale.setDefault(myLocale)
        val newConfig = Configuration(inBaseContext.resources.configuration)
        newConfig.locale = myLocale
        inBaseContext.resources.updateConfiguration(newConfig,
            inBaseContext.resources.displayMetrics)
    }

    /**
     * The swap runs only when the flag was false, miscDB exists and DownloadOfStaticDBDone is set.
     * On success it records the processing time and clears DownloadOfStaticDBDone; when no file
     * was downloaded it deletes that config row. Both databases are closed at the end in every
     * case.
     */
    fun renameStaticDb() {
        // compareAndSet comes first in the condition, so the flag turns true even when miscDB is
        // null or no download is pending, and a later call then skips the swap.
        if (renameStaticDbWasCalled.compareAndSet(false,
                true) && miscDB != null && OptionsHolder.getInstance().prefs.getBoolean("DownloadOfStaticDBDone",
                false)) {
            try {
                // The config update and the file swap run inside one transaction on miscDB, but
                // only the config rows are covered by it; the file move cannot be rolled back.
                val db = miscDB!!.writableDatabase
                db.beginTransaction()
                try {
                    if (renameStaticDbToLordetorDb(applicationContext)) {
                        val valuesSTATIC_DB_LAST_PROCESSING = ContentValues()
                        // The stored value is epoch milliseconds, the same instant given to
                        // DBInfoHolder below.
                        val dateValue = Calendar.getInstance().timeInMillis
                        valuesSTATIC_DB_LAST_PROCESSING.put("value", dateValue)
                        // update returns the number of rows changed. 0 means no row named
                        // STATIC_DB_LAST_PROCESSING exists yet, so the name is added to the values
                        // and the row is inserted. insert returns -1 on failure.
                        val isUpdateOK = db.update("config",
                            valuesSTATIC_DB_LAST_PROCESSING,
                            "name=?",
                            arrayOf("STATIC_DB_LAST_PROCESSING")) > 0
                        if (isUpdateOK.not()) {
                            valuesSTATIC_DB_LAST_PROCESSING.put("name", "STATIC_DB_LAST_PROCESSING")
                            val insertedId = db.insert("config",
                                null,
                                valuesSTATIC_DB_LAST_PROCESSING)
                            if (insertedId > 0) {
                                i("Information about processing the static database has been written to the db")
                            } else {
                                i("Information about processing the static database has NOT been written to the db")
                            }
                        }
                        // The in-memory date matches the stored value even when the insert failed.
                        DBInfoHolder.getInstance().lastProcessingOfStaticDB = Date(dateValue)
                        val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
                        editor.putBoolean("INITIAL_STATIC_DB_DOWNLOAD_DONE", true)
                        editor.apply()
                        // Clearing DownloadOfStaticDBDone keeps the same file from being swapped
                        // in again; INITIAL_STATIC_DB_DOWNLOAD_DONE stays true.
                        OptionsHolder.getInstance().prefs.edit().putBoolean("DownloadOfStaticDBDone",
                            false).apply()
                    } else {
                        // Without a downloaded file, the processing date row is removed.
                        db.delete("config",
                            "name=?",
                            arrayOf("STATIC_DB_LAST_PROCESSING"))
                    }
                    // The transaction commits only when this line is reached. An exception before it
                    // ends the transaction without committing, closes the database and goes to the
                    // catch below.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                    db.close()
                }
            } catch (ex: Exception) {
                e("Copy of new static db failed: ", ex)
            }
        }
        // These closes run whether or not the swap happened, so both helpers are closed after
        // every call.
        if (lordetorDB != null) {
            lordetorDB!!.close()
        }
        if (miscDB != null) {
            miscDB!!.close()
        }
    }

    companion object {
        @JvmField
        var instance: LordetorApplication? = null
        /**
         * Report button thresholds: a speed of at least 5 km/h on 3 consecutive calls of
         * updateReportButtonAvailability.
         */
        const val REPORT_BUTTON_MIN_SPEED_KMH = 5
        const val REPORT_BUTTON_MIN_SECONDS = 3
        /**
         * Warning distances and speed threshold passed to the sound player, vibration and
         * notification bar warning; all five start at 0 and are only read in this class.
         */
        @JvmField
        var ACUSTICAL_FIRST_WARNING_IN_METERS: Int = 0
        @JvmField
        var ACUSTICAL_SECOND_WARNING_IN_METERS: Int = 0
        @JvmField
        var ACUSTICAL_THIRD_WARNING_IN_METERS: Int = 0
        @JvmField
        var SPECIAL_ACUSTICAL_FIRST_WARNING_IN_METERS: Int = 0
        @JvmField
        var NEEDED_SPEED_FOR_SPECIAL_ACUSTICAL: Int = 0

        /**
         * lateinit, so use before assignment throws UninitializedPropertyAccessException. It is
         * read by displayTimeStaticInterval, initDownloadOfStaticDB and confirmLordetor.
         */
        lateinit var properties: Properties
        /**
         * True from createPanel until removePanel; onConfigurationChanged only rebuilds the panel
         * while it is set.
         */
        @JvmField
        var panelActive = false
        lateinit var showUpdateStaticLordetorToast: AtomicBoolean
        lateinit var showUpdateMobileLordetorToast: AtomicBoolean
        /**
         * Starts true; while false, checkPowerSaveMode shows and removes nothing beyond the first
         * dismissal.
         */
        @JvmField
		var showPowerSaveModeDialog = AtomicBoolean(true)

        // Access to the services
        @JvmField
        var mReportLordetorServiceBinder: ReportLordetorServiceBinder? = null
        /**
         * Both binders are null until set. initDownloadOfStaticDB and confirmLordetor skip their
         * work while their binder is null, and terminateApp locks on
         * mGPSNotificationServiceBinder.
         */
        @JvmField
        var mDBDownloadServiceBinder: DBDownloadServiceBinder? = null
        @JvmField
        var mGPSNotificationServiceBinder: GPSNotificationServiceBinder? = null
        @JvmField
        var mWarningNotificationServiceBinder: WarningNotificationServiceBinder? = null

        @Synchronized
        @JvmStatic
        fun getInstance(): LordetorApplication {
            return instance!!
        }

        /**
         * Ignores null and hidden dialogs, and swallows any exception from dismiss, such as a
         * window that is already gone.
         */
        @JvmStatic
		fun dismissDialog(dialog: Dialog?) {
			try {
				if (dialog != null && dialog.isShowing) {
					dialog.dismiss()
				}
			} catch (_: Exception) {
			}
		}

        /**
         * True for any of the three portrait modes. createPanel then builds
         * MultiSizePanelPortrait, and onConfigurationChanged rebuilds only such panels.
         */
        @JvmStatic
        fun showPortraitPanel(): Boolean {
            return StatsHolder.Mode.PORTRAITSMALL.isMode ||
            StatsHolder.Mode.PORTRAITMEDIUM.isMode ||
            StatsHolder.Mode.PORTRAITLARGE.isMode
        }

        /**
         * Does nothing without a bound download service. The runnable is set on the binder even
         * when the service is busy and no request thread is started.
         */
        @JvmStatic
        fun initDownloadOfStaticDB() {
            val downloadBinder = mDBDownloadServiceBinder
            if (downloadBinder != null) {
                downloadBinder.setRunnable(StaticDownloadRunnable())
                val staticDbUrl = properties!!["STATIC_DB_URL"] as String?
                if (!downloadBinder.service.mIsBusy.get()) {
                    // The third and fourth arguments select this request's handling inside
                    // ServiceRequestThread; confirmLordetor passes a different mode.
                    ServiceRequestThread(downloadBinder, staticDbUrl, true, 0).start()
                }
            }
        }

        /**
         * Compares the totalOfFixedCams value in the info table with the count of blitzerstat rows
         * with id >= 1. It returns 1 when they are equal, 4 when they differ, 2 on a disk I/O
         * error and 3 on any other SQLite error. For example, "1200" against 1200 rows gives 1.
         */
        @JvmStatic
        fun checkStaticDbOrLordetorDb(dbManager: SQLiteOpenHelper): Int {
            var status: Int
            // The defaults -1 and -2 differ, so a value that could not be read, as with a missing
            // info row, leads to 4.
            var totalOfFixedCams = -1
            var totalOfInitialCams = -2
            try {
                var db: SQLiteDatabase?
                var c: Cursor?
                db = dbManager.readableDatabase
                // With no info row the count is 0 and totalOfFixedCams keeps -1; a non-numeric
                // value is treated the same way.
                c = db!!.rawQuery("SELECT value FROM info where keyword='totalOfFixedCams'",
                    emptyArray())
                if (c!!.count > 0) {
                    c.moveToNext()
                    val countFixedCamsString = c.getString(0)
                    if (null != countFixedCamsString) {
                        try {
                            totalOfFixedCams = Integer.valueOf(countFixedCamsString)
                        } catch (_: NumberFormatException) {
                        }
                    }
                }
                c.close()
                db = dbManager.readableDatabase
                // COUNT always returns exactly one row, so the count > 0 check passes whenever the
                // query runs.
                c = db!!.rawQuery("SELECT COUNT(id) FROM blitzerstat WHERE id>=1",
                    emptyArray())
                if (c!!.count > 0) {
                    c.moveToNext()
                    val countInitialCamsString = c.getString(0)
                    if (null != countInitialCamsString) {
                        try {
                            totalOfInitialCams = countInitialCamsString.toInt()
                        } catch (_: NumberFormatException) {
                        }
                    }
                }
                c.close()
                dbManager.close()

                /** DB Error	*/
            } catch (e: SQLiteDiskIOException) {
                // SQLiteDiskIOException extends SQLiteException, so it has to be caught first to
                // return 2.
                status = 2
                return status
            } catch (e: SQLiteException) {
                status = 3
                return status
            } catch (e: Exception) {
            }
            // Other exceptions fall through to this comparison with whatever values were read
            // before the failure.
            if (totalOfFixedCams == totalOfInitialCams) {
                status = 1
            } else {
                status = 4
            }
            return status
        }

        /**
         * Builds the confirm URL from LORDETOR_CONFIRM_URI and starts a ServiceRequestThread with
         * mode 1 if the report service is bound and not busy with a confirmation. [status] is 3
         * for a false alarm, 1 when confirmed and 0 otherwise. The flag passed to the thread is
         * false for a false alarm and true otherwise.
         */
        @JvmStatic
        fun confirmLordetor(id: Int, confirmed: Boolean, isFalseAlarm: Boolean) {
            var confirmUrl: String? = null
            val falseAlarm: Boolean
            // Throws if properties has not been loaded or LORDETOR_CONFIRM_URI is absent. The
            // [status], [id] and [imei] placeholders are substituted in turn.
            confirmUrl = properties!!["LORDETOR_CONFIRM_URI"] as String?
            if (isFalseAlarm) {
                // For example, confirmLordetor(-42, true, false) gives status 1 and id 42.
                confirmUrl = confirmUrl!!.replace("[status]", "3")
                falseAlarm = false
            } else {
                falseAlarm = true
                // confirmed is only consulted when isFalseAlarm is false.
                if (confirmed) {
                    confirmUrl = confirmUrl!!.replace("[status]", "1")
                } else {
                    confirmUrl = confirmUrl!!.replace("[status]", "0")
                }
            }
            val lordetorId: Int
            if (id < 0) {
                lordetorId = id * -1
                // Negative ids are sent as positive lordetor ids
                confirmUrl = confirmUrl!!.replace("[id]", "" + lordetorId)
            } else {
                confirmUrl = confirmUrl!!.replace("[id]", "" + id)
            }
            val deviceId = UniqueIdProvider.getInstance().uniqueId
            // Every [imei] occurrence is replaced with the unique id from UniqueIdProvider.
            confirmUrl = confirmUrl!!.replace("[imei]", deviceId)
            val reportBinder = mReportLordetorServiceBinder
            // When the service is unbound or already busy with a confirmation, this confirmation
            // is dropped without being queued.
            if (reportBinder != null && !reportBinder.service.confirmBusy) {
                val confirmRequestThread =
                    ServiceRequestThread(reportBinder,
                        confirmUrl,
                        falseAlarm,
                        1)
                confirmRequestThread.start()
            }
        }
    }
}
