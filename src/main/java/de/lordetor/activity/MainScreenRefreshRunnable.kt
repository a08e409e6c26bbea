/*
 * Runs one of several MainScreen refreshes, chosen by the classId given at construction; because
 * it touches views, it has to run on the main thread. Some branches toggle the user-count area
 * between offline and online, and both of those end by redrawing the no-warning graphic from the
 * last GPS status. Others fill info views from DBInfoHolder dates and from SQLite counts in
 * lordetorDB and miscDB, or replace a text placeholder, zero the speed display or load an advert
 * URL. Views looked up with findViewById may be absent, and those branches then skip silently.
 */
package de.lordetor.activity

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.view.View
import android.widget.TextView

import com.camsam.R

import de.lordetor.common.DBInfoHolder
import de.lordetor.common.JsonConfigHolder
import de.lordetor.common.GPSStatusHolder
import de.lordetor.common.OptionsHolder
import de.lordetor.requests.config.JsonConfig
import de.lordetor.util.Common.e

import java.text.DateFormat
import java.util.Date
import java.util.Locale

class MainScreenRefreshRunnable : Runnable {
	/**
	 * The constructor accepts null, but nearly every branch dereferences screen with !!, so a null
	 * screen throws when run.
	 */
	private var screen: MainScreen? = null
	private var classId: Int = 0
	
	constructor(ms: MainScreen?, classId: Int) {
		this.screen = ms
		this.classId = classId
	}
	
