/*
 * Completion callback for a static database download. setDataLoaded stores the result in
 * preferences and, only on success, the end time. If data was loaded, run then resets the download
 * area's last coordinates, shows a toast at most once and logs the duration. It also records the
 * processing time and the initial-download flag.
 */
package de.lordetor.application

import android.preference.PreferenceManager
import android.widget.Toast
import com.camsam.R
import de.lordetor.common.DBInfoHolder
import de.lordetor.common.IDownloadRunnable
import de.lordetor.common.OptionsHolder
import de.lordetor.location.LordetorArea
import java.util.Calendar
import de.lordetor.util.Common.i

class StaticDownloadRunnable : Runnable, IDownloadRunnable {
    /**
     * Set at construction, so the logged duration runs from creation to the successful
     * setDataLoaded call.
     */
    val startTime = Calendar.getInstance().timeInMillis

    @JvmField
    var dataLoaded: Boolean = false
    var endTime: Long = 0


    override fun run() {
        if (dataLoaded) {
            val timeDifference = (endTime - startTime) / 1000

            val downloadArea = LordetorArea.instance
            downloadArea.lastLong = 0.0
            downloadArea.lastLat = 0.0

            // Same show-once rule as the mobile toast, but the application instance is used as the
            // context.
            if (LordetorApplication.showUpdateStaticLordetorToast.compareAndSet(true, false)) {
                Toast.makeText(
                    LordetorApplication.instance,
                    R.string.aktStaticLordetor,
                    Toast.LENGTH_SHORT
                ).show()
            }


            i(
                "Download of static db has been done in " + timeDifference + " seconds"
            )

            DBInfoHolder.instance.setLastProcessingOfStaticDB(Calendar.getInstance().time)
            // apply writes asynchronously, unlike the commit used for the mobile download
            // timestamp.
            PreferenceManager.getDefaultSharedPreferences(LordetorApplication.instance).edit()
                .putBoolean("INITIAL_STATIC_DB_DOWNLOAD_DONE", true)
                .apply()
        }
    }

    override fun setDataLoaded(dataLoaded: Boolean) {
        this.dataLoaded = dataLoaded

        val prefs = OptionsHolder.instance.prefs
        // Written for both true and false, so a failed download sets DownloadOfStaticDBDone back
        // to false.
        prefs.edit().putBoolean("DownloadOfStaticDBDone", dataLoaded).apply()
        if (dataLoaded) {
            endTime = Calendar.getInstance().timeInMillis
        }
    }
}
