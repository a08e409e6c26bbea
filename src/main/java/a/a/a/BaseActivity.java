/*
 * Shared base of the helper's screens. The location and address live in static fields, so every
 * screen sees what the dashboard and AddressLookupTask set last. onCreate loads the stored
 * personal data, which sendRequest then reads, so requests can only be sent after onCreate.
 * Toasts, the dialer and the countdown ring drawing are small helpers for the subclasses.
 */
package a.a.a;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.camsam.R;

import de.lordetor.util.Common;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base activity of the accident and breakdown helper's screens.
 */
public abstract class BaseActivity extends FragmentActivity
{
    /** The last known position, handed over by the intent of the dashboard. */
    public static Location location;

    /** The address of that location, or the text shown when there is none. */
    public static String address;

    /** The telephone number to dial. */
    public String numberToDial;

    /** The user's stored personal data. */
    public PersonalData personalData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Until this runs personalData is null, and sendRequest would throw on its first read.
        personalData = new PersonalData(this);
    }

    /**
     * Sends the request of the given type with the stored data to the helper's server. All values
     * are read before it returns; only the sending runs in the background.
     */
    public void sendRequest(String type)
    {
        // A LinkedHashMap keeps insertion order, so the body always starts
        // "type=...&surname=...&forename=..." in the order of these puts.
        final Map<String, String> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("surname", personalData.getSurname());
        data.put("forename", personalData.getForename());
        data.put("telephoneNumber", personalData.getTelephoneNumber());
        // Values without a getter in PersonalData are read straight from the preferences; an unset
        // key yields an empty string or false.
        data.put("insuranceName", personalData.preferences.getString("usc__spKeyInsuranceName", ""));
        data.put("insuranceNumber", personalData.preferences.getString("usc__spKeyInsuranceNumber", ""));
        // Booleans travel as the text "true" or "false".
        data.put("insuranceLiability", String.valueOf(personalData.preferences.getBoolean("usc__spKeyInsuranceLiability", false)));
        data.put("insurancePartial", String.valueOf(personalData.preferences.getBoolean("usc__spKeyInsurancePartial", false)));
        data.put("insuranceFully", String.valueOf(personalData.preferences.getBoolean("usc__spKeyInsuranceFully", false)));
        data.put("insuranceProtection", String.valueOf(personalData.preferences.getBoolean("usc__spKeyInsuranceProtection", false)));
        data.put("letterOfProtectionProvider", personalData.preferences.getString("usc__spKeyLetterOfProtectionProvider", ""));
        data.put("letterOfProtectionNumber", personalData.preferences.getString("usc__spKeyLetterOfProtectionNumber", ""));
        data.put("automobileClubName", personalData.getAutomobileClubName());
        data.put("automobileClubNumber", personalData.preferences.getString("usc__spKeyAutomobileClubNumber", ""));
        data.put("personalContactName", personalData.preferences.getString("usc__spKeyPersonalContactName", ""));
        data.put("personalContactTelephoneNumber", personalData.getPersonalContactTelephoneNumber());
        data.put("callbackDate", personalData.preferences.getString("usc__spKeyCallbackDate", ""));
        data.put("callbackTime", personalData.preferences.getString("usc__spKeyCallbackTime", ""));
        // Without a location the keys are still sent, with empty values, so the server always gets
        // the same set of fields.
        data.put("latitude", location == null ? "" : String.valueOf(location.getLatitude()));
        data.put("longitude", location == null ? "" : String.valueOf(location.getLongitude()));
        data.put("address", address == null ? "" : address);

        final StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            if (body.length() > 0) body.append('&');
            // Only values are encoded, in UTF-8: "Müller" becomes "M%C3%BCller", a space becomes
            // "+", and "&" becomes "%26", so no value can split the body.
            body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }

        // A missing HELPER_SERVER_URL property drops the request after a log line; the user is not
        // told.
        final String url = Common.getProperties(getResources()).getProperty("HELPER_SERVER_URL");
        if (url == null)
        {
            Log.w("BaseActivity", "no helper server setting");
            return;
        }

        // Android forbids network access on the main thread. The thread captures only final local
        // values (url, body, type), so it reads no activity field after this method returns.
        new Thread(() -> {
            try
            {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Try-with-resources closes the stream before getResponseCode, which waits for the
                // server's answer.
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // The status is only logged; an error status is neither retried nor shown.
                Log.i("BaseActivity", "request " + type + ": HTTP " + connection.getResponseCode());
                connection.disconnect();
            }
            catch (Exception ex)
            {
                // Any failure, such as no network or a malformed URL, ends here and the user gets
                // no message.
                Log.w("BaseActivity", "request " + type + " not sent", ex);
            }
        }).start();
    }

    /** Shows a short message. */
    public void showMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Opens the dialer with the given number. */
    public void dial(String number)
    {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
        // presses call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Draws the countdown ring as the view's background: a grey circle with an arc of the given
     * degrees (0 to 360) over it. Before layout the view has no size, so a 48 dp square is used.
     */
    public void drawCountdownRing(TextView textView, int degrees)
    {
        // 48 dp in pixels: at density 3.0 this is 144 px.
        final int fallback = (int) (48 * getResources().getDisplayMetrics().density);
        final int width = textView.getWidth() > 0 ? textView.getWidth() : fallback;
        final int height = textView.getHeight() > 0 ? textView.getHeight() : fallback;
        // The stroke is a tenth of the shorter side, 14.4 px for a 144 px square.
        final float stroke = Math.min(width, height) / 10f;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The oval is inset by half a stroke on each side so the line is not clipped: 144 - 14.4 =
        // 129.6, giving a box from 7.2 to 136.8.
        final float size = Math.min(width, height) - stroke;
        final RectF oval = new RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        paint.setColor(Color.GRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(ContextCompat.getColor(this, R.color.usc__ff4040));
        // -90 degrees is twelve o'clock and positive sweeps run clockwise, so 90 draws the quarter
        // up to three o'clock; useCenter false draws only the arc line.
        canvas.drawArc(oval, -90, degrees, false, paint);

        // A new bitmap replaces the background on each call; the view's text is drawn over it.
        textView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }
}
