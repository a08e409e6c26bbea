package de.lordetor.common;

import android.graphics.drawable.Drawable;

/**
 * What MainScreen shows that must survive a rotation or a new MainScreen, and the flags the panel
 * hands to it.
 */
public class ViewElementsHolder {
    public static ViewElementsHolder instance;

    public int numberOfTotalBadges = 0;
    public Drawable lordetorImageDrawable;
    public Drawable lordetorImageConfirmDrawable;
    public Drawable lordetorStarsDrawable;
    public int lordetorStarsVisibility;
    public boolean doContributeFromPanel = false;
    public boolean afterContributeFromPanelMoveTaskToBack = false;
    public int speedCountSuccess = 0;
    /**
     * The street lines of the nearest and the next camera.
     */
    public CharSequence lastStreetStatusText;
    public CharSequence lastStreetText;

    public static synchronized ViewElementsHolder getInstance() {
        if (instance == null) {
            instance = new ViewElementsHolder();
        }
        return instance;
    }
}
