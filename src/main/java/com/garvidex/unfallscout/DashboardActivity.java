package com.garvidex.unfallscout;

import a.a.a.AddressLookupTask;
import a.a.a.BaseActivity;
import a.a.a.KeyboardHelper;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camsam.R;

import java.util.Timer;

public class DashboardActivity extends BaseActivity
{
    @BindView(R.id.dashboard_root) public ViewGroup dashboardRoot;
    @BindView(R.id.cancel_counter) public TextView cancelCounter;
    @BindView(R.id.location_address) public TextView locationAddress;
    @BindView(R.id.dashboard_layout) public ViewGroup dashboardLayout;
    @BindView(R.id.breakdown_tile) public ViewGroup breakdownTile;
    @BindView(R.id.breakdown_image) public ImageView breakdownImage;
    @BindView(R.id.breakdown_text) public TextView breakdownText;
    @BindView(R.id.contact_image) public ImageView contactImage;
    @BindView(R.id.contact_text) public TextView contactText;

    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usc__activity_dashboard);

        // butterknife binding the views of this activity
        ButterKnife.bind(this);

        // disable webdebugging for webviews
        WebView.setWebContentsDebuggingEnabled(false);

        // get the number of rows for the dashboard tiles
        final Display display = getWindowManager().getDefaultDisplay();
        final Resources resources = getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Width in dp: 1080 px at density 3.0 gives 360.
        final float displayWidth = displayMetrics.widthPixels / displayMetrics.density;

        // size of one iconbutton on the view
        float imageButtonSize = 140f;

        // 360 / 140 = 2.57, truncated to 2 columns; five tiles then give ceil(2.5) = 3 rows.
        int columns = (int) (displayWidth / imageButtonSize);
        // Below 140 dp columns is 0, the division yields infinity, and the int cast gives
        // Integer.MAX_VALUE.
        int rows = (int) Math.ceil((double) dashboardLayout.getChildCount() / (double) columns);

        KeyboardHelper.hideKeyboardOnTouch(this, this.dashboardRoot);
    }

    @Override
    public void onPause()
    {
        // if there is a counting timer, cancel it
        if (this.timer != null) timer.cancel();
        // A cancelled Timer cannot be rescheduled, so onResume builds a new one; after a pause the
        // countdown starts again at 20.
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // BaseActivity.location is static and is replaced only when the intent carries a location, so one from
        // an earlier intent is kept.
        super.onResume();

        // taking over the location passed with the intent
        if (this.getIntent().getParcelableExtra("intent_extra_location") != null) BaseActivity.location = this.getIntent().getParcelableExtra("intent_extra_location");

        // fetching the address of the known location
        if (BaseActivity.location != null)
        {
            new AddressLookupTask(this).execute();
        }
        else
        {
            // Without a location the placeholder is shown and BaseActivity.address receives the same text.
            locationAddress.setText(getString(R.string.usc__no_coordinates));
            BaseActivity.address = locationAddress.getText().toString();
        }

        // The contact tile is only recoloured here; unlike the breakdown tile its enabled state is
        // not changed.
        if (personalData.getPersonalContactTelephoneNumber().length() == 0)
        {
            // contact selection not enabled
            this.contactImage.setSelected(false);
            this.contactText.setTextColor(ContextCompat.getColor(this, R.color.usc__888));
        }
        else
        {
            // contact selection enabled
            this.contactImage.setSelected(true);
            this.contactText.setTextColor(ContextCompat.getColor(this, R.color.usc__white));
        }

        // The "please choose" placeholder counts as no selection, compared ignoring case.
        if ((personalData.getAutomobileClubName().length() == 0) || (personalData.getAutomobileClubName().equalsIgnoreCase(this.getString(R.string.usc__please_choose))))
        {
            // disable the view
            this.breakdownTile.setEnabled(false);
            this.breakdownImage.setSelected(false);
            this.breakdownText.setTextColor(ContextCompat.getColor(this, R.color.usc__888));
        }
        else
        {
            // enable the view
            this.breakdownTile.setEnabled(true);
            this.breakdownImage.setSelected(true);
            this.breakdownText.setTextColor(ContextCompat.getColor(this, R.color.usc__white));
        }

        // resetting the counter
        drawCountdownRing(this.cancelCounter, 0);

        // initialize UI related timer
        this.timer = new Timer();

        // normal timer task on background thread; on each tick we will change the UI timer
        final CounterTask timerTask = new CounterTask(this);

        // show the time immediately, update the time every second
        timer.schedule(timerTask, 0, 1000);
    }
}