	override fun run() {
		when (classId) {
			0 -> if (screen!!.lordetorGPSListener != null)
				screen!!.lordetorGPSListener!!.enable()
			1 -> {
				// Offline state hides the user image and makes the count text unclickable; with
				// right menu state 3 the switch icon falls back to the plain info icon for the
				// current orientation.
				screen!!.userImageIV!!.setVisibility(View.GONE)
				screen!!.numberOfUsersTV!!.text = screen!!.getString(R.string.offlineText)
				screen!!.numberOfUsersTV!!.setClickable(false)
				if (screen!!.currentRightMenuState == 3) {
					if (screen!!.isLandscape)
						screen!!.switchIV!!.setImageResource(R.drawable.ic_menu_info_ls)
					else
						screen!!.switchIV!!.setImageResource(R.drawable.ic_menu_info)
				}
			
				screen!!.updateNoWarningGraphic(GPSStatusHolder.getInstance()!!.lastGPSStatus)
			}
			2 -> {
				// The user views are restored only when online, while the graphic update below
				// runs either way.
				if (OptionsHolder.getInstance()!!.isOnline()) {
					screen!!.userImageIV!!.setVisibility(View.VISIBLE)
				
					screen!!.numberOfUsersTV!!.text = MainScreen.getNumberOfUsers().toString()
					screen!!.numberOfUsersTV!!.setClickable(true)
					if (screen!!.currentRightMenuState == 3) {
						screen!!.switchIV!!.setImageDrawable(screen!!.svgInfoMapDrawable)
					}
				}
				val lastGPSStatus = GPSStatusHolder.getInstance()!!.lastGPSStatus
			
			
				screen!!.updateNoWarningGraphic(lastGPSStatus)
			}
			3 -> {
			
				// SHORT date and time in the device locale; a missing date leaves the text "n/a".
				val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
			
				var mobileCamsDBValue = "n/a"
				var staticCamsDBValue = "n/a"
			
				var date: Date?
				DBInfoHolder.getInstance()
				date = DBInfoHolder.lastDownloadOfMobileDB
			
				if (date != null) {
					DBInfoHolder.getInstance()
					mobileCamsDBValue = dateFormat.format(DBInfoHolder.lastDownloadOfMobileDB)
				}
			
				DBInfoHolder.getInstance()
				date = DBInfoHolder.lastDownloadOfStaticDB
				if (date != null) {
					DBInfoHolder.getInstance()
					staticCamsDBValue = dateFormat.format(DBInfoHolder.lastDownloadOfStaticDB)
				}
			
				val lastDownloadOfMobileCamsDBTV = screen!!.findViewById<TextView>(R.id.lastDownloadOfMobileCamsDBTV)
			
				lastDownloadOfMobileCamsDBTV?.text = mobileCamsDBValue
			
				val lastDownloadOfStaticCamsDBTV = screen!!.findViewById<TextView>(R.id.lastDownloadOfStaticCamsDBTV)
				lastDownloadOfStaticCamsDBTV?.text = staticCamsDBValue
			
			}
			4 -> {
				var numberOfLordetorInDatabase = 0
				val numberOfLordetorDBTV = screen!!.findViewById<TextView>(R.id.staticCamsInSystemTV)
				if (numberOfLordetorDBTV != null) {
					var database: SQLiteDatabase?
					try {
						database = screen!!.lordetorDB!!.readableDatabase
						// COUNT(*) returns a single row, so the count check passes and the first
						// column holds the total of rows with ID above 0.
						val resultCursor = database!!.rawQuery("SELECT COUNT(*) FROM blitzerstat WHERE ID>0", arrayOf())
						if (resultCursor.count > 0) {
							resultCursor.moveToNext()
							numberOfLordetorInDatabase = resultCursor.getInt(0)
						}
						resultCursor.close()
					
					
					} catch (sqlException: SQLiteException) {
						e("SQLException caught: " + sqlException.message)
					}
				
					// The view shows 0 when the query threw.
					numberOfLordetorDBTV.text = numberOfLordetorInDatabase.toString()
				}
			}
			5 -> {
				var numberOfMobileCamsInSystem = 0
				val numberOfMobileCamsTV = screen!!.findViewById<TextView>(R.id.mobileCamsInSystemTV)
				if (numberOfMobileCamsTV != null) {
					var database: SQLiteDatabase?
					try {
						database = screen!!.miscDB!!.readableDatabase
					
					
						// The total is stored as text under a keyword in the info table and parsed
						// here; a missing row, a null or a non-numeric value all leave 0.
						val resultCursor = database!!.rawQuery("SELECT value FROM info where keyword='totalOfMobCams'", arrayOf())
					
						if (resultCursor.count > 0) {
							resultCursor.moveToNext()
							val value = resultCursor.getString(0)
							// The cursor is closed before parsing, and also in the else branch, so
							// it is closed on both paths.
							resultCursor.close()
						
						
							if (value != null) {
								try {
									numberOfMobileCamsInSystem = Integer.parseInt(value)
								} catch (e: NumberFormatException) {
								}
							
							}
						} else {
							resultCursor.close()
						}
					
					} catch (sqlException: SQLiteException) {
						e("SQLException caught: " + sqlException.message)
					}
				
					numberOfMobileCamsTV.text = numberOfMobileCamsInSystem.toString()
				}
			}
			6 -> {
				var numberOfDangersInSystem = 0
				val numberOfDangersTV = screen!!.findViewById<TextView>(R.id.dangersInSystemTV)
				if (numberOfDangersTV != null) {
					var database: SQLiteDatabase?
					try {
						database = screen!!.miscDB!!.readableDatabase
					
					
						// Same pattern as the mobile cams count, keyed on the danger zone total.
						val resultCursor = database!!.rawQuery("SELECT value FROM info where keyword='totalOfDangerZones'", arrayOf())
					
						if (resultCursor.count > 0) {
							resultCursor.moveToNext()
							val value = resultCursor.getString(0)
							resultCursor.close()
						
						
							if (value != null) {
								try {
									numberOfDangersInSystem = Integer.parseInt(value)
								} catch (e: NumberFormatException) {
								}
							
							}
						} else {
							resultCursor.close()
						}
					
					} catch (sqlException: SQLiteException) {
						e("SQLException caught: " + sqlException.message)
					}
				
					numberOfDangersTV.text = numberOfDangersInSystem.toString()
				}
			}
			7 -> {
				val amountOfLordetorIndication = screen!!.findViewById<TextView>(R.id.amountOfLordetorInArea)
			
				if (amountOfLordetorIndication != null) {
				
					// Only the literal "[x]" token is replaced, with 50; after the first run the
					// token is gone, so later runs leave the text unchanged.
					amountOfLordetorIndication.text = amountOfLordetorIndication.text.toString().replace("[x]", 50.toString())
				}
			}
			// The speed is reset to "0" only while its view is visible.
			8 -> if (screen!!.speedTV != null && screen!!.speedTV!!.getVisibility() == View.VISIBLE) {
				screen!!.speedTV!!.text = "0"
			}
			else -> {
				val config = JsonConfigHolder.getInstance().jsonConfig as JsonConfig?
				if (config != null) {
					if (config.advertPopup != null) {
						val url = config.advertPopup!!.url
						if (!url.startsWith("file://")) {
							screen!!.advertisingWebView!!.loadUrl(url)
						}
					}
				}
			
			}
		}
	
	}
}
