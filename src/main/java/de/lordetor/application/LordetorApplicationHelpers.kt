package de.lordetor.application

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PixelFormat
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import de.lordetor.common.GPSStatusHolder
import de.lordetor.common.LocationHolder
import de.lordetor.requests.fcd.FCDData
import de.lordetor.requests.fcd.Fcd
import java.util.TimerTask

/**
 * Collects one FCD point per interval from the current location while the GPS has a fix.
 */
class FcdDataTask(val application: LordetorApplication) : TimerTask() {
    override fun run() {
        val location = LocationHolder.getInstance().location ?: return
        if (GPSStatusHolder.getInstance().lastGPSStatus != 1) {
            return
        }
        val fcd = FCDData.getInstance().fcd
        synchronized(fcd) {
            fcd.add(Fcd(location))
        }
    }
}

/** Switches the gRPC telemetry on (1) or off (0). */
class FcdToggleRunnable(val on: Int, val application: LordetorApplication) : Runnable {
    override fun run() {
        val controller = application.telemetryController ?: return
        if (on == 1) {
            controller.start()
        } else {
            controller.stop()
        }
    }
}

/** Clears the GPS dialog (id 1) once it is gone, so that the next GPS loss can show it again. */
class GpsDialogDismissListener(val application: LordetorApplication, val id: Int) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (id == 1) {
            application.enableGpsDialog = null
        }
    }
}

class PowerSaveModeDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        LordetorApplication.getInstance()?.powerSaveModeDialog = null
    }
}

/**
 * Buttons of the application's dialogs: 0 closes the GPS dialog, 1 opens the location settings,
 * 2 opens the battery saver settings.
 */
class DialogClickListener(val id: Int, val application: LordetorApplication) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> LordetorApplication.dismissDialog(application.enableGpsDialog)
            1 -> {
                LordetorApplication.dismissDialog(application.enableGpsDialog)
                openSettings(application, Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            }
            else -> {
                LordetorApplication.dismissDialog(application.powerSaveModeDialog)
                openSettings(application, Settings.ACTION_BATTERY_SAVER_SETTINGS)
            }
        }
    }
}

/** "No" on the power-save dialog: counts the refusal; after the third the dialog stays away. */
class PowerSaveModeNegativeClickListener(val count: Int, val application: LordetorApplication) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        countPowerSaveRefusal(count)
        LordetorApplication.dismissDialog(application.powerSaveModeDialog)
    }
}

/** A long press on the panel starts dragging it (see PanelTouchListener). */
class PanelLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        PanelTouchListener.dragging = true
        v.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS)
        return true
    }
}

/**
 * Moves the panel while it is dragged and stores its position as xOverlay/yOverlay, which
 * createPanel reads.
 */
class PanelTouchListener(val application: LordetorApplication, val prefs: SharedPreferences) :
    View.OnTouchListener {
    private var startX = 0
    private var startY = 0
    private var touchX = 0f
    private var touchY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val params = v.layoutParams as? WindowManager.LayoutParams ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = params.x
                startY = params.y
                touchX = event.rawX
                touchY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                params.x = startX + (event.rawX - touchX).toInt()
                params.y = startY + (event.rawY - touchY).toInt()
                val wm = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.updateViewLayout(v, params)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                prefs.edit().putInt("xOverlay", params.x).putInt("yOverlay", params.y).apply()
                return true
            }
        }
        return false
    }

    companion object {
        @JvmField
        @Volatile
        var dragging = false
    }
}

/**
 * The overlay questions shown over other apps while the panel is up (panel mode has no activity
 * for a dialog). Each one hides the panel; the panel comes back when no overlay is left.
 */
object PanelOverlays {
    @JvmField
    var enableGpsDialog: View? = null
    @JvmField
    var closeAppDialog: View? = null
    @JvmField
    var powerSaveModeDialog: View? = null

    /** id 1 = GPS question, 2 = power-save question. */
    fun addOverlay(app: LordetorApplication, title: String, text: String, yes: String, no: String,
                   settingsAction: String, id: Int): View {
        val layout = LinearLayout(app)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.rgb(33, 33, 33))
        val padding = (16 * app.resources.displayMetrics.density).toInt()
        layout.setPadding(padding, padding, padding, padding)
        val titleTV = TextView(app)
        titleTV.text = title
        titleTV.textSize = 20f
        titleTV.setTextColor(Color.WHITE)
        layout.addView(titleTV)
        val textTV = TextView(app)
        textTV.text = text
        textTV.setTextColor(Color.WHITE)
        layout.addView(textTV)
        val buttons = LinearLayout(app)
        buttons.orientation = LinearLayout.HORIZONTAL
        buttons.gravity = Gravity.END
        val noButton = Button(app)
        noButton.text = no
        val yesButton = Button(app)
        yesButton.text = yes
        buttons.addView(noButton)
        buttons.addView(yesButton)
        layout.addView(buttons)
        yesButton.setOnClickListener {
            removeOverlay(app, layout)
            openSettings(app, settingsAction)
        }
        noButton.setOnClickListener {
            if (id == 2) {
                val confPrefs = ConfPreferences.getInstance().prefs
                countPowerSaveRefusal(confPrefs.getInt("showPowerSaveModeDialog", 0))
            }
            removeOverlay(app, layout)
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            0,
            PixelFormat.RGBA_8888)
        params.gravity = Gravity.CENTER
        app.hidePanel()
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.addView(layout, params)
        return layout
    }

    fun removeOverlay(app: LordetorApplication, view: View) {
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        try {
            wm.removeView(view)
        } catch (_: Exception) {
        }
        if (enableGpsDialog === view) enableGpsDialog = null
        if (closeAppDialog === view) closeAppDialog = null
        if (powerSaveModeDialog === view) powerSaveModeDialog = null
        if (enableGpsDialog == null && closeAppDialog == null && powerSaveModeDialog == null) {
            app.unhidePanel()
        }
    }
}

/** The refusals of the power-save question, read back by checkPowerSaveMode. */
fun countPowerSaveRefusal(count: Int) {
    ConfPreferences.getInstance().prefs.edit().putInt("showPowerSaveModeDialog", count + 1).apply()
}

fun openSettings(context: Context, action: String) {
    val intent = Intent(action)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    try {
        context.startActivity(intent)
    } catch (_: Exception) {
    }
}

/**
 * Posted by ReportLordetorService to the application's handler (LordetorServiceConnection 4) when a
 * report or confirmation request has finished (sent or queued for later).
 */
class ReportRequestDoneRunnable(val id: Int, val owner: Any?) : Runnable {
    override fun run() {
        de.lordetor.util.Common.i("Report request finished (" + id + ")")
    }
}
