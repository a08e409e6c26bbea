/*
 * Base for a dashboard panel that comes in six size modes, three landscape and three portrait, and
 * draws itself as a translucent rounded box with a white border behind its child views. The
 * constructor only registers a screen-on receiver. init() must run after the layout is inflated
 * and before the first draw or any section-control call: it reads distance and timing thresholds
 * from the app properties, subscribes this panel to the confirm-view, contribute-button,
 * GPS-speed, internet-reachability and GPS-listener notifiers, builds the paints and finds the
 * section-control views. A timer drives the section-control view until hideSectionControl cancels
 * it, and another timer clears confirm views once the retain time has passed.
 */
package de.lordetor.panel;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.camsam.R;

import de.lordetor.activity.ContributeButtonDispatcher;
import de.lordetor.activity.ContributeButtonDispatcher.IContributeableObserverActivity;
import de.lordetor.activity.IConfirmableObserverActivity;
import de.lordetor.activity.MainScreenReceiver;
import de.lordetor.activity.ShowConfirmViewDispatcher;
import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.InternetReachability;
import de.lordetor.common.InternetReachability.IInternetReachabilityObserver;
import de.lordetor.common.OptionsHolder;
import de.lordetor.common.PanelSizeModes;
import de.lordetor.database.MiscDB;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.location.LordetorGPSListener.ILordetorGPSListenerObserver;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.location.GPSSpeedDetector.IGPSSpeedDetectorObservable;
import de.lordetor.location.LastLordetor;
import de.lordetor.util.SharedTimerTask;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Timer;

