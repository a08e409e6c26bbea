package de.lordetor.panel;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.ConfirmStateHolder;
import de.lordetor.common.Constants;
import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.LocationHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.common.PanelSizeModes;
import de.lordetor.location.Lordetor;
import de.lordetor.location.Coordinate;
import de.lordetor.location.LordetorCalculator;
import de.lordetor.util.SharedTimerTask;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import io.valnetra.WarningNotification;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Panel that inflates a small, medium or large layout depending on the size mode and keeps its
 * views in sync with location, GPS, confirm and connectivity state.
 */
public final class MultiSizePanel extends AbstractMultiSizePanel {

    public boolean lordetorActive = false;
    public Location mLocation = null;

    public final TableRow panelConfirmTR;
    public final TableRow panelMainTR;
    public final TableRow panelStreetTR;
    public final TextView panelNextCamNameTV;
    public final ImageView panelgfxStatusIV;

    // the distance bars
    public final TextView distance1TV;
    public final TextView distance2TV;
    public final TextView distance3TV;
    public final TextView distance4TV;
    public final TextView distance5TV;

    public final TextView kmhmphTV;
    public final TextView speedTV;
    public final ImageButton contributeIB;

    public Timer reportButtonTimer;
    public SharedTimerTask checkSpeedTask;

    public MultiSizePanel(LordetorApplication application) {
        super(application);

        // inflate the layout for the panel size
        if (PanelSizeModes.isMode("SMALL")) {
            inflate(getContext(), R.layout.panelsmall, this);
        } else if (PanelSizeModes.isMode("MEDIUM")) {
            inflate(getContext(), R.layout.panelmedium, this);
        } else if (PanelSizeModes.isMode("LARGE")) {
            inflate(getContext(), R.layout.panellarge, this);
        } else {
            // Any unrecognised size mode falls back to the medium layout.
            inflate(getContext(), R.layout.panelmedium, this);
        }

        // Keep this after inflate so that view lookups made during init see the layout chosen
        // above.
        super.init();

        // connect to the UI and setup TextViews etc.
        panelConfirmTR = findViewById(R.id.panelConfirmTR);

        panelMainTR = findViewById(R.id.panelMainTR);
        panelStreetTR = findViewById(R.id.panelStreetTR);

        // normal views
        panelNextCamNameTV = findViewById(R.id.panelNextCamName);
        panelNextCamNameTV.setText("");

        panelgfxStatusIV = findViewById(R.id.panelgfxStatusIV);

        distance1TV = findViewById(R.id.distance1TV);
        distance2TV = findViewById(R.id.distance2TV);
        distance3TV = findViewById(R.id.distance3TV);
        distance4TV = findViewById(R.id.distance4TV);
        distance5TV = findViewById(R.id.distance5TV);

        kmhmphTV = findViewById(R.id.kmhmphTV);
        speedTV = findViewById(R.id.speedTV);

        contributeIB = findViewById(R.id.contributeIB);

        speedTV.setText("0");
        if (OptionsHolder.getInstance().getSpeedDisplay() == 0) {
            kmhmphTV.setText(getContext().getString(R.string.speedKMH));
        } else {
            kmhmphTV.setText(getContext().getString(R.string.speedMPH));
        }
        // Distance bars start hidden and only become visible once a lordetor is within warning
        // range.
        hideDistanceBars();

        if (OptionsHolder.getInstance().reportButtonAvailable) {
            contributeIB.setImageDrawable(getEnabledContributeButton());
            contributeIB.setClickable(true);
        } else {
            contributeIB.setImageDrawable(getDisabledContributeButton());
            contributeIB.setClickable(false);
        }

        // With this option the button stays clickable even while it shows the disabled image.
        if (OptionsHolder.getInstance().contributeWhenNotMoving) {
            contributeIB.setClickable(true);
        }

        if (ConfirmStateHolder.instance.inConfirmMode) {
            showConfirmView();
        }

        // Status 1 leaves the icon from the layout. Statuses 2 and 3 set the GPS icon for the
        // current size, though the no-warning graphic drawn below may replace it.
        switch (GPSStatusHolder.getInstance().lastGPSStatus) {
            case 1:
                break;
            case 2: {
                if (PanelSizeModes.isMode("MEDIUM")) {
                    panelgfxStatusIV.setImageResource(R.drawable.panel_medium_gps);
                } else if (PanelSizeModes.isMode("LARGE")) {
                    panelgfxStatusIV.setImageResource(R.drawable.panel_large_gps);
                } else if (PanelSizeModes.isMode("SMALL")) {
                    panelgfxStatusIV.setImageResource(R.drawable.panel_small_gps);
                }
                break;
            }
            case 3:
                if (PanelSizeModes.isMode("MEDIUM")) {
                    panelgfxStatusIV.setImageResource(R.drawable.panel_medium_gps);
                } else if (PanelSizeModes.isMode("LARGE")) {
                    panelgfxStatusIV.setImageResource(R.drawable.panel_large_gps);
                } else if (PanelSizeModes.isMode("SMALL")) {
                    panelgfxStatusIV.setImageResource(R.drawable.panel_small_gps);
                }
                break;
        }

        // normal update graphic
        updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus);

