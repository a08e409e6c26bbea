package de.lordetor.activity

import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.camsam.R

import de.lordetor.util.Common

import java.util.Timer
import java.util.TimerTask

/**
 * The silence button cycles: sounds on -> silent for 5 min -> 10 min -> 15 min -> silent until
 * switched on -> sounds on. A timed silence shows its remaining time on silence_button_text and
 * switches the sounds on again when it ends.
 */
class SilenceClickListener(private val screen: MainScreen, private val prefs: SharedPreferences) : View.OnClickListener {

	override fun onClick(v: View?) {
		val button = screen.silenceButton ?: return
		val playSounds = prefs.getBoolean("playSounds", true)
		val next: Long = when {
			playSounds -> 300000L
			screen.delaySilenceTimer == 300000L -> 600000L
			screen.delaySilenceTimer == 600000L -> 900000L
			screen.delaySilenceTimer == 900000L -> 0L
			else -> -1L
		}
		screen.silenceTimer?.cancel()
		screen.silenceTimerCounter?.cancel()
		screen.silenceTimer = null
		screen.silenceTimerCounter = null
		if (next > 0L) {
			// timed silence
			screen.delaySilenceTimer = next
			prefs.edit().putBoolean("playSounds", false).apply()
			val color = screen.resources.getColor(when (next) {
				300000L -> R.color.gray_50
				600000L -> R.color.gray_90
				else -> R.color.gray_E0
			})
			button.setImageResource(R.drawable.ic_no_audio)
			button.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
			button.setPadding(0, 0, 0, 0)
			button.requestLayout()
			screen.silenceButtonText?.setTextColor(color)
			screen.silenceButtonText?.text = remainingText(next)
			val end = System.currentTimeMillis() + next
			screen.silenceTimerCounter = Timer()
			screen.silenceTimerCounter!!.schedule(object : TimerTask() {
				override fun run() {
					val left = end - System.currentTimeMillis()
					if (left > 0) {
						screen.runOnUiThread { screen.silenceButtonText?.text = remainingText(left) }
					}
				}
			}, 1000L, 1000L)
			screen.silenceTimer = Timer()
			screen.silenceTimer!!.schedule(object : TimerTask() {
				override fun run() {
					screen.silenceTimerCounter?.cancel()
					screen.runOnUiThread {
						// "0:00" tells the text watcher that the silence is over
						screen.silenceButtonText?.text = remainingText(0L)
						showSoundState(true)
					}
				}
			}, next)
		} else {
			// next == 0: silent until switched on again; next == -1: sounds on
			prefs.edit().putBoolean("playSounds", next == -1L).apply()
			showSoundState(next == -1L)
		}
	}

	private fun showSoundState(soundsOn: Boolean) {
		val button = screen.silenceButton ?: return
		screen.delaySilenceTimer = -1L
		button.setColorFilter(screen.resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP)
		button.setImageResource(if (soundsOn) R.drawable.ic_audio else R.drawable.ic_no_audio)
		button.setPadding(Common.convertDpToPixel(4f, screen).toInt(), 0, 0, 0)
		button.requestLayout()
		screen.silenceButtonText?.text = " "
		screen.silenceButtonText?.setTextColor(screen.resources.getColor(R.color.black))
	}

	private fun remainingText(millis: Long): String {
		val seconds = (millis + 999L) / 1000L
		return String.format("%d:%02d", seconds / 60, seconds % 60)
	}
}

/**
 * Keeps the sound preference in step with the silence countdown: while a countdown is shown the
 * sounds are off, and when it reaches 0:00 they are on again.
 */
class SilenceTextWatcher(private val prefs: SharedPreferences) : TextWatcher {

	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
	}

	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
	}

	override fun afterTextChanged(s: Editable?) {
		val text = s?.toString()?.trim() ?: return
		if (text == "0:00") {
			prefs.edit().putBoolean("playSounds", true).apply()
		} else if (text.contains(":")) {
			if (prefs.getBoolean("playSounds", true)) {
				prefs.edit().putBoolean("playSounds", false).apply()
			}
		}
	}
}