public abstract class AbstractMultiSizePanel extends LinearLayout
        implements
            IConfirmableObserverActivity,
            IContributeableObserverActivity,
            IGPSSpeedDetectorObservable,
            ILordetorGPSListenerObserver,
            IInternetReachabilityObserver {
    // Constructor
    public AbstractMultiSizePanel(LordetorApplication context) {
        super(context);

        // The filter matches only Intent.ACTION_SCREEN_ON, so this receiver is delivered screen-on
        // broadcasts and no screen-off ones.
        IntentFilter screenFilters = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.screenOnOffReceiver = new MainScreenReceiver(2, this);

        Common.registerReceiver(getContext(), this.screenOnOffReceiver, screenFilters);
    }

    /**
     * These fields are static, so all panel instances share them, and each call to init replaces
     * them with new database objects.
     */
    public static MiscDB lordetorDB;
    public static MiscDB miscDB;
    public static LordetorGPSListener lordetorGPSListener;

    /**
     * Kept in a field so the receiver registered in the constructor can still be reached after
     * construction.
     */
    public final MainScreenReceiver screenOnOffReceiver;

    public LastLordetor lastLordetor;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, normally the
     * UI thread, so runnables posted here may touch views.
     */
    public final Handler viewHandler = new Handler();

    /**
     * Captured in init and put back by hideSectionControl.
     */
    public Drawable sectionControlBackground;
    public ViewGroup sectionControlLayout;

    /**
     * volatile makes writes from one thread, such as a timer thread, visible to readers on other
     * threads without locking.
     */
    public volatile boolean confirmBlocking = false;
    public volatile boolean lastInternetAvailableState = false;
    // Cleans up the confirm views after the retain time
    public Timer keepMobileCamTimer;
    /**
     * Null after hideSectionControl. startSectionControlTimer creates it again when needed.
     */
    public Timer sectionControlLayoutTimer;

    /**
     * Its hasStarted flag decides whether startSectionControlTimer schedules it.
     */
    public SectionControlLayoutTimerTask sectionControlLayoutTimerTask;
    public SharedTimerTask cleanConfirmViewsTask;
    public ImageView starIV;
    /**
     * angle, mobileDistance and fixedDistance are filled from properties in init and stay zero
     * until then.
     */
    public float angle;
    public double mobileDistance;
    public double fixedDistance;
    /**
     * Parsed from the same property as OPTICAL_FIRST_WARNING_IN_METERS, but kept as a double.
     */
    public double minimumDistanceForWarning;

    /**
     * The six optical warning thresholds are read in init as whole meters and are zero before init
     * runs.
     */
    public int OPTICAL_FIRST_WARNING_IN_METERS;
    public int OPTICAL_SECOND_WARNING_IN_METERS;
    public int OPTICAL_THIRD_WARNING_IN_METERS;
    public int OPTICAL_FOURTH_WARNING_IN_METERS;
    public int OPTICAL_FIFTH_WARNING_IN_METERS;
    public int OPTICAL_SIXTH_WARNING_IN_METERS;
    public RectF drawRect;
    public Paint innerPaint, borderPaint;
    public double SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS;
    /**
     * The retain time is stored in seconds. showConfirmView turns it into milliseconds, so 20
     * becomes a 20000 ms delay.
     */
    public int confirmCamRetain;

    public abstract void stopTimers();

    /**
     * Both the timer and the task are cancelled and set to null. A cancelled Timer or TimerTask
     * cannot be scheduled again, so the next startSectionControlTimer has to build new ones. The
     * view fields come from init, so calling this before init throws a NullPointerException.
     */
    public final void hideSectionControl() {
        if (this.sectionControlLayoutTimer != null) {
            this.sectionControlLayoutTimer.cancel();
            this.sectionControlLayoutTimer = null;
        }
        if (this.sectionControlLayoutTimerTask != null) {
            this.sectionControlLayoutTimerTask.cancel();
            this.sectionControlLayoutTimerTask = null;
        }

        // Hides the section-control layout, shows the star icon in its place, and puts back the
        // background captured in init.
        this.sectionControlLayout.setVisibility(View.GONE);
        this.starIV.setVisibility(View.VISIBLE);
        this.sectionControlLayout.setBackground(this.sectionControlBackground);
    }

    /**
     * The timer and task are created lazily. The hasStarted check keeps an already scheduled task
     * from being scheduled twice, which Timer would reject with IllegalStateException. Once
     * scheduled, the task first runs at once and then every 1000 ms.
     */
    public final void startSectionControlTimer() {
        if (this.sectionControlLayoutTimer == null) {
            this.sectionControlLayoutTimer = new Timer();
        }
        if (this.sectionControlLayoutTimerTask == null) {
            this.sectionControlLayoutTimerTask =
                    new SectionControlLayoutTimerTask(this);
        }

        if (!this.sectionControlLayoutTimerTask.hasStarted) {
            this.sectionControlLayoutTimer.schedule(this.sectionControlLayoutTimerTask, 0, 1000);
        }
    }

    /**
     * ************************************************* DRAWABLE Operations ***************************************************
     */

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // 1.Set the drawRect which is virtual rectangle
        this.drawRect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // The same radius of 5 px is used on both axes, so the fill and the border share one
        // outline.
        float roundness = 5;
        // 2. Draw the background with the inner Paint
        canvas.drawRoundRect(this.drawRect, roundness, roundness, this.innerPaint);
        // 3. Draw the rounded rectangle with the border Paint
        canvas.drawRoundRect(this.drawRect, roundness, roundness, this.borderPaint);
        // 4. Draw the children on top
        super.dispatchDraw(canvas);
    }

    /**
     * Landscape and portrait modes of the same size share one drawable. If none of the six modes
     * matches, the method throws instead of returning null.
     */
    public Drawable getGreenDistanceBar() {
        if (PanelSizeModes.isMode("LARGE") || PanelSizeModes.isMode("PORTRAITLARGE")) {
            return getResources().getDrawable(R.drawable.panel_large_distancebar_green);
        }

        if (PanelSizeModes.isMode("MEDIUM") || PanelSizeModes.isMode("PORTRAITMEDIUM")) {
            return getResources().getDrawable(R.drawable.panel_medium_distancebar_green);
        }

        if (PanelSizeModes.isMode("SMALL") || PanelSizeModes.isMode("PORTRAITSMALL")) {
            return getResources().getDrawable(R.drawable.panel_small_distancebar_green);
        }

        throw new NoSuchElementException("Cannot find proper green distance drawable");
    }

    /**
     * Same lookup as getGreenDistanceBar, returning the red bars. It throws when no known size
     * mode is active.
     */
    public Drawable getRedDistanceBar() {
        if (PanelSizeModes.isMode("LARGE") || PanelSizeModes.isMode("PORTRAITLARGE")) {
            return getResources().getDrawable(R.drawable.panel_large_distancebar_red);
        }

        if (PanelSizeModes.isMode("MEDIUM") || PanelSizeModes.isMode("PORTRAITMEDIUM")) {
            return getResources().getDrawable(R.drawable.panel_medium_distancebar_red);
        }

        if (PanelSizeModes.isMode("SMALL") || PanelSizeModes.isMode("PORTRAITSMALL")) {
            return getResources().getDrawable(R.drawable.panel_small_distancebar_red);
        }

        throw new NoSuchElementException("Cannot find proper red distance drawable");
    }

    /**
     * Unlike the distance bars, each of the six modes has its own black (disabled) plus icon. When
     * no mode matches, it throws NoSuchElementException.
     */
    public Drawable getDisabledContributeButton() {
        if (PanelSizeModes.isMode("PORTRAITLARGE")) {
            return getResources().getDrawable(R.drawable.panel_portrait_large_plus_black);
        }

        if (PanelSizeModes.isMode("LARGE")) {
            return getResources().getDrawable(R.drawable.panel_large_plus_black);
        }

        if (PanelSizeModes.isMode("PORTRAITMEDIUM")) {
            return getResources().getDrawable(R.drawable.panel_portrait_medium_plus_black);
        }

        if (PanelSizeModes.isMode("MEDIUM")) {
            return getResources().getDrawable(R.drawable.panel_medium_plus_black);
        }

        if (PanelSizeModes.isMode("PORTRAITSMALL")) {
            return getResources().getDrawable(R.drawable.panel_portrait_small_plus_black);
        }

        if (PanelSizeModes.isMode("SMALL")) {
            return getResources().getDrawable(R.drawable.panel_small_plus_black);
        }

        throw new NoSuchElementException("Cannot find proper disabled contribute button drawable");
    }

    /**
     * The white plus icons serve as the enabled state and follow the same six-mode lookup and
     * failure as getDisabledContributeButton.
     */
    public Drawable getEnabledContributeButton() {
        if (PanelSizeModes.isMode("PORTRAITLARGE")) {
            return getResources().getDrawable(R.drawable.panel_portrait_large_plus_white);
        }

        if (PanelSizeModes.isMode("LARGE")) {
            return getResources().getDrawable(R.drawable.panel_large_plus_white);
        }

        if (PanelSizeModes.isMode("PORTRAITMEDIUM")) {
            return getResources().getDrawable(R.drawable.panel_portrait_medium_plus_white);
        }

        if (PanelSizeModes.isMode("MEDIUM")) {
            return getResources().getDrawable(R.drawable.panel_medium_plus_white);
        }

        if (PanelSizeModes.isMode("PORTRAITSMALL")) {
            return getResources().getDrawable(R.drawable.panel_portrait_small_plus_white);
        }

        if (PanelSizeModes.isMode("SMALL")) {
            return getResources().getDrawable(R.drawable.panel_small_plus_white);
        }

        throw new NoSuchElementException("Cannot find proper enabled contribute button drawable");
    }

    /**
     * ******************************************* CONFIRM HANDLING *********************************************
     */
    /**
     * Dispatches the information from the ShowConfirmViewDispatcher
     */
    @Override
    public void showConfirmView() {
        // The flag is raised whenever a confirm view is shown, whether or not the cleanup timer
        // below gets scheduled.
        this.confirmBlocking = true;
        // If this is the plain panel, the confirm views are cleaned up after the retain time
        if (BackgroundInfoHolder.getInstance().panelStartedDirectly) {
            // Clean up after confirmCamRetain seconds
            if (this.keepMobileCamTimer == null) {
                // The timer is created only when none exists. A second showConfirmView while one
                // is pending therefore schedules nothing new, and the retain period still counts
                // from the first call.
                this.keepMobileCamTimer = new Timer();
                this.cleanConfirmViewsTask = new SharedTimerTask(4, this);
                // This is a one-shot delay. Multiplying by 1000L does the math in long, so large
                // retain values cannot overflow int.
                this.keepMobileCamTimer.schedule(
                        this.cleanConfirmViewsTask, this.confirmCamRetain * 1000L);
            }
        }
        // Runs in both the direct-start and the other case, so the distance bars are always hidden
        // while a confirm view is up.
        this.hideDistanceBars();
    }

    /**
     * Hides the confirm view
     */
    @Override
    public abstract void hideConfirmView();

    public abstract void hideDistanceBars();

    /**
     * The GPS on and off callbacks do nothing here, and final keeps subclasses from overriding
     * them.
     */
    @Override
    public final void gpsEnabled() {}

    @Override
    public final void gpsDisabled() {}

    /**
     * Every property read below casts to String and parses it. A missing key yields null, which
     * makes Integer.valueOf throw NumberFormatException and Double.valueOf throw
     * NullPointerException, so init stops at the first missing key.
     */
    public void init() {
        // Each init replaces the shared static databases for all panel instances.
        lordetorDB = new MiscDB(this.getContext(), 1);
        miscDB = new MiscDB(this.getContext(), 0);
        // We need some parameters for lordetor in range / out detection
        Properties props =
                Common.getProperties(this.getContext().getResources());

        this.mobileDistance =
                Double.valueOf(
                        (String) props.get("MOBILE_SEEK_DISTANCE_IN_METERS"));
        this.angle = Float.valueOf((String) props.get("ANGLE"));
        this.fixedDistance =
                Double.valueOf(
                        (String) props.get("FIX_SEEK_DISTANCE_IN_METERS"));
        this.minimumDistanceForWarning =
                Double.valueOf(
                        (String) props.get("OPTICAL_FIRST_WARNING_IN_METERS"));

        // Used only when no GPS listener instance exists yet.
        int minimumDistanceForGPS =
                Integer.valueOf((String) props.get("MIN_DISTANCE_FOR_GPS"));

        // get intervals from property
        int interval =
                Integer.valueOf((String) props.get("MIN_INTERVAL_VALUE"))
                        * 1000;
        // Both intervals are given in seconds in the properties and multiplied into milliseconds,
        // so a value of 5 becomes 5000.
        int minusMinusInterval =
                Integer.valueOf(
                                (String) props.get("MINUS_MINUS_INTERVAL_VALUE"))
                        * 1000;

        // Register at the Show Confirm view dispatcher
        ShowConfirmViewDispatcher scvDispatcher = ShowConfirmViewDispatcher.instance;
        // The contains checks keep a repeated init from adding this panel twice to the same
        // dispatcher list.
        if (!scvDispatcher.observers.contains(this)) {
            scvDispatcher.observers.add(this);
        }

        // Register Contribute Button observer
        ContributeButtonDispatcher cbDispatcher = ContributeButtonDispatcher.getInstance();
        if (!cbDispatcher.observers.contains(this)) {
            cbDispatcher.observers.add(this);
        }

        // Register GPS Observable
        GPSSpeedDetector gpsSD = GPSSpeedDetector.getInstance();
        // init a GPS Listener
        gpsSD.initBgl();
        if (!gpsSD.observers.contains(this)) {
            gpsSD.observers.add(this);
        }

        // Register Inet Reachability
        InternetReachability inetAvailability = InternetReachability.getInstance();
        // Unlike the dispatchers above, this uses addObserver with no contains check here.
        inetAvailability.addObserver(this);

        // Obtain the GPS listener
        try {
            // An existing static listener is reused as is, and in that case the distance and
            // interval values read above are not passed to it.
            LordetorGPSListener gpsListener = LordetorGPSListener.instance;
            if (gpsListener != null) {
                lordetorGPSListener = gpsListener;
            } else {
                lordetorGPSListener =
                        LordetorGPSListener.getInstance(minimumDistanceForGPS, interval, minusMinusInterval);
            }
            lordetorGPSListener.addObserver(this);
        } catch (Exception ex) {
            Common.e(
                    "Exception during startup at trying to obtain a GPS Provider: ", ex);
        }

        // Paints for dispatchDraw
        this.innerPaint = new Paint();
        // Alpha 225 of 255 gives a nearly opaque dark grey fill, with each color channel at 75.
        this.innerPaint.setARGB(225, 75, 75, 75);
        this.innerPaint.setAntiAlias(true);

        this.borderPaint = new Paint();
        this.borderPaint.setARGB(255, 255, 255, 255);
        this.borderPaint.setAntiAlias(true);
        // STROKE draws only the outline, so the 2 px white border sits over the fill without
        // covering it.
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2);

        // Allocated once here and reset in every dispatchDraw, so drawing creates no new objects.
        // Until init runs it is null.
        this.drawRect = new RectF();

        this.OPTICAL_FIRST_WARNING_IN_METERS =
                Integer.valueOf((String) props.get("OPTICAL_FIRST_WARNING_IN_METERS"));
        this.OPTICAL_SECOND_WARNING_IN_METERS =
                Integer.valueOf((String) props.get("OPTICAL_SECOND_WARNING_IN_METERS"));
        this.OPTICAL_THIRD_WARNING_IN_METERS =
                Integer.valueOf((String) props.get("OPTICAL_THIRD_WARNING_IN_METERS"));
        this.OPTICAL_FOURTH_WARNING_IN_METERS =
                Integer.valueOf((String) props.get("OPTICAL_FOURTH_WARNING_IN_METERS"));
        this.OPTICAL_FIFTH_WARNING_IN_METERS =
                Integer.valueOf((String) props.get("OPTICAL_FIFTH_WARNING_IN_METERS"));
        this.OPTICAL_SIXTH_WARNING_IN_METERS =
                Integer.valueOf((String) props.get("OPTICAL_SIXTH_WARNING_IN_METERS"));
        this.SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS =
                Double.valueOf((String) props.get("SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS"));
        this.confirmCamRetain =
                Integer.valueOf((String) props.get("MOBILE_CAM_RETAINED_IN_SECONDS"));

        // This writes a process-wide option, so the last panel to run init sets it for every
        // reader.
        OptionsHolder.getInstance().contributeWhenNotMoving =
                ImageHelper.isPropertyTrue(props, "CONTRIBUTE_WHEN_NOT_MOVING");

        // These lookups need the layout already inflated into this view. Otherwise
        // sectionControlLayout is null and the getBackground call below throws.
        this.starIV = this.findViewById(R.id.ic_star_panel);
        this.sectionControlLayout = this.findViewById(R.id.panel_section_control_layout);
        // Read before the section-control task ever runs, so hideSectionControl can restore this
        // original background.
        this.sectionControlBackground = this.sectionControlLayout.getBackground();
        // Created here without scheduling. startSectionControlTimer schedules the task on its
        // first call. A timer left from an earlier init is cancelled first, with its task.
        if (this.sectionControlLayoutTimer != null) {
            this.sectionControlLayoutTimer.cancel();
        }
        this.sectionControlLayoutTimer = new Timer();
        this.sectionControlLayoutTimerTask =
                new SectionControlLayoutTimerTask(this);
    }
}
