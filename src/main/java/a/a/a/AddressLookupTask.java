/*
 * Resolves the coordinates of BaseActivity.location into a one-line address without blocking the
 * main thread. The constructor copies latitude and longitude when the task is created, so a later
 * change of that static field does not affect a running task. onPreExecute shows a waiting text,
 * doInBackground asks the Geocoder for one match and joins its lines, and onPostExecute publishes
 * the result.
 */
package a.a.a;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.camsam.R;
import com.garvidex.unfallscout.DashboardActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of BaseActivity.location in the background and shows it on the dashboard;
 * BaseActivity.address takes the same text. Without an address the coordinates are shown.
 */
public class AddressLookupTask extends AsyncTask<Void, Void, String>
{
    /**
     * Weak so that a pending task does not keep a closed dashboard alive; each use checks for null
     * and then skips only the view update.
     */
    private final WeakReference<DashboardActivity> activity;
    private final Geocoder geocoder;
    private final double latitude;
    private final double longitude;

    public AddressLookupTask(DashboardActivity activity)
    {
        this.activity = new WeakReference<>(activity);
        // The device's default locale makes the address lines come back in the user's language.
        this.geocoder = new Geocoder(activity, Locale.getDefault());
        // Read on the creating thread; BaseActivity.location must be set before the task is built,
        // or this line throws.
        this.latitude = BaseActivity.location.getLatitude();
        this.longitude = BaseActivity.location.getLongitude();
    }

    @Override
    protected void onPreExecute()
    {
        final DashboardActivity dashboard = activity.get();
        if (dashboard != null) dashboard.locationAddress.setText(dashboard.getString(R.string.usc__get_address));
    }

    @Override
    protected String doInBackground(Void... params)
    {
        try
        {
            // One result is enough because only the first match is used; a missing or unreachable
            // geocoding service throws and lands in the catch below.
            final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
            {
                final Address address = addresses.get(0);
                final StringBuilder text = new StringBuilder();
                // getMaxAddressLineIndex returns -1 for an address without lines, so the loop is
                // skipped and the coordinates are returned instead.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                {
                    // The separator goes before every line but the first: lines "Main St 1" and
                    // "Berlin" give "Main St 1, Berlin".
                    if (text.length() > 0) text.append(", ");
                    text.append(address.getAddressLine(i));
                }
                if (text.length() > 0) return text.toString();
            }
        }
        catch (Exception ex)
        {
            // no address service or no answer: the coordinates are shown instead
        }
        // Locale.ROOT keeps a decimal point on every device; 52.520008, 13.404954 gives "52.52001,
        // 13.40495".
        return String.format(Locale.ROOT, "%.5f, %.5f", latitude, longitude);
    }

    @Override
    protected void onPostExecute(String address)
    {
        // Stored even when the dashboard is gone, so sendRequest can still send it.
        BaseActivity.address = address;
        final DashboardActivity dashboard = activity.get();
        if (dashboard != null) dashboard.locationAddress.setText(address);
    }
}
