/*
 * Drives the main activity. Each location reaches updateWithNewLocation and then updateScreen,
 * which asks calculateLordetorInTargetArea for cams ahead and draws the nearest and the next one
 * with distance rows, stars, arrow and speed. Passing a mobile cam or a section control start can
 * switch the panel to a confirm view or a section control alert. These are tracked in
 * confirmBlocking and scAlertActive, which the redraw methods check before touching shared rows.
 * currentRightMenuState and menuActive choose between main panel, info, map and menu. onCreate
 * prepares fields and timers, then runs initScreen. onConfigurationChanged saves view state in
 * ViewElementsHolder before initViews rebuilds it, and onDestroy undoes the registrations.
 */
package de.lordetor.activity

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AbsoluteLayout
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.camsam.R

import de.lordetor.activity.preference.Options
import de.lordetor.activity.preference.SpeedDisplayRadioGroup
import de.lordetor.application.ConfPreferences
import de.lordetor.application.LordetorApplication
import de.lordetor.common.BackgroundInfoHolder
import de.lordetor.common.BadgeView
import de.lordetor.common.LordetorWarningNotificationSoundPlayer
import de.lordetor.common.ConfirmStateHolder
import de.lordetor.common.Constants
import de.lordetor.common.DBInfoHolder
import de.lordetor.common.JsonConfigHolder
import de.lordetor.common.GPSStatusHolder
import de.lordetor.common.InternetReachability
import de.lordetor.common.OptionsHolder
import de.lordetor.common.StatsHolder
import de.lordetor.common.UniqueIdProvider
import de.lordetor.common.ViewElementsHolder
import de.lordetor.database.MiscDB
import de.lordetor.dialog.LordetorAlertDialog
import de.lordetor.location.LordetorArea
import de.lordetor.location.LordetorGPSListener
import de.lordetor.location.Coordinate
import de.lordetor.location.GPSSpeedDetector
import de.lordetor.location.LastLordetor
import de.lordetor.requests.StatsRequestTask
import de.lordetor.requests.config.EntryExtra
import de.lordetor.requests.config.JsonConfig
import de.lordetor.service.ServiceRequestThread
import de.lordetor.util.Common

import io.valnetra.WarningNotification
import io.valnetra.AppInfo

import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Properties
import java.util.Timer

import de.lordetor.util.ImageHelper
import de.lordetor.util.Common.e
import de.lordetor.util.Common.getProperties
import de.lordetor.location.LordetorCalculator.calculateLordetorInTargetArea
import de.lordetor.location.LordetorCalculator.calculateTriangle
import de.lordetor.location.LordetorCalculator.getDistanceVincenty
import de.lordetor.location.LordetorCalculator.isLordetorHeadingInRange

class MainScreen : BaseActivity(), LordetorGPSListener.ILordetorGPSListenerObserver, IDatabaseObserverActivity, InternetReachability.IInternetReachabilityObserver, GPSSpeedDetector.IGPSSpeedDetectorObservable, IConfirmActionObserver, ContributeButtonDispatcher.IContributeableObserverActivity, StatsHolder.IStatsObserverActivity, OptionsHolder.IOnlineObserver, SpeedDisplayRadioGroup.ISpeedDisplayRadioGroupObserver {

  /**
   * Metres, parsed from properties in initScreen. In updateScreen a nearest cam at or below this
   * value and above OPTICAL_SIXTH_WARNING_IN_METERS turns distance rows 1 to 4 red.
   */
  @JvmField
  var OPTICAL_FIFTH_WARNING_IN_METERS: Int = 0

  /**
   * Metres, parsed in initScreen. A nearest cam at or below this value puts updateScreen into
   * warning mode (green rows, cam image, arrow, stars). The same limit gates the feedback and
   * section control flags set on lastLordetor.
   */
  @JvmField
  var OPTICAL_FIRST_WARNING_IN_METERS: Int = 0

  /**
   * At or below this value and above the fifth threshold, distance rows 1 to 3 are red.
   */
  @JvmField
  var OPTICAL_FOURTH_WARNING_IN_METERS: Int = 0

  /**
   * At or below this value and above the third threshold, only row 1 is red. The range checks in
   * updateScreen only match anything when each OPTICAL_* threshold is larger than the one after
   * it.
   */
  @JvmField
  var OPTICAL_SECOND_WARNING_IN_METERS: Int = 0

  /**
   * Lower bound of the four-row range. At or below it all five distance rows turn red.
   */
  @JvmField
  var OPTICAL_SIXTH_WARNING_IN_METERS: Int = 0

  /**
   * At or below this value and above the fourth threshold, rows 1 and 2 are red.
   */
  @JvmField
  var OPTICAL_THIRD_WARNING_IN_METERS: Int = 0

  /**
   * Parsed in initScreen. Only a mobile cam that came within this distance of the device may later
   * open the confirm view.
   */
  @JvmField
  var SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS: Double = 0.0

  @JvmField
  var advertisingWebView: WebView? = null

  /**
   * ANGLE property, passed together with the two seek distances to calculateLordetorInTargetArea.
   */
  @JvmField
  var angle: Float = 0.0f

  /**
   * Runs MainScreenTimerTask id 2 ten seconds after the last touch. initBlackModeTimer replaces it
   * on every touch outside black mode, and onPause and onDestroy cancel it.
   */
  @JvmField
  var blackModeTimer: Timer? = null

  @Volatile
  @JvmField
  var confirmBlocking: Boolean = false

  /**
   * FIX_SEEK_DISTANCE_IN_METERS as a double, passed next to mobileDistance to
   * calculateLordetorInTargetArea.
   */
  @JvmField
  var fixedDistance: Double = 0.0

  /**
   * updateGPSInfoDialog only fills this dialog while it is showing and has a custom view.
   */
  @JvmField
  var gpsInfoDialog: LordetorAlertDialog? = null

  /**
   * Rationale dialog from checkLocationPermission. Each call dismisses the previous dialog before
   * deciding again.
   */
  @JvmField
  var locationPermissionDialog: LordetorAlertDialog? = null

  /**
   * Proximity sensor listener. initBlackMode unregisters the old one before registering a new one,
   * and onPause unregisters it.
   */
  @JvmField
  var mLordetorSensorEventListener: LordetorSensorEventListener? = null

  /**
   * Built with BlackModeGestureListener in initBlackMode. It receives every touch while the
   * ViewSwitcher shows child 1.
   */
  @JvmField
  var mDetector: GestureDetector? = null

  /**
   * Stays null unless initBlackMode ran with a black mode preference switched on.
   */
  @JvmField
  var mSensorManager: SensorManager? = null

  /**
   * Child index 1 is read as black mode by dispatchTouchEvent, hideLordetorStarsIfInBlackmode and
   * updateNoWarningGraphic. The field stays null when no black mode preference is set, so those
   * checks then see normal mode.
   */
  @JvmField
  var mViewSwitcher: ViewSwitcher? = null

  /**
   * MOBILE_SEEK_DISTANCE_IN_METERS as a double, passed to calculateLordetorInTargetArea.
   */
  @JvmField
  var mobileDistance: Double = 0.0

  @JvmField
  var newsWebViewTouchDownY: Float = 0.0f

  /**
   * Created in onCreate. initScreen dereferences it, so initScreen must not run before onCreate
   * has set it.
   */
  @JvmField
  var bitmapOptions: BitmapFactory.Options? = null

  /**
   * True from showSectionControlView until removeScAlertViews. cleanScreen keeps the current lines
   * while it is set, and updateScreen reads it to choose between opening and closing the alert.
   */
  @Volatile
  @JvmField
  var scAlertActive: Boolean = false

  @Volatile
  @JvmField
  var scBlinkOn: Boolean = false

  /**
   * Set when scBlinkTimer starts and cleared when updateScreen cancels the blink timers. While it
   * is set, cleanScreen and cleanScreenForNoGPS do not reset the section control icon.
   */
  @Volatile
  @JvmField
  var scBlinkingActive: Boolean = false

  /**
   * Receives ACTION_SCREEN_ON. It is registered in onCreate and unregistered in onDestroy, where a
   * RuntimeException from unregistering is swallowed.
   */
  @JvmField
  var screenReceiver: MainScreenReceiver? = null

  /**
   * Gets a SilenceClickListener in initViews. onResume and onConfigurationChanged set its icon,
   * padding and tint from playSounds and delaySilenceTimer.
   */
  @JvmField
  var silenceButton: ImageView? = null

  @JvmField
  var silenceButtonText: TextView? = null

  /**
   * onResume cancels both silence timers when sounds are on, or when sounds are off and
   * delaySilenceTimer is -1.
   */
  @JvmField
  var silenceTimer: Timer? = null

  @JvmField
  var silenceTimerCounter: Timer? = null

  /**
   * -1 means no silence delay. onConfigurationChanged maps 300000, 600000 and 900000 ms (5, 10 and
   * 15 minutes) to gray_50, gray_90 and gray_E0 tints; any other value changes no tint.
   */
  @JvmField
  var delaySilenceTimer: Long = -1L

  /**
   * Main image. updateNoWarningGraphic draws the idle or GPS graphic here and updateScreen the cam
   * image in warning mode. Clicks go to PermissionDialogListener with code 0.
   */
  @JvmField
  var lordetorImageIV: ImageView? = null

  @JvmField
  var userImageIV: ImageView? = null

  /**
   * Cam image of the confirm row. updateScreen refreshes it only while no confirm view is showing.
   */
  @JvmField
  var lordetorImageConfirmIV: ImageView? = null

  /**
   * Star rating of the nearest cam inside the first threshold, ic_star_0_3 otherwise. The empty
   * image is hidden in black mode.
   */
  @JvmField
  var lordetorStarsIV: ImageView? = null

  /**
   * Type icons of the nearest (1) and next (2) cam. Cams 1000 m or more away get the grey
   * variants, nearer ones the white variants.
   */
  @JvmField
  var camTypeIV1: ImageView? = null

  @JvmField
  var camTypeIV2: ImageView? = null

  /**
   * Direction arrow. It is visible only in warning mode for cams that are not dangers.
   */
  @JvmField
  var arrowIV: ImageView? = null

  /**
   * Section control icon. It is active while the nearest warning cam is a section control start or
   * end.
   */
  @JvmField
  var scIV: ImageView? = null

  @JvmField
  var settingsIV: ImageView? = null

  /**
   * Shows the active or the deactivated contribute SVG. ContributeButtonDispatcher callbacks and
   * reportButtonAvailable switch between them.
   */
  @JvmField
  var contributeIV: ImageView? = null

  /**
   * The image follows the right menu state: the panel graphic in info state, the info icon in map
   * state or without network, and the map icon otherwise.
   */
  @JvmField
  var switchIV: ImageView? = null

  /**
   * Distance texts of the nearest (1) and next (2) cam, built by Common.getDistanceAsText.
   */
  @JvmField
  var distanceTV1: TextView? = null

  @JvmField
  var distanceTV2: TextView? = null

  /**
   * Speed of the last location in the unit of OptionsHolder.speedDisplay. Without GPS it reads 0
   * and is hidden.
   */
  @JvmField
  var speedTV: TextView? = null

  @JvmField
  var kmhTV: TextView? = null

  /**
   * Visible only in warning mode for a mobile cam that is not a danger and whose type is not 11.
   */
  @JvmField
  var camIndicatorTV: TextView? = null

  /**
   * Shows the user count of StatsHolder.selectedMode, the offline text, or the progress texts '.'
   * and '---' from onClickUsers. It is clickable only while online.
   */
  @JvmField
  var numberOfUsersTV: TextView? = null

  /**
   * Five distance rows. They are grey by default and green in warning mode, then turn red from row
   * 1 towards row 5 as the cam gets closer.
   */
  @JvmField
  var distance1TR: TableRow? = null

  @JvmField
  var distance2TR: TableRow? = null

  @JvmField
  var distance3TR: TableRow? = null

  @JvmField
  var distance4TR: TableRow? = null

  @JvmField
  var distance5TR: TableRow? = null

  /**
   * Normal info row. It is shown only on the main panel (state 3, menu closed), and
   * mainInfoRowConfirm takes its place while a confirm view is up.
   */
  @JvmField
  var mainInfoRow: TableRow? = null

  /**
   * Both text rows are hidden by the info, map and menu panels.
   */
  @JvmField
  var text1Row: TableRow? = null

  @JvmField
  var text2Row: TableRow? = null

  @JvmField
  var mainInfoRowConfirm: TableRow? = null

  /**
   * Swapped with bottomConfirmRow while a confirm view is showing.
   */
  @JvmField
  var bottomNormalRow: TableRow? = null

  @JvmField
  var bottomConfirmRow: TableRow? = null

  /**
   * Menu panel shown by enableRowsForMenu.
   */
  @JvmField
  var menuScrollView: ScrollView? = null

  /**
   * Info panel shown in right menu state 1.
   */
  @JvmField
  var infoSV: ScrollView? = null

  /**
   * First text line: the nearest cam's street, or a status such as no cams, no GPS or seeking GPS.
   * In the cam layout it sits right of camTypeIV1.
   */
  @JvmField
  var streetStatusTV: TextView? = null

  /**
   * Second text line: the next cam's street, the confirm question or the section control warning.
   */
  @JvmField
  var streetTV: TextView? = null

  /**
   * Opened with 1. onResume closes and reopens it each time and checks it with
   * checkStaticDbOrLordetorDb.
   */
  @JvmField
  var lordetorDB: MiscDB? = null

  /**
   * Opened with 0 in initScreen. Both databases are passed to calculateLordetorInTargetArea.
   */
  @JvmField
  var miscDB: MiscDB? = null

  /**
   * Handler on the main looper. Observer callbacks post their view changes here so they run on the
   * main thread.
   */
  @JvmField
  var viewHandler: Handler? = null

  /**
   * Created only when numberOfTotalBadges is above 0 and SHOW_BADGE_IN_MAIN_VIEW is true. onResume
   * hides it or updates its count.
   */
  @JvmField
  var settingsBadge: BadgeView? = null

  /**
   * Shared listener instance. It stays null if initScreen's attempt to obtain it threw.
   */
  @JvmField
  var lordetorGPSListener: LordetorGPSListener? = null

  /**
   * Last location from updateWithNewLocation. removeConfirmViews redraws from it,
   * setCamAroundNumbers counts around it, and onActivityResult code 90 passes it to ReportScreen.
   */
  @JvmField
  var mLocation: Location? = null

  /**
   * Wrapper of the nearest cam as last seen by updateScreen. Its canBeShownForFeedback and
   * canBeShowForScAlert flags decide, once the cam is passed, whether a confirm view or a section
   * control alert opens. cleanScreen and cleanScreenForNoGPS null it, so the next cam counts as
   * new.
   */
  @JvmField
  var lastLordetor: LastLordetor? = null

  /**
   * The passed cam whose id showConfirmView copies. It is set right before each showConfirmView
   * call in updateScreen.
   */
  @JvmField
  var lastLordetorForConfirmView: LastLordetor? = null

  /**
   * Loaded in onCreate and again in initScreen from the app resources. Most values are read with
   * get(...) as String and then parsed, so a missing key throws.
   */
  @JvmField
  var properties: Properties? = null

  /**
   * Created in onCreate and cancelled in onDestroy.
   */
  @JvmField
  var timerSpeed: Timer? = null

  /**
   * Auto-dismisses the dialog of onClickContribute. It is cancelled and replaced for each new
   * dialog.
   */
  @JvmField
  var removeNoMoveAlertTimer: Timer? = null

  /**
   * Runs MainScreenTimerTask id 5 after REMOVE_SC_ALERT_AUTOMCATICALLY_IN_SECONDS.
   * showSectionControlView only schedules it while it is null.
   */
  @JvmField
  var removeScAlertTimer: Timer? = null

  /**
   * Runs task id 3 after MOBILE_CAM_RETAINED_IN_SECONDS. removeConfirmViews cancels and nulls it
   * together with the per-second keepMobileCamCounterTimer (task id 4).
   */
  @JvmField
  var keepMobileCamTimer: Timer? = null

  @JvmField
  var keepMobileCamCounterTimer: Timer? = null

  /**
   * Task id 7 every second. scBlinkStopTimer (task id 6) stops it, or updateScreen does when the
   * nearest warning cam is not a section control cam.
   */
  @JvmField
  var scBlinkTimer: Timer? = null

  @JvmField
  var scBlinkStopTimer: Timer? = null

  /**
   * Runs DismissTimerTask with the clicked view 20 s after switching to users around.
   */
  @JvmField
  var statsTimer: Timer? = null

  /**
   * PointsTimerTask every 500 ms while a stats request is pending. stopPointsTimer cancels and
   * nulls it.
   */
  @JvmField
  var pointsTimer: Timer? = null

  /**
   * MainScreenTimerTask id 0, first after five minutes and then every five minutes.
   */
  @JvmField
  var checkMobileDBDateTimer: Timer? = null

  /**
   * Task id 1, ten seconds after a stats request, unless a matching stats answer stops it first.
   */
  @JvmField
  var noStatsResultTimer: Timer? = null

  @JvmField
  var webMapLoaded: Boolean = false

  /**
   * Last reachability state. The reachability callbacks act only on a change, and initScreen
   * starts it at true.
   */
  @Volatile
  @JvmField
  var lastInternetAvailableState: Boolean = false

  /**
   * True while the menu panel is open. onClickMenu toggles it and setRightMenuToInfo clears it.
   */
  @Volatile
  @JvmField
  var menuActive: Boolean = false

  /**
   * This is copied from lastLordetorForConfirmView in showConfirmView. It may be negative, and
   * confirmLordetor sends the absolute value.
   */
  @JvmField
  var currentToConfirmLordetorId: Int = 0

  /**
   * Reset to MOBILE_CAM_RETAINED_IN_SECONDS each time showConfirmView runs, for the per-second
   * task id 4.
   */
  @JvmField
  var confirmCamCounterPos: Int = 0

  /**
   * Both line colours hold the same value. Text lines return to them whenever they are not
   * highlighted in white.
   */
  @JvmField
  val grayColorForFirstLine: Int = Color.parseColor("#8d8d8d")

  @JvmField
  val grayColorForSecondLine: Int = Color.parseColor("#8d8d8d")

  /**
   * Set in onCreate. initScreen shows the GPS dialog when it is null or the GPS provider is off.
   */
  @JvmField
  var locationManager: LocationManager? = null

  /**
   * Set at the end of initScreen. onConfigurationChanged runs the full initScreen while it is
   * false, for example while the disclaimer from onCreate is still open, and only initViews
   * afterwards.
   */
  @JvmField
  var initScreenDone: Boolean = false

