package com.garvidex.unfallscout;

import android.telephony.PhoneNumberUtils;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.camsam.R;

public class CallBackSendListener extends DebouncingOnClickListener
{
    public final CallBackActivity activity;

    public CallBackSendListener(CallBackActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        // resetting the errors
        this.activity.callbackTelephoneNumber.setError(null);
        this.activity.callbackDate.setError(null);
        this.activity.callbackTime.setError(null);

        // All three checks run before deciding, so every missing or invalid field shows its error
        // at once.
        boolean cancel = false;

        // checking, if the telephone number is provided: mandatory input
        if (this.activity.callbackTelephoneNumber.length() >= 1)
        {
            // checking telephone number for non valid characters
            boolean isValidNumber = true;
            // isReallyDialable accepts only digits, '*', '#' and '+'; a space, dash or bracket
            // makes "12 34" invalid.
            for (char ch : this.activity.callbackTelephoneNumber.getText().toString().toCharArray())
            {
                // break the loop, if one unallowed character is found
                if (!PhoneNumberUtils.isReallyDialable(ch))
                {
                    isValidNumber = false;
                    break;
                }
            }
            // set an error, if the telephone number is not valid
            if (!isValidNumber)
            {
                this.activity.callbackTelephoneNumber.setError(this.activity.getString(R.string.usc__telephone_number_not_valid));
                cancel = true;
            }
        }
        else
        {
            this.activity.callbackTelephoneNumber.setError(this.activity.getString(R.string.usc__call_back_provide_number));
            cancel = true;
        }

        // checking, if the date is provided: mandatory input
        if (this.activity.callbackDate.length() < 1)
        {
            this.activity.callbackDate.setError(this.activity.getString(R.string.usc__call_back_provide_date));
            cancel = true;
        }
        // checking, if the time is provided: mandatory input
        if (this.activity.callbackTime.length() < 1)
        {
            this.activity.callbackTime.setError(this.activity.getString(R.string.usc__call_back_provide_time));
            cancel = true;
        }

        // send the request only, if there is no error
        if (!cancel)
        {
            // keeping the caller's data, since it is replaced by the call back data for the request
            final String surnameOfCaller = this.activity.personalData.getSurname();
            // Read before the form values overwrite personalData, and written back afterwards with the same
            // setters in the same order.
            final String forenameOfCaller = this.activity.personalData.getForename();
            final String telephoneNumberOfCaller = this.activity.personalData.getTelephoneNumber();

            // saving the call back date and time; the time is stored with ',' instead of ':'
            final String callbackDate = String.valueOf(this.activity.callbackDate.getText());
            // String.valueOf turns a null text into "null"; that literal is stored as an empty
            // string instead.
            this.activity.personalData.preferences.edit().putString("usc__spKeyCallbackDate", callbackDate.equalsIgnoreCase("null") ? "" : callbackDate).apply();
            // For example, "14:30" is stored as "14,30".
            final String callbackTime = String.valueOf(this.activity.callbackTime.getText()).replace(":", ",");
            this.activity.personalData.preferences.edit().putString("usc__spKeyCallbackTime", callbackTime != null && !callbackTime.equalsIgnoreCase("null") ? callbackTime : "").apply();

            // Both preferences are written before sendRequest("rueckruf") runs, and during that call personalData
            // holds the form values.
            this.activity.personalData.setSurname(String.valueOf(this.activity.callbackSurname.getText()));
            this.activity.personalData.setForename(String.valueOf(this.activity.callbackForename.getText()));
            this.activity.personalData.setTelephoneNumber(String.valueOf(this.activity.callbackTelephoneNumber.getText()));
            this.activity.sendRequest("rueckruf");

            // restoring the caller's data
            this.activity.personalData.setSurname(surnameOfCaller);
            this.activity.personalData.setForename(forenameOfCaller);
            this.activity.personalData.setTelephoneNumber(telephoneNumberOfCaller);
        }
    }
}
