package de.lordetor.application

import com.android.volley.toolbox.Volley
import de.lordetor.common.GPSStatusHolder
import de.lordetor.common.OptionsHolder
import de.lordetor.common.UniqueIdProvider
import de.lordetor.requests.FCDGarvidexPostRequest
import de.lordetor.requests.fcd.FCDData
import de.lordetor.util.ImageHelper
import java.util.TimerTask

/**
 * One TimerTask type for two jobs. classId 0 uploads queued FCD entries. Any other value
 * starts the static DB download when online.
 */
class FcdPostOrStaticDbTask(id: Int, application: LordetorApplication?) : TimerTask() {
    @JvmField
    val classId: Int = id

    override fun run() {
        when (classId) {
            0 -> {
                // send FCD information to the server, dropping entries older than 30 minutes
                if (!FCDData.getInstance().fcd.isEmpty()) {
                    // Trimming runs from the front and stops at the first entry that is not too
                    // old. Times are in seconds: an entry at now-1801 s is dropped, one at
                    // now-1800 s is kept.
                    while (!FCDData.getInstance().fcd.isEmpty()) {
                        val time = FCDData.getInstance().fcd[0].time
                        if (System.currentTimeMillis() / 1000 - time > 1800) {
                            FCDData.getInstance().fcd.removeAt(0)
                        } else {
                            break
                        }
                    }
                }
                // Upload runs only with a status set, entries left after trimming, the online
                // option on, internet and a last GPS status of 1.
                if (FCDData.getInstance().getFcdstatus() != null && !FCDData.getInstance().fcd.isEmpty() && OptionsHolder.getInstance().isOnline && ImageHelper.hasInternet() && GPSStatusHolder.getInstance().lastGPSStatus == 1) {
                    val requestHelper = FCDGarvidexPostRequest()
                    // Creation runs under the class lock, so timer runs that overlap create only
                    // one instance.
                    synchronized(UniqueIdProvider::class.java) {
                        if (UniqueIdProvider.instance == null) {
                            val provider = UniqueIdProvider()
                            UniqueIdProvider.context = LordetorApplication.getInstance()
                            UniqueIdProvider.instance = provider
                        }
                    }
                    // create the shared request queue on first use
                    if (UniqueIdProvider.mRequestQueue == null) {
                        val context = UniqueIdProvider.context ?: LordetorApplication.getInstance()
                        val applicationContext = context.applicationContext
                        UniqueIdProvider.mRequestQueue = Volley.newRequestQueue(applicationContext)
                    }
                    val mRequestQueue = UniqueIdProvider.mRequestQueue
                    // Volley numbers the request, and orders requests of equal priority by that
                    // number, so a new upload queues after earlier ones.
                    mRequestQueue.add(requestHelper)
                }
            }

            else -> {
                // Any other classId value starts the static DB download, but only when
                // online and with internet.
                if (OptionsHolder.getInstance().isOnline && ImageHelper.hasInternet()) {
                    LordetorApplication.initDownloadOfStaticDB()
                }
            }
        }
    }
}
