/*
 * Walks a view tree once and gives each leaf view that is not a text field a touch listener that
 * closes the soft keyboard for the focused window.
 */
package a.a.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * View-tree helper of the helper's screens: touching anything but a text field hides the soft
 * keyboard.
 */
public class KeyboardHelper
{
    public static void hideKeyboardOnTouch(final Activity activity, final ViewGroup root)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            final View child = root.getChildAt(i);
            // Containers get no listener themselves, so touching empty space inside a layout
            // leaves the keyboard open.
            if (child instanceof ViewGroup) hideKeyboardOnTouch(activity, (ViewGroup) child);
            else if (!(child instanceof EditText)) child.setOnTouchListener((view, event) -> {
                hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so clicks and scrolling on the view
                // still work.
                return false;
            });
        }
    }

    public static void hideKeyboard(final Activity activity)
    {
        final View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass.
        if (focus == null) return;
        final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
