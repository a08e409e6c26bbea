/*
 * Spinner adapter for the club choices that passes the context, item layout and entries unchanged
 * to a plain ArrayAdapter.
 */
package a.a.a;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garvidex.unfallscout.SettingsActivity;

/**
 * Adapter of the settings screen's automobile club spinner.
 */
public class AutomobileClubSpinnerAdapter extends ArrayAdapter<CharSequence>
{
    public AutomobileClubSpinnerAdapter(Context context, SettingsActivity settingsActivity, int resource, CharSequence[] objects)
    {
        super(context, resource, objects);
    }
}
