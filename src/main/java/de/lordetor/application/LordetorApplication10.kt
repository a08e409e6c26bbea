package de.lordetor.application

import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.android.volley.RequestQueue
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.google.gson.stream.`JsonToken$EnumUnboxingLocalUtility`
import com.larvalabs.svgandroid.SVG
import de.lordetor.common.GPSStatusHolder
import de.lordetor.common.OptionsHolder
import de.lordetor.requests.FCDGarvidexPostRequest
import de.lordetor.requests.fcd.FCDData
import de.lordetor.requests.fcd.Fcd
import io.grpc.`Attributes$Builder`
import io.grpc.okhttp.OkHttpFrameLogger
import okio.`Path$Companion`
import java.util.HashSet
import java.util.TimerTask
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * One TimerTask type for two jobs. `$r8$classId` 0 uploads queued FCD entries. Any other value
 * starts the static DB download when online.
 */
class `LordetorApplication$10`(i: Int, application: LordetorApplication?) : TimerTask() {
    @JvmField
    val `$r8$classId`: Int = i

    override fun run() {
        when (`$r8$classId`) {
            0 -> {
                // send FCD information to the server, dropping entries older than 30 minutes
                if (!FCDData.getInstance().fcd.isEmpty()) {
                    // Trimming runs from the front and stops at the first entry that is not too
                    // old. Times are in seconds: an entry at now-1801 s is dropped, one at
                    // now-1800 s is kept.
                    while (!FCDData.getInstance().fcd.isEmpty()) {
                        val time = (FCDData.getInstance().fcd[0] as Fcd).time
                        if (System.currentTimeMillis() / 1000 - time > 1800) {
                            FCDData.getInstance().fcd.removeAt(0)
                        } else {
                            break
                        }
                    }
                }
                // Upload runs only with a status set, entries left after trimming, the online
                // option on, m() true and a last GPS status of 1.
                if (FCDData.getInstance().getFcdstatus() != null && !FCDData.getInstance().fcd.isEmpty() && OptionsHolder.getInstance().isOnline && `JsonToken$EnumUnboxingLocalUtility`.m() && GPSStatusHolder.getInstance().lastGPSStatus == 1) {
                    val requestHelper = FCDGarvidexPostRequest()
                    // Creation runs under the class lock, so timer runs that overlap create only
                    // one instance.
                    synchronized(`Path$Companion`::class.java) {
                        if (`Path$Companion`.instance == null) {
                            val companion = `Path$Companion`()
                            `Path$Companion`.context = LordetorApplication.getInstance()
                            `Path$Companion`.instance = companion
                        }
                    }
                    // create the shared request queue on first use
                    if (`Path$Companion`.mRequestQueue == null) {
                        val context = `Path$Companion`.context
                        val logger = OkHttpFrameLogger(HurlStack(0))
                        val applicationContext = context.applicationContext
                        val builder = `Attributes$Builder`(applicationContext, 5)
                        val queue = RequestQueue(DiskBasedCache(builder), logger)
                        val cacheDispatcher = queue.mCacheDispatcher as CacheDispatcher?
                        if (cacheDispatcher != null) {
                            cacheDispatcher.mQuit = true
                            cacheDispatcher.interrupt()
                        }
                        for (dispatcher in queue.mDispatchers as Array<NetworkDispatcher?>) {
                            if (dispatcher != null) {
                                dispatcher.mQuit = true
                                dispatcher.interrupt()
                            }
                        }
                        val thread = CacheDispatcher(
                            queue.mCacheQueue as PriorityBlockingQueue<*>,
                            queue.mNetworkQueue as PriorityBlockingQueue<*>,
                            queue.mCache as DiskBasedCache,
                            queue.mDelivery as SVG
                        )
                        queue.mCacheDispatcher = thread
                        thread.start()
                        val dispatchers = queue.mDispatchers as Array<NetworkDispatcher?>
                        for (index in dispatchers.indices) {
                            val dispatcher = NetworkDispatcher(
                                queue.mNetworkQueue as PriorityBlockingQueue<*>,
                                queue.mNetwork as OkHttpFrameLogger,
                                queue.mCache as DiskBasedCache,
                                queue.mDelivery as SVG
                            )
                            dispatchers[index] = dispatcher
                            dispatcher.start()
                        }
                        // The queue is published only after all dispatchers are running.
                        `Path$Companion`.mRequestQueue = queue
                    }
                    val mRequestQueue = `Path$Companion`.mRequestQueue
                    requestHelper.mRequestQueue = mRequestQueue
                    // The request is registered under the set's own lock before it gets a sequence
                    // number and is queued.
                    synchronized(mRequestQueue.mCurrentRequests as HashSet<Any?>) {
                        (mRequestQueue.mCurrentRequests as HashSet<Any?>).add(requestHelper)
                    }
                    // Volley orders requests of equal priority by this sequence number, so a new
                    // upload queues after earlier ones.
                    requestHelper.mSequence = (mRequestQueue.mSequenceGenerator as AtomicInteger).incrementAndGet()
                    requestHelper.addMarker("add-to-queue")
                    mRequestQueue.sendRequestEvent()
                    // Requests that must not be cached skip the cache dispatcher and go straight
                    // to the network queue.
                    if (!requestHelper.mShouldCache) {
                        (mRequestQueue.mNetworkQueue as PriorityBlockingQueue<Any?>).add(requestHelper)
                    } else {
                        (mRequestQueue.mCacheQueue as PriorityBlockingQueue<Any?>).add(requestHelper)
                    }
                }
            }

            else -> {
                // Any other `$r8$classId` value starts the static DB download, but only when
                // online and m() is true.
                if (OptionsHolder.getInstance().isOnline && `JsonToken$EnumUnboxingLocalUtility`.m()) {
                    LordetorApplication.initDownloadOfStaticDB()
                }
            }
        }
    }
}
