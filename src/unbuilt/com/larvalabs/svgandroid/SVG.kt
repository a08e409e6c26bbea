package com.larvalabs.svgandroid

import android.content.Context
import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import android.location.Location
import android.os.Handler
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import android.view.GestureDetector
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.viewsintegration.EmojiKeyListener
import androidx.emoji2.viewsintegration.EmojiTextWatcher
import androidx.fragment.app.`FragmentManager$LaunchedFragmentInfo`
import androidx.fragment.app.FragmentManagerImpl
import androidx.startup.StartupException
import com.android.volley.`ExecutorDelivery$1`
import com.android.volley.Response
import com.camsam.R
import com.google.android.datatransport.cct.`CctTransportBackend$$ExternalSyntheticLambda0`
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager
import com.google.android.gms.common.api.internal.`ListenerHolder$ListenerKey`
import com.google.android.gms.common.api.internal.`ListenerHolder$Notifier`
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.zzc
import com.google.android.gms.tasks.zzs
import com.google.android.gms.tasks.zzw
import com.google.firebase.crashlytics.internal.common.CrashlyticsController
import com.google.firebase.crashlytics.internal.common.`CrashlyticsController$2`
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.crashlytics.internal.settings.SettingsController
import com.google.firebase.sessions.`FirebaseSessionsComponent$MainModule$Companion$sessionConfigsDataStore$1`
import com.google.firebase.sessions.`FirebaseSessionsComponent$MainModule$Companion$sessionConfigsDataStore$2`
import com.google.firebase.sessions.dagger.internal.InstanceFactory
import de.lordetor.activity.BaseActivity
import de.lordetor.activity.`BaseActivity$1`
import de.lordetor.activity.MainScreen
import de.lordetor.activity.`MainScreen$BlackModeGestureListener`
import de.lordetor.application.LordetorApplication
import de.lordetor.common.Language
import de.lordetor.common.LocationHolder
import de.lordetor.requests.FCDGarvidexPostRequest
import io.grpc.`SynchronizationContext$1`
import io.grpc.internal.ManagedChannelImpl
import io.grpc.internal.`ManagedClientTransport$Listener`
import io.grpc.okhttp.OutboundFlowController
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReadWriteLock
import javax.inject.Provider
import kotlin.ExceptionsKt
import kotlinx.coroutines.flow.StateFlowImpl
import kotlinx.coroutines.flow.internal.ChannelFlowKt

