package de.lordetor.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.activity.OnBackPressedCallback

import de.lordetor.common.GPSStatusHolder

/**
 * Back on MainScreen first closes the menu, then returns from the info or map view to the main
 * panel; on the main panel it sends the app to the background, where the warner goes on running.
 */
class BackPressedCallback(private val screen: MainScreen) : OnBackPressedCallback(true) {

	override fun handleOnBackPressed() {
		if (screen.menuActive) {
			screen.onClickMenu(null)
		} else if (screen.currentRightMenuState == 1) {
			screen.onClickRight(null)
		} else if (screen.currentRightMenuState == 2 && !screen.confirmBlocking) {
			screen.setRightMenuToInfo()
			screen.onClickRight(null)
		} else {
			screen.moveTaskToBack(true)
		}
	}
}

/**
 * In black mode every touch reaches this listener: the first touch leaves black mode and starts
 * the inactivity timer again.
 */
class BlackModeGestureListener(private val screen: MainScreen) : GestureDetector.SimpleOnGestureListener() {

	override fun onDown(e: MotionEvent): Boolean {
		leaveBlackMode(screen)
		return true
	}
}

/**
 * The proximity sensor: covering it (the phone in a pocket or the hand over the screen) turns black
 * mode on, uncovering it turns it off.
 */
class LordetorSensorEventListener(private val screen: MainScreen) : SensorEventListener {

	override fun onSensorChanged(event: SensorEvent?) {
		if (event == null || event.sensor == null || event.sensor.type != Sensor.TYPE_PROXIMITY || event.values.isEmpty()) return
		val switcher = screen.mViewSwitcher ?: return
		val near = event.values[0] < event.sensor.maximumRange
		if (near) {
			if (switcher.displayedChild != 1 && !screen.isInWarningMode) {
				screen.blackModeTimer?.cancel()
				switcher.displayedChild = 1
				screen.updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus)
				screen.hideLordetorStarsIfInBlackmode()
			}
		} else if (switcher.displayedChild == 1) {
			leaveBlackMode(screen)
		}
	}

	override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
	}
}

private fun leaveBlackMode(screen: MainScreen) {
	val switcher = screen.mViewSwitcher
	if (switcher != null && switcher.displayedChild == 1) {
		switcher.displayedChild = 0
		screen.lordetorStarsIV?.visibility = android.view.View.VISIBLE
		screen.updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus)
	}
	screen.initBlackModeTimer()
}
