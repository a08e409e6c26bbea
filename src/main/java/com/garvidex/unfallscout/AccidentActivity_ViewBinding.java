/*
 * Looks up the accident layout's views by id and wires them to the activity. Two views are stored
 * in activity fields, and four others are only type-checked and given a click listener that holds
 * the activity. findRequiredView and castView throw when an id is missing or has another class, so
 * the layout must keep these ids and view types.
 */
package com.garvidex.unfallscout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camsam.R;

public class AccidentActivity_ViewBinding implements Unbinder
{
    public AccidentActivity_ViewBinding(AccidentActivity activity, View view)
    {
        activity.accidentRoot = Utils.castView(Utils.findRequiredView(view, R.id.accident_root, "field 'accidentRoot'"), R.id.accident_root, "field 'accidentRoot'", ViewGroup.class);

        View image = Utils.findRequiredView(view, R.id.accident_schadendienst_logo, "field 'accidentSchadendienstLogo' and method 'accidentSchadendienstLogoClick'");
        // The cast result is discarded, because the call only checks that the view is an ImageView
        // before its listener is set.
        Utils.castView(image, R.id.accident_schadendienst_logo, "field 'accidentSchadendienstLogo'", ImageView.class);
        image.setOnClickListener(new AccidentSchadendienstListener(activity));

        View textView = Utils.findRequiredView(view, R.id.accident_callback, "field 'accidentCallBack' and method 'accidentCallBackClick'");
        Utils.castView(textView, R.id.accident_callback, "field 'accidentCallBack'", TextView.class);
        textView.setOnClickListener(new AccidentCallBackListener(activity));

        View emergency = Utils.findRequiredView(view, R.id.accident_call_emergency_center, "field 'accidentCallEmergencyCenter' and method 'accidentCallEmergencyCenterClick'");
        Utils.castView(emergency, R.id.accident_call_emergency_center, "field 'accidentCallEmergencyCenter'", TextView.class);
        emergency.setOnClickListener(new AccidentEmergencyListener(activity));

        // Kept in a field because onCreate puts the partly colored text on this view after
        // binding.
        activity.accidentDescription3 = Utils.castView(Utils.findRequiredView(view, R.id.accident_description_3, "field 'accidentDescription3'"), R.id.accident_description_3, "field 'accidentDescription3'", TextView.class);

        View close = Utils.findRequiredView(view, R.id.accident_header_layout_close, "field 'accidentHeaderLayoutClose' and method 'accidentHeaderLayoutCloseClick'");
        Utils.castView(close, R.id.accident_header_layout_close, "field 'accidentHeaderLayoutClose'", ImageView.class);
        close.setOnClickListener(new AccidentCloseListener(activity));
    }

    /**
     * Clears nothing, so the activity keeps its view references and the listeners stay attached.
     */
    @Override
    public void unbind()
    {
    }
}