// `$r8$classId` selects which of the merged roles an instance plays.
class SVG : ActivityResultCallback<Any?>, Factory<Any?>, `ListenerHolder$Notifier`<Any?>,
    com.google.firebase.sessions.dagger.internal.Factory<Any?>, `ManagedClientTransport$Listener` {
    @JvmField
    val `$r8$classId`: Int

    /**
     * Holds the object for this instance's role. Each member casts it to the type its own role
     * expects, so calling a member that belongs to another role throws ClassCastException.
     */
    @JvmField
    var picture: Any? = null

    constructor(id: Int) {
        `$r8$classId` = id
        when (id) {
            1 -> {
                // Each entry's first argument matches its index in the list, 0 to 9, so a position
                // can be used as the language id.
                val list = ArrayList<Language>()
                this.picture = list
                // Labels are resolved through the application's resources here, once, so they
                // follow the configuration active when the list is built.
                list.add(
                    Language(0, "de", LordetorApplication.getInstance().getString(R.string.german))
                )
                list.add(
                    Language(1, "en", LordetorApplication.getInstance().getString(R.string.english))
                )
                list.add(
                    Language(2, "nl", LordetorApplication.getInstance().getString(R.string.dutch))
                )
                list.add(
                    Language(3, "it", LordetorApplication.getInstance().getString(R.string.italian))
                )
                list.add(
                    Language(4, "es", LordetorApplication.getInstance().getString(R.string.spanish))
                )
                list.add(
                    Language(5, "fr", LordetorApplication.getInstance().getString(R.string.french))
                )
                list.add(
                    Language(6, "pl", LordetorApplication.getInstance().getString(R.string.polish))
                )
                list.add(
                    Language(7, "pt", LordetorApplication.getInstance().getString(R.string.portuguese))
                )
                list.add(
                    Language(8, "tr", LordetorApplication.getInstance().getString(R.string.turkish))
                )
                list.add(
                    Language(9, "ru", LordetorApplication.getInstance().getString(R.string.russian))
                )
            }

            // Starts in UnInitialized so that the first tryUpdate always replaces it.
            4 -> this.picture = StateFlowImpl<State>(UnInitialized.INSTANCE)
            10 -> this.picture = zzw()
        }
    }

    constructor(id: Int, picture: Any?) {
        `$r8$classId` = id
        this.picture = picture
    }

    /**
     * The key is not stored; only flowController is kept.
     */
    constructor(flowController: OutboundFlowController?, key: `ListenerHolder$ListenerKey`?) {
        `$r8$classId` = 8
        picture = flowController
    }

    constructor(handler: Handler?) {
        `$r8$classId` = 6
        picture = `ExecutorDelivery$1`(handler, 0)
    }

    constructor(autoCompleteTextView: AppCompatAutoCompleteTextView?) {
        `$r8$classId` = 2
        val wrapper: zzs = zzs()
        wrapper.zza = LocationHolder(autoCompleteTextView)
        picture = wrapper
    }

    constructor(context: MainScreen?, settings: `MainScreen$BlackModeGestureListener`?) {
        `$r8$classId` = 3
        picture = GestureDetector(context, settings, null)
    }

    fun createPictureDrawable(): PictureDrawable {
        // Requires picture to hold a Picture.
        return PictureDrawable(picture as Picture)
    }

    override fun get(): Any? {
        // Only id 7 builds a SchemaManager. Every other id takes the else branch and needs picture
        // to be an InstanceFactory wrapping a Context. Each call returns a new object.
        return when (`$r8$classId`) {
            7 -> {
                val context = (picture as Provider<*>).get() as Context
                val SCHEMA_VERSION = SchemaManager.SCHEMA_VERSION
                val str_Gsm = "com.google.android.datatransport.events"
                SchemaManager(SCHEMA_VERSION, context, str_Gsm)
            }

            else -> {
                val appContext = (picture as InstanceFactory<*>).instance as Context
                PreferencesSerializer.`create$default`(
                    zzs(`FirebaseSessionsComponent$MainModule$Companion$sessionConfigsDataStore$1`.INSTANCE),
                    `FirebaseSessionsComponent$MainModule$Companion$sessionConfigsDataStore$2`(appContext, 0)
                )
            }
        }
    }

    val currentState: State?
        get() {
            // The flow stores null as the ChannelFlowKt.NULL sentinel, so it is mapped back to
            // null before the cast.
            val obj: StateFlowImpl<*> = picture as StateFlowImpl<*>
            val value: Any? = StateFlowImpl.`_state$FU`.get(obj)
            return (if (value === ChannelFlowKt.NULL) null else value) as State?
        }

    fun getKeyListener(keyListener: KeyListener?): KeyListener? {
        return if (keyListener !is NumberKeyListener) {
            if (keyListener is EmojiKeyListener) {
                keyListener
            } else if (keyListener == null) {
                null
            } else {
                if (keyListener is NumberKeyListener) {
                    keyListener
                } else EmojiKeyListener(keyListener)
            }
        } else keyListener
    }

    override fun notifyListener(listener: Any?) {
        listener as `BaseActivity$1`
        val result = picture as LocationResult?
        if (result == null) {
            return
        }
        val activity: BaseActivity = listener.`this$0`
        val locations: List<*> = result.zzb
        var size = locations.size
        if (size != 0) {
            size--
            val location = locations[size] as Location
        }
    }

    fun onUncaughtException(settingsDataProvider: SettingsController?, defaultHandler: Thread, bridge: Throwable) {
        val crashListener: CrashlyticsController = picture as CrashlyticsController
        // Locking the controller makes concurrent uncaught exceptions run this block one at a
        // time.
        synchronized(crashListener) {
            val msg = (("Handling uncaught exception \"" + bridge) + "\" from thread ") + defaultHandler.getName()
            // Level 3 is Log.DEBUG.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", msg, null)
            }
            // The time is taken before queuing, so the job carries the moment of the crash rather
            // than when it runs.
            val currentTimeMillis = System.currentTimeMillis()
            val common: CrashlyticsWorker = crashListener.crashlyticsWorkers.common
            val job = `CrashlyticsController$2`(
                crashListener, currentTimeMillis, bridge, defaultHandler, settingsDataProvider
            )
            // Chain the job onto the common worker's task queue.
            val task: zzw = synchronized(common.tailLock) {
                val next = common.tail.continueWithTask(
                    common.executor,
                    `CctTransportBackend$$ExternalSyntheticLambda0`(9, job)
                )
                common.tail = next
                next
            }
            try {
                // This blocks even on the main thread, so the crash is handled before the dying
                // thread returns.
                Utils.awaitEvenIfOnMainThread(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null as Throwable?)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    override fun onActivityResult(result: Any?) {
        result as Map<String, Boolean>
        val instance: FragmentManagerImpl = picture as FragmentManagerImpl
        val permissions: Array<String> = result.keys.toTypedArray()
        val values = ArrayList<Boolean>(result.values)
        val grantResults: IntArray = IntArray(values.size)
        for (i in values.indices) {
            // true becomes 0 and false becomes -1, the values of PackageManager.PERMISSION_GRANTED
            // and PERMISSION_DENIED.
            grantResults[i] = if (values[i]) 0 else -1
        }
        // Removes the oldest pending launch, so results are matched to requests first in, first
        // out. A null means nothing was pending.
        val requestedFragment = instance.mLaunchedFragments.pollFirst() as `FragmentManager$LaunchedFragmentInfo`?
        if (requestedFragment == null) {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = requestedFragment.mWho
        if (instance.mFragmentStore.findFragmentByWho(who) == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
        }
    }

    fun postResponse(request: FCDGarvidexPostRequest, response: Response<*>?, runnable: zzc?) {
        // The flag is set under the request's own lock before the response is posted, so threads
        // that take the lock see it as delivered.
        synchronized(request.mLock) { request.mResponseDelivered = true }
        request.addMarker("post-response")
        (picture as `ExecutorDelivery$1`).execute(
            `SynchronizationContext$1`(request, response, runnable)
        )
    }

    fun setEnabled(enabled: Boolean) {
        val textWatcher: EmojiTextWatcher =
            ((picture as zzs).zza as LocationHolder).lastLocationDate as EmojiTextWatcher
        // Does nothing when the state is unchanged.
        if (textWatcher.mEnabled != enabled) {
            if (textWatcher.mInitCallback != null) {
                val emojiCompat: EmojiCompat = EmojiCompat.get()
                val initCallback = textWatcher.mInitCallback
                ExceptionsKt.checkNotNull(initCallback, "initCallback cannot be null")
                // The callback is removed under the write lock so the callback set is not changed
                // while a reader holds the lock.
                val initLock = emojiCompat.mInitLock
                (initLock as ReadWriteLock).writeLock().lock()
                try {
                    emojiCompat.mInitCallbacks.remove(initCallback)
                } finally {
                    (initLock as ReadWriteLock).writeLock().unlock()
                }
            }
            textWatcher.mEnabled = enabled
            if (textWatcher.mEnabled) {
                // On enabling, the text already in the field is processed with the current load
                // state.
                EmojiTextWatcher.processTextOnEnablingEvent(textWatcher.mEditText, EmojiCompat.get().getLoadState())
            }
        }
    }

    override fun transportInUse(flowController: Boolean) {
        val channelImpl: ManagedChannelImpl = picture as ManagedChannelImpl
        val aggregator = channelImpl.inUseStateAggregator
        val managedLocalSocketTransport = channelImpl.delayedTransport
        // The flag is the in-use value reported for delayedTransport.
        aggregator.updateObjectInUse(managedLocalSocketTransport, flowController)
    }

    fun tryUpdate(newState: State) {
        val stateFlowImpl: StateFlowImpl<*> = picture as StateFlowImpl<*>
        var oldValue: Any?
        var nextValue: Any?
        do {
            oldValue = StateFlowImpl.`_state$FU`.get(stateFlowImpl)
            nextValue = ChannelFlowKt.NULL
            if (oldValue === nextValue) {
                oldValue = null
            }
            var state = oldValue as State?
            if (state is ReadException || state == UnInitialized.INSTANCE) {
                state = newState
            } else {
                if (state is Data) {
                    if (newState.version > state.version) {
                        state = newState
                    }
                } else {
                    if (!(state is Final)) {
                        throw StartupException(0)
                    }
                }
            }
            // The expected value must be the stored sentinel, not null, or updateState never
            // matches.
            if (oldValue == null) {
                oldValue = ChannelFlowKt.NULL
            }
            if (state != null) {
                nextValue = state
            }
        } while (!stateFlowImpl.updateState(oldValue, nextValue))
    }

    companion object {
        @JvmField
        var instance: SVG? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SVG {
            // Synchronized lazy creation builds one shared instance in the language-list role.
            if (instance == null) {
                instance = SVG(1)
            }
            return instance!!
        }
    }
}
