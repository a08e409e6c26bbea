package de.lordetor.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.WindowManager
import de.lordetor.common.BackgroundInfoHolder
import de.lordetor.util.Common

/**
 * The PHONE_STATE receiver (classId 0): it takes the panel off the screen while a call rings or is
 * taken, and adds it back to windowManager when the call has ended.
 */
class PhoneStateReceiver : BroadcastReceiver {
    @JvmField
    val application: LordetorApplication?

    @JvmField
    var windowManager: WindowManager? = null

    @JvmField
    val classId: Int

    /**
     * Variant 0: application is the application and windowManager is the window manager the panel view
     * is added back to.
     */
    constructor(lordetorApplication: LordetorApplication?, wm: WindowManager?) : super() {
        classId = 0
        application = lordetorApplication
        windowManager = wm
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (classId) {
            0 -> {
                // Re-attach the background panel once a phone call has ended
                if (BackgroundInfoHolder.getInstance().prefs.getBoolean("panelForBackgroundModus", false)) {
                    if (intent.action == "android.intent.action.PHONE_STATE") {
                        // A PHONE_STATE broadcast without extras carries no call state, so nothing
                        // is done.
                        val bundle = intent.extras ?: return
                        val state = bundle.getString(TelephonyManager.EXTRA_STATE)
                        if (state == TelephonyManager.EXTRA_STATE_IDLE) {
                            try {
                                // panelActive is set before the view is added, so a repeated IDLE
                                // broadcast does not add the same view twice. panelStarted limits
                                // this to a panel that was started earlier.
                                if (!LordetorApplication.panelActive && BackgroundInfoHolder.getInstance().panelStarted) {
                                    LordetorApplication.panelActive = true
                                    val view = (application as LordetorApplication).panelView
                                    Common.addViewToWindowManager(view, windowManager as WindowManager, view?.getLayoutParams())
                                }
                            } catch (unused: IllegalStateException) {
                                Common.e("Caught IllegalStateException - panel still on Main Window")
                            }
                        } else if (LordetorApplication.panelActive && BackgroundInfoHolder.getInstance().panelStarted) {
                            // A call rings or is taken: the panel leaves the screen to the call
                            // until IDLE adds it back.
                            LordetorApplication.panelActive = false
                            try {
                                (windowManager as WindowManager).removeView((application as LordetorApplication).panelView)
                            } catch (unused: IllegalArgumentException) {
                            }
                        }
                    }
                }
            }
        }
    }
}
