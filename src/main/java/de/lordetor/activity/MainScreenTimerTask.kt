/*
 * A TimerTask that runs on the Timer's thread and moves UI work to the main thread by posting a
 * MainScreenTimerRunnable, whose code is chosen by classId. It passes itself along so the runnable
 * can reach screen. Most classIds post unconditionally through screen.viewHandler; classIds 0 and
 * 2 post only when their checks pass.
 */
package de.lordetor.activity

import android.os.Handler
import android.os.Looper

import de.lordetor.util.ImageHelper

import de.lordetor.common.DBInfoHolder
import de.lordetor.common.OptionsHolder

import java.util.Calendar
import java.util.Date
import java.util.TimerTask

class MainScreenTimerTask(val screen: MainScreen, private val classId: Int) : TimerTask() {
	
	override fun run() {
		when (classId) {
			// Runs only when online and internet is reachable, and uses a Handler on the main
			// looper rather than viewHandler.
			0 -> if (OptionsHolder.getInstance()!!.isOnline() && ImageHelper.hasInternet()) {
				DBInfoHolder.getInstance()
				val date: Date? = DBInfoHolder.lastDownloadOfMobileDB
				val now = Calendar.getInstance()
				if (date != null) {
					// mobile DB is older than 30 minutes
					if (now.timeInMillis >= date.time + 1800000L) {
						val handler = Handler(Looper.getMainLooper())
						handler.post(MainScreenTimerRunnable(18, this))
					}
				}
			}
			1 -> screen.viewHandler!!.post(MainScreenTimerRunnable(16, this))
			2 -> if (screen.currentRightMenuState == 3 && !screen.menuActive) {
				// Posts only when every view that runnable 19 uses exists.
				if (screen.mViewSwitcher != null && screen.speedTV != null && screen.numberOfUsersTV != null && screen.contributeIV != null && screen.lordetorImageIV != null && screen.lordetorStarsIV != null && screen.arrowIV != null && screen.camIndicatorTV != null)
					screen.viewHandler!!.post(MainScreenTimerRunnable(19, this))
			}
			3 -> screen.viewHandler!!.post(MainScreenTimerRunnable(20, this))
			4 -> screen.viewHandler!!.post(MainScreenTimerRunnable(23, this))
			5 -> screen.viewHandler!!.post(MainScreenTimerRunnable(25, this))
			6 -> screen.viewHandler!!.post(MainScreenTimerRunnable(26, this))
			else -> screen.viewHandler!!.post(MainScreenTimerRunnable(27, this))
		}
	}
}
