package de.lordetor.activity

import android.view.View

import com.camsam.R

import de.lordetor.application.ConfPreferences
import de.lordetor.common.GPSStatusHolder
import de.lordetor.dialog.LordetorAlertDialog
import de.lordetor.util.ImageHelper

import java.util.Timer

/**
 * The main-thread part of MainScreenTimerTask: the Timer thread posts one of these, and classId
 * picks the screen update (the ids are those MainScreenTimerTask posts).
 */
class MainScreenTimerRunnable(private val classId: Int, @JvmField val task: MainScreenTimerTask) : Runnable {

	override fun run() {
		val screen = task.screen
		when (classId) {
			// the mobile cams DB is older than 30 minutes: tell the user, the dialog closes itself
			18 -> {
				if (screen.isFinishing) return
				val dialogTimer = Timer()
				val dialog = LordetorAlertDialog(screen)
				dialog.cancelable = false
				dialog.title = screen.getString(R.string.mobileDbOutdatedTitle)
				dialog.contentText = screen.getString(R.string.mobileDbOutdatedText)
				dialog.positiveText = screen.getString(R.string.okayText)
				dialog.mPositiveClickListener = MainScreenTimerDialogClickListener(this, dialogTimer, dialog, 0)
				dialog.show()
				dialogTimer.schedule(CounterTask(screen, dialogTimer, 20, dialog), 0, 1000)
			}
			// no stats result within the time-out
			16 -> {
				screen.stopPointsTimer()
				screen.noStatsResultTimer = null
				screen.numberOfUsersTV?.text = "---"
			}
			// black mode on, unless a warning is shown while black mode is only meant for no warnings
			19 -> {
				val switcher = screen.mViewSwitcher ?: return
				if (screen.isInWarningMode && ConfPreferences.getInstance().prefs.getBoolean("blackModeShowOnlyIfNoWarningPreference", false)) return
				switcher.displayedChild = 1
				screen.updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus)
				screen.hideLordetorStarsIfInBlackmode()
			}
			// the confirm question timed out: answered automatically with status 3
			20 -> if (screen.confirmBlocking) {
				screen.confirmLordetor(false, false, true)
				screen.removeConfirmViews()
			}
			// one second of the confirm countdown
			23 -> if (screen.confirmBlocking && screen.confirmCamCounterPos > 0) {
				screen.confirmCamCounterPos--
				screen.streetTV?.text = screen.resources.getString(R.string.didYouSeeThatCamShort) + " " + screen.confirmCamCounterPos + "s"
			}
			// the section control alert ends
			25 -> {
				screen.removeScAlertTimer?.cancel()
				screen.removeScAlertTimer = null
				screen.removeScAlertViews()
			}
			// the section control icon stops blinking
			26 -> {
				screen.scBlinkTimer?.cancel()
				screen.scBlinkTimer = null
				screen.scBlinkStopTimer?.cancel()
				screen.scBlinkStopTimer = null
				screen.scBlinkingActive = false
				screen.scBlinkOn = false
				ImageHelper.setIcon(screen, R.drawable.ic_section_control_inact, screen.scIV)
			}
			// one blink of the section control icon
			else -> if (screen.scBlinkingActive) {
				screen.scBlinkOn = !screen.scBlinkOn
				ImageHelper.setIcon(screen, if (screen.scBlinkOn) R.drawable.ic_section_control_act else R.drawable.ic_section_control_inact, screen.scIV)
				screen.scIV?.visibility = View.VISIBLE
			}
		}
	}
}
