/*
 * The portrait warning panel inflates the small, medium or large layout chosen by PanelSizeModes,
 * binds its rows, and shows a warning, a confirm prompt or a no-warning graphic. Each new location
 * goes through updateWithNewLocation, which formats the speed and asks LordetorCalculator for
 * lordetors in the target area. It then posts a PanelWarningRunnable, opens the confirm view, or
 * resets the panel and may hide it. lordetorActive, lastLordetor and confirmBlocking are shared by
 * updateWithNewLocation, hideConfirmView and updateNoWarningGraphic. View changes from other
 * callers are posted to viewHandler as runnables carrying an int code, and stopTimers cancels the
 * timers this panel and its base class hold.
 */
package de.lordetor.panel;

import android.content.SharedPreferences;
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

public final class MultiSizePanelPortrait extends AbstractMultiSizePanel {
    public final TextView panelNextCamNameTV;
    public final TableRow panelgfxStatusTR;
    public final ImageView panelgfxStatusIV;
    public final ImageButton contributeIB;
    public final TextView kmhmphTV;
    public final TextView speedTV;
    public final TextView distance1TV;
    public final TextView distance2TV;
    public final TextView distance3TV;
    public final TextView distance4TV;
    public final TextView distance5TV;
    public final TableRow panelStreetTR;
    public final TableRow panelConfirmPostiveTR;
    public final TableRow panelConfirmNegativeTR;
    public final TableRow panelDistanceTR;

    /**
     * Last location handed to updateWithNewLocation; it stays null until the first location
     * arrives.
     */
    public Location mLocation = null;

    /**
     * Text last written by setStreetInfoText, so a repeated text does not touch the view. Because
     * it starts empty, an initial empty text changes nothing.
     */
    public String lastStreetName = "";

    /**
     * Set true when a warning is posted and false when the reset path runs. updateNoWarningGraphic
     * returns early while it is true, and hideConfirmView uses it to choose between the distance
     * bars and the GPS message.
     */
    public boolean lordetorActive = false;
    /**
     * Created only when the panel was started directly, and cancelled and nulled by stopTimers.
     */
    public Timer reportButtonTimer;
    public SharedTimerTask checkSpeedTask;

