/*
 * Binds the callback form layout to CallBackActivity. The root, three text inputs and the date and
 * time views go into activity fields, and five clickable views get listeners that hold the
 * activity. Date and time clicks open picker dialogs, send validates and submits, and the header
 * close and cancel views both finish the screen.
 */
package com.garvidex.unfallscout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camsam.R;

public class CallBackActivity_ViewBinding implements Unbinder
{
    public CallBackActivity_ViewBinding(CallBackActivity activity, View view)
    {
        activity.callbackRoot = Utils.castView(Utils.findRequiredView(view, R.id.callback_root, "field 'callbackRoot'"), R.id.callback_root, "field 'callbackRoot'", ViewGroup.class);
        activity.callbackSurname = Utils.castView(Utils.findRequiredView(view, R.id.callback_surname, "field 'callbackSurname'"), R.id.callback_surname, "field 'callbackSurname'", EditText.class);
        activity.callbackForename = Utils.castView(Utils.findRequiredView(view, R.id.callback_forename, "field 'callbackForename'"), R.id.callback_forename, "field 'callbackForename'", EditText.class);
        activity.callbackTelephoneNumber = Utils.castView(Utils.findRequiredView(view, R.id.callback_telephone_number, "field 'callbackTelephoneNumber'"), R.id.callback_telephone_number, "field 'callbackTelephoneNumber'", EditText.class);

        View date = Utils.findRequiredView(view, R.id.callback_date, "field 'callbackDate' and method 'callBackDateClick'");
        // Date and time views are both stored and clickable. The picker fragments write their
        // results into these fields, and CallBackSendListener later reads them to check that they
        // are filled.
        activity.callbackDate = Utils.castView(date, R.id.callback_date, "field 'callbackDate'", TextView.class);
        date.setOnClickListener(new CallBackDateClickListener(activity));

        View time = Utils.findRequiredView(view, R.id.callback_time, "field 'callbackTime' and method 'callBackTimeClick'");
        activity.callbackTime = Utils.castView(time, R.id.callback_time, "field 'callbackTime'", TextView.class);
        time.setOnClickListener(new CallBackTimeClickListener(activity));

        // These three views only need listeners, so they are neither cast nor stored.
        Utils.findRequiredView(view, R.id.callback_header_layout_close, "method 'callBackHeaderLayoutCloseClick'").setOnClickListener(new CallBackHeaderCloseListener(activity));
        Utils.findRequiredView(view, R.id.callback_cancel, "method 'callBackCancelLayoutClick'").setOnClickListener(new CallBackCancelListener(activity));
        Utils.findRequiredView(view, R.id.callback_send, "method 'callBackSendLayoutClick'").setOnClickListener(new CallBackSendListener(activity));
    }

    /**
     * Does nothing, so listeners and field references live as long as the views.
     */
    @Override
    public void unbind()
    {
    }
}
