package net.ixdavel.multiplatform.core.logging

import android.util.Log

/**
 * The telemetry's log: debug, warning and error lines under one tag, on android.util.Log.
 */
object GMLog {

    private const val TAG = "Telemetry"

    @JvmStatic
    fun d(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun w(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
