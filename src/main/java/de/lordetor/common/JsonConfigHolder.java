package de.lordetor.common;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuBuilder$Callback;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ActionMenuView$OnMenuItemClickListener;
import androidx.appcompat.widget.Toolbar;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferencesProto$Value$ValueCase$EnumUnboxingSharedUtility;
import androidx.datastore.preferences.core.PreferenceDataStore$updateData$2;
import androidx.fragment.app.FragmentActivity$HostCallbacks;

import com.android.volley.ExecutorDelivery$1;
import com.android.volley.Response;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolder$ListenerKey;
import com.google.android.gms.common.api.internal.ListenerHolder$Notifier;
import com.google.android.gms.common.api.internal.zaaa;
import com.google.android.gms.common.api.internal.zabz;
import com.google.android.gms.internal.location.zzbp;
import com.google.android.gms.internal.location.zzcw;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.zzc;
import com.google.android.gms.tasks.zzr;
import com.google.android.gms.tasks.zzw;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController$2;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.crashlytics.internal.settings.SettingsController;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;
import com.google.firebase.encoders.json.JsonValueObjectEncoderContext;
import com.google.firebase.sessions.settings.SettingsCache$updateConfigValue$1;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.google.protobuf.FieldSet$$ExternalSyntheticOutline0;

import de.lordetor.requests.FCDGarvidexPostRequest;

import io.grpc.Attributes$Key;
import io.grpc.SynchronizationContext$1;
import io.grpc.okhttp.OkHttpChannelBuilder;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.flow.Flow;

import okio._UtilKt;

/**
 * Each method casts jsonConfig to the one type it needs, so a holder serves only the methods
 * matching the object it was built with; any other call fails with ClassCastException.
 */