  /**
   * SVG drawables loaded by initViews each time the layout is rebuilt. The image views showing
   * them get a software layer there.
   */
  @JvmField
  var svgMenuSettingDrawable: PictureDrawable? = null

  @JvmField
  var svgPanelGfxDrawable: PictureDrawable? = null

  @JvmField
  var svgUserDrawable: PictureDrawable? = null

  @JvmField
  var svgUserAroundDrawable: PictureDrawable? = null

  @JvmField
  var svgContributeButtonActiveDrawable: PictureDrawable? = null

  @JvmField
  var svgContributeButtonDeActivedDrawable: PictureDrawable? = null

  @JvmField
  var svgInfoMapDrawable: PictureDrawable? = null

  // 1 = info, 2 = map, 3 = main panel
  @JvmField
  var currentRightMenuState: Int = 3

  /**
   * Remembers that the map web view was attached when a confirm view or layout change removed it,
   * so it can be attached again afterwards.
   */
  @JvmField
  var showWebView: Boolean = false

  /**
   * True while the nearest cam is within OPTICAL_FIRST_WARNING_IN_METERS. It is cleared when the
   * screen is cleaned or the GPS status is 3.
   */
  @Volatile
  @JvmField
  var isInWarningMode: Boolean = false

  /**
   * Last error count given to updateGPSInfoDialog. updateWithNewLocation passes it back unchanged.
   */
  @JvmField
  var errorCount: Int = 0

  /**
   * These flags stop a second request while the system dialog for the same permission is open.
   * onSaveInstanceState saves them and onCreate restores them, so a recreated activity keeps
   * waiting instead of asking again.
   */
  @JvmField
  var mResolvingLocationPermission: Boolean = false

  @JvmField
  var mResolvingLocationBackgroundPermission: Boolean = false

  @JvmField
  var mResolvingPhoneStatePermission: Boolean = false

  @JvmField
  var mResolvingBluetoothPermission: Boolean = false

  @JvmField
  var mResolvingNotificationPermission: Boolean = false

