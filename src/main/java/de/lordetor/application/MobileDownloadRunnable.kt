/*
 * Completion callback for a mobile database download. setDataLoaded records the end time and
 * clears the application's in-progress flag. run reads dataLoaded and endTime, so it needs
 * setDataLoaded first. If data was loaded, run resets the download area's last coordinates, shows
 * a toast at most once and stores the finish time in shared preferences.
 */
package de.lordetor.application

import android.preference.PreferenceManager
import android.widget.Toast
import com.camsam.R
import de.lordetor.common.IDownloadRunnable
import de.lordetor.location.LordetorArea
import java.util.Calendar
import de.lordetor.util.Common.i

class MobileDownloadRunnable(val application: LordetorApplication) : Runnable,
    IDownloadRunnable {
    /**
     * Set when the runnable is built, which ApplicationTimerTask does just before starting the
     * download.
     */
    val startTime: Long = Calendar.getInstance().timeInMillis

    var endTime: Long = 0

    @JvmField
    var dataLoaded: Boolean = false

    override fun run() {
        if (dataLoaded) {
            // Whole seconds, truncated, e.g. 12500 ms gives 12.
            val timeDifference = (endTime - startTime) / 1000

            val downloadArea = LordetorArea.instance
            downloadArea.lastLong = 0.0
            downloadArea.lastLat = 0.0

            // compareAndSet shows the toast only while the flag is true and clears it in the same
            // step.
            if (LordetorApplication.showUpdateMobileLordetorToast.compareAndSet(true, false)) {
                Toast.makeText(
                    application.applicationContext,
                    R.string.aktMobileLordetor,
                    Toast.LENGTH_SHORT
                ).show()
            }
            PreferenceManager.getDefaultSharedPreferences(application.applicationContext).edit()
                .putLong(
                    "LAST_DOWNLOAD_OF_MOBILE_DB",
                    Calendar.getInstance().timeInMillis
                )
                .commit()

            i(
                "Download of mobile db has been done in " + timeDifference + " seconds"
            )
        }
    }

    override fun setDataLoaded(dataLoaded: Boolean) {
        this.dataLoaded = dataLoaded
        endTime = Calendar.getInstance().timeInMillis
        // Cleared whether the load succeeded or not, so a failed download lets the next timer tick
        // start another.
        application.downloadMobileDBInProgress.set(false)
    }
}
