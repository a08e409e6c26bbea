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
public abstract class a_2 extends FragmentActivity
{
    /** The last known position, handed over by the intent of the dashboard. */
    public static Location k_2;

    /** The address of k_2, or the text shown when there is none. */
    public static String l;

    /** The telephone number to dial. */
    public String b;

    /** The user's stored personal data. */
    public c a_4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        a_4 = new c(this);
    }

    /**
     * Sends the request of the given type with the stored data to the helper's server. All values
     * are read before it returns; only the sending runs in the background.
     */
    public void a(String type)
    {
        final Map<String, String> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("surname", a_4.d());
        data.put("forename", a_4.c());
        data.put("telephoneNumber", a_4.e());
        data.put("insuranceName", a_4.a.getString("usc__spKeyInsuranceName", ""));
        data.put("insuranceNumber", a_4.a.getString("usc__spKeyInsuranceNumber", ""));
        data.put("insuranceLiability", String.valueOf(a_4.a.getBoolean("usc__spKeyInsuranceLiability", false)));
        data.put("insurancePartial", String.valueOf(a_4.a.getBoolean("usc__spKeyInsurancePartial", false)));
        data.put("insuranceFully", String.valueOf(a_4.a.getBoolean("usc__spKeyInsuranceFully", false)));
        data.put("insuranceProtection", String.valueOf(a_4.a.getBoolean("usc__spKeyInsuranceProtection", false)));
        data.put("letterOfProtectionProvider", a_4.a.getString("usc__spKeyLetterOfProtectionProvider", ""));
        data.put("letterOfProtectionNumber", a_4.a.getString("usc__spKeyLetterOfProtectionNumber", ""));
        data.put("automobileClubName", a_4.a());
        data.put("automobileClubNumber", a_4.a.getString("usc__spKeyAutomobileClubNumber", ""));
        data.put("personalContactName", a_4.a.getString("usc__spKeyPersonalContactName", ""));
        data.put("personalContactTelephoneNumber", a_4.b());
        data.put("callbackDate", a_4.a.getString("usc__spKeyCallbackDate", ""));
        data.put("callbackTime", a_4.a.getString("usc__spKeyCallbackTime", ""));
        data.put("latitude", k_2 == null ? "" : String.valueOf(k_2.getLatitude()));
        data.put("longitude", k_2 == null ? "" : String.valueOf(k_2.getLongitude()));
        data.put("address", l == null ? "" : l);

        final StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet())
        {
            if (body.length() > 0) body.append('&');
            body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }

        final String url = Common.getProperties(getResources()).getProperty("HELPER_SERVER_URL");
        if (url == null)
        {
            Log.w("a_2", "no helper server setting");
            return;
        }

        new Thread(() -> {
            try
            {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                Log.i("a_2", "request " + type + ": HTTP " + connection.getResponseCode());
                connection.disconnect();
            }
            catch (Exception ex)
            {
                Log.w("a_2", "request " + type + " not sent", ex);
            }
        }).start();
    }

    /** Shows a short message. */
    public void b(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Opens the dialer with the given number. */
    public void c(String number)
    {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Draws the countdown ring as the view's background: a grey circle with an arc of the given
     * degrees (0 to 360) over it. Before layout the view has no size, so a 48 dp square is used.
     */
    public void a(TextView textView, int degrees)
    {
        final int fallback = (int) (48 * getResources().getDisplayMetrics().density);
        final int width = textView.getWidth() > 0 ? textView.getWidth() : fallback;
        final int height = textView.getHeight() > 0 ? textView.getHeight() : fallback;
        final float stroke = Math.min(width, height) / 10f;

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        final float size = Math.min(width, height) - stroke;
        final RectF oval = new RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        paint.setColor(Color.GRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(ContextCompat.getColor(this, R.color.usc__ff4040));
        canvas.drawArc(oval, -90, degrees, false, paint);

        textView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }
}
