package io.valnetra;

import android.os.SystemClock;

import androidx.profileinstaller.ProfileInstaller$DiagnosticsCallback;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.zzw;
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

import kotlin.ResultKt;
import kotlin.text.StringsKt__StringsKt;

import okio.Path;
import okio.internal.ResourceFileSystem;

/**
 * Serves as clock, stack-trace trimmer and task continuation, and ignores profile-installer
 * diagnostics.
 */
public class Tag implements ProfileInstaller$DiagnosticsCallback, Clock, SuccessContinuation, StackTraceTrimmingStrategy {
    public static String appVersion = null;
    public static Tag instance = null;

    // Keeps every path whose name does not end with ".class" (case-insensitive).
    public static final boolean _access$keepPath(Path path) {
        Path root = ResourceFileSystem.ROOT;
        String name = path.name();
        // A name shorter than ".class" gives a negative offset, which matches nothing, so such
        // paths are kept.
        return !StringsKt__StringsKt.regionMatches(name.length() - ".class".length(), 0, ".class".length(), name, ".class",
                true);
    }

    public static String getAppVersion() {
        String str = appVersion;
        // An unset version reads as an empty string, never null.
        return str != null ? str : "";
    }

    /**
     * Built on the first call; later calls return that same object.
     */
    public static Tag getInstance() {
        if (instance == null) {
            instance = new Tag();
        }
        return instance;
    }

    @Override
    public long getTime() {
        // Time since boot, including sleep. Wall-clock changes do not affect it, so it suits
        // measuring intervals.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTraceElementArr) {
        int max = 1024;
        if (stackTraceElementArr.length <= max) {
            // Arrays of up to 1024 frames come back as the same array, not a copy.
            return stackTraceElementArr;
        }
        // Keep the first and the last half of the frames.
        StackTraceElement[] stackTraceElementArr2 = new StackTraceElement[max];
        // With 3000 frames, this keeps frames 0–511 and 2488–2999.
        int i = max / 2;
        System.arraycopy(stackTraceElementArr, 0, stackTraceElementArr2, 0, i);
        System.arraycopy(stackTraceElementArr, stackTraceElementArr.length - i, stackTraceElementArr2, i, i);
        return stackTraceElementArr2;
    }

    @Override
    public void onResultReceived(int i, Object obj) {

    }

    @Override
    public void onDiagnosticReceived() {

    }

    @Override
    public zzw then(Object obj) {
        Void ignored = (Void) obj;
        // The incoming value is ignored, and every call yields a task already completed with true.
        return ResultKt.forResult(Boolean.TRUE);
    }

    public boolean isPrecomputedText(CharSequence charSequence) {
        return false;
    }
}
