/*
 * Applies a single value to MainScreen views and has to run on the main thread. For GPS status,
 * status 3 delegates to the screen's clean-up, status 1 greys the warning rows, and every status
 * then redraws the no-warning graphic. The count classIds write into their "around" text views
 * when those exist, and the user count is written only when StatsHolder's selected mode matches
 * the classId.
 */
package de.lordetor.activity

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.camsam.R

import de.lordetor.application.LordetorApplication
import de.lordetor.common.StatsHolder
import de.lordetor.util.ImageHelper

import io.valnetra.WarningNotification

/**
 * One runnable serves several screen updates chosen by classId. value holds the GPS status
 * when classId is 0 and a count for every other classId.
 */
class MainScreenUpdateRunnable(private val screen: MainScreen, private val value: Int, private val classId: Int) : Runnable {
	
	override fun run() {
		when (classId) {
			0 -> {
				// GPS status 3 clears the screen, status 1 greys out the warning rows
				if (value == 3) {
					screen.cleanScreenForNoGPS()
				} else if (value == 1) {
					// The language is reapplied before any strings are read, so "no cams" below
					// uses the app's language.
					LordetorApplication.getInstance().setLanguageApplication(screen)
					screen.setDistanceRowsToGrey()
					screen.distanceTV1!!.visibility = View.INVISIBLE
					screen.camIndicatorTV!!.visibility = View.INVISIBLE
					// While confirmBlocking is set the arrow stays visible and the whole reset
					// below is skipped.
					if (!screen.confirmBlocking)
						screen.arrowIV!!.visibility = View.INVISIBLE
					// The rows reset only when nothing else owns the display: no confirm blocking,
					// right menu state not 1 or 2, no open menu and no section control alert.
					if (!screen.confirmBlocking && screen.currentRightMenuState != 1 && screen.currentRightMenuState != 2 && !screen.menuActive && !screen.scAlertActive) {
						// A blinking section control icon keeps its image; otherwise it is set to
						// inactive.
						if (!screen.scBlinkingActive) {
							ImageHelper.setIcon(screen, R.drawable.ic_section_control_inact, screen.scIV)
						}
						
						screen.camTypeIV1!!.visibility = View.INVISIBLE
						screen.distanceTV1!!.visibility = View.INVISIBLE
						screen.distanceTV1!!.setTextColor(screen.grayColorForFirstLine)
						screen.streetStatusTV!!.text = screen.getString(R.string.noCams)
						WarningNotification.getInstance()
						// The warning notification is removed together with the switch to the "no
						// cams" text.
						WarningNotification.removeNotification()
						screen.streetStatusTV!!.setTextColor(screen.grayColorForFirstLine)
						screen.streetStatusTV!!.gravity = Gravity.CENTER
						screen.streetStatusTV!!.setPadding(0, 0, 0, 0)
						// Fresh layout params replace any earlier rules, so the text is centred in
						// its RelativeLayout parent with zero padding.
						var rp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
						rp.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
						screen.streetStatusTV!!.layoutParams = rp
						screen.lordetorStarsIV!!.visibility = View.VISIBLE
						screen.lordetorStarsIV!!.setImageDrawable(screen.resources.getDrawable(R.drawable.ic_star_0_3))
						screen.hideLordetorStarsIfInBlackmode()
						screen.distanceTV2!!.visibility = View.INVISIBLE
						screen.streetTV!!.visibility = View.INVISIBLE
						screen.distanceTV2!!.setTextColor(screen.grayColorForSecondLine)
						screen.streetTV!!.setTextColor(screen.grayColorForSecondLine)
						screen.streetTV!!.gravity = Gravity.CENTER
						screen.streetTV!!.setPadding(0, 0, 0, 0)
						rp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
						rp.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
						screen.streetTV!!.layoutParams = rp
						screen.camTypeIV2!!.visibility = View.INVISIBLE
					}
				}
				// Runs for every status, including 3 and 1.
				screen.updateNoWarningGraphic(value)
			}
			1 -> {
				val countTV = screen.findViewById<TextView>(R.id.mobileCamsAroundTV)
				countTV?.text = value.toString()
			}
			2 -> {
				val countTV = screen.findViewById<TextView>(R.id.staticCamsAroundTV)
				countTV?.text = value.toString()
			}
			3 -> {
				val countTV = screen.findViewById<TextView>(R.id.dangerCamsAroundTV)
				countTV?.text = value.toString()
			}
			4 -> {
				// Mode 1 shows any value, including 0.
				if (StatsHolder.getInstance()!!.selectedMode == 1)
					screen.numberOfUsersTV!!.text = "" + value
			}
			else -> {
				// Mode 2 ignores 0 and negatives, so the previous count stays on screen.
				if (StatsHolder.getInstance()!!.selectedMode == 2 && value > 0)
					screen.numberOfUsersTV!!.text = "" + value
			}
		}
	}
	
}
