package io.valnetra;

import android.os.SystemClock;

/**
 * Holds the app version (set by SplashScreen); also serves as clock and stack-trace trimmer,
 * and ignores profile-installer diagnostics.
 */
public class AppInfo {
    public static String appVersion = null;
    public static AppInfo instance = null;

    public static String getAppVersion() {
        String str = appVersion;
        // An unset version reads as an empty string, never null.
        return str != null ? str : "";
    }

    /**
     * Built on the first call; later calls return that same object.
     */
    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }

    public long getTime() {
        // Time since boot, including sleep. Wall-clock changes do not affect it, so it suits
        // measuring intervals.
        return SystemClock.elapsedRealtime();
    }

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

    public void onResultReceived(int i, Object obj) {

    }

    public void onDiagnosticReceived() {

    }

    public boolean isPrecomputedText(CharSequence charSequence) {
        return false;
    }
}
