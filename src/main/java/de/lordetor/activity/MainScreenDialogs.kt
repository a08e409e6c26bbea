package de.lordetor.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.camsam.R

import de.lordetor.application.LordetorApplication
import de.lordetor.common.StatsHolder
import de.lordetor.dialog.LordetorAlertDialog

import java.util.Timer
import java.util.TimerTask

/**
 * The buttons of MainScreen's own dialogs. code: 0 OK of the not-possible dialog, 1 "no" to
 * switching GPS on, 2 "yes" to switching GPS on (opens the location settings, result 89), 6 OK of
 * the expired dialog (ends the app), 7 OK of the no-internet dialog.
 */
class DialogButtonListener(private val screen: MainScreen, private val dialog: LordetorAlertDialog, private val code: Int) : View.OnClickListener {

	override fun onClick(v: View?) {
		screen.dismissDialog(dialog)
		when (code) {
			0 -> {
				screen.removeNoMoveAlertTimer?.cancel()
				screen.removeNoMoveAlertTimer = null
			}
			2 -> screen.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 89)
			6 -> LordetorApplication.getInstance()!!.terminateApp()
		}
	}
}

/**
 * The OK button of a plain information dialog on another screen. code 4 also closes the screen
 * (the web page cannot be shown), every other code only closes the dialog.
 */
class MainScreenOkListener(private val activity: Any?, private val code: Int, private val dialog: LordetorAlertDialog) : View.OnClickListener {

	override fun onClick(v: View?) {
		try {
			if (dialog.isShowing) dialog.dismiss()
		} catch (_: Exception) {
		}
		if (code == 4 && activity is Activity) {
			activity.finish()
		}
	}
}

/**
 * Location permission and GPS information. code 2: the rationale dialog's "yes" (asks for the
 * permission, result 1011); 1: its "no" (goes on with the phone state permission); 0: a tap on
 * the main image (asks for the location permission if it is missing, otherwise opens the GPS
 * information dialog).
 */
class PermissionDialogListener(private val screen: MainScreen, private val code: Int) : View.OnClickListener {

	override fun onClick(v: View?) {
		when (code) {
			2 -> {
				screen.dismissDialog(screen.locationPermissionDialog)
				ActivityCompat.requestPermissions(screen, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1011)
				screen.mResolvingLocationPermission = true
			}
			1 -> {
				screen.dismissDialog(screen.locationPermissionDialog)
				screen.checkPhoneStatePermission()
			}
			else -> {
				if (ContextCompat.checkSelfPermission(screen, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
					screen.checkLocationPermission()
					return
				}
				val dialog = LordetorAlertDialog(screen)
				dialog.title = screen.getString(R.string.gps)
				dialog.customView = LayoutInflater.from(screen).inflate(R.layout.gps_info_dialog, null)
				dialog.positiveText = screen.getString(R.string.close)
				dialog.mPositiveClickListener = MainScreenOkListener(screen, 0, dialog)
				screen.gpsInfoDialog = dialog
				dialog.show()
				screen.updateGPSInfoDialog(screen.mLocation, screen.errorCount, null)
			}
		}
	}
}

/**
 * Closes the news popup and stops its countdown.
 */
class NewsDialogListener(private val screen: MainScreen, private val timer: Array<Timer>, private val dialog: LordetorAlertDialog) : View.OnClickListener {

	override fun onClick(v: View?) {
		timer[0].cancel()
		screen.dismissDialog(dialog)
	}
}

/**
 * A once-off task of MainScreen. With a dialog it closes the dialog (the not-possible dialog);
 * otherwise it ends the users-around display (mode 2) and shows the total number of users again.
 */
class DismissTimerTask(private val screen: MainScreen, private val target: Any?) : TimerTask() {

	override fun run() {
		screen.runOnUiThread {
			if (target is LordetorAlertDialog) {
				screen.dismissDialog(target)
				screen.removeNoMoveAlertTimer = null
			} else if (StatsHolder.getInstance().selectedMode == 2) {
				screen.statsTimer = null
				screen.stopPointsTimer()
				screen.stopNoStatsResultTimer()
				screen.userImageIV?.setImageDrawable(screen.svgUserDrawable)
				StatsHolder.getInstance().selectedMode = 1
				if (screen.numberOfUsersTV != null && screen.numberOfUsersTV!!.isClickable) {
					screen.numberOfUsersTV!!.text = "" + StatsHolder.totalNumberOfUsers
				}
			}
		}
	}
}

/**
 * While the users around are requested: ".", "..", "..." on the users counter every tick.
 */
class PointsTimerTask(private val screen: MainScreen) : TimerTask() {

	private var points = 1

	override fun run() {
		points = points % 3 + 1
		val text = ".".repeat(points)
		screen.runOnUiThread {
			// a tick under way when the dots were stopped (its 20th coincides with the 10 s
			// time-out) must not overwrite the result
			if (screen.pointsTimer != null) screen.numberOfUsersTV?.text = text
		}
	}
}

/**
 * Runs every second for a dialog. With a number of seconds it counts down on the dialog's button
 * and closes the dialog at 0 (the news popup); without, it stops once the dialog has been closed (the broken database
 * dialog). Either way its timer is cancelled when the dialog is gone.
 */
class CounterTask : TimerTask {
	private val screen: MainScreen
	private val timer: Timer
	private val dialog: LordetorAlertDialog
	private var secondsLeft: Int = -1

	constructor(screen: MainScreen, timer: Timer, dialog: LordetorAlertDialog) {
		this.screen = screen
		this.timer = timer
		this.dialog = dialog
	}

	constructor(screen: MainScreen, timer: Timer, seconds: Int, dialog: LordetorAlertDialog) {
		this.screen = screen
		this.timer = timer
		this.dialog = dialog
		this.secondsLeft = seconds
	}

	override fun run() {
		if (secondsLeft == -1) {
			if (!dialog.isShowing || screen.isFinishing) {
				timer.cancel()
			}
			return
		}
		if (secondsLeft <= 0) {
			timer.cancel()
			screen.runOnUiThread { screen.dismissDialog(dialog) }
			return
		}
		// the seconds left are shown on the close button
		val text = dialog.positiveText + " (" + secondsLeft + "s)"
		screen.runOnUiThread { dialog.positiveButton?.text = text }
		secondsLeft--
	}
}
