/*
 * Static helpers shared by the warner's screens and services: logging under one tag, the settings
 * read once from a raw resource, stream and file copying under the app's files directory, gzip,
 * and bitmap and distance formatting for cameras. The config text has two readers that differ on
 * failure: readStringFromDisk gives an empty string, readStringFromRaw gives null. Streams are
 * closed through close, which swallows close failures; readString leaves closing to its caller.
 * The settings cache is filled under the class lock by getProperties and kept for the life of the
 * process.
 */
package de.lordetor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.OptionsHolder;
import de.lordetor.location.Lordetor;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers of the warner: logging, the settings file, files, bitmaps, views and texts.
 */
public final class Common {
    /**
     * Every log helper in this class writes under this tag.
     */
    public static final String TAG = "Lordetor";
    /**
     * The config JSON as last downloaded (files/json_config).
     */
    public static final String JSON_CONFIG_FILE = "json_config";

    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);
    private static Properties properties;

    private Common() {
    }

    /**
     * String.valueOf turns a null message into the text "null", so a null message still logs.
     */
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logGeneral(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * The url is appended as given, after a prefix that states the outcome.
     */
    public static void logHttpRequest(String url, boolean success) {
        Log.i(TAG, (success ? "HTTP request ok: " : "HTTP request failed: ") + url);
    }

    /**
     * The app's settings (res/raw/settings.properties), read once.
     */
    public static synchronized Properties getProperties(Resources resources) {
        // The first call loads and caches; later calls return that same object whatever resources
        // they pass.
        if (properties == null) {
            Properties loaded = new Properties();
            InputStream in = null;
            try {
                in = resources.openRawResource(R.raw.settings);
                loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // On a read failure the empty or partly loaded set is still cached below, so later
                // calls do not retry the read and missing keys read as null.
                e("Cannot read the settings", ex);
            } finally {
                close(in);
            }
            properties = loaded;
        }
        return properties;
    }

    /**
     * Registers a receiver for the app's own and the system's broadcasts (not exported).
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (API 33) a dynamically registered receiver must state whether other apps
        // may send to it; older versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * Shows the view (the panel, an overlay) in the window manager; a view already shown makes the
     * window manager throw, which the caller handles.
     */
    public static void addViewToWindowManager(View view, WindowManager windowManager, ViewGroup.LayoutParams params) {
        // A null view is skipped without error.
        if (view != null) {
            windowManager.addView(view, params);
        }
    }

    /**
     * Copies the stream into the app's files directory under fileName, replacing an existing file;
     * once the copy starts, both streams are closed even when it fails, and the exception goes to
     * the caller.
     */
    public static void saveInputStreamToDisk(String fileName, InputStream in) throws IOException {
        File file = new File(LordetorApplication.getInstance().getFilesDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            close(out);
            close(in);
        }
    }

    /**
     * Decodes the whole stream as UTF-8; the caller keeps ownership of in and must close it.
     */
    public static String readString(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

    /**
     * The config JSON shipped with the app (res/raw/json_config.json), used while no download
     * exists.
     */
    public static String readStringFromRaw() {
        Resources resources = LordetorApplication.getInstance().getResources();
        InputStream in = null;
        try {
            in = resources.openRawResource(R.raw.json_config);
            return readString(in);
        } catch (Exception ex) {
            // Any failure, a missing resource included, is logged and gives null.
            e("Cannot read the shipped config", ex);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The config JSON stored by the last download, or "" when there is none.
     */
    public static String readStringFromDisk() {
        File file = new File(LordetorApplication.getInstance().getFilesDir(), JSON_CONFIG_FILE);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readString(in);
        } catch (Exception ex) {
            // A file that exists but cannot be read also gives "", the same as no download at all.
            e("Cannot read " + file, ex);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Null is ignored and an IOException from close is dropped, so this can sit in finally blocks
     * without hiding the exception already in flight.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        try {
            zip.write(data);
        } finally {
            // The GZIP stream must be closed before the bytes are taken, because closing writes
            // the last compressed data and the trailer; taken earlier they would be a truncated
            // archive.
            zip.close();
        }
        return bytes.toByteArray();
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the dp-to-pixel scale: at 480 dpi, 10 dp gives 10 × 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static void enableKeepScreenOn(View view, boolean keepScreenOn) {
        if (view != null) {
            view.setKeepScreenOn(keepScreenOn);
        }
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Decodes an image no larger than the screen's longer side (in powers of two), so that a
     * large photo as no-warning graphic costs little memory.
     */
    public static Bitmap scaleBitmapDown(Context context, InputStream in) throws IOException {
        // The whole stream is buffered because BitmapFactory reads the data twice, once for the
        // size and once for the pixels; in is closed here even when reading fails.
        byte[] data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            data = bytes.toByteArray();
        } finally {
            close(in);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled, no pixels allocated; on undecodable data they
        // are -1, the loop below does not run and the final decode returns null.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At least 1, because with 0 the loop condition would always hold.
        int maxSide = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 1);
        int sampleSize = 1;
        // Doubles while the image halved once more still reaches the screen's longer side: a 4000
        // px photo on a 1920 px screen gives 4000 / 2 = 2000 ≥ 1920, so 2, then 4000 / 4 = 1000 <
        // 1920 stops, and it decodes at 2000 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The drawable turned by 90 degrees, for the portrait panels.
     */
    public static Bitmap rotateBitmap(int resId) {
        // A resource that cannot be decoded as a bitmap gives null, passed on to the caller.
        Bitmap source = BitmapFactory.decodeResource(LordetorApplication.getInstance().getResources(), resId);
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // The 90 degree matrix swaps width and height in the result; filter true smooths the
        // resampled pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * ImageHelper picks the drawable by the camera's type.
     */
    public static Drawable getLordetorImageDrawable(Lordetor lordetor, Context context) {
        return ImageHelper.getLordetorImageDrawable(lordetor, context);
    }

    /**
     * The camera's distance as shown: metres (by 10 m) or kilometres, or feet and miles with the
     * speed display in mph.
     */
    public static String getDistanceAsText(Lordetor lordetor) {
        // An unknown distance shows as an empty text.
        Double distance = lordetor.getRoundedDistanceAsMetres();
        if (distance == null) {
            return "";
        }
        // Any speedDisplay other than 0 switches to feet and miles.
        if (OptionsHolder.getInstance().speedDisplay != 0) {
            double miles = distance / 1609.344;
            // Below 0.1 mi (about 161 m) the distance shows in feet rounded to 10: 100 m gives
            // 328.084 ft, shown as 330 ft.
            if (miles < 0.1) {
                return Math.round(distance * 3.28084 / 10.0) * 10 + " ft";
            }
            // Locale.US keeps a decimal point whatever the device language: 1609.344 m gives "1.0
            // mi".
            return String.format(Locale.US, "%.1f mi", miles);
        }
        // Rounded to 10 m: 455 m gives 46 × 10 = 460 m, and 995 m still shows as "1000 m"; from
        // 1000 m on, one decimal of km, so 1250 m gives "1.3 km".
        if (distance < 1000.0) {
            return Math.round(distance / 10.0) * 10 + " m";
        }
        return String.format(Locale.US, "%.1f km", distance / 1000.0);
    }
}