public final class JsonConfigHolder implements MenuBuilder$Callback, DataStore, zabz,
        ListenerHolder$Notifier, ObjectConstructor, OnCompleteListener {

    public Object jsonConfig;
    public static JsonConfigHolder instance;

    public JsonConfigHolder(Object o) {
        jsonConfig = o;
    }

    public JsonConfigHolder() {
    }

    public synchronized static JsonConfigHolder getInstance() {
        if (null == instance) {
            instance = new JsonConfigHolder();
        }
        return instance;
    }

    public String encode(Object dataToEncode) {
        final StringWriter output = new StringWriter();
        try {
            // jsonConfig must be a JsonDataEncoderBuilder here; its encoders and null-value
            // setting are handed to a fresh context on every call, so calls share no writer state.
            final JsonDataEncoderBuilder builder = (JsonDataEncoderBuilder) jsonConfig;
            final JsonValueObjectEncoderContext objectEncoderContext =
                    new JsonValueObjectEncoderContext(
                            output,
                            builder.objectEncoders,
                            builder.valueEncoders,
                            builder.fallbackEncoder,
                            builder.ignoreNullValues);
            objectEncoderContext.add(dataToEncode);
            objectEncoderContext.maybeUnNest();
            // Flushed before output is read so that nothing held by the writer is left out of the
            // returned string.
            objectEncoderContext.jsonWriter.flush();
        } catch (IOException e) {
            // Only occurs if output fails, which will not happen with string.
        }
        return output.toString();
    }

    @Override
    public Object construct() {
        // Never returns: jsonConfig serves only as the exception message and must be a String or
        // null.
        throw new JsonIOException((String) jsonConfig);
    }

    @Override
    public Flow getData() {
        return ((DataStore) jsonConfig).getData();
    }

    public int getDefaultPort() {
        // Ordinal 0 gives 443 and 1 gives 80; any other negotiation type is treated as impossible
        // and raises AssertionError.
        switch (PreferencesProto$Value$ValueCase$EnumUnboxingSharedUtility.ordinal(((OkHttpChannelBuilder) jsonConfig).negotiationType)) {
            case 0:
                return 443;
            case 1:
                return 80;
            default:
                throw new AssertionError(StatsHolder$Mode$EnumUnboxingLocalUtility.stringValueOf$4(((OkHttpChannelBuilder) jsonConfig).negotiationType).concat(" not handled"));
        }
    }

    public void noteStateNotSaved() {
        ((FragmentActivity$HostCallbacks) jsonConfig).mFragmentManager.noteStateNotSaved();
    }

    @Override
    public void notifyListener(Object listener) {
        zzr registration = ((zzcw) jsonConfig).zza;
        final ListenerHolder$ListenerKey listenerKey;
        // Only the flag reset and the key read happen under the registration lock; the unregister
        // call below runs after it is released.
        synchronized (registration) {
            registration.zzc_2 = false;
            listenerKey = ((ListenerHolder) registration.zza).zac;
        }
        // With no key there is nothing to unregister, so the cleared flag is the only effect.
        if (listenerKey != null) {
            ((zzbp) registration.zzb).doUnregisterEventListener(listenerKey, 2441);
        }
    }

    @Override
    public void onComplete(final zzw task) {
        // The exception is checked first, so a failed task always resumes with a failure and never
        // reaches the cancel or result branches.
        Exception e = task.getException();
        if (e == null) {
            if (task.zzd) {
                ((CancellableContinuationImpl) jsonConfig).cancel(null);
            } else {
                ((CancellableContinuationImpl) jsonConfig).resumeWith(task.getResult());
            }
        } else {
            ((CancellableContinuationImpl) jsonConfig).resumeWith(_UtilKt.createFailure(e));
        }
    }

    @Override
    public void onMenuItemSelected(final MenuItem menuItem) {
        ActionMenuView$OnMenuItemClickListener onMenuItemClickListener = ((ActionMenuView) jsonConfig).mOnMenuItemClickListener;
        // Without a click listener the selection is dropped.
        if (onMenuItemClickListener == null) {
            return;
        }
        Iterator iterator = ((CopyOnWriteArrayList) ((Toolbar) ((Attributes$Key) onMenuItemClickListener).debugString).mMenuHostHelper.debugString).iterator();
        if (iterator.hasNext()) {
            FieldSet$$ExternalSyntheticOutline0.m(iterator.next());
            throw null;
        }
    }

    @Override
    public void onMenuModeChange(final MenuBuilder menuBuilder) {
        if (((ActionMenuView) jsonConfig).mMenuBuilderCallback != null) {
            ((ActionMenuView) jsonConfig).mMenuBuilderCallback.onMenuModeChange(menuBuilder);
        }
    }

    public void onUncaughtException(final SettingsController settingsController, final Thread thread,
            final Throwable throwable) {
        // Locks the controller so that concurrent uncaught exceptions are handled one at a time.
        synchronized (((CrashlyticsController) jsonConfig)) {
            final String s = "Handling uncaught exception \"" + throwable + "\" from thread " + thread.getName();
            // Level 3 is Log.DEBUG, so this message appears only when debug logging is enabled for
            // the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", s, null);
            }
            // Taken before the task is queued, so the report carries the crash time rather than
            // the time the worker reaches it.
            final long currentTimeMillis = System.currentTimeMillis();
            final zzw crashlyticsWorkerSubmitTask = (zzw) ((CrashlyticsController) jsonConfig).backgroundWorker
                    .submitTask(new CrashlyticsController$2((CrashlyticsController) jsonConfig, currentTimeMillis, throwable, thread, settingsController));
            try {
                // Blocks the crashing thread until the task finishes; a timeout or any other
                // failure is only logged and never thrown onward.
                Utils.awaitEvenIfOnMainThread(crashlyticsWorkerSubmitTask);
            } catch (TimeoutException ex) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", (Throwable) null);
            } catch (Exception ex2) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", ex2);
            }
        }
    }

    public void postResponse(final FCDGarvidexPostRequest request, final Response response, final zzc onFinished) {

        // The delivered flag is set under the request's own lock and before the response is
        // queued, so other readers of that lock see it set by then.
        synchronized (request.mLock) {
            request.mResponseDelivered = true;
        }
        request.addMarker("post-response");
        ((ExecutorDelivery$1) jsonConfig).execute(new SynchronizationContext$1(request, response, onFinished));
    }

    @Override
    public Object updateData(final Function2 function2, SettingsCache$updateConfigValue$1 continuation) {
        return ((DataStore) jsonConfig).updateData(
                new PreferenceDataStore$updateData$2(function2, null),
                continuation);
    }

    @Override
    public void zaa(final ConnectionResult connectionResult) {
        final zaaa connection = (zaaa) jsonConfig;
        // Unlocked in finally so an exception from zap cannot leave zam held.
        connection.zam.lock();
        try {
            connection.zaj = connectionResult;
            zaaa.zap(connection);
        } finally {
            connection.zam.unlock();
        }
    }

    @Override
    public void zab(final Bundle bundle) {
        final zaaa connection = (zaaa) jsonConfig;
        connection.zam.lock();
        try {
            // The first bundle is kept as the same object and later bundles are merged into it
            // with putAll; a null bundle adds nothing and, if first, leaves zai null.
            if (connection.zai == null) {
                connection.zai = bundle;
            } else if (bundle != null) {
                connection.zai.putAll(bundle);
            }
            connection.zaj = ConnectionResult.RESULT_SUCCESS;
            zaaa.zap(connection);
        } finally {
            connection.zam.unlock();
        }
    }

    @Override
    public void zac(final int cause, final boolean closing) {
        final zaaa connection = (zaaa) jsonConfig;
        final Lock zam = connection.zam;
        // Both locals read the same field before locking, so the lock released is the one taken.
        final Lock zam2 = connection.zam;
        zam.lock();
        try {
            // The first suspension after a successful zak only sets zal and reports it; a second
            // one in a row, or one without success, resets zal and goes to zan.
            if (!connection.zal && connection.zak != null && connection.zak.isSuccess()) {
                connection.zal = true;
                connection.zae.onConnectionSuspended(cause);
                // Returning inside try still runs the finally block, so zam is released on this
                // path too.
                return;
            }
            connection.zal = false;
            zaaa.zan(connection, cause, closing);
        } finally {
            zam2.unlock();
        }
    }
}
