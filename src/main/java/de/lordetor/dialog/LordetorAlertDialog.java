/*
 * Builds the whole dialog layout in code inside onCreate, from the public fields the caller fills
 * after construction. A vertical root holds the header row and divider, then either the caller's
 * view or a scrolling text, then a right-aligned button row. The constructor reads the three
 * default colours from resources, so a caller overrides them by setting the fields afterwards.
 * Every button click passes through buttonListener, which hands it to the caller's listener or
 * else dismisses. Once onCreate has run, titleView, contentView and the buttons hold the created
 * widgets for later changes.
 */
package de.lordetor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.camsam.R;

/**
 * The app's dialog: a header with optional icon and title, the text or a custom view, and up to
 * two buttons. The fields are set before show(); a button without a listener closes the dialog.
 */
public class LordetorAlertDialog extends Dialog {
    /**
     * Applied in onCreate through setCancelable and setCanceledOnTouchOutside. By default the back
     * key cancels the dialog and a touch outside does not.
     */
    public boolean cancelable = true;
    public boolean cancelableOnTouchOutside = false;
    /**
     * Takes effect only when title is non-null, because the divider is added together with the
     * header.
     */
    public boolean mShowHeaderDivider = true;
    public String title;
    public String contentText;
    public String positiveText;
    public String negativeText;
    public View.OnClickListener mPositiveClickListener;
    public View.OnClickListener mNegativeClickListener;
    public int backgroundColor;
    public int titleColor;
    public int positiveButtonBackgroundColor;
    /**
     * 0 means no icon; any other value goes to setImageResource as a drawable id.
     */
    public int iconResource = 0;
    /**
     * Used as raw pixels: onCreate casts them to int without dp conversion, so 8f means 8 px, not
     * 8 dp.
     */
    public float mIconLeftMargin = 0;
    public float mIconRightMargin = 0;
    public View customView;

    /**
     * Null until onCreate runs. contentView stays null when customView is set, and each button
     * stays null when its text is null.
     */
    public TextView titleView;
    public TextView contentView;
    public Button positiveButton;
    public Button negativeButton;

    public LordetorAlertDialog(Context context) {
        super(context);
        backgroundColor = ContextCompat.getColor(context, R.color.common_dialog_background);
        titleColor = ContextCompat.getColor(context, R.color.common_dialog_title);
        positiveButtonBackgroundColor = ContextCompat.getColor(context, R.color.common_dialog_positive);
    }

    /**
     * Converts dp to pixels and truncates, e.g. 16 dp at a density of 2.75 gives 44 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since a window feature cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Context context = getContext();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        root.setPadding(dp(16), dp(16), dp(16), dp(12));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (iconResource != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResource);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(32), dp(32));
            iconParams.leftMargin = (int) mIconLeftMargin;
            iconParams.rightMargin = (int) mIconRightMargin;
            header.addView(icon, iconParams);
        }
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Width 0 with weight 1 lets the title take whatever space the icon leaves in the row.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // The title view is built even for a null title, but the header is then left out of the
        // layout, so neither the icon nor the divider appears.
        if (title != null) {
            root.addView(header);
            if (mShowHeaderDivider) {
                View divider = new View(context);
                divider.setBackgroundColor(titleColor);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
                dividerParams.topMargin = dp(8);
                dividerParams.bottomMargin = dp(8);
                root.addView(divider, dividerParams);
            }
        }

        if (customView != null) {
            // A view still attached elsewhere, such as by an earlier dialog, is detached first,
            // because addView rejects a child that already has a parent.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            // Height 0 with weight 1 makes the custom view fill the height left between header and
            // buttons. It relies on the window being MATCH_PARENT high, which is set below.
            root.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else {
            contentView = new TextView(context);
            contentView.setText(contentText);
            contentView.setTextColor(Color.WHITE);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ScrollView scroll = new ScrollView(context);
            scroll.addView(contentView);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        // The negative button is added first, so in the END-aligned row it sits to the left of the
        // positive one, 8 dp apart.
        if (negativeText != null) {
            negativeButton = new Button(context);
            negativeButton.setText(negativeText);
            negativeButton.setTextColor(Color.WHITE);
            negativeButton.setBackgroundColor(ContextCompat.getColor(context, R.color.common_dialog_negative));
            negativeButton.setOnClickListener(buttonListener(mNegativeClickListener));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = dp(8);
            buttons.addView(negativeButton, params);
        }
        if (positiveText != null) {
            positiveButton = new Button(context);
            positiveButton.setText(positiveText);
            positiveButton.setTextColor(Color.WHITE);
            positiveButton.setBackgroundColor(positiveButtonBackgroundColor);
            positiveButton.setOnClickListener(buttonListener(mPositiveClickListener));
            buttons.addView(positiveButton);
        }
        // With neither text set, the row is omitted and the dialog can only be closed by code or
        // by cancelling, as the cancel fields allow.
        if (negativeButton != null || positiveButton != null) {
            root.addView(buttons);
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets only root's own colour and padding show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A custom view (the news page) gets the whole window, a text only the height it needs.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    customView != null ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A given listener replaces the automatic dismiss, so it must call dismiss itself if the
     * dialog should close. A null listener dismisses on click.
     */
    private View.OnClickListener buttonListener(final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                } else {
                    dismiss();
                }
            }
        };
    }
}