    public MultiSizePanelPortrait(LordetorApplication app) {
        super(app);

        if (PanelSizeModes.isMode("PORTRAITSMALL")) {
            inflate(getContext(), R.layout.panelportraitsmall, this);
        } else if (PanelSizeModes.isMode("PORTRAITMEDIUM")) {
            inflate(getContext(), R.layout.panelportraitmedium, this);
        } else if (PanelSizeModes.isMode("PORTRAITLARGE")) {
            inflate(getContext(), R.layout.panelportraitlarge, this);
        }

        // Runs after inflate, so any view lookups in the base class see the inflated layout.
        super.init();

        distance1TV = findViewById(R.id.distance1TV);
        distance2TV = findViewById(R.id.distance2TV);
        distance3TV = findViewById(R.id.distance3TV);
        distance4TV = findViewById(R.id.distance4TV);
        distance5TV = findViewById(R.id.distance5TV);
        kmhmphTV = findViewById(R.id.kmhmphTV);
        speedTV = findViewById(R.id.speedTV);
        contributeIB = findViewById(R.id.contributeIB);
        panelgfxStatusTR = findViewById(R.id.panelgfxStatusTR);
        panelgfxStatusIV = findViewById(R.id.panelgfxStatusIV);
        panelConfirmPostiveTR = findViewById(R.id.panelConfirmPostiveTR);
        panelConfirmNegativeTR = findViewById(R.id.panelConfirmNegativeTR);
        panelStreetTR = findViewById(R.id.panelStreetTR);
        panelDistanceTR = findViewById(R.id.panelDistanceTR);
        panelNextCamNameTV = findViewById(R.id.panelNextCamName);

        // The speed shows "0" until a location is processed.
        speedTV.setText("0");

        // A speed display of 0 selects the km/h label; any other value selects mph.
        if (OptionsHolder.getInstance().getSpeedDisplay() == 0) {
            kmhmphTV.setText(getContext().getString(R.string.speedKMH));
        } else {
            kmhmphTV.setText(getContext().getString(R.string.speedMPH));
        }

        hideDistanceBars();

        // The report button option sets both the image and whether the button takes clicks.
        if (OptionsHolder.getInstance().reportButtonAvailable) {
            contributeIB.setImageDrawable(getEnabledContributeButton());
            contributeIB.setClickable(true);
        } else {
            contributeIB.setImageDrawable(getDisabledContributeButton());
            contributeIB.setClickable(false);
        }

        // The confirm state lives in a shared holder, so a newly built panel reopens the confirm
        // rows if confirm mode is still on.
        if (ConfirmStateHolder.instance.inConfirmMode) {
            showConfirmView();
        }

        // GPS status 1 hides the street row. Any other status clears lordetorActive and shows the
        // seeking-GPS text.
        if (GPSStatusHolder.getInstance().lastGPSStatus == 1) {
            panelStreetTR.setVisibility(View.GONE);
        } else {
            lordetorActive = false;
            speedTV.setText("0");
            panelStreetTR.setVisibility(View.VISIBLE);
            setStreetInfoText(getResources().getString(R.string.seekingGPS));
        }

        // lordetorActive is still false here, so the graphic is always drawn at construction.
        updateNoWarningGraphic(
            GPSStatusHolder.getInstance().lastGPSStatus);

        // A location already held is processed at once instead of waiting for the next fix.
        if (LocationHolder.getInstance().getLocation() != null) {
            updateWithNewLocation(LocationHolder.getInstance().getLocation());
        }

        // Periodic check once per second while the panel was started directly
        if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
            reportButtonTimer = new Timer();
            // Code 6 selects what the shared task does when it runs for this panel; the schedule
            // call starts it after 1000 ms and repeats every 1000 ms.
            checkSpeedTask = new SharedTimerTask(6, this);
            reportButtonTimer.schedule(checkSpeedTask, 1000, 1000);
        }
    }

    @Override
    public final void disableContributeButton() {
        // The image always switches to the disabled look. The button can still be clicked when
        // contributeWhenNotMoving is set.
        contributeIB.setImageDrawable(getDisabledContributeButton());

        boolean contributeWhenNotMoving =
            OptionsHolder.getInstance().contributeWhenNotMoving;
        contributeIB.setClickable(contributeWhenNotMoving);
    }

    @Override
    public final void enableContributeButton() {
        contributeIB.setImageDrawable(getEnabledContributeButton());
        contributeIB.setClickable(true);
    }

    @Override
    public final void hideConfirmView() {
        // Clearing canBeShownForFeedback stops updateWithNewLocation from reopening the confirm
        // view for the same lordetor.
        confirmBlocking = false;
        if (lastLordetor != null) {
            lastLordetor.canBeShownForFeedback = false;
        }
        panelConfirmPostiveTR.setVisibility(View.GONE);
        panelConfirmNegativeTR.setVisibility(View.GONE);
        panelgfxStatusTR.setVisibility(View.VISIBLE);
        // While a lordetor is active, the street row and distance bars return. Otherwise the
        // notification is removed in both GPS branches, and only a status other than 1 shows the
        // seeking-GPS text.
        if (lordetorActive) {
            panelStreetTR.setVisibility(View.VISIBLE);
            showDistanceBars();
        } else {
            if (GPSStatusHolder.getInstance().lastGPSStatus == 1) {
                WarningNotification.getInstance()
                    .removeNotification();
            } else {
                WarningNotification.getInstance()
                    .removeNotification();
                panelStreetTR.setVisibility(View.VISIBLE);
                setStreetInfoText(getResources().getString(R.string.seekingGPS));
            }
        }
    }

    @Override
    public final void hideDistanceBars() {
        // The row becomes GONE and the five text views only INVISIBLE. showDistanceBars sets all
        // of them VISIBLE again.
        panelDistanceTR.setVisibility(GONE);
        distance1TV.setVisibility(View.INVISIBLE);
        distance2TV.setVisibility(View.INVISIBLE);
        distance3TV.setVisibility(View.INVISIBLE);
        distance4TV.setVisibility(View.INVISIBLE);
        distance5TV.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void internetIsAvailable() {
        // A runnable is posted only when the stored internet state actually flips, so repeated
        // calls with the same state post nothing. The code passed is 2 here, 1 in
        // internetIsNotAvailable and 0 in setSpeedToZero.
        if (!lastInternetAvailableState) {
            lastInternetAvailableState = true;
            viewHandler.post(new MultiSizePanelPortraitViewRunnable(this, 2));
        }
    }

    @Override
    public final void internetIsNotAvailable() {
        if (lastInternetAvailableState) {
            lastInternetAvailableState = false;
            viewHandler.post(new MultiSizePanelPortraitViewRunnable(this, 1));
        }
    }

    @Override
    public final void setSpeedToZero() {
        // The change goes through viewHandler rather than touching speedTV directly from the
        // caller.
        Runnable setSpeedToZeroRunnable = new MultiSizePanelPortraitViewRunnable(this, 0);

        viewHandler.post(setSpeedToZeroRunnable);
    }

    @Override
    public final void showConfirmView() {
        // The base class runs first. Then the confirm rows replace the street and status rows,
        // which is what hideConfirmView undoes.
        super.showConfirmView();

        panelConfirmPostiveTR.setVisibility(View.VISIBLE);
        panelConfirmNegativeTR.setVisibility(View.VISIBLE);
        panelStreetTR.setVisibility(View.GONE);
        panelgfxStatusTR.setVisibility(View.GONE);
    }

    public final void showDistanceBars() {
        panelDistanceTR.setVisibility(VISIBLE);
        distance1TV.setVisibility(View.VISIBLE);
        distance2TV.setVisibility(View.VISIBLE);
        distance3TV.setVisibility(View.VISIBLE);
        distance4TV.setVisibility(View.VISIBLE);
        distance5TV.setVisibility(View.VISIBLE);
    }

    @Override
    public final void stopTimers() {
        // cleanConfirmViewsTask is cancelled but keeps its reference. Both timers are nulled, so a
        // second call skips them.
        if (cleanConfirmViewsTask != null) {
            cleanConfirmViewsTask.cancel();
        }
        if (keepMobileCamTimer != null) {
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

    @Override
    public final void updateGPSFix(int lastGPSStatus) {
        // The GPS status is handed to a PanelGPSStatusRunnable with code 4 and applied through
        // viewHandler.
        Runnable updateGPSFixRunnable = new PanelGPSStatusRunnable(this, lastGPSStatus, 4);
        viewHandler.post(updateGPSFixRunnable);
    }

    public final void updateNoWarningGraphic(int lastGPSStatus) {
        // An active warning owns the status image, so the no-warning graphic is not drawn over it.
        if (lordetorActive) {
            return;
        }

        // The filter is cleared first so that a gray offline tint from an earlier call does not
        // stay on a new image.
        panelgfxStatusIV.clearColorFilter();
        starIV.setImageBitmap(
            Common.rotateBitmap(R.drawable.ic_star_0_3));

        // Status 3 shows the size-specific GPS icon. Any other status uses the noWarningGraphic
        // option: 2 loads the stored file, 0 the distance icon and 1 the smiley.
        if (lastGPSStatus != 3) {
            if (OptionsHolder.getInstance()
                .getNoWarningGraphic() == 2) {
                // Stream opened from the app's private files. It is read through
                // Common.scaleBitmapDown.
                FileInputStream inputStream = null;

                try {
                    inputStream = LordetorApplication
                        .getInstance()
                        .openFileInput("no_warning.graphic");

                    panelgfxStatusIV.setImageBitmap(
                        Common.scaleBitmapDown(
                            getContext(),
                            inputStream));
                } catch (Exception | OutOfMemoryError e) {
                    // A load failure, including running out of memory while decoding, is logged.
                    // Then 0 is written under noWarningGraphic in the default shared preferences;
                    // apply writes it asynchronously.
                    Common.e(
                        "Set 'no_warning.graphic' from sdcard to "
                        + "panelgfxStatusIV failed: ",
                        e);

                    // Fall back to the default graphic
                    SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(
                            LordetorApplication
                                .getInstance());
                    SharedPreferences.Editor editor =
                        sharedPreferences.edit();
                    editor.putInt("noWarningGraphic", 0);
                    editor.apply();
                }

                // The stream is closed whether or not decoding succeeded, and a failing close is
                // ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // The option is read again here rather than reused from the check above. With a
            // setting of 2, neither this branch nor the smiley branch runs.
            if (OptionsHolder.getInstance()
                .getNoWarningGraphic() == 0) {
                if (PanelSizeModes.isMode("PORTRAITLARGE")) {
                    Drawable drawable =
                        getResources().getDrawable(
                            R.drawable.panel_large_distance_icon);
                    panelgfxStatusIV.setImageDrawable(drawable);
                } else if (PanelSizeModes.isMode("PORTRAITMEDIUM")) {
                    Drawable drawable =
                        getResources().getDrawable(
                            R.drawable.panel_medium_distance_icon);
                    panelgfxStatusIV.setImageDrawable(drawable);
                } else if (PanelSizeModes.isMode("PORTRAITSMALL")) {
                    Drawable drawable =
                        getResources().getDrawable(
                            R.drawable.panel_small_distance_icon);
                    panelgfxStatusIV.setImageDrawable(drawable);
                }

                // The distance icon is tinted gray when the online option is off or ImageHelper
                // finds no internet.
                if (!OptionsHolder.getInstance().isOnline()
                    || !ImageHelper.hasInternet()) {
                    panelgfxStatusIV.setColorFilter(
                        getResources().getColor(R.color.gray),
                        PorterDuff.Mode.SRC_ATOP);
                }
            } else if (OptionsHolder.getInstance()
                .getNoWarningGraphic() == 1) {
                if (PanelSizeModes.isMode("PORTRAITLARGE")) {
                    Drawable drawable =
                        getResources().getDrawable(R.drawable.ic_smiley_large);
                    panelgfxStatusIV.setImageDrawable(drawable);
                } else if (PanelSizeModes.isMode("PORTRAITMEDIUM")) {
                    Drawable drawable =
                        getResources().getDrawable(R.drawable.ic_smiley_medium);
                    panelgfxStatusIV.setImageDrawable(drawable);
                } else if (PanelSizeModes.isMode("PORTRAITSMALL")) {
                    Drawable drawable =
                        getResources().getDrawable(R.drawable.ic_smiley_small);
                    panelgfxStatusIV.setImageDrawable(drawable);
                }
            }
        } else {
            // Status 3 replaces any chosen graphic with the GPS icon for the current size.
            if (PanelSizeModes.isMode("PORTRAITLARGE")) {
                Drawable drawable =
                    getResources().getDrawable(R.drawable.panel_large_gps);
                panelgfxStatusIV.setImageDrawable(drawable);
            } else if (PanelSizeModes.isMode("PORTRAITMEDIUM")) {
                Drawable drawable =
                    getResources().getDrawable(R.drawable.panel_medium_gps);
                panelgfxStatusIV.setImageDrawable(drawable);
            } else if (PanelSizeModes.isMode("PORTRAITSMALL")) {
                Drawable drawable =
                    getResources().getDrawable(R.drawable.panel_small_gps);
                panelgfxStatusIV.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public final void updateWithNewLocation(Location location) {
        mLocation = location;

        // Speed is reported in m/s
        if (OptionsHolder.getInstance().getSpeedDisplay() == 0) {
            kmhmphTV.setText(getContext().getString(R.string.speedKMH));
            // Converting m/s to km/h multiplies by 3.6: for example, 10 m/s gives 36.0 before
            // formatting. The mph branch multiplies by 2.237, so 10 m/s gives 22.37.
            speedTV.setText(
                Constants.dfSpeed0DigitNoThousandSeperator.format(
                    location.getSpeed() * 3.6d));
        } else {
            kmhmphTV.setText(getContext().getString(R.string.speedMPH));
            speedTV.setText(
                Constants.dfSpeed0DigitNoThousandSeperator.format(
                    location.getSpeed() * 2.237d));
        }

        // The coordinate is built with longitude first and latitude second. The first element of
        // the result is the one the following checks treat as the current lordetor.
        LinkedList<Lordetor> todos = LordetorCalculator.calculateLordetorInTargetArea(
            location,
            new Coordinate(location.getLongitude(),
                           location.getLatitude()),
            mobileDistance, fixedDistance, angle, lordetorDB,
            miscDB);

        // When the previous lordetor began a section control and the current first one does not,
        // the section control timer starts.
        if (todos.size() > 0 && !todos.get(0)
            .isSectionControlStart()) {
            if (lastLordetor != null &&
                lastLordetor.isSectionControlStart()) {
                startSectionControlTimer();
            }
        }

        // The limit is inclusive and compared against the rounded distance in metres. The display
        // update is posted, so it runs after lordetorActive is already true.
        if (todos.size() > 0 && todos.get(0)
            .getRoundedDistanceAsMetres() <=
            minimumDistanceForWarning) {
            // Example: a rounded distance of 500 m with a minimum of 500 posts the warning, while
            // 501 m takes the reset path. Code 7 is passed to the runnable.
            viewHandler.post(
                new PanelWarningRunnable(
                    this, todos, location, 7));
            lordetorActive = true;
        } else {
            if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
                // After a mobile lordetor has been passed, a panel started directly asks for
                // confirmation. The early return keeps lastLordetor and lordetorActive as they were
                // for the confirm view.
                if (lastLordetor != null && lastLordetor.type != -1 &&
                    lastLordetor.mobile && !confirmBlocking &&
                    lastLordetor.canBeShownForFeedback) {
                    PanelLastLordetorToConfirmHolder.instance
                        .lastLordetorForConfirmView = lastLordetor;
                    showConfirmView();
                    return;
                }
            }

            // Reset path: the distance bars are hidden, the street text is cleared and the warning
            // notification is removed.
            hideDistanceBars();
            setStreetInfoText("");

            WarningNotification.getInstance().removeNotification();
            int gpsStatus =
                GPSStatusHolder.getInstance().lastGPSStatus;

            // Status 1 hides the street row and only status 3 shows the seeking-GPS text. Any
            // other status leaves the row as it is. All of this is skipped while confirmBlocking
            // is set.
            if (gpsStatus == 1) {
                if (!confirmBlocking) {
                    panelStreetTR.setVisibility(View.GONE);
                }
            } else if (gpsStatus != 2 &&
                gpsStatus == 3) {
                if (!confirmBlocking) {
                    panelStreetTR.setVisibility(View.VISIBLE);
                    setStreetInfoText(getResources().getString(
                        R.string.seekingGPS));
                }
            }

            // This has to run before lastLordetor is cleared, because the check reads it.
            if (lastLordetor != null &&
                lastLordetor.isSectionControlEnd()) {
                hideSectionControl();
            }
            lastLordetor = null;
            // The sound status is cleared together with lastLordetor when no lordetor is in range.
            OptionsHolder.getInstance().soundStatus.clear();
            lordetorActive = false;
            // lordetorActive must be false before this call, or the method returns without drawing.
            updateNoWarningGraphic(gpsStatus);
            // The whole panel is hidden only when no confirm prompt is blocking.
            if (!confirmBlocking) {
                LordetorApplication.getInstance().hidePanel();
            }
        }
    }

    public final void setStreetInfoText(String text) {
        // The text is compared by equals, so a null text would throw here.
        if (!text.equals(lastStreetName)) {
            panelNextCamNameTV.setText(text);
            // The selected state is what lets a TextView with marquee ellipsizing scroll a long
            // name.
            panelNextCamNameTV.setSelected(true);
            lastStreetName = text;
        }
    }
}
