/*
 * A TextView drawn as a red rounded counter with white, centered 12sp text that sits on a corner
 * of a target view. When it is built with a target that already has a ViewGroup parent, the target
 * is swapped out of that parent for a FrameLayout holding the target and then the badge. The badge
 * starts GONE, show and hide switch both its own flag and its visibility, and the position
 * constants pick the corner through layout gravity.
 */
package de.lordetor.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red counter shown on a corner of another view (the target): the target is wrapped in a
 * FrameLayout that also holds the badge.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final View target;
    /**
     * Values other than 1, 3 and 4 all land in the default branch of applyPosition, so they give
     * the top right corner.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private boolean shown = false;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        int padding = dp(5);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(10));
        background.setColor(Color.RED);
        setBackground(background);
        setVisibility(View.GONE);
        // A target without a ViewGroup parent leaves the badge detached, and setBadgePosition then
        // only stores the value.
        if (target != null) {
            attachToTarget();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void attachToTarget() {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The index and params are read before removal so that the container takes the target's
        // exact slot and size in the parent.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added after the target, so it is drawn on top of it.
        container.addView(this);
        applyPosition();
    }

    private void applyPosition() {
        // The height is fixed at 20dp and the minimum width is 20dp, so with the 10dp corner
        // radius a single digit gives a round badge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(20));
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            default:
                params.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        setMinWidth(dp(20));
        setLayoutParams(params);
    }

    public View getTarget() {
        return target;
    }

    public int getBadgePosition() {
        return badgePosition;
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
        // A parent exists only after attachToTarget, so before that the corner is stored but not
        // applied.
        if (getParent() != null) {
            applyPosition();
        }
    }

    public void show() {
        setShown(true);
    }

    public void hide() {
        setShown(false);
    }

    @Override
    public boolean isShown() {
        // Both the flag and the view tree must be visible, so a badge marked shown inside a hidden
        // parent reports false.
        return shown && super.isShown();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
        setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