        // Applies the last known location right away, so speed and warnings show before the next
        // fix arrives.
        if (LocationHolder.getInstance().getLocation() != null) {
            updateWithNewLocation(LocationHolder.getInstance().getLocation());
        }

        // The speed check runs only when the panel was started directly. It first fires after 1000
        // ms and then every 1000 ms until stopTimers cancels it.
        if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
            reportButtonTimer = new Timer();
            checkSpeedTask = new SharedTimerTask(5, this);
            reportButtonTimer.schedule(checkSpeedTask, 1000, 1000);
        }
    }

    /**
     * Hide the confirm UI in the panel and show the panel classic view again.
     */
    @Override
    public final void hideConfirmView() {
        // disable confirm blocking
        confirmBlocking = false;

        // disable that the last lordetor can be shown for feedback
        if (lastLordetor != null) {
            // updateWithNewLocation only offers a lordetor for confirmation while this flag is set,
            // so the same lordetor is not offered again.
            lastLordetor.canBeShownForFeedback = false;
        }

        // hide the confirm view and show the classic panel view again
        panelConfirmTR.setVisibility(View.GONE);
        panelMainTR.setVisibility(View.VISIBLE);

        // when there currently is no lordetor nearby, hide the lordetor information
        if (!lordetorActive) {
            // The notification and bars are cleared only when no lordetor is in range. Otherwise
            // the warning stays visible.
            panelNextCamNameTV.setText("");
            WarningNotification.getInstance().removeNotification();
            hideDistanceBars();
        } else {
            // when there is a lordetor nearby, show all distance bars again
            distance1TV.setVisibility(View.VISIBLE);
            distance2TV.setVisibility(View.VISIBLE);
            distance3TV.setVisibility(View.VISIBLE);
            distance4TV.setVisibility(View.VISIBLE);
            distance5TV.setVisibility(View.VISIBLE);
        }
        // The street row is restored in both branches because showConfirmView hides it.
        panelStreetTR.setVisibility(View.VISIBLE);
    }

    /**
     * Disable the button to report a new speed control. If the preference "contribute when not moving" is set, the button stays clickable.
     */
    @Override
    public void disableContributeButton() {
        contributeIB.setImageDrawable(getDisabledContributeButton());

        // Same override as in the constructor: contributeWhenNotMoving keeps the button clickable
        // despite the disabled image.
        if (OptionsHolder.getInstance().contributeWhenNotMoving) {
            contributeIB.setClickable(true);
        } else {
            contributeIB.setClickable(false);
        }
    }

    /**
     * Enable the button to report a new speed control.
     */
    @Override
    public void enableContributeButton() {
        contributeIB.setImageDrawable(getEnabledContributeButton());
        contributeIB.setClickable(true);
    }

    /**
     * Hide all distance bars.
     */
    @Override
    public void hideDistanceBars() {
        distance1TV.setVisibility(View.INVISIBLE);
        distance2TV.setVisibility(View.INVISIBLE);
        distance3TV.setVisibility(View.INVISIBLE);
        distance4TV.setVisibility(View.INVISIBLE);
        distance5TV.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the internet connection is available again.
     */
    @Override
    public void internetIsAvailable() {

        // Reacts only to a change of state, so repeated calls post at most one UI update per
        // transition.
        if (lastInternetAvailableState) {
            return;
        }
        lastInternetAvailableState = true;

        viewHandler.post(new MultiSizePanelViewRunnable(this, 2));
    }

    /**
     * Called when the internet connection is not available.
     */
    @Override
    public void internetIsNotAvailable() {

        if (!lastInternetAvailableState) {
            return;
        }
        lastInternetAvailableState = false;

        viewHandler.post(new MultiSizePanelViewRunnable(this, 1));
    }

    /**
     * Set the current user speed to 0.
     */
    @Override
    public void setSpeedToZero() {
        // Posted through viewHandler so that the view changes run there rather than on the
        // caller's thread.
        MultiSizePanelViewRunnable runnable = new MultiSizePanelViewRunnable(this, 0);
        viewHandler.post(runnable);
    }

    /**
     * Show the interface elements to confirm a speed control.
     */
    @Override
    public void showConfirmView() {
        super.showConfirmView();

        // The confirm row replaces both the main row and the street row; hideConfirmView reverses
        // all three.
        panelConfirmTR.setVisibility(View.VISIBLE);
        panelMainTR.setVisibility(View.GONE);
        panelStreetTR.setVisibility(View.GONE);
    }

    @Override
    public void stopTimers() {
        if (cleanConfirmViewsTask != null) {
            cleanConfirmViewsTask.cancel();
        }

        if (keepMobileCamTimer != null) {
            // The timers are set to null after cancelling, so a later call skips them. The tasks
            // are only cancelled.
            keepMobileCamTimer.cancel();
            keepMobileCamTimer = null;
        }

        if (checkSpeedTask != null) {
            checkSpeedTask.cancel();
        }

        if (reportButtonTimer != null) {
            reportButtonTimer.cancel();
            reportButtonTimer = null;
        }
    }

    /**
     * Update the GPS fix symbol in the panel.
     *
     * @param fixAcquired return code specifying if we have a GPS lock
     */
    @Override
    public void updateGPSFix(int fixAcquired) {
        // Kind 0 of PanelGPSStatusRunnable treats fixAcquired as the GPS status, and status 3 also
        // resets speed and hides the panel.
        PanelGPSStatusRunnable runnable = new PanelGPSStatusRunnable(this, fixAcquired, 0);
        viewHandler.post(runnable);
    }

    /**
     * Does nothing while a lordetor is active, so the warning graphic is never overwritten. Status
     * 3 shows the GPS icon. Otherwise noWarningGraphic picks the graphic: 2 is the stored custom
     * file, 0 the distance icon, 1 the smiley.
     */
    public final void updateNoWarningGraphic(final int fixAcquired) {

        if (!lordetorActive) {
            // The gray tint is only applied in the distance-icon branch, so it is cleared first or
            // it would stick to other graphics.
            panelgfxStatusIV.clearColorFilter();
            starIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_0_3_vertical));

            if (fixAcquired == 3) {
                if (PanelSizeModes.isMode("LARGE")) {
                    Drawable panelGPSIcon = getResources().getDrawable(R.drawable.panel_large_gps);
                    panelgfxStatusIV.setImageDrawable(panelGPSIcon);
                } else if (PanelSizeModes.isMode("MEDIUM")) {
                    Drawable panelGPSIcon = getResources().getDrawable(R.drawable.panel_medium_gps);
                    panelgfxStatusIV.setImageDrawable(panelGPSIcon);
                } else if (PanelSizeModes.isMode("SMALL")) {
                    Drawable panelGPSIcon = getResources().getDrawable(R.drawable.panel_small_gps);
                    panelgfxStatusIV.setImageDrawable(panelGPSIcon);
                }
            } else {
                // draw either the custom image, the distance image or the smiley in the panel for no warning

                if (OptionsHolder.getInstance().getNoWarningGraphic() == 2) {

                    FileInputStream fis = null;
                    try {
                        fis = LordetorApplication.getInstance().openFileInput("no_warning.graphic");
                        Bitmap myBitmap = Common.scaleBitmapDown(getContext(), fis);

                        panelgfxStatusIV.setImageBitmap(myBitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // OutOfMemoryError is caught too, because a large stored image can fail to
                        // decode. Either way the preference is set to 0, the distance-icon value
                        // below.
                        Common.e("Set 'no_warning.graphic' from sdcard to panelgfxStatusIV failed: ", e);
                        // when we fail to load the image, set the type of the image to "distance icon".
                        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(LordetorApplication.getInstance());

                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                        editor.putInt("noWarningGraphic", 0);
                        editor.apply();
                    }

                    // The stream is closed whether or not decoding succeeded, and close failures
                    // are ignored.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException ignore) {
                    }
                }

                // A separate if rather than else-if, so this is evaluated again after the
                // custom-image attempt above.
                if (OptionsHolder.getInstance().getNoWarningGraphic() == 0) {
                    if (PanelSizeModes.isMode("LARGE")) {
                        Drawable normal_panelIcon = getResources().getDrawable(R.drawable.panel_large_distance_icon);
                        panelgfxStatusIV.setImageDrawable(normal_panelIcon);
                    } else if (PanelSizeModes.isMode("MEDIUM")) {
                        Drawable normal_panelIcon = getResources().getDrawable(R.drawable.panel_medium_distance_icon);
                        panelgfxStatusIV.setImageDrawable(normal_panelIcon);
                    } else if (PanelSizeModes.isMode("SMALL")) {
                        Drawable normal_panelIcon = getResources().getDrawable(R.drawable.panel_small_distance_icon);
                        panelgfxStatusIV.setImageDrawable(normal_panelIcon);
                    }

                    // The distance icon is grayed when isOnline() is false or the second check
                    // fails.
                    if (!OptionsHolder.getInstance().isOnline() || !ImageHelper.hasInternet()) {
                        panelgfxStatusIV.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                    }


                } else if (OptionsHolder.getInstance().getNoWarningGraphic() == 1) {
                    if (PanelSizeModes.isMode("LARGE")) {
                        Drawable normal_panelIcon = getResources().getDrawable(R.drawable.ic_smiley_large);
                        panelgfxStatusIV.setImageDrawable(normal_panelIcon);
                    } else if (PanelSizeModes.isMode("MEDIUM")) {
                        Drawable normal_panelIcon = getResources().getDrawable(R.drawable.ic_smiley_medium);
                        panelgfxStatusIV.setImageDrawable(normal_panelIcon);
                    } else if (PanelSizeModes.isMode("SMALL")) {
                        Drawable normal_panelIcon = getResources().getDrawable(R.drawable.ic_smiley_small);
                        panelgfxStatusIV.setImageDrawable(normal_panelIcon);
                    }
                }
            }
        }
    }

    /**
     * Update the user interface and check if a new lordetor has to be shown in the panel.
     *
     * @param location contains needed current speed information to check if a lordetor has to be shown.
     */
    @Override
    public void updateWithNewLocation(Location location) {
        // convert current speed from m/s in the speed that we have to show at the UI
        final double currentSpeed;
        mLocation = location;
        if (OptionsHolder.getInstance().getSpeedDisplay() == 0) {
            kmhmphTV.setText(getContext().getString(R.string.speedKMH));
            // Speed arrives in m/s. For example, 25 m/s × 3.6 = 90 km/h, while 25 × 2.237 ≈ 55.9
            // mph before formatting.
            currentSpeed = location.getSpeed() * 3.6;
            speedTV.setText(Constants.dfSpeed0DigitNoThousandSeperator.format(currentSpeed));
        } else {
            kmhmphTV.setText(getContext().getString(R.string.speedMPH));
            currentSpeed = location.getSpeed() * 2.237;
            speedTV.setText(Constants.dfSpeed0DigitNoThousandSeperator.format(currentSpeed));
        }

        // get all lordetor in the for the user relevant area
        Coordinate currentPosition = new Coordinate(location.getLongitude(), location.getLatitude());
        // Coordinate takes longitude first. Only the first entry of the returned list is used for
        // the checks below.
        LinkedList<Lordetor> lordetorList = LordetorCalculator.calculateLordetorInTargetArea(location, currentPosition, mobileDistance, fixedDistance, angle, AbstractMultiSizePanel.lordetorDB, AbstractMultiSizePanel.miscDB);

        // check if a lordetor is inside the absolutely max distance
        if (lordetorList.size() > 0) {
            // The section-control timer starts when the previous lordetor was a section start and
            // the current first entry is not.
            if (!lordetorList.get(0).isSectionControlStart()) {
                if (lastLordetor != null && lastLordetor.isSectionControlStart()) {
                    startSectionControlTimer();
                }
            }

            // Within minimumDistanceForWarning metres the warning is posted and the method returns
            // early. This skips the hiding and the lastLordetor reset below.
            if (lordetorList.get(0).getRoundedDistanceAsMetres() <= minimumDistanceForWarning) {

                viewHandler.post(new PanelWarningRunnable(this, lordetorList, location, 6));
                // Set here on the calling thread, before the posted runnable runs, so an immediate
                // updateNoWarningGraphic call already leaves the graphic alone.
                lordetorActive = true;
                return;
            }
        }

        // A confirm prompt is shown only when the panel was started directly. The lordetor must be
        // mobile and not of type -1, no confirm may be blocking, and it must still be offerable
        // for feedback. Returning keeps lastLordetor set.
        if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
            // check if we are now passing a speed control and when confirmBlocking is not active, show confirm view for the last lordetor
            if (lastLordetor != null) {
                if (lastLordetor.type != -1 && lastLordetor.mobile && !confirmBlocking && lastLordetor.canBeShownForFeedback) {
                    PanelLastLordetorToConfirmHolder.instance.lastLordetorForConfirmView = lastLordetor;
                    showConfirmView();
                    return;
                }
            }
        }

        // no lordetor inside our viewing distance

        // hide all info of lordetor
        hideDistanceBars();
        panelNextCamNameTV.setText("");
        // remove all notifications
        WarningNotification.getInstance().removeNotification();

        // The section-control display is hidden only when the lordetor being left was a section
        // end.
        if (lastLordetor != null && lastLordetor.isSectionControlEnd()) {
            hideSectionControl();
        }

        // Reset only after the section and confirm checks above, because both read lastLordetor.
        lastLordetor = null;
        lordetorActive = false;

        // because we have no lordetor to show at the moment, we have to redraw the no lordetor icon
        updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus);

        // The panel stays open while a confirmation is blocking.
        if (!confirmBlocking) {
            LordetorApplication.getInstance().hidePanel();
        }
    }

}
