/*
 * Routes one broadcast to one of four kinds of handling, chosen by the classId given at
 * construction, with target cast to the type that classId expects. For classId 0, a screen-on
 * broadcast brings MainScreen back over the lock screen when the user has enabled that preference.
 * For classId 1, a Bluetooth SCO audio state change plays the warning sound or checks for a phone
 * call. For classId 2, the panel's keep-screen-on flag follows the wake lock, and any other
 * classId nudges the gRPC probe sender to reconnect once a network link exists.
 */
package de.lordetor.activity

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.WindowManager

import de.lordetor.application.LordetorApplication
import de.lordetor.common.LordetorWarningNotificationSoundPlayer
import de.lordetor.panel.AbstractMultiSizePanel
import de.lordetor.util.Common

import net.ixdavel.multiplatform.core.logging.GMLog
import net.ixdavel.telemetry.communication.grpc.GrpcProbeSender

class MainScreenReceiver : BroadcastReceiver {
	
	/**
	 * The cast in onReceive depends on classId, so a target of the wrong type throws
	 * ClassCastException on the first broadcast.
	 */
	private var target: Any? = null
	private var classId: Int = 0
	
	constructor(classId: Int, target: Any) {
		this.target = target
		this.classId = classId
	}
	
	override fun onReceive(context: Context, intent: Intent) {
		when (classId) {
			0 -> {
				val screen = target as MainScreen
				val action = intent.action
				if (action != null && action == Intent.ACTION_SCREEN_ON) {
					val sp = PreferenceManager.getDefaultSharedPreferences(screen.applicationContext)
					val overLockscreen = sp.getBoolean("screenOverLockscreenKey", false)
					// The preference defaults to false, so nothing is relaunched until the user
					// opts in.
					if (overLockscreen == true) {
						val km = screen.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
						if (km != null && km.inKeyguardRestrictedInputMode()) {
							val relaunch = Intent(LordetorApplication.getInstance(), MainScreen::class.java)
							// NEW_TASK is needed because the start goes through the application
							// context rather than an activity; CLEAR_TOP reuses an existing
							// MainScreen instead of stacking another one.
							relaunch.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
							LordetorApplication.getInstance().startActivity(relaunch)
							val w = screen.window
							w?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
						}
					}
					
				}
			
			}
			1 -> {
				val soundPlayer = target as LordetorWarningNotificationSoundPlayer
				val am = soundPlayer.audioManager
				// The -1 default matches none of the three handled states, so an intent without
				// the extra does nothing.
				val stateExtra = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
				if (stateExtra == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
					// A connected SCO link is the point at which the sound request is made.
					soundPlayer.requestAudioFocusPlaySound(6)
				} else if (stateExtra == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
					if (am != null) {
						// Disconnection and error take the same path, and both call it only when
						// an AudioManager is present.
						LordetorWarningNotificationSoundPlayer.isInPhoneCall()
					}
				} else if (stateExtra == AudioManager.SCO_AUDIO_STATE_ERROR && am != null) {
					LordetorWarningNotificationSoundPlayer.isInPhoneCall()
				}
			
			}
			2 -> {
				val multiSizePanel = target as AbstractMultiSizePanel
				// Keep-screen-on is enabled when wl is null or not held; a held wake lock turns it
				// off for this panel.
				Common.enableKeepScreenOn(multiSizePanel.rootView, LordetorWarningNotificationSoundPlayer.wl == null || !LordetorWarningNotificationSoundPlayer.wl!!.isHeld)
			}
			else -> {
				val probeSender = target as GrpcProbeSender
				if (probeSender.active) {
					try {
						val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
						// With no link properties on the active network there is no usable
						// connection yet, so the reconnect is skipped; any exception while
						// checking is treated the same way.
						if (connectivityManager.getLinkProperties(connectivityManager.activeNetwork) == null) {
							return
						}
					} catch (e: Exception) {
						return
					}
					GMLog.d("Internet connection established -> reconnecting")
					val channel = probeSender.channel
					if (channel != null) {
						// A channel waiting in its reconnect backoff tries again at once.
						channel.resetConnectBackoff()
					}
				}
			}
		}
	
	}
}