  /**
   * Builds a standalone error view: a scroll view holding a centred column with the broken sign
   * image and two black texts, 'oops, ' and the broken message ending in a full stop, padded 48 dp
   * from the top.
   */
  fun buildErrorViewForWebView(): ScrollView {
    val scrollView = ScrollView(this)
    scrollView.layoutParams = AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0)
    val layout = LinearLayout(this)
    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.gravity = Gravity.CENTER
    layout.layoutParams = layoutParams
    layout.setPadding(0, Common.convertDpToPixel(48f, this).toInt(), 0, 0)
    layout.orientation = LinearLayout.VERTICAL
    layout.gravity = Gravity.CENTER
    val brokenSignIV = ImageView(this)
    brokenSignIV.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    brokenSignIV.adjustViewBounds = true
    brokenSignIV.setImageResource(R.drawable.stop_sign_broken)
    val oopsTV = TextView(this)
    oopsTV.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    oopsTV.text = resources.getString(R.string.oops) + ", "
    oopsTV.setTypeface(null, Typeface.BOLD)
    oopsTV.setTextColor(resources.getColor(R.color.black))
    oopsTV.gravity = Gravity.CENTER
    val brokenTV = TextView(this)
    brokenTV.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    brokenTV.text = resources.getString(R.string.somethingBraked) + "."
    brokenTV.setTextColor(resources.getColor(R.color.black))
    brokenTV.gravity = Gravity.CENTER
    // The two texts get their top margins only after they are added. The margins are set on the
    // same LinearLayout params object that stays attached, so the 48 dp and 8 dp gaps still apply
    // at layout.
    layout.addView(brokenSignIV)
    layout.addView(oopsTV)
    layout.addView(brokenTV)
    (oopsTV.layoutParams as LinearLayout.LayoutParams).setMargins(0, Common.convertDpToPixel(48f, this).toInt(), 0, 0)
    (brokenTV.layoutParams as LinearLayout.LayoutParams).setMargins(0, Common.convertDpToPixel(8f, this).toInt(), 0, 0)
    scrollView.addView(layout)
    return scrollView
  }

  /**
   * Only the terminate flag has a visible effect: true ends the app through LordetorApplication.
   */
  fun showAdAndTerminateApp(terminate: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(applicationContext)
    if (terminate) {
      LordetorApplication.getInstance().terminateApp()
    }
  }

  /**
   * Online observer callback. It stops the waiting-dots and no-result timers first, then hides the
   * user icon and makes the count unclickable.
   */
  override fun appIsOffline() {
    stopPointsTimer()
    stopNoStatsResultTimer()
    userImageIV!!.visibility = View.GONE
    numberOfUsersTV!!.setText(getString(R.string.offlineText))
    numberOfUsersTV!!.isClickable = false
  }

  /**
   * Mirror of appIsOffline: it shows the count of the current stats mode through getNumberOfUsers
   * and makes it clickable.
   */
  override fun appIsOnline() {
    stopPointsTimer()
    stopNoStatsResultTimer()
    userImageIV!!.visibility = View.VISIBLE
    numberOfUsersTV!!.setText(getNumberOfUsers().toString())
    numberOfUsersTV!!.isClickable = true
  }

  /**
   * Requests the location permission (showing a rationale dialog if needed); once it is granted,
   * continues with the phone state permission.
   */
  fun checkLocationPermission() {
    // Closing any earlier rationale dialog first keeps repeated calls, for example from
    // onRequestPermissionsResult, from stacking dialogs.
    dismissDialog(locationPermissionDialog)
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
      // A request is already open. Its result arrives in onRequestPermissionsResult with code
      // 1011.
      if (mResolvingLocationPermission) {
        return
      }
      // After an earlier denial the rationale dialog asks first. PermissionDialogListener gets
      // code 2 for yes and 1 for no.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
        locationPermissionDialog = LordetorAlertDialog(this)
        val dialogTitle = getString(R.string.accessToLocation)
        val dialogText = getString(R.string.pleaseAllowLocationPremission)
        locationPermissionDialog!!.cancelable = false
        locationPermissionDialog!!.title = dialogTitle
        locationPermissionDialog!!.contentText = dialogText
        locationPermissionDialog!!.positiveText = getString(R.string.yes)
        locationPermissionDialog!!.mPositiveClickListener = PermissionDialogListener(this, 2)
        locationPermissionDialog!!.negativeText = getString(R.string.no)
        locationPermissionDialog!!.mNegativeClickListener = PermissionDialogListener(this, 1)
        locationPermissionDialog!!.show()
        return
      }
      // Code 1011 ties this request to the 1011 branch of onRequestPermissionsResult, which clears
      // the flag again.
      ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1011)
      mResolvingLocationPermission = true
      return
    }
    // Fine location is granted, so the chain continues with the phone state permission.
    checkPhoneStatePermission()
  }

  /**
   * Second step of the permission chain. A denied phone state permission is requested once with
   * code 1110, and nothing more happens while that request is open. When it is already granted,
   * the chain goes on to the notification permission on API 33 and later with code 1000.
   */
  fun checkPhoneStatePermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
      if (!mResolvingPhoneStatePermission) {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1110)
        mResolvingPhoneStatePermission = true
        return
      }
    } else {
      // The notification step only runs here when phone state is already granted. After a fresh
      // phone state request, the 1110 branch of onRequestPermissionsResult asks for notifications
      // instead.
      if (Build.VERSION.SDK_INT >= 31 && Build.VERSION.SDK_INT >= 33
        && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
        && !mResolvingNotificationPermission) {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1000)
        mResolvingNotificationPermission = true
      }
    }
  }

  /**
   * Returns the panel to the no cams state. The distance rows, first distance and indicator are
   * always greyed or hidden. Everything else changes only when neither a confirm view nor a
   * section control alert is showing, so those views keep their text.
   */
  fun cleanScreen() {
    LordetorApplication.getInstance().setLanguageApplication(this)
    setDistanceRowsToGrey()
    distanceTV1!!.visibility = View.INVISIBLE
    camIndicatorTV!!.visibility = View.INVISIBLE
    if (!confirmBlocking && !scAlertActive) {
      if (!scBlinkingActive) {
        ImageHelper.setIcon(this, R.drawable.ic_section_control_inact, scIV)
      }
      // Dropping lastLordetor makes the next nearest cam count as new in updateScreen, which
      // resets its sound, vibration and notification counters.
      lastLordetor = null
      OptionsHolder.getInstance().soundStatus.clear()
      streetTV!!.visibility = View.INVISIBLE
      streetTV!!.setTextColor(grayColorForSecondLine)
      streetTV!!.gravity = Gravity.CENTER
      streetTV!!.setPadding(0, 0, 0, 0)
      var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
      streetTV!!.setLayoutParams(layoutParams)
      camTypeIV2!!.visibility = View.INVISIBLE
      distanceTV2!!.visibility = View.INVISIBLE
      distanceTV2!!.setTextColor(grayColorForSecondLine)
      // mainInfoRow is shown only on the main panel. The info, map or menu panel keeps it hidden.
      if (!(currentRightMenuState == 1 || currentRightMenuState == 2 || menuActive)) {
        mainInfoRow!!.visibility = View.VISIBLE
      }
      ShowConfirmViewDispatcher.instance.hideConfirmView()
      mainInfoRowConfirm!!.visibility = View.GONE
      bottomNormalRow!!.visibility = View.VISIBLE
      bottomConfirmRow!!.visibility = View.GONE
      streetStatusTV!!.text = getString(R.string.noCams)
      WarningNotification.removeNotification()
      streetStatusTV!!.setTextColor(grayColorForFirstLine)
      streetStatusTV!!.gravity = Gravity.CENTER
      streetStatusTV!!.setPadding(0, 0, 0, 0)
      layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
      streetStatusTV!!.setLayoutParams(layoutParams)
      arrowIV!!.visibility = View.INVISIBLE
      camTypeIV1!!.visibility = View.INVISIBLE
      lordetorStarsIV!!.visibility = View.VISIBLE
      // The empty star image stays visible except in black mode.
      lordetorStarsIV!!.setImageDrawable(resources.getDrawable(R.drawable.ic_star_0_3))
      hideLordetorStarsIfInBlackmode()
    }
  }

  /**
   * No-GPS counterpart of cleanScreen. It checks only confirmBlocking, so an open section control
   * alert is overwritten, and it also hides the speed and resets it to 0. The main image switches
   * to the GPS icon even while a confirm view is showing.
   */
  fun cleanScreenForNoGPS() {
    LordetorApplication.getInstance().setLanguageApplication(this)
    camIndicatorTV!!.visibility = View.INVISIBLE
    if (!confirmBlocking) {
      if (!scBlinkingActive) {
        ImageHelper.setIcon(this, R.drawable.ic_section_control_inact, scIV)
      }
      setDistanceRowsToGrey()
      arrowIV!!.visibility = View.INVISIBLE
      camTypeIV1!!.visibility = View.INVISIBLE
      distanceTV1!!.visibility = View.INVISIBLE
      distanceTV1!!.setTextColor(grayColorForFirstLine)
      speedTV!!.visibility = View.INVISIBLE
      speedTV!!.text = "0"
      kmhTV!!.visibility = View.INVISIBLE
      lastLordetor = null
      OptionsHolder.getInstance().soundStatus.clear()
      streetStatusTV!!.setText(getString(R.string.noGPSavailable))
      WarningNotification.removeNotification()
      streetStatusTV!!.setTextColor(grayColorForFirstLine)
      streetStatusTV!!.gravity = Gravity.CENTER
      streetStatusTV!!.setPadding(0, 0, 0, 0)
      var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
      streetStatusTV!!.setLayoutParams(layoutParams)
      lordetorStarsIV!!.visibility = View.VISIBLE
      distanceTV2!!.visibility = View.INVISIBLE
      distanceTV2!!.setTextColor(grayColorForSecondLine)
      camTypeIV2!!.visibility = View.INVISIBLE
      streetTV!!.visibility = View.INVISIBLE
      streetTV!!.setTextColor(grayColorForSecondLine)
      streetTV!!.gravity = Gravity.CENTER
      streetTV!!.setPadding(0, 0, 0, 0)
      layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
      streetTV!!.setLayoutParams(layoutParams)
      lordetorStarsIV!!.visibility = View.VISIBLE
      lordetorStarsIV!!.setImageDrawable(resources.getDrawable(R.drawable.ic_star_0_3))
      hideLordetorStarsIfInBlackmode()
    }
    if (isLandscape) {
      ImageHelper.setIcon(this, R.drawable.ic_gps_ls, lordetorImageIV)
    } else {
      ImageHelper.setIcon(this, R.drawable.ic_gps, lordetorImageIV)
    }
  }

  // Sends the feedback for the current mobile cam: 1 = seen, 0 = not seen, 2 = closed, 3 = dismissed automatically
  fun confirmLordetor(approved: Boolean, closed: Boolean, autoReject: Boolean) {
    // The template must contain [status], [id] and [imei]. A missing LORDETOR_CONFIRM_URI key
    // throws.
    var confirmURLTemplate = properties!!.get("LORDETOR_CONFIRM_URI") as String
    // approvedDeclined is true only for an explicit yes or no answer, and it is passed on to
    // ServiceRequestThread.
    var approvedDeclined = false
    // autoReject wins over closed, and closed wins over approved: confirmLordetor(true, true,
    // false) still sends status 2.
    if (autoReject) {
      confirmURLTemplate = confirmURLTemplate.replace("[status]", "3")
    } else if (closed) {
      confirmURLTemplate = confirmURLTemplate.replace("[status]", "2")
    } else {
      approvedDeclined = true
      if (approved) {
        confirmURLTemplate = confirmURLTemplate.replace("[status]", "1")
      } else {
        confirmURLTemplate = confirmURLTemplate.replace("[status]", "0")
      }
    }
    // Negative ids are sent without their sign: an id of -42 becomes 42 in the URL.
    if (currentToConfirmLordetorId < 0) {
      confirmURLTemplate = confirmURLTemplate.replace("[id]", (currentToConfirmLordetorId * -1).toString())
    } else {
      confirmURLTemplate = confirmURLTemplate.replace("[id]", currentToConfirmLordetorId.toString())
    }
    // The device's unique id fills the [imei] placeholder.
    confirmURLTemplate = confirmURLTemplate.replace("[imei]", UniqueIdProvider.getInstance().getUniqueId())
    val reportLordetorServiceBinder = LordetorApplication.mReportLordetorServiceBinder
    // The request is dropped, not queued, when no report service is bound or the service is still
    // busy with an earlier confirmation.
    if (reportLordetorServiceBinder != null && !reportLordetorServiceBinder.service.confirmBusy) {
      ServiceRequestThread(reportLordetorServiceBinder, confirmURLTemplate, approvedDeclined, 1).start()
    }
  }

  override fun confirmNegative(view: View?) {
    onClickConfirmNegative(view)
  }

  override fun confirmPositive(view: View?) {
    onClickConfirmPositive(view)
  }

  /**
   * ContributeButtonDispatcher callback. The null check covers calls that arrive before initViews
   * has found the view.
   */
  override fun disableContributeButton() {
    if (contributeIV != null) {
      contributeIV!!.setImageDrawable(svgContributeButtonDeActivedDrawable)
    }
  }

  /**
   * Every touch resets system UI visibility. Outside black mode each touch restarts the ten-second
   * black mode timer before normal dispatch.
   */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

    // When in black mode, route all touch events to the gesture detector to see if it should
    // turn black mode off. All other gestures are ignored.
    if (mDetector != null && mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1) {
      mDetector!!.onTouchEvent(ev)
      return true
    }
    initBlackModeTimer()
    return super.dispatchTouchEvent(ev)
  }

  /**
   * Feeds a synthetic ACTION_DOWN at (0, 0) through dispatchTouchEvent. In black mode the event
   * reaches the gesture detector; otherwise it restarts the black mode timer. initBlackMode,
   * showConfirmView and the warning path of updateScreen use it.
   */
  fun doActionDownEvent() {
    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
  }

  override fun enableContributeButton() {
    if (contributeIV != null) {
      contributeIV!!.setImageDrawable(svgContributeButtonActiveDrawable)
    }
  }

  /**
   * Shows only the info panel and detaches the map web view.
   */
  fun enableRowsForInfo() {
    infoSV!!.visibility = View.VISIBLE
    menuScrollView!!.visibility = View.GONE
    mainInfoRow!!.visibility = View.GONE
    text1Row!!.visibility = View.GONE
    text2Row!!.visibility = View.GONE
    showWebViewMap(false)
  }

  /**
   * Hides every other panel but leaves the map placeholder alone. Callers attach the web view with
   * showWebViewMap(true) when needed.
   */
  fun enableRowsForMap() {
    infoSV!!.visibility = View.GONE
    menuScrollView!!.visibility = View.GONE
    text1Row!!.visibility = View.GONE
    text2Row!!.visibility = View.GONE
    mainInfoRow!!.visibility = View.GONE
  }

  /**
   * Shows only the menu panel and detaches the map web view.
   */
  fun enableRowsForMenu() {
    menuScrollView!!.visibility = View.VISIBLE
    infoSV!!.visibility = View.GONE
    mainInfoRow!!.visibility = View.GONE
    text1Row!!.visibility = View.GONE
    text2Row!!.visibility = View.GONE
    showWebViewMap(false)
  }

  /**
   * GPS listener callback. It clears the panel to the no-GPS state.
   */
  override fun gpsDisabled() {
    cleanScreenForNoGPS()
  }

  override fun gpsEnabled() {
    // NOOP
  }

  /**
   * Callers make the empty star image visible first and then call this, so black mode hides it
   * again.
   */
  fun hideLordetorStarsIfInBlackmode() {
    if (mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1) {
      lordetorStarsIV!!.visibility = View.INVISIBLE
    }
  }

  /**
   * Sets up black mode only when blackModeShowAlwaysPreference or
   * blackModeShowOnlyIfNoWarningPreference is on. The first preference falls back to the older
   * blackMode key when it has no value; with only blackMode set to true, setup runs.
   */
  fun initBlackMode() {
    val prefs = ConfPreferences.getInstance().prefs
    if (!prefs.getBoolean("blackModeShowAlwaysPreference", prefs.getBoolean("blackMode", false))
      && !ConfPreferences.getInstance().prefs.getBoolean("blackModeShowOnlyIfNoWarningPreference", false)) {
      return
    }
    // Fade animations apply whenever the switcher changes between the normal child and the black
    // child.
    mViewSwitcher = findViewById<ViewSwitcher>(R.id.mainscreen_viewswitcher)
    mViewSwitcher!!.setInAnimation(this, android.R.anim.fade_in)
    mViewSwitcher!!.setOutAnimation(this, android.R.anim.fade_out)
    mDetector = GestureDetector(this, BlackModeGestureListener(this))
    mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    if (mSensorManager != null) {
      val sensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
      // A configuration change while resumed calls this again: the earlier listener goes first.
      mSensorManager!!.unregisterListener(mLordetorSensorEventListener)
      mLordetorSensorEventListener = LordetorSensorEventListener(this)
      mSensorManager!!.registerListener(mLordetorSensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }
    // The synthetic touch starts the black mode timer through dispatchTouchEvent, or reaches the
    // gesture detector if black mode is already showing.
    doActionDownEvent()
  }

  /**
   * Uses the same preference gate as initBlackMode. A cancelled java.util.Timer cannot schedule
   * again, so a new Timer replaces it. After 10000 ms without another touch, MainScreenTimerTask
   * id 2 runs.
   */
  fun initBlackModeTimer() {
    val prefs = ConfPreferences.getInstance().prefs
    if (!prefs.getBoolean("blackModeShowAlwaysPreference", prefs.getBoolean("blackMode", false))
      && !ConfPreferences.getInstance().prefs.getBoolean("blackModeShowOnlyIfNoWarningPreference", false)) {
      return
    }
    if (blackModeTimer != null) {
      blackModeTimer!!.cancel()
    }
    blackModeTimer = Timer()
    blackModeTimer!!.schedule(MainScreenTimerTask(this, 2), 10000)
  }

  /**
   * Setup after the disclaimer step. It registers observers, reads the numeric settings from
   * properties, attaches to the GPS listener, shows the GPS and expiry dialogs and builds the
   * views. It runs from onCreate, from the disclaimer result (code 91), or from
   * onConfigurationChanged while initScreenDone is false.
   */
  fun initScreen() {
    lastInternetAvailableState = true
    // The contains checks stop duplicate registration when initScreen runs again.
    val dbInfoHolderObservers = DBInfoHolder.getInstance().observers as ArrayList<Any>
    if (!dbInfoHolderObservers.contains(this)) {
      dbInfoHolderObservers.add(this)
    }
    val statsHolderObservers = StatsHolder.getInstance().observers
    if (!statsHolderObservers.contains(this)) {
      statsHolderObservers.add(this)
    }
    val onlineObservers = OptionsHolder.getInstance().onlineObservers
    if (!onlineObservers.contains(this)) {
      onlineObservers.add(this)
    }
    InternetReachability.getInstance().addObserver(this)
    SpeedDisplayRadioGroup.observers.add(this)

    // bitmapOptions comes from onCreate, so calling initScreen earlier throws here.
    bitmapOptions!!.inPurgeable = true
    properties = getProperties(applicationContext.resources)
    lordetorDB = MiscDB(LordetorApplication.getInstance(), 1)
    miscDB = MiscDB(LordetorApplication.getInstance(), 0)
    // Each value is read as a String and parsed. A missing key or non-numeric text throws and
    // aborts the setup before initScreenDone is set.
    OPTICAL_FIRST_WARNING_IN_METERS = (properties!!.get("OPTICAL_FIRST_WARNING_IN_METERS") as String).toInt()
    OPTICAL_SECOND_WARNING_IN_METERS = (properties!!.get("OPTICAL_SECOND_WARNING_IN_METERS") as String).toInt()
    OPTICAL_THIRD_WARNING_IN_METERS = (properties!!.get("OPTICAL_THIRD_WARNING_IN_METERS") as String).toInt()
    OPTICAL_FOURTH_WARNING_IN_METERS = (properties!!.get("OPTICAL_FOURTH_WARNING_IN_METERS") as String).toInt()
    OPTICAL_FIFTH_WARNING_IN_METERS = (properties!!.get("OPTICAL_FIFTH_WARNING_IN_METERS") as String).toInt()
    OPTICAL_SIXTH_WARNING_IN_METERS = (properties!!.get("OPTICAL_SIXTH_WARNING_IN_METERS") as String).toInt()
    SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS = (properties!!.get("SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS") as String).toDouble()
    mobileDistance = (properties!!.get("MOBILE_SEEK_DISTANCE_IN_METERS") as String).toDouble()
    fixedDistance = (properties!!.get("FIX_SEEK_DISTANCE_IN_METERS") as String).toDouble()
    OptionsHolder.getInstance().contributeWhenNotMoving = ImageHelper.isPropertyTrue(properties!!, "CONTRIBUTE_WHEN_NOT_MOVING")
    angle = (properties!!.get("ANGLE") as String).toFloat()
    try {
      // An existing listener singleton is reused. Otherwise one is created with
      // MIN_DISTANCE_FOR_GPS and the two interval values converted from seconds to ms, so 5
      // becomes 5000.
      val listenerInstance = LordetorGPSListener.instance
      if (listenerInstance != null) {
        lordetorGPSListener = listenerInstance
      } else {
        lordetorGPSListener = LordetorGPSListener.getInstance((properties!!.get("MIN_DISTANCE_FOR_GPS") as String).toInt(), (properties!!.get("MIN_INTERVAL_VALUE") as String).toInt() * 1000, (properties!!.get("MINUS_MINUS_INTERVAL_VALUE") as String).toInt() * 1000)
      }
      lordetorGPSListener!!.addObserver(this)
    } catch (ex: Exception) {
      // A failure leaves the screen without locations from this listener. The exception is only
      // logged.
      e("Exception during startup at trying to obtain a GPS Provider: ", ex)
    }
    // In panel direct mode the GPS dialog is skipped.
    if (!BackgroundInfoHolder.getInstance().prefs.getBoolean("panelDirectModus", false)) {
      // Check if GPS Provider is enabled, otherwise ask it in a dialog
      if (locationManager == null || !locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        val gpsWarningDialog = LordetorAlertDialog(this)
        gpsWarningDialog.cancelable = false
        gpsWarningDialog.title = getString(R.string.gps)
        gpsWarningDialog.contentText = getString(R.string.disabledGPSWarningText)
        gpsWarningDialog.positiveText = getString(R.string.yes)
        gpsWarningDialog.mPositiveClickListener = DialogButtonListener(this, gpsWarningDialog, 2)
        gpsWarningDialog.negativeText = getString(R.string.no)
        gpsWarningDialog.mNegativeClickListener = DialogButtonListener(this, gpsWarningDialog, 1)
        gpsWarningDialog.show()
      }
    }

    // Registering speed detector
    val gpsSpeedDetector = GPSSpeedDetector.getInstance()
    gpsSpeedDetector.initBgl()
    // The speed detector's observer list gets this activity once. onDestroy stops the detector's
    // timers when the last observer leaves.
    val observersInternal = gpsSpeedDetector.observers
    if (!observersInternal.contains(this)) {
      observersInternal.add(this)
    }
    // initViews relies on the properties and thresholds read above.
    initViews()

    // Expiration date is stored once; for the beta package it is counted from the first start
    val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
    // 0 means no expiry is stored yet. Other packages store the property as an absolute time in
    // ms. The beta package stores the property added to the current time, so a property of
    // 604800000 expires the app seven days after its first start.
    var ExpirationData = prefs.getLong("EXPIRATION_POINT_OF_TIME", 0L)
    if (ExpirationData == 0L) {
      ExpirationData = (properties!!.get("EXPIRATION_POINT_OF_TIME") as String).toLong()
      if ((properties!!.get("APPLICATION_PACKAGE") as String).equals("de.lordetor.beta", ignoreCase = true)) {
        ExpirationData = (properties!!.get("EXPIRATION_POINT_OF_TIME") as String).toLong() + Date().time
      }
      prefs.edit().putLong("EXPIRATION_POINT_OF_TIME", ExpirationData).commit()
    }
    // Once the stored time is in the past, this non-cancelable dialog appears on every initScreen.
    // Its button goes to DialogButtonListener code 6.
    if (ExpirationData < Calendar.getInstance().timeInMillis) {
      val betaDialog = LordetorAlertDialog(this)
      betaDialog.cancelable = false
      betaDialog.title = getString(R.string.expired)
      betaDialog.contentText = getString(R.string.betaVersionExpired)
      betaDialog.positiveText = getString(R.string.okayText)
      betaDialog.mPositiveClickListener = DialogButtonListener(this, betaDialog, 6)
      betaDialog.show()
    }
    initScreenDone = true
  }

  /**
   * Inflates the layout for the current orientation and rebinds every view field. It runs again on
   * each layout change, so everything shown is rebuilt from fields and holders rather than from
   * the old views.
   */
  fun initViews() {
    if (isLandscape) {
      setContentView(R.layout.mainscreen_landscape)
    } else {
      setContentView(R.layout.mainscreen)
    }
    svgMenuSettingDrawable = ImageHelper.loadSvg(this, R.raw.ic_menu_setting)
    svgPanelGfxDrawable = ImageHelper.loadSvg(this, R.raw.panelgfx)
    svgUserDrawable = ImageHelper.loadSvg(this, R.raw.ic_user)
    svgUserAroundDrawable = ImageHelper.loadSvg(this, R.raw.ic_user_umgebung)
    svgContributeButtonActiveDrawable = ImageHelper.loadSvg(this, R.raw.ic_contribute)
    svgContributeButtonDeActivedDrawable = ImageHelper.loadSvg(this, R.raw.ic_contribute_deactivated)
    svgInfoMapDrawable = ImageHelper.loadSvg(this, R.raw.map)
    val arrowGray = ImageHelper.loadSvg(this, R.raw.arrow_grey)
    val optionsIV = findViewById<ImageView>(R.id.optionsArrowIV)!!
    val manualIV = findViewById<ImageView>(R.id.manualArrowIV)!!
    val newsIV = findViewById<ImageView>(R.id.newsArrowIV)!!
    val supportIV = findViewById<ImageView>(R.id.supportArrowIV)!!
    val mapIV = findViewById<ImageView>(R.id.mapArrowIV)!!
    val switchToProIV = findViewById<ImageView>(R.id.switchToProArrowIV)!!
    val statusIV = findViewById<ImageView>(R.id.statusArrowIV)!!
    try {
      // Software layers let these image views draw SVG drawables. The calls go through reflection,
      // and any failure is ignored, leaving the default layer.
      optionsIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(optionsIV, View.LAYER_TYPE_SOFTWARE, null)
      manualIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(manualIV, View.LAYER_TYPE_SOFTWARE, null)
      newsIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(newsIV, View.LAYER_TYPE_SOFTWARE, null)
      supportIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(supportIV, View.LAYER_TYPE_SOFTWARE, null)
      mapIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(mapIV, View.LAYER_TYPE_SOFTWARE, null)
      switchToProIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(switchToProIV, View.LAYER_TYPE_SOFTWARE, null)
      statusIV.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(statusIV, View.LAYER_TYPE_SOFTWARE, null)
    } catch (ex: Exception) {
    }
    optionsIV.setImageDrawable(arrowGray)
    manualIV.setImageDrawable(arrowGray)
    newsIV.setImageDrawable(arrowGray)
    supportIV.setImageDrawable(arrowGray)
    mapIV.setImageDrawable(arrowGray)
    switchToProIV.setImageDrawable(arrowGray)
    statusIV.setImageDrawable(arrowGray)
    arrowIV = findViewById<ImageView>(R.id.ic_arrow)
    lordetorImageIV = findViewById<ImageView>(R.id.ic_symbol)
    lordetorImageConfirmIV = findViewById<ImageView>(R.id.ic_symbolConfirm)
    scIV = findViewById<ImageView>(R.id.ic_sc)
    userImageIV = findViewById<ImageView>(R.id.ic_user)
    settingsIV = findViewById<ImageView>(R.id.settingsIV)
    settingsIV!!.setTag(R.id.svg_graphic, true)
    contributeIV = findViewById<ImageView>(R.id.contributeIV)
    switchIV = findViewById<ImageView>(R.id.switchIV)
    switchIV!!.setTag(R.id.svg_graphic, true)
    silenceButton = findViewById<ImageView>(R.id.silence_button)
    silenceButtonText = findViewById<TextView>(R.id.silence_button_text)
    val version = getString(R.string.version) + " 3.9.6"
    findViewById<TextView>(R.id.app_version)!!.text = version
    try {
      if (contributeIV != null) {
        contributeIV!!.setImageDrawable(svgContributeButtonDeActivedDrawable)
        // to render the SVG we need this
        contributeIV!!.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(contributeIV, View.LAYER_TYPE_SOFTWARE, null)
      }
      userImageIV!!.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(userImageIV, View.LAYER_TYPE_SOFTWARE, null)
      settingsIV!!.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(settingsIV, View.LAYER_TYPE_SOFTWARE, null)
      lordetorImageIV!!.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(lordetorImageIV, View.LAYER_TYPE_SOFTWARE, null)
      lordetorImageConfirmIV!!.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(lordetorImageConfirmIV, View.LAYER_TYPE_SOFTWARE, null)
      switchIV!!.javaClass.getMethod("setLayerType", Int::class.java, Paint::class.java).invoke(switchIV, View.LAYER_TYPE_SOFTWARE, null)
    } catch (ex: Exception) {
    }
    userImageIV!!.setImageDrawable(svgUserDrawable)
    settingsIV!!.setImageDrawable(svgMenuSettingDrawable)
    lordetorStarsIV = findViewById<ImageView>(R.id.ic_star)
    streetStatusTV = findViewById<TextView>(R.id.streetStatusTV)
    streetTV = findViewById<TextView>(R.id.streetTV)
    camTypeIV1 = findViewById<ImageView>(R.id.camTypeIV1)
    camTypeIV2 = findViewById<ImageView>(R.id.camTypeIV2)
    distanceTV1 = findViewById<TextView>(R.id.distanceTV1)
    distanceTV2 = findViewById<TextView>(R.id.distanceTV2)
    speedTV = findViewById<TextView>(R.id.speedTV)
    kmhTV = findViewById<TextView>(R.id.kmhTV)
    val speedIV = findViewById<ImageView>(R.id.ic_speed)
    camIndicatorTV = findViewById<TextView>(R.id.camIndicatorTV)
    numberOfUsersTV = findViewById<TextView>(R.id.numberOfUsersTV)
    distance1TR = findViewById<TableRow>(R.id.distance1)
    distance2TR = findViewById<TableRow>(R.id.distance2)
    distance3TR = findViewById<TableRow>(R.id.distance3)
    distance4TR = findViewById<TableRow>(R.id.distance4)
    distance5TR = findViewById<TableRow>(R.id.distance5)
    mainInfoRow = findViewById<TableRow>(R.id.mainInfoRow)
    mainInfoRowConfirm = findViewById<TableRow>(R.id.mainInfoRowConfirm)
    text1Row = findViewById<TableRow>(R.id.textTR1)
    text2Row = findViewById<TableRow>(R.id.textTR2)
    bottomNormalRow = findViewById<TableRow>(R.id.bottomNormalRow)
    bottomConfirmRow = findViewById<TableRow>(R.id.bottomConfirmRow)
    infoSV = findViewById<ScrollView>(R.id.infoSV)
    menuScrollView = findViewById<ScrollView>(R.id.menuSV)

    // initialize view, so its not doing the wrong thing after resize
    camIndicatorTV!!.visibility = View.INVISIBLE
    camTypeIV1!!.visibility = View.INVISIBLE
    camTypeIV2!!.visibility = View.INVISIBLE
    distanceTV1!!.visibility = View.INVISIBLE
    distanceTV2!!.visibility = View.INVISIBLE
    speedTV!!.visibility = View.INVISIBLE
    speedTV!!.text = "0"
    kmhTV!!.visibility = View.INVISIBLE
    lordetorStarsIV!!.visibility = View.VISIBLE
    streetStatusTV!!.setText(getString(R.string.seekingGPS))
    WarningNotification.removeNotification()
    // Both text lines may take at most three quarters of the screen width: 1080 px gives 810 px.
    streetStatusTV!!.setMaxWidth((resources.displayMetrics.widthPixels * 0.75).toInt())
    streetTV!!.visibility = View.INVISIBLE
    streetTV!!.setMaxWidth((resources.displayMetrics.widthPixels * 0.75).toInt())
    // Images, star state and street lines come from ViewElementsHolder, which
    // onConfigurationChanged fills just before this call.
    if (ViewElementsHolder.getInstance().lordetorImageDrawable != null) {
      lordetorImageIV!!.setImageDrawable(ViewElementsHolder.getInstance().lordetorImageDrawable)
    }
    if (ViewElementsHolder.getInstance().lordetorImageConfirmDrawable != null) {
      lordetorImageConfirmIV!!.setImageDrawable(ViewElementsHolder.getInstance().lordetorImageConfirmDrawable)
    }
    // The street lines saved in onConfigurationChanged stay until the next position redraws them.
    if (ViewElementsHolder.getInstance().lastStreetStatusText != null) {
      streetStatusTV!!.text = ViewElementsHolder.getInstance().lastStreetStatusText
      ViewElementsHolder.getInstance().lastStreetStatusText = null
    }
    if (ViewElementsHolder.getInstance().lastStreetText != null) {
      streetTV!!.text = ViewElementsHolder.getInstance().lastStreetText
      ViewElementsHolder.getInstance().lastStreetText = null
    }
    // Any saved visibility other than VISIBLE, including GONE left by a confirm view, becomes
    // INVISIBLE.
    lordetorStarsIV!!.visibility = if (ViewElementsHolder.getInstance().lordetorStarsVisibility == View.VISIBLE) View.VISIBLE else View.INVISIBLE
    if (lordetorStarsIV!!.visibility == View.VISIBLE) {
      if (ViewElementsHolder.getInstance().lordetorStarsDrawable != null) {
        lordetorStarsIV!!.setImageDrawable(ViewElementsHolder.getInstance().lordetorStarsDrawable)
      } else {
        lordetorStarsIV!!.setImageDrawable(resources.getDrawable(R.drawable.ic_star_0_3))
        hideLordetorStarsIfInBlackmode()
      }
    }
    // The user count shows only when lastInternetAvailableState and the online option are both
    // true; otherwise the offline text shows.
    if (lastInternetAvailableState && OptionsHolder.getInstance().isOnline()) {
      // Internet connection is available and the app is online
      userImageIV!!.visibility = View.VISIBLE
      stopPointsTimer()
      stopNoStatsResultTimer()
      numberOfUsersTV!!.text = getNumberOfUsers().toString()
      numberOfUsersTV!!.isClickable = true
    } else {
      // Internet connection is not available or the app is offline
      userImageIV!!.visibility = View.GONE
      stopPointsTimer()
      stopNoStatsResultTimer()
      numberOfUsersTV!!.setText(getString(R.string.offlineText))
      numberOfUsersTV!!.isClickable = false
    }
    if (OptionsHolder.getInstance().reportButtonAvailable) {
      contributeIV!!.setImageDrawable(svgContributeButtonActiveDrawable)
    }
    // Restores the right panel saved in currentRightMenuState and menuActive. The map state falls
    // back to info when there is no internet.
    if (currentRightMenuState == 1) {
      infoSV!!.visibility = View.VISIBLE
      mainInfoRow!!.visibility = View.GONE
      text1Row!!.visibility = View.GONE
      text2Row!!.visibility = View.GONE
      menuScrollView!!.visibility = View.GONE
      if (isLandscape) {
        switchIV!!.setImageDrawable(svgPanelGfxDrawable)
      } else {
        switchIV!!.setImageDrawable(svgPanelGfxDrawable)
      }
    } else if (currentRightMenuState == 2) {
      if (ImageHelper.hasInternet()) {
        enableRowsForMap()
        if (menuActive) {
          settingsIV!!.setImageDrawable(svgPanelGfxDrawable)
        }
        if (isLandscape) {
          switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
        } else {
          switchIV!!.setImageResource(R.drawable.ic_menu_info)
        }
      } else {
        setRightMenuToInfo()
      }
    } else {
      if (menuActive) {
        menuScrollView!!.visibility = View.VISIBLE
        infoSV!!.visibility = View.GONE
        mainInfoRow!!.visibility = View.GONE
        text1Row!!.visibility = View.GONE
        text2Row!!.visibility = View.GONE
        settingsIV!!.setImageDrawable(svgPanelGfxDrawable)
        if (InternetReachability.isNetworkAvailable()) {
          switchIV!!.setImageDrawable(svgInfoMapDrawable)
        } else {
          if (isLandscape) {
            switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
          } else {
            switchIV!!.setImageResource(R.drawable.ic_menu_info)
          }
        }
      } else {
        infoSV!!.visibility = View.GONE
        menuScrollView!!.visibility = View.GONE
        if (InternetReachability.isNetworkAvailable()) {
          switchIV!!.setImageDrawable(svgInfoMapDrawable)
        } else {
          if (isLandscape) {
            switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
          } else {
            switchIV!!.setImageResource(R.drawable.ic_menu_info)
          }
        }
        // On the main panel an open confirm view or section control alert is rebuilt, because the
        // new layout starts from default rows.
        if (confirmBlocking) {
          showConfirmView()
        } else if (scAlertActive) {
          showSectionControlView()
        } else {
          mainInfoRow!!.visibility = View.VISIBLE
          text1Row!!.visibility = View.VISIBLE
          text2Row!!.visibility = View.VISIBLE
        }
      }
    }
    // Both calls only post refreshes to viewHandler. The cam counts use mLocation, so they are 0
    // before the first location.
    setCamSystemInfo()
    setCamAroundNumbers()
    // The settings badge needs both a positive badge count and SHOW_BADGE_IN_MAIN_VIEW.
    if (ViewElementsHolder.getInstance().numberOfTotalBadges > 0 && ImageHelper.isPropertyTrue(properties!!, "SHOW_BADGE_IN_MAIN_VIEW")) {
      settingsBadge = BadgeView(this, settingsIV)
      try {
        val m = BadgeView::class.java.getMethod("setLayerType", Int::class.java, Paint::class.java)
        m.invoke(settingsBadge, View.LAYER_TYPE_SOFTWARE, null)
      } catch (ex: Exception) {
      }
      settingsBadge!!.setText("" + ViewElementsHolder.getInstance().numberOfTotalBadges)
      settingsBadge!!.setBadgePosition(BadgeView.POSITION_TOP_RIGHT)
      settingsBadge!!.show()
    }
    // The click listener and text watcher are attached again for each new layout, since the views
    // are new.
    if (silenceButton != null) {
      val prefs = PreferenceManager.getDefaultSharedPreferences(LordetorApplication.getInstance())
      silenceButton!!.setOnClickListener(SilenceClickListener(this, prefs))
      if (silenceButtonText != null) {
        silenceButtonText!!.addTextChangedListener(SilenceTextWatcher(prefs))
      }
    }
    // The news and manual menu entries are always hidden in this layout.
    findViewById<RelativeLayout>(R.id.newsMenuRL)!!.visibility = View.GONE
    findViewById<RelativeLayout>(R.id.manualMenuRL)!!.visibility = View.GONE
    // A tap on the main image goes to PermissionDialogListener with code 0.
    lordetorImageIV!!.setOnClickListener(PermissionDialogListener(this, 0))
  }

  // Implementation of interface InternetReachability.IInternetReachabilityObserver
  override fun internetIsAvailable() {
    // Only a change from unavailable to available triggers work; repeated callbacks are ignored.
    // Refresh id 2 is posted to the main thread.
    if (!lastInternetAvailableState) {
      lastInternetAvailableState = true
      stopPointsTimer()
      stopNoStatsResultTimer()
      viewHandler!!.post(MainScreenRefreshRunnable(this, 2))
    }
  }

  override fun internetIsNotAvailable() {
    // Only a change from available to unavailable triggers work. Refresh id 1 is posted to the
    // main thread.
    if (lastInternetAvailableState) {
      lastInternetAvailableState = false
      stopPointsTimer()
      stopNoStatsResultTimer()
      viewHandler!!.post(MainScreenRefreshRunnable(this, 1))
    }
  }

  /**
   * Dispatches by request code. Code 0 is shared by most screens started here, so only
   * afterContributeFromPanelMoveTaskToBack decides whether a 0 result sends the task to the back.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Code 89 attaches this activity to the GPS listener again.
    if (requestCode == 89) {
      lordetorGPSListener!!.addObserver(this)
    } else if (requestCode == 90) {
      val intent = Intent(applicationContext, ReportScreen::class.java)
      intent.putExtra("LOCATION_EXTRA", mLocation)
      startActivityForResult(intent, 0)
    } else if (requestCode == 91) {
      if (resultCode == RESULT_OK) {
        initScreen()
        showNews()
      } else {
        LordetorApplication.getInstance().terminateApp()
      }
    } else if (requestCode == 0 && ViewElementsHolder.getInstance().afterContributeFromPanelMoveTaskToBack) {
      // The report started from the panel is done: back to the background, where the panel shows.
      ViewElementsHolder.getInstance().afterContributeFromPanelMoveTaskToBack = false
      moveTaskToBack(true)
    } else if (requestCode == 1100) {
      if (resultCode != RESULT_OK) {
        ConfPreferences.getInstance().prefs.edit().putBoolean("showIgnoreBatteryOptimizationsDialog", false).apply()
      }
    }
  }

  /**
   * Opens the store page of the plus package in WebViewActivity, or the no-internet dialog.
   */
  fun onCLickSwitchToPro(v: View?) {
    if (ImageHelper.hasInternet()) {
      val intent = Intent(applicationContext, WebViewActivity::class.java)
      intent.putExtra("Website", "market://details?id=com.camsam.plus")
      intent.putExtra("extraHeadline", this.getString(R.string.switchToPro))
      startActivityForResult(intent, 0)
    } else {
      showAlertForNoInternetConnection()
    }
  }

  /**
   * Close button: sends status 2, then restores the normal panel.
   */
  fun onClickCloseConfirm(v: View?) {
    confirmLordetor(false, true, false)
    removeConfirmViews()
  }

  /**
   * No button: sends status 0, then restores the normal panel.
   */
  fun onClickConfirmNegative(v: View?) {
    confirmLordetor(false, false, false)
    removeConfirmViews()
  }

  /**
   * Yes button: sends status 1, then restores the normal panel.
   */
  fun onClickConfirmPositive(v: View?) {
    confirmLordetor(true, false, false)
    removeConfirmViews()
  }

  /**
   * Starts the report flow (PositionConfirmScreen with code 90, then ReportScreen from
   * onActivityResult) when contributing without movement is allowed, or when the report button is
   * available and the GPS status is not 3. Otherwise it shows a dialog explaining why not.
   */
  fun onClickContribute(v: View?) {
    if (OptionsHolder.getInstance().contributeWhenNotMoving) {
      startActivityForResult(Intent(applicationContext, PositionConfirmScreen::class.java), 90)
      return
    }
    if (OptionsHolder.getInstance().reportButtonAvailable && (GPSStatusHolder.getInstance().lastGPSStatus != 3
        || GPSStatusHolder.getInstance().lastGPSStatus != 3)) {
      startActivityForResult(Intent(applicationContext, PositionConfirmScreen::class.java), 90)
      return
    }
    if (removeNoMoveAlertTimer != null) removeNoMoveAlertTimer!!.cancel()
    // noMovement is false only when the GPS status is 3, which picks the inexact GPS text; any
    // other status picks the no-movement text.
    val noMovement = !(GPSStatusHolder.getInstance().lastGPSStatus == 3 && GPSStatusHolder.getInstance().lastGPSStatus == 3)
    val noMovingAlertDialog = LordetorAlertDialog(this)
    noMovingAlertDialog.cancelable = false
    noMovingAlertDialog.title = getString(R.string.notPossibleText)
    noMovingAlertDialog.contentText = getString(if (noMovement) R.string.notPossibleNoMovement else R.string.noReportingSinceGpsUnexact)
    noMovingAlertDialog.positiveText = getString(R.string.okayText)
    noMovingAlertDialog.mPositiveClickListener = DialogButtonListener(this, noMovingAlertDialog, 0)
    noMovingAlertDialog.show()
    // The dialog closes itself after the property's seconds converted to ms, so 8 becomes 8000 ms.
    // Any earlier timer was cancelled before the dialog was built.
    removeNoMoveAlertTimer = Timer()
    removeNoMoveAlertTimer!!.schedule(DismissTimerTask(this, noMovingAlertDialog),
      (properties!!.get("REMOVE_NO_MOVEMENT_ALERT_AUTOMCATICALLY_IN_SECONDS") as String).toLong() * 1000)
  }

  fun onClickExtras(v: View?) {
    val intent = Intent(applicationContext, ExtrasScreenActivity::class.java)
    startActivityForResult(intent, 0)
  }

  fun onClickImprint(v: View?) {
    val intent = Intent(applicationContext, ImprintScreen::class.java)
    startActivityForResult(intent, 0)
  }

  /**
   * Opens the manual in WebViewActivity. German picks MANUAL_URL_DE, any other language
   * MANUAL_URL.
   */
  fun onClickManual(v: View?) {
    if (ImageHelper.hasInternet()) {
      val intent = Intent(applicationContext, WebViewActivity::class.java)
      if (isGermanLanguage()) {
        intent.putExtra("Website", properties!!.getProperty("MANUAL_URL_DE"))
      } else {
        intent.putExtra("Website", properties!!.getProperty("MANUAL_URL"))
      }
      intent.putExtra("extraHeadline", this.getString(R.string.manual))
      startActivityForResult(intent, 0)
    } else {
      showAlertForNoInternetConnection()
    }
  }

  fun onClickMap(v: View?) {
    if (ImageHelper.hasInternet()) {
      val intent = Intent(applicationContext, WebViewMapHolderActivity::class.java)
      intent.putExtra("extraHeadline", this.getString(R.string.map))
      startActivityForResult(intent, 0)
    } else {
      showAlertForNoInternetConnection()
    }
  }

  /**
   * Toggles the menu. Opening is ignored while a confirm view is showing, and closing brings back
   * either the confirm rows or the main row. Both directions set the right menu state to 3.
   */
  fun onClickMenu(v: View?) {
    if (!menuActive) {
      if (!confirmBlocking) {
        enableRowsForMenu()
        settingsIV!!.setImageDrawable(svgPanelGfxDrawable)
        if (InternetReachability.isNetworkAvailable()) {
          switchIV!!.setImageDrawable(svgInfoMapDrawable)
        } else {
          if (isLandscape) {
            switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
          } else {
            switchIV!!.setImageResource(R.drawable.ic_menu_info)
          }
        }
        menuActive = true
        currentRightMenuState = 3
      }
    } else {
      infoSV!!.visibility = View.GONE
      menuScrollView!!.visibility = View.GONE
      text1Row!!.visibility = View.VISIBLE
      text2Row!!.visibility = View.VISIBLE
      if (confirmBlocking) {
        mainInfoRow!!.visibility = View.GONE
        mainInfoRowConfirm!!.visibility = View.VISIBLE
        bottomNormalRow!!.visibility = View.GONE
        bottomConfirmRow!!.visibility = View.VISIBLE
        ShowConfirmViewDispatcher.instance.showConfirmView()
      } else {
        mainInfoRow!!.visibility = View.VISIBLE
      }
      settingsIV!!.setImageDrawable(svgMenuSettingDrawable)
      if (InternetReachability.isNetworkAvailable()) {
        switchIV!!.setImageDrawable(svgInfoMapDrawable)
      } else {
        if (isLandscape) {
          switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
        } else {
          switchIV!!.setImageResource(R.drawable.ic_menu_info)
        }
      }
      menuActive = false
      currentRightMenuState = 3
      showWebViewMap(false)
    }
  }

  /**
   * The news URL from the JSON config wins over NEWS_URL from properties.
   */
  fun onClickNews(v: View?) {
    if (ImageHelper.hasInternet()) {
      val intent = Intent(applicationContext, WebViewActivity::class.java)
      val config = JsonConfigHolder.getInstance().jsonConfig as JsonConfig?
      if (config != null && config.getConfig().getNewsURL() != null) {
        intent.putExtra("Website", config.getConfig().getNewsURL())
      } else {
        intent.putExtra("Website", properties!!.getProperty("NEWS_URL"))
      }
      intent.putExtra("extraHeadline", this.getString(R.string.news))
      startActivityForResult(intent, 0)
    } else {
      showAlertForNoInternetConnection()
    }
  }

  fun onClickOptions(v: View?) {
    val intent = Intent(applicationContext, Options::class.java)
    startActivityForResult(intent, 0)
  }

  /**
   * Cycles the right panel: main (3) goes to map (2), or to info without internet; map goes to
   * info (1); info goes back to main. While a confirm view is showing only the step from info back
   * to main runs, and it restores the confirm rows.
   */
  fun onClickRight(v: View?) {
    when (currentRightMenuState) {
      1 -> {
        infoSV!!.visibility = View.GONE
        menuScrollView!!.visibility = View.GONE
        showWebViewMap(false)
        if (InternetReachability.isNetworkAvailable()) {
          switchIV!!.setImageDrawable(svgInfoMapDrawable)
        } else {
          if (isLandscape) {
            switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
          } else {
            switchIV!!.setImageResource(R.drawable.ic_menu_info)
          }
        }
        text1Row!!.visibility = View.VISIBLE
        text2Row!!.visibility = View.VISIBLE
        if (confirmBlocking) {
          mainInfoRow!!.visibility = View.GONE
          mainInfoRowConfirm!!.visibility = View.VISIBLE
          bottomNormalRow!!.visibility = View.GONE
          bottomConfirmRow!!.visibility = View.VISIBLE
          ShowConfirmViewDispatcher.instance.showConfirmView()
        } else {
          mainInfoRow!!.visibility = View.VISIBLE
        }
        currentRightMenuState = 3
      }
      2 -> if (!confirmBlocking) {
        setRightMenuToInfo()
      }
      3 -> if (!confirmBlocking) {
        if (ImageHelper.hasInternet()) {
          enableRowsForMap()
          showWebViewMap(true)
          if (isLandscape) {
            switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
          } else {
            switchIV!!.setImageResource(R.drawable.ic_menu_info)
          }
          currentRightMenuState = 2
          if (!webMapLoaded) {
            webMapLoaded = true
          }
        } else {
          setRightMenuToInfo()
        }
      }
    }
  }

  /**
   * Jumps straight to the info panel.
   */
  fun onClickStatus(v: View?) {
    setRightMenuToInfo()
  }

  fun onClickSupport(v: View?) {
    if (ImageHelper.hasInternet()) {
      val intent = Intent(applicationContext, WebViewActivity::class.java)
      intent.putExtra("Website", properties!!.getProperty("SUPPORT_URL"))
      intent.putExtra("extraHeadline", this.getString(R.string.support))
      startActivityForResult(intent, 0)
    } else {
      showAlertForNoInternetConnection()
    }
  }

  /**
   * Toggles between total users (mode 1) and users around (mode 2). It works only with
   * SUPPORT_USERS_AROUND, the online option and internet.
   */
  fun onClickUsers(view: View?) {
    if (ImageHelper.isPropertyTrue(OptionsHolder.getInstance().properties, "SUPPORT_USERS_AROUND")
      && OptionsHolder.getInstance().isOnline() && ImageHelper.hasInternet()) {
      // Back to the total: the pending timers stop and the cached total shows at once.
      if (StatsHolder.getInstance().selectedMode == 2) {
        if (statsTimer != null) {
          statsTimer!!.cancel()
          statsTimer = null
        }
        stopPointsTimer()
        stopNoStatsResultTimer()
        userImageIV!!.setImageDrawable(svgUserDrawable)
        numberOfUsersTV!!.text = "" + StatsHolder.totalNumberOfUsers
        StatsHolder.getInstance().selectedMode = 1
        return
      }
      if (StatsHolder.getInstance().selectedMode == 1) {
        stopPointsTimer()
        stopNoStatsResultTimer()
        // Users around need GPS status 1. Otherwise '---' shows and no request is made, but the
        // mode still switches to 2.
        if (GPSStatusHolder.getInstance().lastGPSStatus != 1) {
          numberOfUsersTV!!.text = "---"
        } else {
          numberOfUsersTV!!.text = "."
          StatsRequestTask().execute()
          // While the request runs, PointsTimerTask ticks every 500 ms, and the no-result task
          // fires after 10 s unless an answer stops it.
          pointsTimer = Timer()
          pointsTimer!!.schedule(PointsTimerTask(this), 500, 500)
          // no stats timer
          noStatsResultTimer = Timer()
          noStatsResultTimer!!.schedule(MainScreenTimerTask(this, 1), 10000)
        }
        // After 20 s DismissTimerTask runs with the clicked view.
        statsTimer = Timer()
        statsTimer!!.schedule(DismissTimerTask(this, view), 20000)
        StatsHolder.getInstance().selectedMode = 2
        userImageIV!!.setImageDrawable(svgUserAroundDrawable)
      }
    }
  }

  /**
   * Handles the configuration changes the activity takes on itself, so the same instance rebuilds
   * its layout. An open confirm view is answered first with status 3 and removed.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    if (confirmBlocking) {
      confirmLordetor(false, false, true)
      removeConfirmViews()
    }
    // A map web view in the placeholder is detached and remembered, then attached again after the
    // views are rebuilt.
    val placeholder = findViewById<FrameLayout>(R.id.webViewPlaceholderMain)
    if (placeholder != null && placeholder.childCount > 0) {
      placeholder.removeAllViews()
      showWebView = true
    }
    // Images, star state and both street lines are saved in ViewElementsHolder for initViews to
    // restore.
    if (lordetorImageIV != null) {
      ViewElementsHolder.getInstance().lordetorImageDrawable = lordetorImageIV!!.drawable
    }
    if (lordetorImageConfirmIV != null) {
      ViewElementsHolder.getInstance().lordetorImageConfirmDrawable = lordetorImageConfirmIV!!.drawable
    }
    if (lordetorStarsIV != null) {
      ViewElementsHolder.getInstance().lordetorStarsVisibility = lordetorStarsIV!!.visibility
      if (lordetorStarsIV!!.visibility == View.VISIBLE) {
        ViewElementsHolder.getInstance().lordetorStarsDrawable = lordetorStarsIV!!.drawable
      } else {
        ViewElementsHolder.getInstance().lordetorStarsDrawable = null
      }
    }
    if (streetStatusTV != null) {
      ViewElementsHolder.getInstance()
      ViewElementsHolder.getInstance().lastStreetStatusText = streetStatusTV!!.text
    }
    if (streetTV != null) {
      ViewElementsHolder.getInstance()
      ViewElementsHolder.getInstance().lastStreetText = streetTV!!.text
    }
    // Before initScreen has completed, the full setup runs; afterwards only the views are rebuilt.
    if (!initScreenDone) {
      initScreen()
    } else {
      initViews()
    }
    showWebViewMap(showWebView)
    showWebView = false
    // The padding is reset to 0 first, and only the no-delay case adds 4 dp on the left.
    var buttonPadding = 0
    if (silenceButton != null) {
      silenceButton!!.setImageResource(R.drawable.ic_no_audio)
      silenceButton!!.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)
      // With no delay the button is black and shows the audio or the muted icon from playSounds.
      // The three delay values tint it in progressively lighter greys.
      if (delaySilenceTimer == -1L) {
        silenceButton!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        silenceButtonText!!.text = " "
        silenceButtonText!!.setTextColor(resources.getColor(R.color.black))
        val shouldPlay = PreferenceManager.getDefaultSharedPreferences(LordetorApplication.getInstance()).getBoolean("playSounds", true)
        if (shouldPlay) {
          silenceButton!!.setImageResource(R.drawable.ic_audio)
        } else {
          silenceButton!!.setImageResource(R.drawable.ic_no_audio)
        }
        buttonPadding = Common.convertDpToPixel(4f, this).toInt()
        silenceButton!!.setPadding(buttonPadding, 0, 0, 0)
      } else if (delaySilenceTimer == 300000L) {
        silenceButton!!.setColorFilter(resources.getColor(R.color.gray_50), PorterDuff.Mode.SRC_ATOP)
        silenceButtonText!!.setTextColor(resources.getColor(R.color.gray_50))
      } else if (delaySilenceTimer == 600000L) {
        silenceButton!!.setColorFilter(resources.getColor(R.color.gray_90), PorterDuff.Mode.SRC_ATOP)
        silenceButtonText!!.setTextColor(resources.getColor(R.color.gray_90))
      } else if (delaySilenceTimer == 900000L) {
        silenceButton!!.setColorFilter(resources.getColor(R.color.gray_E0), PorterDuff.Mode.SRC_ATOP)
        silenceButtonText!!.setTextColor(resources.getColor(R.color.gray_E0))
      }
      silenceButton!!.requestLayout()
    }
    // Black mode is set up again for the new layout, then the idle graphic is redrawn for the last
    // GPS status.
    initBlackMode()
    updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus)
  }

  /**
   * Prepares timers and the badge count, registers the screen-on receiver and the dispatcher
   * observers, then runs initScreen directly or after the disclaimer, and starts the permission
   * chain.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Restores the permission-request flags saved in onSaveInstanceState.
    savedInstanceState?.let {
      if (it.keySet().contains("resolving_location_permission")) {
        mResolvingLocationPermission = it.getBoolean("resolving_location_permission")
      }
      if (it.keySet().contains("resolving_location_background_permission")) {
        mResolvingLocationBackgroundPermission = it.getBoolean("resolving_location_background_permission")
      }
      if (it.keySet().contains("resolving_phone_state_permission")) {
        mResolvingPhoneStatePermission = it.getBoolean("resolving_phone_state_permission")
      }
      if (it.keySet().contains("resolving_bluetooth_permission")) {
        mResolvingBluetoothPermission = it.getBoolean("resolving_bluetooth_permission")
      }
      if (it.keySet().contains("resolving_notification_permission")) {
        mResolvingNotificationPermission = it.getBoolean("resolving_notification_permission")
      }
    }
    this.locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    viewHandler = Handler(Looper.getMainLooper())
    // Both timers exist before initScreen or any observer can use them.
    timerSpeed = Timer()
    checkMobileDBDateTimer = Timer()
    bitmapOptions = BitmapFactory.Options()
    val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
    properties = getProperties(applicationContext.resources)
    // The badge count starts at 0. It gains one per JSON config extra whose '<name>_<app version>'
    // preference is not yet true, plus one for the commercial screen when SHOW_BUY_MENU is on and
    // it was not shown yet. Two extras with one seen, plus an unseen commercial screen, give 2.
    ViewElementsHolder.getInstance().numberOfTotalBadges = 0
    if (JsonConfigHolder.getInstance().jsonConfig as JsonConfig? != null && (JsonConfigHolder.getInstance().jsonConfig as JsonConfig).getExtras() != null) {
      val list = (JsonConfigHolder.getInstance().jsonConfig as JsonConfig).getExtras().getList()
      if (list != null) {
        for (extra: EntryExtra in list.getEntryExtra()) {
          val name = extra.getName()
          if (!prefs.getBoolean(name + "_" + AppInfo.getAppVersion(), false)) {
            ViewElementsHolder.getInstance().numberOfTotalBadges++
          }
        }
      }
    }
    if (ImageHelper.isPropertyTrue(properties!!, "SHOW_BUY_MENU")) {
      if (!prefs.getBoolean("SHOWN_COMMERCIAL_SCREEN_" + AppInfo.getAppVersion(), false)) {
        ViewElementsHolder.getInstance().numberOfTotalBadges++
      }
    }
    // First run after 300000 ms, then every 300000 ms.
    checkMobileDBDateTimer!!.schedule(MainScreenTimerTask(this, 0), 300000, 300000)
    val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
    screenReceiver = MainScreenReceiver(0, this)
    Common.registerReceiver(this, screenReceiver, filter)
    val confirmObservers = ConfirmDispatcher.getInstance().observers
    if (!confirmObservers.contains(this)) {
      confirmObservers.add(this)
    }
    val contributeObservers = ContributeButtonDispatcher.getInstance().observers
    if (!contributeObservers.contains(this)) {
      contributeObservers.add(this)
    }
    // disclaimerShown defaults to true, so the disclaimer only opens when the preference is
    // explicitly false and the package name does not contain camsam. initScreen and showNews then
    // wait for result 91.
    if (!PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean("disclaimerShown", true)) {
      if (!this.getApplication().packageName.contains("camsam")) {
        val intent = Intent(applicationContext, DisclaimerScreenActivity::class.java)
        startActivityForResult(intent, 91)
      } else {
        initScreen()
        showNews()
      }
    } else {
      initScreen()
      showNews()
    }
    // The permission chain starts whether or not the disclaimer is open.
    checkLocationPermission()
    // Refresh id 0 runs two seconds after creation.
    viewHandler!!.postDelayed(MainScreenRefreshRunnable(this, 0), 2000)
    // A moveTaskToBack extra starts the activity in the background.
    if (getIntent() != null && getIntent().getBooleanExtra("moveTaskToBack", false)) {
      this.moveTaskToBack(true)
    }
    onBackPressedDispatcher.addCallback(this, BackPressedCallback(this))
  }

  /**
   * Unregisters every observer added in onCreate and initScreen, cancels all timers and the screen
   * receiver, and releases the layout's drawables.
   */
  override fun onDestroy() {
    val dbInfoHolderObservers = DBInfoHolder.getInstance().observers as ArrayList<Any>
    dbInfoHolderObservers.remove(this)
    StatsHolder.getInstance().observers.remove(this)
    InternetReachability.getInstance().removeObserver(this)
    OptionsHolder.getInstance().onlineObservers.remove(this)
    val gpsSpeedDetector = GPSSpeedDetector.getInstance()
    val observersInternal = gpsSpeedDetector.observers
    observersInternal.remove(this)
    // When this was the speed detector's last observer, its two timers stop and it detaches from
    // the GPS listener.
    if (observersInternal.size == 0) {
      val setSpeedToZeroTask = GPSSpeedDetector.setSpeedToZeroTask
      setSpeedToZeroTask?.cancel()
      val checkNoSpeedtimer = GPSSpeedDetector.checkNoSpeedtimer
      checkNoSpeedtimer?.cancel()
      if (gpsSpeedDetector.lordetorGPSListener != null) {
        gpsSpeedDetector.lordetorGPSListener!!.observers.remove(gpsSpeedDetector)
        gpsSpeedDetector.lordetorGPSListener = null
      }
    }
    ConfirmDispatcher.getInstance().observers.remove(this)
    ContributeButtonDispatcher.getInstance().observers.remove(this)
    SpeedDisplayRadioGroup.observers.remove(this)
    if (lordetorGPSListener != null) {
      lordetorGPSListener!!.observers.remove(this)
    }
    if (timerSpeed != null) {
      timerSpeed!!.cancel()
    }
    if (checkMobileDBDateTimer != null) {
      checkMobileDBDateTimer!!.cancel()
    }
    if (removeNoMoveAlertTimer != null) {
      removeNoMoveAlertTimer!!.cancel()
    }
    if (removeScAlertTimer != null) {
      removeScAlertTimer!!.cancel()
    }
    if (keepMobileCamTimer != null) {
      keepMobileCamTimer!!.cancel()
    }
    if (keepMobileCamCounterTimer != null) {
      keepMobileCamCounterTimer!!.cancel()
    }
    if (scBlinkTimer != null) {
      scBlinkTimer!!.cancel()
    }
    if (scBlinkStopTimer != null) {
      scBlinkStopTimer!!.cancel()
    }
    if (statsTimer != null) {
      statsTimer!!.cancel()
    }
    if (pointsTimer != null) {
      pointsTimer!!.cancel()
    }
    if (noStatsResultTimer != null) {
      noStatsResultTimer!!.cancel()
    }
    if (blackModeTimer != null) {
      blackModeTimer!!.cancel()
    }
    // Unregistering a receiver that is not registered throws, and that is ignored here.
    try {
      unregisterReceiver(screenReceiver)
    } catch (ex: RuntimeException) {
    }
    screenReceiver = null
    // The layout's drawables are unbound before BaseActivity.instance is cleared.
    BaseActivity.unbindDrawables(findViewById(R.id.mainscreenLayout))
    BaseActivity.instance = null
    super.onDestroy()
  }

  /**
   * Stores the new intent so the following onResume reads its extras, such as KILL_APP or
   * gpsNotificationReport.
   */
  override fun onNewIntent(intent: Intent) {
    setIntent(intent)
    super.onNewIntent(intent)
  }

  /**
   * The black mode timer and proximity listener stop while paused. onResume sets black mode up
   * again through initBlackMode.
   */
  override fun onPause() {
    super.onPause()
    if (blackModeTimer != null) {
      blackModeTimer!!.cancel()
    }
    if (mSensorManager != null) {
      mSensorManager!!.unregisterListener(mLordetorSensorEventListener)
    }
  }

  /**
   * Clears the resolving flag of the answered request and moves the chain on: location, then phone
   * state, then notifications.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      1000 -> {
        mResolvingNotificationPermission = false
      }
      // A finished Bluetooth request (1101) may be followed by the notification request on API 33
      // and later.
      1101 -> {
        mResolvingBluetoothPermission = false
        if (Build.VERSION.SDK_INT >= 33
          && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
          && !mResolvingNotificationPermission) {
          ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1000)
          mResolvingNotificationPermission = true
        }
      }
      1110 -> {
        mResolvingPhoneStatePermission = false
        if (Build.VERSION.SDK_INT >= 31 && Build.VERSION.SDK_INT >= 33
          && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
          && !mResolvingNotificationPermission) {
          ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1000)
          mResolvingNotificationPermission = true
        }
      }
      // A finished background location request (1010) continues with the phone state step.
      1010 -> {
        mResolvingLocationBackgroundPermission = false
        checkPhoneStatePermission()
      }
      // Granted: the GPS listener is enabled. Below API 29 the chain goes straight to phone state;
      // from 29 on checkLocationPermission runs again, sees the grant and also moves on to phone
      // state. Denied: a toast shows and the phone state step still runs.
      1011 -> {
        mResolvingLocationPermission = false
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          lordetorGPSListener?.enable()
          if (Build.VERSION.SDK_INT < 29) {
            checkPhoneStatePermission()
            return
          }
          checkLocationPermission()
          return
        }
        Toast.makeText(this, getString(R.string.pleaseAllowLocationPremission), Toast.LENGTH_LONG).show()
        checkPhoneStatePermission()
      }
      else -> {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        return
      }
    }
  }

  /**
   * Checks for termination and restart, then refreshes keep-screen-on, badge, advert web view,
   * contribute requests, black mode, silence button and idle graphic, and reopens and validates
   * the database.
   */
  override fun onResume() {
    super.onResume()
    // A KILL_APP extra ends the app before anything else runs.
    if (intent != null && intent.getBooleanExtra("de.lordetor.KILL_APP", false)) {
      LordetorApplication.getInstance().terminateApp()
      return
    }
    // A missing powerManager makes the app terminate and restart at SplashScreen in a fresh task.
    if (LordetorApplication.getInstance().powerManager == null) {
      // exit and restart
      LordetorApplication.getInstance().terminateApp()
      val restartServiceIntent = Intent(this, SplashScreen::class.java)
      restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
      startActivity(restartServiceIntent)
      return
    }
    val contentView = findViewById<View>(android.R.id.content)
    val wl = LordetorWarningNotificationSoundPlayer.wl
    // While the warning wake lock is held keep-screen-on is off; otherwise it is on.
    if (wl != null && wl.isHeld) {
      if (contentView != null) {
        Common.enableKeepScreenOn(contentView, false)
      }
    } else if (contentView != null) {
      Common.enableKeepScreenOn(contentView, true)
    }
    // Fewer than one badge hides the settings badge; otherwise its count is refreshed.
    if (ViewElementsHolder.getInstance().numberOfTotalBadges < 1) {
      if (settingsBadge != null) {
        settingsBadge!!.visibility = View.GONE
        settingsBadge!!.isShown = false
      }
    } else {
      if (settingsBadge != null) {
        settingsBadge!!.text = "" + ViewElementsHolder.getInstance().numberOfTotalBadges
      }
    }
    // The web view of the previous resume is released before it is replaced.
    advertisingWebView?.destroy()
    advertisingWebView = WebView(this)
    advertisingWebView!!.settings.defaultTextEncodingName = "UTF-8"
    advertisingWebView!!.settings.cacheMode = WebSettings.LOAD_DEFAULT
    advertisingWebView!!.settings.domStorageEnabled = true
    advertisingWebView!!.settings.allowFileAccess = false
    advertisingWebView!!.settings.allowContentAccess = false
    advertisingWebView!!.webViewClient = AdWebViewClient()
    val config = JsonConfigHolder.getInstance().jsonConfig as JsonConfig?
    if (config != null && config.getAdvertPopup() != null) {
      val popUpUrl = config.getAdvertPopup().getUrl()
      if (!popUpUrl.startsWith("file://")) {
        advertisingWebView!!.loadUrl(popUpUrl)
      }
    }
    // Refresh id 9 runs 30 s after each resume.
    viewHandler!!.postDelayed(MainScreenRefreshRunnable(this, 9), 30000)
    val installer = packageManager.getInstallerPackageName(packageName)
    if (installer != null) {
      installer.length
    }
    // For gpsNotificationReport the intent is cleared first, so a later resume does not start the
    // report again.
    if (intent != null && intent.getBooleanExtra("gpsNotificationReport", false)) {
      setIntent(null)
      // imitates a click on the contribute button
      onClickContribute(null)
    } else if (ViewElementsHolder.getInstance().doContributeFromPanel) {
      // doContributeFromPanel is traded for afterContributeFromPanelMoveTaskToBack.
      // onActivityResult checks that flag on the code 0 result after ReportScreen and sends the
      // task to the back.
      ViewElementsHolder.getInstance().doContributeFromPanel = false
      ViewElementsHolder.getInstance().afterContributeFromPanelMoveTaskToBack = true
      onClickContribute(null)
    }

    initBlackMode()

    // playSounds defaults to true.
    if (PreferenceManager.getDefaultSharedPreferences(LordetorApplication.getInstance()).getBoolean("playSounds", true)) {
      // Sounds are on: stop any silence timers and show the audio icon
      if (silenceTimer != null) {
        silenceTimer!!.cancel()
      }
      if (silenceTimerCounter != null) {
        silenceTimerCounter!!.cancel()
      }
      if (silenceButton != null) {
        delaySilenceTimer = -1L
        silenceButton!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
        silenceButton!!.setImageResource(R.drawable.ic_audio)
        silenceButton!!.setPadding(Common.convertDpToPixel(4f, this).toInt(), 0, 0, 0)
        silenceButton!!.requestLayout()
        silenceButtonText!!.text = " "
        silenceButtonText!!.setTextColor(resources.getColor(R.color.black))
      }
    } else {
      // Sounds are off permanently (no silence timer running)
      if (delaySilenceTimer == -1L) {
        // Reached only when no delay is set; with a delay the silence timers and button are left
        // as they are.
        if (silenceTimer != null) {
          silenceTimer!!.cancel()
        }
        if (silenceTimerCounter != null) {
          silenceTimerCounter!!.cancel()
        }
        if (silenceButton != null) {
          delaySilenceTimer = -1L
          silenceButton!!.setColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
          silenceButton!!.setImageResource(R.drawable.ic_no_audio)
          silenceButton!!.setPadding(Common.convertDpToPixel(4f, this).toInt(), 0, 0, 0)
          silenceButton!!.requestLayout()
          silenceButtonText!!.text = " "
          silenceButtonText!!.setTextColor(resources.getColor(R.color.black))
        }
      }
    }
    updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus)
    // The database is closed and reopened on every resume, and a failing close is ignored.
    try {
      lordetorDB!!.close()
    } catch (ex: Exception) {
      // NOOP
    }
    lordetorDB = MiscDB(LordetorApplication.getInstance(), 1)
    // checkStaticDbOrLordetorDb results 1 to 4 become the row codes 00 to 03. Only 00 counts as a
    // valid database.
    val rowCode: String = when (LordetorApplication.checkStaticDbOrLordetorDb(lordetorDB!!)) {
      1 -> "00"
      2 -> "01"
      3 -> "02"
      4 -> "03"
      else -> throw NullPointerException()
    }

    // Block and inform user in case db is invalid
    val ignoreCount: Int = ConfPreferences.getInstance().prefs.getInt("showLordetorDbInvalidDialogIgnoreCount", 0)
    // The dialog appears while fewer than three ignores are stored. After three taps on ignore the
    // check stays silent.
    if (!rowCode.equals("00", ignoreCase = true) && ignoreCount < 3) {
      // start the download of the static DB, notify and show a dialog
      LordetorApplication.initDownloadOfStaticDB()
      val notificationIntent = Intent(applicationContext, MainScreen::class.java)
      notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
      // Each notification gets a fresh request code from generateViewId, and FLAG_IMMUTABLE keeps
      // the PendingIntent unchangeable.
      val pendingIntent = PendingIntent.getActivity(applicationContext, Common.generateViewId(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      val notificationManager = NotificationManagerCompat.from(applicationContext)
      val builder = NotificationCompat.Builder(applicationContext, "LordetorChannelWarning")
      builder.setSmallIcon(R.drawable.notif_normal)
      builder.setContentTitle(getString(R.string.expired))
      // the defaults also set FLAG_SHOW_LIGHTS
      builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS)
      builder.setLocalOnly(false)
      builder.setPriority(NotificationCompat.PRIORITY_MAX)
      builder.setContentText(getString(R.string.followInstructionsInDialog))
      val bigText = NotificationCompat.BigTextStyle()
      bigText.bigText(getString(R.string.followInstructionsInDialog))
      builder.setStyle(bigText)
      builder.setContentIntent(pendingIntent)
      builder.setWhen(System.currentTimeMillis())
      val notification = builder.build()

      try {
        // Both dialog buttons cancel this notification by the same id. A failure to post it is
        // ignored.
        notificationManager.notify(451526430, notification)
      } catch (ex: Exception) {
      }
      val message = getString(R.string.dbErrorcodeMessage, rowCode)
      val dbErrorDialog = LordetorAlertDialog(this)
      dbErrorDialog.cancelable = false
      dbErrorDialog.title = getString(R.string.expired)
      dbErrorDialog.contentText = message
      dbErrorDialog.positiveText = getString(R.string.appRestart)
      // Restart: terminate the app, start SplashScreen in a new cleared task, and remove the
      // notification.
      dbErrorDialog.mPositiveClickListener = View.OnClickListener {
        LordetorApplication.getInstance().terminateApp()
        val restartServiceIntent = Intent(applicationContext, SplashScreen::class.java)
        restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(restartServiceIntent)
        notificationManager.cancel(451526430)
      }
      dbErrorDialog.negativeText = getString(R.string.ignore)
      // Ignore: stores one more ignore, removes the notification and closes the dialog.
      dbErrorDialog.mNegativeClickListener = View.OnClickListener {
        val editor = ConfPreferences.getInstance().prefs.edit()
        editor.putInt("showLordetorDbInvalidDialogIgnoreCount", ignoreCount + 1)
        editor.apply()
        notificationManager.cancel(451526430)
        dbErrorDialog.dismiss()
      }
      dbErrorDialog.show()

      // counts down and updates the dialog every second
      val checkDbErrorDialogTimer = Timer()
      val counterTimerTask = CounterTask(this, checkDbErrorDialogTimer, dbErrorDialog)
      checkDbErrorDialogTimer.schedule(counterTimerTask, 0L, 1000L)
    }
    // The power save mode is checked on every resume, after the database check.
    LordetorApplication.getInstance().checkPowerSaveMode()
  }

  /**
   * Saves the permission-request flags that onCreate restores.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean("resolving_location_permission", mResolvingLocationPermission)
    outState.putBoolean("resolving_location_background_permission", mResolvingLocationBackgroundPermission)
    outState.putBoolean("resolving_phone_state_permission", mResolvingPhoneStatePermission)
    outState.putBoolean("resolving_bluetooth_permission", mResolvingBluetoothPermission)
    outState.putBoolean("resolving_notification_permission", mResolvingNotificationPermission)
    super.onSaveInstanceState(outState)
  }

  /**
   * Leaves the confirm view. It stops both retention timers and nulls them so the next
   * showConfirmView starts new ones, restores the normal rows, clears confirmBlocking and disarms
   * lastLordetor so the same cam cannot reopen the view. Then the screen is redrawn from
   * mLocation, which must be non-null unless the GPS status is 3.
   */
  fun removeConfirmViews() {
    streetTV!!.visibility = View.INVISIBLE
    if (keepMobileCamCounterTimer != null) {
      keepMobileCamCounterTimer!!.cancel()
      keepMobileCamCounterTimer = null
    }
    if (keepMobileCamTimer != null) {
      keepMobileCamTimer!!.cancel()
      keepMobileCamTimer = null
    }
    if (!(currentRightMenuState == 1 || currentRightMenuState == 2 || menuActive)) {
      mainInfoRow!!.visibility = View.VISIBLE
    }
    ShowConfirmViewDispatcher.instance.hideConfirmView()
    mainInfoRowConfirm!!.visibility = View.GONE
    bottomNormalRow!!.visibility = View.VISIBLE
    distanceTV2!!.setTextColor(grayColorForSecondLine)
    distanceTV2!!.visibility = View.INVISIBLE
    camTypeIV2!!.visibility = View.INVISIBLE
    bottomConfirmRow!!.visibility = View.GONE
    streetTV!!.visibility = View.INVISIBLE
    streetTV!!.setTextColor(grayColorForSecondLine)
    streetTV!!.gravity = Gravity.CENTER
    streetTV!!.setPadding(0, 0, 0, 0)
    streetTV!!.text = ""
    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
    streetTV!!.layoutParams = layoutParams
    val width = resources.displayMetrics.widthPixels
    streetTV!!.setMaxWidth((width * 0.75).toInt())
    confirmBlocking = false
    if (lastLordetor != null) {
      lastLordetor!!.canBeShownForFeedback = false
      lastLordetor!!.canBeShowForScAlert = false
    }
    if (GPSStatusHolder.getInstance().lastGPSStatus == 3) {
      cleanScreenForNoGPS()
    } else {
      updateScreen(mLocation!!)
    }
    // The menu comes back unless the map is to be restored; otherwise the saved info or map state
    // is applied again and the map re-attached.
    if (menuActive && !showWebView) {
      enableRowsForMenu()
    } else {
      if (currentRightMenuState == 1) {
        enableRowsForInfo()
      } else if (currentRightMenuState == 2) {
        enableRowsForMap()
      }
    }
    if (showWebView) {
      showWebViewMap(true)
      showWebView = false
    }
  }

  /**
   * Ends the section control alert. The main rows come back only on the main panel (state 3), and
   * lastLordetor's flags are cleared so the same start cannot trigger again. Unlike
   * removeConfirmViews, it does not redraw from the last location; only at GPS status 3 does it
   * clean for no GPS.
   */
  fun removeScAlertViews() {
    if (currentRightMenuState == 3) {
      mainInfoRow!!.visibility = View.VISIBLE
      bottomNormalRow!!.visibility = View.VISIBLE
    }
    ShowConfirmViewDispatcher.instance.hideConfirmView()
    mainInfoRowConfirm!!.visibility = View.GONE
    distanceTV2!!.setTextColor(grayColorForSecondLine)
    bottomConfirmRow!!.visibility = View.GONE
    streetTV!!.visibility = View.INVISIBLE
    streetTV!!.setTextColor(grayColorForSecondLine)
    streetTV!!.gravity = Gravity.CENTER
    streetTV!!.setPadding(0, 0, 0, 0)
    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
    streetTV!!.layoutParams = layoutParams
    val width = resources.displayMetrics.widthPixels
    streetTV!!.setMaxWidth((width * 0.75).toInt())
    scAlertActive = false
    if (lastLordetor != null) {
      lastLordetor!!.canBeShownForFeedback = false
      lastLordetor!!.canBeShowForScAlert = false
    }
    if (GPSStatusHolder.getInstance().lastGPSStatus == 3) {
      cleanScreenForNoGPS()
    }
  }

  /**
   * Counts entries of LordetorArea whose getDistanceVincenty from the last location is at most
   * 25.0. Danger entries count as dangers whether mobile or not, the rest as mobile or static.
   * Without a location all three counts are 0. The counts are posted as MainScreenUpdateRunnable
   * ids 1, 2 and 3, followed by refresh id 7.
   */
  fun setCamAroundNumbers() {
    var mobileCamCount = 0
    var staticCamCount = 0
    var dangers = 0
    if (mLocation != null) {
      for (lordetor in LordetorArea.getInstance().lordetorList) {
        val dist = getDistanceVincenty(mLocation!!.latitude, mLocation!!.longitude, lordetor.lati, lordetor.longi)
        if (dist <= 25.0) {
          if (lordetor.mobile) {
            if (!lordetor.isDanger()) {
              ++mobileCamCount
            } else {
              ++dangers
            }
          } else {
            if (!lordetor.isDanger()) {
              ++staticCamCount
            } else {
              ++dangers
            }
          }
        }
      }
    }
    viewHandler!!.post(MainScreenUpdateRunnable(this, mobileCamCount, 1))
    viewHandler!!.post(MainScreenUpdateRunnable(this, staticCamCount, 2))
    viewHandler!!.post(MainScreenUpdateRunnable(this, dangers, 3))
    viewHandler!!.post(MainScreenRefreshRunnable(this, 7))
  }

  /**
   * Posts refresh ids 3 to 6, in that order, to the main looper.
   */
  override fun setCamSystemInfo() {
    viewHandler!!.post(MainScreenRefreshRunnable(this, 3))
    viewHandler!!.post(MainScreenRefreshRunnable(this, 4))
    viewHandler!!.post(MainScreenRefreshRunnable(this, 5))
    viewHandler!!.post(MainScreenRefreshRunnable(this, 6))
  }

  /**
   * Greys the five rows and redraws the idle graphic. Unless a confirm mode is on and while the
   * warning wake lock is held, it clears the lock-screen and keep-screen-on window flags, sends
   * the task back in panel background mode, and releases the wake lock.
   */
  fun setDistanceRowsToGrey() {
    ImageHelper.setIcon(this, R.drawable.distance_grey, distance1TR)
    ImageHelper.setIcon(this, R.drawable.distance_grey, distance2TR)
    ImageHelper.setIcon(this, R.drawable.distance_grey, distance3TR)
    ImageHelper.setIcon(this, R.drawable.distance_grey, distance4TR)
    distance5TR!!.setBackgroundDrawable(resources.getDrawable(R.drawable.distance_grey))
    updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus)
    if (!ConfirmStateHolder.instance.inConfirmMode) {
      val wl = LordetorWarningNotificationSoundPlayer.wl
      if (wl != null && wl.isHeld) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (BackgroundInfoHolder.getInstance().prefs.getBoolean("panelForBackgroundModus", false)) {
          moveTaskToBack(true)
        }
        LordetorWarningNotificationSoundPlayer.wl.release()
      }
    }
  }

  /**
   * Shows the info panel, resets the settings icon, sets state 1 and closes the menu.
   */
  fun setRightMenuToInfo() {
    enableRowsForInfo()
    if (isLandscape) {
      switchIV!!.setImageDrawable(svgPanelGfxDrawable)
    } else {
      switchIV!!.setImageDrawable(svgPanelGfxDrawable)
    }
    settingsIV!!.setImageDrawable(svgMenuSettingDrawable)
    currentRightMenuState = 1
    menuActive = false
  }

  // Implementation Interface GPSSpeedDetector
  override fun setSpeedToZero() {
    // Speed detector callback. Refresh id 8 runs on the main thread.
    viewHandler!!.post(MainScreenRefreshRunnable(this, 8))
  }

  /**
   * A no-internet notice whose button goes to DialogButtonListener code 7.
   */
  fun showAlertForNoInternetConnection() {
    val alertDialog = LordetorAlertDialog(this)
    alertDialog.cancelable = false
    alertDialog.title = getString(R.string.notPossibleText)
    alertDialog.contentText = getString(R.string.noInternetConnectionDialog)
    alertDialog.positiveText = getString(R.string.okayText)
    alertDialog.mPositiveClickListener = DialogButtonListener(this, alertDialog, 7)
    alertDialog.show()
  }

  /**
   * Turns the panel into the feedback question for lastLordetorForConfirmView. The two retention
   * timers start only if none is running, so repeated calls keep the original countdown;
   * removeConfirmViews nulls them.
   */
  fun showConfirmView() {
    // A visible map is hidden and remembered, so removeConfirmViews can show it again.
    val layout = findViewById<FrameLayout>(R.id.webViewPlaceholderMain)
    if (layout != null && layout.childCount > 0) {
      layout.visibility = View.GONE
      showWebView = true
    }
    // With MOBILE_CAM_RETAINED_IN_SECONDS of 15, task id 3 runs after 15000 ms and the second line
    // reads the short question followed by ' 15s'.
    confirmCamCounterPos = (properties!!.get("MOBILE_CAM_RETAINED_IN_SECONDS") as String).toInt()
    if (keepMobileCamTimer == null) {
      keepMobileCamTimer = Timer()
      keepMobileCamTimer!!.schedule(MainScreenTimerTask(this, 3),
        (properties!!.get("MOBILE_CAM_RETAINED_IN_SECONDS") as String).toLong() * 1000)
    }
    if (keepMobileCamCounterTimer == null) {
      keepMobileCamCounterTimer = Timer()
      keepMobileCamCounterTimer!!.schedule(MainScreenTimerTask(this, 4), 1000, 1000)
    }
    ShowConfirmViewDispatcher.instance.showConfirmView()
    // lastLordetorForConfirmView must be set before this call. Its id is what confirmLordetor sends.
    currentToConfirmLordetorId = lastLordetorForConfirmView!!.id
    menuScrollView!!.visibility = View.GONE
    infoSV!!.visibility = View.GONE
    mainInfoRow!!.visibility = View.GONE
    mainInfoRowConfirm!!.visibility = View.VISIBLE
    bottomNormalRow!!.visibility = View.GONE
    bottomConfirmRow!!.visibility = View.VISIBLE
    text1Row!!.visibility = View.VISIBLE
    text2Row!!.visibility = View.VISIBLE
    setDistanceRowsToGrey()
    camIndicatorTV!!.visibility = View.INVISIBLE
    arrowIV!!.visibility = View.INVISIBLE
    lordetorStarsIV!!.visibility = View.GONE
    camTypeIV2!!.visibility = View.INVISIBLE
    distanceTV2!!.visibility = View.INVISIBLE
    distanceTV2!!.setTextColor(grayColorForSecondLine)
    distanceTV1!!.visibility = View.INVISIBLE
    distanceTV1!!.setTextColor(grayColorForFirstLine)
    // The question line may take the full screen width, unlike the 75 % limit used elsewhere.
    streetTV!!.visibility = View.VISIBLE
    var didYouSee = resources.getString(R.string.didYouSeeThatCamShort)
    didYouSee += " " + properties!!.get("MOBILE_CAM_RETAINED_IN_SECONDS") + "s"
    streetTV!!.setText(didYouSee)
    streetTV!!.setTextColor(grayColorForSecondLine)
    streetTV!!.gravity = Gravity.CENTER
    val width = resources.displayMetrics.widthPixels
    streetTV!!.setMaxWidth(width)
    streetTV!!.setPadding(0, 0, 0, 0)
    // The first line shows the passed cam's street in white, with a danger or mobile icon to its
    // left.
    streetStatusTV!!.text = lastLordetorForConfirmView!!.getStreet()
    WarningNotification.removeNotification()
    streetStatusTV!!.setTextColor(Color.WHITE)
    distanceTV1!!.setTextColor(Color.WHITE)
    camTypeIV1!!.visibility = View.VISIBLE
    if (lastLordetorForConfirmView!!.isDanger()) {
      ImageHelper.setIcon(this, R.drawable.ic_warning_white, camTypeIV1)
    } else {
      ImageHelper.setIcon(this, R.drawable.ic_street_mobile_cams_white, camTypeIV1)
    }
    streetStatusTV!!.gravity = Gravity.LEFT
    streetStatusTV!!.setPadding(10, 0, 0, 0)
    var layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.camTypeIV1)
    streetStatusTV!!.layoutParams = layoutParams
    layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
    streetTV!!.layoutParams = layoutParams
    // confirmBlocking is set only after the layout is in place. The synthetic touch that follows
    // reaches the black mode gesture detector when black mode is showing.
    confirmBlocking = true
    doActionDownEvent()
  }

  /**
   * Shows the info popup of the JSON config when online, as a web page from the config news URL or
   * as inline HTML. With neither, nothing shows.
   */
  fun showNews() {
    if (OptionsHolder.getInstance().isOnline()) {
      val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
      val config = JsonConfigHolder.getInstance().jsonConfig as JsonConfig?
      if (config != null) {
        if (config.getInfoPopup() != null) {
          // An interval of '0' switches the popup off; null or any other value allows it.
          if (config.getInfoPopup().getIntervalinfoPopup() == null || !config.getInfoPopup().getIntervalinfoPopup().equals("0", ignoreCase = true)) {
            try {
              // Intervals above 1 are remembered per value: with '7' the key newsShown_7 is
              // written on the first show and later calls return. A non-numeric interval throws
              // NumberFormatException, which is ignored, and the popup shows.
              if (config.getInfoPopup().getIntervalinfoPopup() != null && config.getInfoPopup().getIntervalinfoPopup().toInt() > 1) {
                if (prefs.getBoolean("newsShown_" + config.getInfoPopup().getIntervalinfoPopup(), false)) return
                prefs.edit().putBoolean("newsShown_" + config.getInfoPopup().getIntervalinfoPopup(), true).apply()
              }
            } catch (ex: NumberFormatException) {
              // NOOP
            }
            // Single-element arrays give the dialog and touch listeners a shared mutable slot for
            // the timer and the counter.
            val checkNewsTimer = arrayOf(Timer())
            // Without a numeric duration the countdown uses 20 seconds.
            var durationInSeconds = 20
            try {
              durationInSeconds = config.getInfoPopup().getDurationinfoPopup().toInt()
            } catch (ex: Exception) {
              // NOOP
            }
            val url = config.getConfig().getNewsURL()
            val newsinfo = config.getInfoPopup().getInfo()
            // A non-empty news URL wins over the inline HTML.
            if (url != null && url.length > 0) {
              val newsCounter: Array<CounterTask?> = arrayOfNulls(1)
              val alertDialog = LordetorAlertDialog(this)
              alertDialog.cancelableOnTouchOutside = false
              alertDialog.backgroundColor = resources.getColor(R.color.ff19)
              alertDialog.iconResource = R.drawable.notif_normal
              alertDialog.title = getString(R.string.newsroom)
              alertDialog.titleColor = resources.getColor(R.color.white)
              alertDialog.mShowHeaderDivider = false
              alertDialog.mIconLeftMargin = 16f
              alertDialog.mIconRightMargin = 8f
              alertDialog.positiveButtonBackgroundColor = resources.getColor(R.color.gray)
              alertDialog.positiveText = getString(R.string.close)
              alertDialog.mPositiveClickListener = NewsDialogListener(this, checkNewsTimer, alertDialog)
              newsCounter[0] = CounterTask(this, checkNewsTimer[0], durationInSeconds, alertDialog)
              // The countdown ticks every second, starting now.
              checkNewsTimer[0].schedule(
                newsCounter[0], 0L, 1000L)
              // The frame stacks the loading overlay below the web view, and NewsWebViewClient
              // receives the overlay.
              val newsFrame = FrameLayout(this)
              newsFrame.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
              newsFrame.setBackgroundColor(resources.getColor(R.color.transparent))
              val loadingOverlay = LinearLayout(this)
              val lParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
              loadingOverlay.layoutParams = lParams
              loadingOverlay.orientation = LinearLayout.VERTICAL
              loadingOverlay.gravity = Gravity.CENTER
              val progressBar = ProgressBar(this)
              var lParams2: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
              progressBar.layoutParams = lParams2
              progressBar.setBackgroundColor(resources.getColor(R.color.transparent))
              val text = TextView(this)
              lParams2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
              text.layoutParams = lParams2
              (text.layoutParams as LinearLayout.LayoutParams).setMargins(0, Common.convertDpToPixel(16f, this).toInt(), 0, 0)
              text.setBackgroundColor(resources.getColor(R.color.transparent))
              text.text = resources.getString(R.string.newsLoading)
              text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
              loadingOverlay.addView(progressBar)
              loadingOverlay.addView(text)
              newsFrame.addView(loadingOverlay)
              val wv = WebView(this)
              wv.settings.domStorageEnabled = true
              wv.settings.javaScriptEnabled = true
              wv.settings.allowFileAccess = false
              wv.settings.allowContentAccess = false
              wv.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
              wv.setBackgroundColor(resources.getColor(R.color.transparent))
              wv.setOnTouchListener(NewsTouchListener(this, checkNewsTimer, newsCounter, durationInSeconds, alertDialog))
              wv.webViewClient = NewsWebViewClient(this, loadingOverlay)
              wv.addOnAttachStateChangeListener(NewsAttachListener())
              newsFrame.addView(wv)
              alertDialog.customView = newsFrame
              alertDialog.show()
              wv.settings.defaultTextEncodingName = "UTF-8"
              if (!url.startsWith("file://")) {
                wv.loadUrl(url)
              }
            } else if (newsinfo != null && newsinfo.length > 0) { // plain html
              val newsCounter: Array<CounterTask?> = arrayOfNulls(1)
              val alertDialog = LordetorAlertDialog(this)
              alertDialog.cancelableOnTouchOutside = false
              alertDialog.backgroundColor = resources.getColor(R.color.ff19)
              alertDialog.iconResource = R.drawable.ic_noalert
              alertDialog.title = getString(R.string.newsroom)
              alertDialog.titleColor = resources.getColor(R.color.white)
              alertDialog.mShowHeaderDivider = false
              alertDialog.mIconLeftMargin = 16f
              alertDialog.mIconRightMargin = 8f
              alertDialog.positiveButtonBackgroundColor = resources.getColor(R.color.gray)
              alertDialog.positiveText = getString(R.string.close)
              alertDialog.mPositiveClickListener = NewsDialogListener(this, checkNewsTimer, alertDialog)
              newsCounter[0] = CounterTask(this, checkNewsTimer[0], durationInSeconds, alertDialog)
              checkNewsTimer[0].schedule(
                newsCounter[0], 0L, 1000L)
              val wv = WebView(this)
              wv.settings.domStorageEnabled = true
              wv.settings.javaScriptEnabled = true
              wv.settings.allowFileAccess = false
              wv.settings.allowContentAccess = false
              wv.setOnTouchListener(NewsTouchListener(this, checkNewsTimer, newsCounter, durationInSeconds, alertDialog))
              wv.webViewClient = InfoWebViewClient(0, this)
              alertDialog.customView = wv
              alertDialog.show()
              wv.settings.defaultTextEncodingName = "UTF-8"
              // loadData renders the HTML string as UTF-8.
              wv.loadData(newsinfo, "text/html; charset=UTF-8", "UTF-8")
            }
          }
        }
      }
    }
  }

  /**
   * Shows the section control warning on the second line and starts three timers, each only if
   * none is running: auto-removal (id 5), blinking every second (id 7) and the blink stop (id 6).
   * scAlertActive is set last.
   */
  fun showSectionControlView() {
    if (removeScAlertTimer == null) {
      removeScAlertTimer = Timer()
      removeScAlertTimer!!.schedule(MainScreenTimerTask(this, 5),
        (properties!!.get("REMOVE_SC_ALERT_AUTOMCATICALLY_IN_SECONDS") as String).toLong() * 1000)
    }
    camTypeIV2!!.visibility = View.INVISIBLE
    distanceTV2!!.visibility = View.INVISIBLE
    distanceTV2!!.setTextColor(grayColorForSecondLine)
    streetTV!!.visibility = View.VISIBLE
    streetTV!!.setText(getString(R.string.scWarning))
    streetTV!!.setTextColor(grayColorForSecondLine)
    streetTV!!.gravity = Gravity.CENTER
    val width = resources.displayMetrics.widthPixels
    streetTV!!.setMaxWidth(width)
    streetTV!!.setPadding(0, 0, 0, 0)
    distanceTV1!!.setTextColor(Color.WHITE)
    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
    streetTV!!.layoutParams = layoutParams
    if (scBlinkTimer == null) {
      scBlinkTimer = Timer()
      scBlinkingActive = true
      scBlinkTimer!!.schedule(MainScreenTimerTask(this, 7), 0, 1000)
    }
    if (scBlinkStopTimer == null) {
      scBlinkStopTimer = Timer()
      // Blinking stops after SC_BLINKING_IN_SECONDS converted to ms.
      scBlinkStopTimer!!.schedule(MainScreenTimerTask(this, 6),
        (properties!!.get("SC_BLINKING_IN_SECONDS") as String).toLong() * 1000)
    }
    scAlertActive = true
  }

  /**
   * Attaches the shared map web view from MapWebViewHolder, or hides the placeholder. Removing all
   * children first means the view is never added twice. Layouts without the placeholder are left
   * unchanged.
   */
  fun showWebViewMap(showWebView: Boolean) {
    val placeholder = findViewById<FrameLayout>(R.id.webViewPlaceholderMain) ?: return
    placeholder.removeAllViews()
    if (showWebView) {
      placeholder.addView(MapWebViewHolder.getInstance().getWebView(this))
      placeholder.visibility = View.VISIBLE
    } else {
      placeholder.visibility = View.GONE
    }
  }

  /**
   * Cancelling and nulling lets this be called when no timer runs.
   */
  fun stopNoStatsResultTimer() {
    if (noStatsResultTimer != null) {
      noStatsResultTimer!!.cancel()
      noStatsResultTimer = null
    }
  }

  fun stopPointsTimer() {
    if (pointsTimer != null) {
      pointsTimer!!.cancel()
      pointsTimer = null
    }
  }

  /**
   * GPS fix count callback, shown through MainScreenUpdateRunnable id 0.
   */
  override fun updateGPSFix(count: Int) {
    viewHandler!!.post(MainScreenUpdateRunnable(this, count, 0))
  }

  /**
   * Refreshes the open GPS information dialog with position, last fix time, current time, error
   * count, satellites used in the fix and the location API in use.
   */
  fun updateGPSInfoDialog(loc: Location?, errorCount: Int, gpsStatus: GnssStatus?) {
    this.errorCount = errorCount
    if (gpsInfoDialog != null && gpsInfoDialog!!.isShowing) {
      if (gpsInfoDialog!!.customView != null) {
        val latitude = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_latitude)!!
        val longitude = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_longitude)!!
        val lastFix = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_last_fix)!!
        val currentTime = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_current_time)!!
        val error = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_error)!!
        val fixSatellites = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_fix_satellites)!!
        val accessingAndroidLocationVia = gpsInfoDialog!!.customView.findViewById<TextView>(R.id.gps_info_location_api)!!
        latitude.text = (getString(R.string.latitudeText)
          + ": " + (if (loc != null) loc.latitude else getString(R.string.noLocation)))
        longitude.text = (getString(R.string.longitudeText)
          + ": " + (if (loc != null) loc.longitude else getString(R.string.noLocation)))
        // Times use the pattern dd.MM.yyyy / HH:mm:ss with the German locale.
        val formatter = SimpleDateFormat("dd.MM.yyyy / HH:mm:ss", Locale.GERMANY)
        if (loc != null) {
          // A time the formatter rejects leaves the last fix line with its old text.
          try {
            val time: String = formatter.format(loc.time)
            lastFix.text = getString(R.string.lastGpsFix) + ": " + time
          } catch (ex: IllegalArgumentException) {
            // NOOP
          }
        } else {
          lastFix.text = getString(R.string.lastGpsFix) + ": " + getString(R.string.noLocation)
        }
        val now = formatter.format(Date())
        currentTime.text = getString(R.string.currentTime) + ": " + now
        error.text = getString(R.string.error) + ": " + errorCount
        // fixCount counts satellites used in the fix and fixTotal all satellites in the status: 7
        // of 12 reads '7 / 12'.
        if (gpsStatus != null) {
          var fixCount = 0
          var fixTotal = 0
          val satellites = gpsStatus.satelliteCount
          for (i in 0 until satellites) {
            if (gpsStatus.usedInFix(i)) fixCount++
            fixTotal++
          }
          fixSatellites.text = (getString(R.string.fixSatellites) + ": " + fixCount + " / " + fixTotal + " " + getString(R.string.satellitesUsedInFix))
        } else {
          fixSatellites.text = getString(R.string.fixSatellites) + ": " + getString(R.string.noLocation)
        }
        // A connected Google API client is reported as Google Location Services, anything else as
        // android.location.
        val mGoogleApiClient = BaseActivity.mGoogleApiClient
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected) {
          accessingAndroidLocationVia.text = getString(R.string.accessingAndroidLocationVia) + ": " + "Google Location Services API"
        } else {
          accessingAndroidLocationVia.text = getString(R.string.accessingAndroidLocationVia) + ": " + "android.location API"
        }
      }
    }
  }

  /**
   * Draws the idle graphic for a GPS status: 3 shows the GPS icon and ends warning mode, and any
   * other status shows the graphic chosen in OptionsHolder.noWarningGraphic.
   */
  fun updateNoWarningGraphic(gpsStatus: Int) {
    if (lordetorImageIV != null) {
      // The colour filter is cleared first, so a grey or red tint from an earlier call never
      // sticks to the new image.
      lordetorImageIV!!.clearColorFilter()
      if (gpsStatus != 3) {
        // Mode 2 shows the user's own image from the app file no_warning.graphic, scaled down. On
        // any failure or out-of-memory it writes 0 to the noWarningGraphic preference.
        // OptionsHolder's value is not changed here, so this call does not fall through to the
        // default image.
        if (OptionsHolder.getInstance().noWarningGraphic == 2) {
          var fis: FileInputStream? = null
          try {
            fis = LordetorApplication.getInstance().openFileInput("no_warning.graphic")
            lordetorImageIV!!.setImageBitmap(Common.scaleBitmapDown(this, fis!!))
          } catch (ex: Exception) {
            e("Set 'no_warning.graphic' from sdcard to lordetorImageIV failed: ", ex)
            // Reset own picture back to default, because the picture is inaccessible
            val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            editor.putInt("noWarningGraphic", 0)
            editor.apply()
          } catch (ex: OutOfMemoryError) {
            e("Set 'no_warning.graphic' from sdcard to lordetorImageIV failed: ", ex)
            // Reset own picture back to default, because the picture is inaccessible
            val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            editor.putInt("noWarningGraphic", 0)
            editor.apply()
          }
          if (fis != null) {
            try {
              fis.close()
            } catch (ex: IOException) {
              // NOOP
            }
          }
        }
        if (OptionsHolder.getInstance().noWarningGraphic == 0) {
          if (isLandscape) {
            if (mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1) {
              ImageHelper.setIcon(this, R.drawable.ic_noalert_ls_blackmode, lordetorImageIV)
            } else {
              ImageHelper.setIcon(this, R.drawable.ic_noalert_ls, lordetorImageIV)
            }
          } else {
            if (mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1) {
              ImageHelper.setIcon(this, R.drawable.ic_noalert_blackmode, lordetorImageIV)
            } else {
              ImageHelper.setIcon(this, R.drawable.ic_noalert, lordetorImageIV)
            }
          }
          // Offline or without internet, the default image is greyed, darker in black mode.
          if (!OptionsHolder.getInstance().isOnline() || !ImageHelper.hasInternet()) {
            if (mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1) {
              lordetorImageIV!!.setColorFilter(
                resources.getColor(R.color.gray_dark),
                PorterDuff.Mode.SRC_ATOP)
            } else {
              lordetorImageIV!!.setColorFilter(
                resources.getColor(R.color.gray),
                PorterDuff.Mode.SRC_ATOP)
            }
          }
        } else if (OptionsHolder.getInstance().noWarningGraphic == 1) {
          if (isLandscape) {
            ImageHelper.setIcon(this, R.drawable.ic_smiley_ls, lordetorImageIV)
          } else {
            ImageHelper.setIcon(this, R.drawable.ic_smiley, lordetorImageIV)
          }
        }
      } else {
        // Status 3 shows the GPS icon, tinted red in black mode.
        if (isLandscape) {
          ImageHelper.setIcon(this, R.drawable.ic_gps_ls, lordetorImageIV)
        } else {
          ImageHelper.setIcon(this, R.drawable.ic_gps, lordetorImageIV)
        }
        if (mViewSwitcher != null && mViewSwitcher!!.displayedChild == 1) {
          lordetorImageIV!!.setColorFilter(resources.getColor(R.color.red_dark), PorterDuff.Mode.SRC_ATOP)
        }
        isInWarningMode = false
      }
    }
  }

  /**
   * Main redraw for each location. The feedback and section control checks against the old
   * lastLordetor run before it is replaced by the new nearest cam. Each of these checks returns
   * early and leaves the rest of the panel untouched for that location.
   */
  fun updateScreen(loc: Location) {
    speedTV!!.visibility = View.VISIBLE
    kmhTV!!.visibility = View.VISIBLE
    val unit = OptionsHolder.getInstance().speedDisplay
    // Location speed is in m/s: 25 m/s gives 90.0 km/h with factor 3.6, or 55.925 mph with 2.237,
    // before formatting.
    if (unit == 0) {
      kmhTV!!.text = getString(R.string.speedKMH)
      speedTV!!.text = Constants.dfSpeed0DigitNoThousandSeperator.format(loc.speed * 3.6)
    } else {
      kmhTV!!.text = getString(R.string.speedMPH)
      speedTV!!.text = Constants.dfSpeed0DigitNoThousandSeperator.format(loc.speed * 2.237)
    }
    val longitude = loc.longitude
    val latitude = loc.latitude
    // Coordinate takes the longitude first.
    val initialCoord = Coordinate(longitude, latitude)
    val camsInTargetArea = calculateLordetorInTargetArea(loc, initialCoord, mobileDistance, fixedDistance, angle, lordetorDB!!, miscDB!!)
    // The cam counts around the position are refreshed for every location, before any early
    // return.
    setCamAroundNumbers()
    // camsInTargetArea is read by index: element 0 is treated as the nearest cam and element 1 as the next
    // one. An empty result takes the else branch at the end of this method.
    if (camsInTargetArea.size > 0) {
      val nearestLordetor = camsInTargetArea[0]
      if (!(lastLordetor == null || lastLordetor!!.type == -1)) {
        // Feedback for a passed mobile cam opens when the nearest cam has changed and is a danger
        // or more than 1000 m away, and lastLordetor was marked for feedback while it was close.
        if (lastLordetor!!.mobile && !confirmBlocking && nearestLordetor != null) {
          if (nearestLordetor.id != lastLordetor!!.id) {
            if (nearestLordetor.isDanger() || nearestLordetor.roundedDistanceAsMetres > 1000.0) {
              if (lastLordetor!!.canBeShownForFeedback) {
                lastLordetorForConfirmView = lastLordetor
                showConfirmView()
                return
              }
            }
          }
        }
      }
      // A passed section control start marked while close opens the alert once the nearest cam
      // changes.
      if (lastLordetor != null && lastLordetor!!.isSectionControlStart() && !scAlertActive && nearestLordetor != null) {
        if (nearestLordetor.id != lastLordetor!!.id) {
          if (lastLordetor!!.canBeShowForScAlert) {
            showSectionControlView()
            return
          }
        }
      }
      // Leaving a section control end: a different nearest cam closes an open alert.
      if (lastLordetor != null && lastLordetor!!.isSectionControlEnd() && scAlertActive && nearestLordetor != null) {
        if (nearestLordetor.id != lastLordetor!!.id) {
          removeScAlertViews()
          return
        }
      }
      // A new nearest cam resets the sound, vibration and notification distance counters and puts
      // back the normal rows unless a confirm view is showing.
      if (lastLordetor == null || nearestLordetor.id != lastLordetor!!.id) {
        lastLordetor = LastLordetor(nearestLordetor)
        OptionsHolder.getInstance().setLastDistancePerSoundReported(nearestLordetor.id, 0)
        OptionsHolder.getInstance().lastDistancePerVibrationReported = 0
        OptionsHolder.getInstance().lastDistancePerNotificationReported = 0
        if (!confirmBlocking) {
          bottomNormalRow!!.visibility = View.VISIBLE
          bottomConfirmRow!!.visibility = View.GONE
          if (!(currentRightMenuState == 1 || currentRightMenuState == 2 || menuActive)) {
            mainInfoRow!!.visibility = View.VISIBLE
          }
          ShowConfirmViewDispatcher.instance.hideConfirmView()
          mainInfoRowConfirm!!.visibility = View.GONE
        }
      }
      if (!confirmBlocking) {
        streetStatusTV!!.text = nearestLordetor.getStreet()
        // A cam exactly 1000 m away or farther gets grey icons and text; at 999 m they are white.
        if (nearestLordetor.roundedDistanceAsMetres >= 1000.0) {
          streetStatusTV!!.setTextColor(grayColorForFirstLine)
          distanceTV1!!.setTextColor(grayColorForFirstLine)
          if (nearestLordetor.isDanger()) {
            ImageHelper.setIcon(this, R.drawable.ic_warning, camTypeIV1)
          } else if (!nearestLordetor.mobile) {
            ImageHelper.setIcon(this, R.drawable.ic_street_static_cam, camTypeIV1)
          } else if (nearestLordetor.mobile) {
            ImageHelper.setIcon(this, R.drawable.ic_street_mobile_cam, camTypeIV1)
          }
        } else {
          streetStatusTV!!.setTextColor(Color.WHITE)
          distanceTV1!!.setTextColor(Color.WHITE)
          if (nearestLordetor.isDanger()) {
            ImageHelper.setIcon(this, R.drawable.ic_warning_white, camTypeIV1)
          } else if (!nearestLordetor.mobile) {
            ImageHelper.setIcon(this, R.drawable.ic_street_static_cams_white, camTypeIV1)
          } else if (nearestLordetor.mobile) {
            ImageHelper.setIcon(this, R.drawable.ic_street_mobile_cams_white, camTypeIV1)
          }
        }
        streetStatusTV!!.gravity = Gravity.LEFT
        streetStatusTV!!.setPadding(10, 0, 0, 0)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.camTypeIV1)
        streetStatusTV!!.layoutParams = layoutParams
        camTypeIV1!!.visibility = View.VISIBLE
      }
      // A second cam fills the second line; without one that line is hidden and re-centred.
      if (camsInTargetArea.size > 1) {
        val nextLordetor = camsInTargetArea[1]
        if (!confirmBlocking) {
          camTypeIV2!!.visibility = View.VISIBLE
          distanceTV2!!.visibility = View.VISIBLE
          distanceTV2!!.text = Common.getDistanceAsText(nextLordetor)
          streetTV!!.visibility = View.VISIBLE
          streetTV!!.text = nextLordetor.getStreet()
          nextLordetor.roundedDistanceAsMetres
          if (nextLordetor.roundedDistanceAsMetres >= 1000.0) {
            streetTV!!.setTextColor(grayColorForSecondLine)
            distanceTV2!!.setTextColor(grayColorForSecondLine)
            if (nextLordetor.isDanger()) {
              ImageHelper.setIcon(this, R.drawable.ic_warning, camTypeIV2)
            } else if (!nextLordetor.mobile) {
              ImageHelper.setIcon(this, R.drawable.ic_street_static_cam, camTypeIV2)
            } else if (nextLordetor.mobile) {
              ImageHelper.setIcon(this, R.drawable.ic_street_mobile_cam, camTypeIV2)
            }
          } else {
            streetTV!!.setTextColor(Color.WHITE)
            distanceTV2!!.setTextColor(Color.WHITE)
            if (nextLordetor.isDanger()) {
              ImageHelper.setIcon(this, R.drawable.ic_warning_white, camTypeIV2)
            } else if (!nextLordetor.mobile) {
              ImageHelper.setIcon(this, R.drawable.ic_street_static_cams_white, camTypeIV2)
            } else if (nextLordetor.mobile) {
              ImageHelper.setIcon(this, R.drawable.ic_street_mobile_cams_white, camTypeIV2)
            }
          }
          streetTV!!.gravity = Gravity.LEFT
          streetTV!!.setPadding(10, 0, 0, 0)
          val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
          layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.camTypeIV2)
          streetTV!!.layoutParams = layoutParams
        }
      } else {
        if (!confirmBlocking) {
          camTypeIV2!!.visibility = View.INVISIBLE
          distanceTV2!!.visibility = View.INVISIBLE
          distanceTV2!!.setTextColor(grayColorForSecondLine)
          streetTV!!.visibility = View.INVISIBLE
          streetTV!!.setTextColor(grayColorForSecondLine)
          streetTV!!.gravity = Gravity.CENTER
          streetTV!!.setPadding(0, 0, 0, 0)
          val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
          layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
          streetTV!!.layoutParams = layoutParams
        }
      }
      // Stars show only within the first threshold. A rating outside 1 to 3 shows the empty image.
      if (nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FIRST_WARNING_IN_METERS) {
        when (nearestLordetor.stars) {
          1 -> {
            lordetorStarsIV!!.visibility = View.VISIBLE
            ImageHelper.setIcon(this, R.drawable.ic_star_1_3, lordetorStarsIV)
          }
          2 -> {
            lordetorStarsIV!!.visibility = View.VISIBLE
            ImageHelper.setIcon(this, R.drawable.ic_star_2_3, lordetorStarsIV)
          }
          3 -> {
            lordetorStarsIV!!.visibility = View.VISIBLE
            ImageHelper.setIcon(this, R.drawable.ic_star_3_3, lordetorStarsIV)
          }
          else -> {
            lordetorStarsIV!!.visibility = View.VISIBLE
            lordetorStarsIV!!.setImageDrawable(resources.getDrawable(R.drawable.ic_star_0_3))
            hideLordetorStarsIfInBlackmode()
          }
        }
      } else {
        lordetorStarsIV!!.visibility = View.VISIBLE
        lordetorStarsIV!!.setImageDrawable(resources.getDrawable(R.drawable.ic_star_0_3))
        hideLordetorStarsIfInBlackmode()
      }
      if (nearestLordetor.roundedDistanceAsMetres != null) {
        if (!confirmBlocking) {
          distanceTV1!!.visibility = View.VISIBLE
          distanceTV1!!.text = Common.getDistanceAsText(nearestLordetor)
        }
        // Warning mode: the cam image replaces the idle graphic, the section control icon follows
        // the cam type, and all five rows turn green before the red ranges are applied below.
        if (nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FIRST_WARNING_IN_METERS) {
          isInWarningMode = true

          // leave black mode when a warning appears
          if (ConfPreferences.getInstance().prefs.getBoolean("blackModeShowOnlyIfNoWarningPreference", false)) {
            doActionDownEvent()
          }
          lordetorImageIV!!.clearColorFilter()
          lordetorImageIV!!.setImageDrawable(Common.getLordetorImageDrawable(nearestLordetor, this))
          if (!confirmBlocking) {
            lordetorImageConfirmIV!!.setImageDrawable(Common.getLordetorImageDrawable(nearestLordetor, this))
          }
          // A section control cam activates the icon. Any other cam stops the blink timers and
          // shows the inactive icon.
          if (nearestLordetor.isSectionControlStart() || nearestLordetor.isSectionControlEnd()) {
            ImageHelper.setIcon(this, R.drawable.ic_section_control_act, scIV)
          } else {
            if (scBlinkStopTimer != null) {
              scBlinkStopTimer!!.cancel()
              scBlinkStopTimer = null
            }
            if (scBlinkTimer != null) {
              scBlinkTimer!!.cancel()
              scBlinkTimer = null
            }
            scBlinkingActive = false
            ImageHelper.setIcon(this, R.drawable.ic_section_control_inact, scIV)
          }
          // The arrow is drawn only for cams that are not dangers.
          if (!nearestLordetor.isDanger()) {
            arrowIV!!.visibility = View.VISIBLE
            var arrow: Drawable? = null
            val landscape = isLandscape
            // initial bearing from the current position to the cam, 0..360 degrees
            val lat1 = Math.toRadians(loc.latitude)
            val lat2 = Math.toRadians(nearestLordetor.lati)
            val deltaLon = Math.toRadians(nearestLordetor.longi - loc.longitude)
            val y = Math.cos(lat2) * Math.sin(deltaLon)
            val x = Math.sin(lat2) * Math.cos(lat1) - Math.cos(deltaLon) * (Math.cos(lat2) * Math.sin(lat1))
            val trueBearing = (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0
            // The device bearing minus the bearing to the cam, wrapped into -180..180: heading 350
            // with the cam at 10 gives -20.
            var diffAsDouble = loc.bearing - trueBearing
            if (diffAsDouble > 180.0) {
              diffAsDouble -= 360.0
            } else if (diffAsDouble < -180.0) {
              diffAsDouble += 360.0
            }
            val diff = diffAsDouble.toInt()
            // round the difference away from zero to a multiple of 5
            val diffAsInt = if (diff < 0) {
              (Math.abs(diff) / 5 + (if (Math.abs(diff) % 5 > 0) 1 else 0)) * -5
            } else {
              (diff / 5 + (if (diff % 5 > 0) 1 else 0)) * 5
            }
            // Straight ahead gives 90, and cams up to 90 degrees to either side map to 0..180: a
            // difference of -20 gives 110, and 12 rounds to 15 and gives 75. Outside that range no
            // case matches and the arrow image is cleared. The values 0 and 5 share one drawable.
            val deg = 90 - diffAsInt
            if (!landscape) {
              when (deg) {
                0 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0035_005)
                5 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0035_005)
                10 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0034_010)
                15 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0033_015)
                20 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0032_020)
                25 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0031_025)
                30 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0030_030)
                35 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0029_035)
                40 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0028_040)
                45 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0027_045)
                50 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0026_050)
                55 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0025_055)
                60 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0024_060)
                65 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0023_065)
                70 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0022_070)
                75 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0021_075)
                80 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0020_080)
                85 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0019_085)
                90 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0018_090)
                95 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0017_095)
                100 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0016_100)
                105 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0015_105)
                110 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0014_110)
                115 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0013_115)
                120 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0012_120)
                125 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0011_125)
                130 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0010_130)
                135 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0009_135)
                140 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0008_140)
                145 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0007_145)
                150 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0006_150)
                155 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0005_155)
                160 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0004_160)
                165 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0003_165)
                170 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0002_170)
                175 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0001_175)
                180 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_0000_180)
              }
            } else {
              when (deg) {
                0 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0035_005)
                5 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0035_005)
                10 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0034_010)
                15 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0033_015)
                20 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0032_020)
                25 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0031_025)
                30 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0030_030)
                35 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0029_035)
                40 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0028_040)
                45 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0027_045)
                50 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0026_050)
                55 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0025_055)
                60 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0024_060)
                65 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0023_065)
                70 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0022_070)
                75 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0021_075)
                80 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0020_080)
                85 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0019_085)
                90 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0018_090)
                95 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0017_095)
                100 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0016_100)
                105 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0015_105)
                110 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0014_110)
                115 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0013_115)
                120 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0012_120)
                125 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0011_125)
                130 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0010_130)
                135 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0009_135)
                140 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0008_140)
                145 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0007_145)
                150 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0006_150)
                155 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0005_155)
                160 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0004_160)
                165 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0003_165)
                170 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0002_170)
                175 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0001_175)
                180 -> arrow = resources.getDrawable(R.drawable.ic_pfeilschild_ls_0000_180)
              }
            }
            arrowIV!!.setImageDrawable(arrow)
          } else {
            arrowIV!!.visibility = View.INVISIBLE
          }
          ImageHelper.setIcon(this, R.drawable.distance_green, distance1TR)
          ImageHelper.setIcon(this, R.drawable.distance_green, distance2TR)
          ImageHelper.setIcon(this, R.drawable.distance_green, distance3TR)
          ImageHelper.setIcon(this, R.drawable.distance_green, distance4TR)
          ImageHelper.setIcon(this, R.drawable.distance_green, distance5TR)
          // The mobile indicator ignores confirmBlocking; only the static case respects it.
          if (!nearestLordetor.mobile) {
            if (!confirmBlocking) {
              camIndicatorTV!!.visibility = View.INVISIBLE
            }
          } else if (nearestLordetor.mobile) {
            if (nearestLordetor.type == 11) {
              camIndicatorTV!!.visibility = View.INVISIBLE
            } else {
              if (!nearestLordetor.isDanger()) camIndicatorTV!!.visibility = View.VISIBLE else camIndicatorTV!!.visibility = View.INVISIBLE
            }
          }
        } else {
          camIndicatorTV!!.visibility = View.INVISIBLE
          arrowIV!!.visibility = View.INVISIBLE
          setDistanceRowsToGrey()
        }
        // Within (THIRD, SECOND] only row 1 turns red, (FOURTH, THIRD] rows 1–2, (FIFTH, FOURTH]
        // rows 1–3 and (SIXTH, FIFTH] rows 1–4. The last branch is reached only at or below SIXTH
        // and turns all five red. Above SECOND no row turns red.
        if (!(nearestLordetor.roundedDistanceAsMetres <= OPTICAL_SECOND_WARNING_IN_METERS && nearestLordetor.roundedDistanceAsMetres > OPTICAL_THIRD_WARNING_IN_METERS)) {
          if (nearestLordetor.roundedDistanceAsMetres <= OPTICAL_THIRD_WARNING_IN_METERS && nearestLordetor.roundedDistanceAsMetres > OPTICAL_FOURTH_WARNING_IN_METERS) {
            ImageHelper.setIcon(this, R.drawable.distance_red, distance1TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance2TR)
          } else if (nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FOURTH_WARNING_IN_METERS && nearestLordetor.roundedDistanceAsMetres > OPTICAL_FIFTH_WARNING_IN_METERS) {
            ImageHelper.setIcon(this, R.drawable.distance_red, distance1TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance2TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance3TR)
          } else if (nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FIFTH_WARNING_IN_METERS && nearestLordetor.roundedDistanceAsMetres > OPTICAL_SIXTH_WARNING_IN_METERS) {
            ImageHelper.setIcon(this, R.drawable.distance_red, distance1TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance2TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance3TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance4TR)
          } else if (nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FIFTH_WARNING_IN_METERS) {
            ImageHelper.setIcon(this, R.drawable.distance_red, distance1TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance2TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance3TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance4TR)
            ImageHelper.setIcon(this, R.drawable.distance_red, distance5TR)
          }
        } else {
          ImageHelper.setIcon(this, R.drawable.distance_red, distance1TR)
        }
      }
      // The metre threshold is divided by 1000 before it is compared with getDistanceVincenty; for
      // example, a property of 300 becomes 0.3. lastLordetor cannot be null here because the block
      // above sets it whenever it was null.
      if (nearestLordetor.mobile && nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FIRST_WARNING_IN_METERS
        && getDistanceVincenty(latitude, longitude, nearestLordetor.lati, nearestLordetor.longi) <= SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS / 1000.0) {
        lastLordetor!!.canBeShownForFeedback = true
      }
      if (nearestLordetor.isSectionControlStart() && nearestLordetor.roundedDistanceAsMetres <= OPTICAL_FIRST_WARNING_IN_METERS) {
        lastLordetor!!.canBeShowForScAlert = true
        return
      }
    } else {
      // No cam ahead: a passed mobile cam or section control start that was marked still opens its
      // view, even though no new cam replaced it.
      if (!(lastLordetor == null || lastLordetor!!.type == -1)) {
        if (lastLordetor!!.mobile && !confirmBlocking) {
          if (lastLordetor!!.canBeShownForFeedback) {
            lastLordetorForConfirmView = lastLordetor
            showConfirmView()
            return
          }
        }
      }
      if (lastLordetor != null && lastLordetor!!.isSectionControlStart() && !scAlertActive) {
        if (lastLordetor!!.canBeShowForScAlert) {
          showSectionControlView()
          return
        }
      }
      // Nothing was tracked, so the panel is cleared and warning mode ends.
      if (lastLordetor == null) {
        cleanScreen()
        isInWarningMode = false
        return
      }
      // The last cam is kept on screen while it lies inside the triangle from calculateTriangle
      // with 1000.0 and 140.0 and its heading matches the bearing. If calculateTriangle returns
      // null, the screen is left unchanged.
      val triangle = calculateTriangle(loc, initialCoord, 1000.0, 140.0f)
      val longi = lastLordetor!!.longi
      val lati = lastLordetor!!.lati
      val lordetorCoord = Coordinate(longi, lati)
      if (triangle != null) {
        // keep the last cam while it is still ahead in driving direction
        if (triangle.containsCoordinate(lordetorCoord)) {
          val xDiff = longitude - longi
          val yDiff = latitude - lati
          val distFromStart = Math.sqrt(yDiff * yDiff + xDiff * xDiff)
          if (distFromStart < 1000.0) {
            // isLordetorHeadingInRange compares the cam's heading and heading type with the device
            // bearing, using a 140.0 range.
            val isLordetorHeadingInRange = isLordetorHeadingInRange(lastLordetor!!.heading, lastLordetor!!.hdgtype, loc.bearing, 140.0)
            if (isLordetorHeadingInRange) return
          }
        }
        cleanScreen()
        isInWarningMode = false
      }
    }
  }

  // Implementation Interface LordetorGPSListener.ILordetorGPSListenerObserver
  override fun updateWithNewLocation(loc: Location) {
    // mLocation is stored before updateScreen, since setCamAroundNumbers and removeConfirmViews
    // read it.
    mLocation = loc
    updateScreen(loc)
    // an open GPS information dialog (a tap on the main image) follows the position
    updateGPSInfoDialog(loc, errorCount, null)
  }

  // Implementation Interface StatsHolder.IStatsObserverActivity: a stats answer ends the waiting
  // dots and the no-result timer; MainScreenUpdateRunnable ids 4/5 show the count of the selected mode
  override fun updateTotalNumberOfUsers(totalNumberOfUsers: Int) {
    // Only an answer for the mode on screen stops the waiting timers; the count is posted either
    // way.
    if (StatsHolder.getInstance().selectedMode == 1) {
      stopPointsTimer()
      stopNoStatsResultTimer()
    }
    viewHandler!!.post(MainScreenUpdateRunnable(this, totalNumberOfUsers, 4))
  }

  override fun updateTotalNumberOfAroundUsers(totalNumberOfAroundUsers: Int) {
    if (StatsHolder.getInstance().selectedMode == 2) {
      stopPointsTimer()
      stopNoStatsResultTimer()
    }
    viewHandler!!.post(MainScreenUpdateRunnable(this, totalNumberOfAroundUsers, 5))
  }

  // Implementation Interface SpeedDisplayRadioGroup.ISpeedDisplayRadioGroupObserver: the unit
  // changes at once, the value on the next location
  override fun onSpeedDisplayChanged(speedDisplay: Int) {
    kmhTV?.text = getString(if (speedDisplay == 0) R.string.speedKMH else R.string.speedMPH)
  }

  /**
   * Mode 1 reads the total users; any other mode reads the users around.
   */
  companion object {
    @JvmStatic
    fun getNumberOfUsers(): Int =
      if (StatsHolder.getInstance().selectedMode == 1) StatsHolder.totalNumberOfUsers else StatsHolder.totalNumberOfAroundUsers
  }
}
