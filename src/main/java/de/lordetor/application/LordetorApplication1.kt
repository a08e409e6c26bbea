package de.lordetor.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.WindowManager
import de.lordetor.common.BackgroundInfoHolder
import de.lordetor.util.Common as ExceptionsKt
import de.lordetor.util.Common as ResultKt

/**
 * The PHONE_STATE receiver (`$r8$classId` 0): `this$0` is the application and `val$wmgr` the window
 * manager the panel view is added back to.
 */
class `LordetorApplication$1` : BroadcastReceiver {
    @JvmField
    val `this$0`: Any?

    @JvmField
    var `val$wmgr`: Any? = null

    @JvmField
    val `$r8$classId`: Int

    /**
     * Variant 0: `this$0` is the application and `val$wmgr` is the window manager the panel view
     * is added back to.
     */
    constructor(lordetorApplication: LordetorApplication?, windowManager: WindowManager?) : super() {
        `$r8$classId` = 0
        `this$0` = lordetorApplication
        `val$wmgr` = windowManager
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (`$r8$classId`) {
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
                                    val view = (`this$0` as LordetorApplication).panelView
                                    ResultKt.addViewToWindowManager(view, `val$wmgr` as WindowManager, view?.getLayoutParams())
                                }
                            } catch (unused: IllegalStateException) {
                                ExceptionsKt.e("Caught IllegalStateException - panel still on Main Window")
                            }
                        } else if (LordetorApplication.panelActive && BackgroundInfoHolder.getInstance().panelStarted) {
                            // A call rings or is taken: the panel leaves the screen to the call
                            // until IDLE adds it back.
                            LordetorApplication.panelActive = false
                            try {
                                (`val$wmgr` as WindowManager).removeView((`this$0` as LordetorApplication).panelView)
                            } catch (unused: IllegalArgumentException) {
                            }
                        }
                    }
                }
            }
        }
    }
}
