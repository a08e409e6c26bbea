package de.lordetor.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.WindowManager
import com.google.android.gms.common.internal.zzah
import com.google.android.gms.internal.contextmanager.zzaw
import com.google.android.gms.internal.contextmanager.zzbj
import de.lordetor.common.BackgroundInfoHolder
import de.lordetor.location.Triangle
import io.grpc.stub.ServerCalls
import java.util.ArrayList
import kotlin.ExceptionsKt
import kotlin.ResultKt

/**
 * One receiver class serves three unrelated broadcasts. The constructor used fixes `$r8$classId`,
 * which selects the branch in onReceive and decides what `this$0` and `val$wmgr` hold.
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

    constructor(serverCalls: ServerCalls?) : super() {
        `$r8$classId` = 1
        `this$0` = serverCalls
    }

    /**
     * Variant 2: `this$0` is the Triangle whose startApp is called, and `val$wmgr` holds the zzbj
     * that enables fence handling.
     */
    constructor(trigger: Triangle?, zzbj: zzbj?) : super() {
        `$r8$classId` = 2
        `this$0` = trigger
        `val$wmgr` = zzbj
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
                                    ResultKt.addViewToWindowManager(view, `val$wmgr` as WindowManager, view.getLayoutParams())
                                }
                            } catch (unused: IllegalStateException) {
                                ExceptionsKt.e("Caught IllegalStateException - panel still on Main Window")
                            }
                        }
                    }
                }
            }

            1 -> {
                val dataString = intent.data
                // Only a package broadcast for the Google Play services package is acted on. Any
                // other package is ignored.
                if ("com.google.android.gms" == dataString?.schemeSpecificPart) {
                    (`this$0` as ServerCalls).zaa()
                    // zab unregisters this receiver, so this branch reacts at most once per
                    // registration.
                    zab()
                }
            }

            else -> {
                // Fence broadcasts are handled only while a zzbj is held.
                if (`val$wmgr` as zzbj? != null) {
                    val currentState = intent.getIntExtra("context_fence_current_state", 0)
                    val lastUpdatedTimeMillis = intent.getLongExtra("context_fence_last_updated_time", 0)
                    val fenceKey = intent.getStringExtra("context_fence_key")
                    val previousState = intent.getIntExtra("context_fence_previous_state", 0)
                    val creator = zzaw.CREATOR
                    val data = intent.getSerializableExtra("context_data_list") as ArrayList<*>?
                    var data2: MutableList<zzaw?>? = null
                    if (data != null) {
                        data2 = ArrayList<zzaw?>(data.size)
                        for (obj in data) {
                            val bArr = obj as ByteArray
                            zzah.checkNotNull(creator)
                            // Each list entry is a marshalled parcel. unmarshall leaves the
                            // position at the end, so it is rewound to 0 before reading, and the
                            // parcel is recycled after one read.
                            val obtain: Parcel = Parcel.obtain()
                            obtain.unmarshall(bArr, 0, bArr.size)
                            obtain.setDataPosition(0)
                            val createFromParcel: zzaw? = creator.createFromParcel(obtain)
                            obtain.recycle()
                            data2.add(createFromParcel)
                        }
                    }
                    // The app is started only for the driving fence with current state 2. Other
                    // keys and states are ignored.
                    if (TextUtils.equals(fenceKey, "com.camsam.drivingFence") && currentState == 2) {
                        (`this$0` as Triangle).startApp()
                    }
                }
            }
        }
    }

    /**
     * Synchronized, and the field is nulled afterwards, so a second call finds null and does not
     * unregister again.
     */
    @Synchronized
    fun zab() {
        val applicationContext = `val$wmgr` as Context?
        applicationContext?.unregisterReceiver(this)
        `val$wmgr` = null
    }
}
