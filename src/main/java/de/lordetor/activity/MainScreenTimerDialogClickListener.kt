/*
 * Handles clicks for two dialogs, with classId selecting how the three untyped objects are cast.
 * For classId 0 it stops the timer, cancels the mobile DB date timer and dismisses the dialog. For
 * other classIds it opens an extra's URL in WebViewActivity when internet is available and records
 * that extra as seen for the current app version. Without internet it shows a no-internet dialog
 * instead.
 */
package de.lordetor.activity

import android.content.Intent
import android.content.SharedPreferences
import android.view.View

import com.camsam.R
import de.lordetor.util.ImageHelper

import de.lordetor.common.ViewElementsHolder
import de.lordetor.dialog.LordetorAlertDialog
import de.lordetor.requests.config.EntryExtra

import io.valnetra.AppInfo

import java.util.Timer

class MainScreenTimerDialogClickListener : View.OnClickListener {
	private var classId: Int = 0
	/**
	 * For classId 0 these are a MainScreenTimerRunnable, a Timer and a LordetorAlertDialog;
	 * otherwise an ExtrasScreenActivity, an EntryExtra and SharedPreferences.
	 */
	private var object1: Any? = null
	private var object2: Any? = null
	private var object3: Any? = null
	
	constructor(object1: Any?, object2: Any?, object3: Any?, classId: Int) {
		this.classId = classId
		this.object1 = object1
		this.object2 = object2
		this.object3 = object3
	}
	
	override fun onClick(v: View?) {
		when (classId) {
			0 -> {
				val timerRunnable = object1 as MainScreenTimerRunnable
				val timer = object2 as Timer?
				timer?.cancel()
				val timerTask = timerRunnable.task
				timerTask.screen.checkMobileDBDateTimer?.cancel()
				timerTask.screen.dismissDialog(object3 as LordetorAlertDialog)
			}
			else -> {
				val prefs = object3 as SharedPreferences
				val activity = object1 as ExtrasScreenActivity
				val extra = object2 as EntryExtra
				if (ImageHelper.hasInternet()) {
					val intent = Intent(activity.applicationContext, WebViewActivity::class.java)
					intent.putExtra("Website", extra.url)
					intent.putExtra("extraHeadline", extra.name)
					activity.startActivityForResult(intent, 0)
					val localEditor = prefs.edit()
					AppInfo.getInstance()
					// The key joins the extra name and app version with "_", so the badge count
					// drops at most once per extra per version, and a new version makes the key
					// unseen again.
					if (!prefs.getBoolean(extra.name + "_" + AppInfo.getAppVersion(), false)) {
						AppInfo.getInstance()
						localEditor.putBoolean(extra.name + "_" + AppInfo.getAppVersion(), true)
						// commit writes synchronously, so the flag is stored before the badge
						// count changes.
						localEditor.commit()
						ViewElementsHolder.getInstance()!!.numberOfTotalBadges--
					}
				} else {
					val noInternetDialog = LordetorAlertDialog(activity)
					// Not cancelable, so the dialog closes only through the OK listener.
					noInternetDialog.cancelable = false
					noInternetDialog.title = activity.getString(R.string.notPossibleText)
					noInternetDialog.contentText = activity.getString(R.string.noInternetConnectionDialog)
					val listener = MainScreenOkListener(activity, 2, noInternetDialog)
					noInternetDialog.positiveText = activity.getString(R.string.okayText)
					noInternetDialog.mPositiveClickListener = listener
					noInternetDialog.show()
				}
			}
		}
	}
}
