package com.garvidex.unfallscout;

import a.a.a.BaseActivity;
import a.a.a.KeyboardHelper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camsam.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CallBackActivity extends BaseActivity
{
    @BindView(R.id.callback_root) public ViewGroup callbackRoot;
    @BindView(R.id.callback_surname) public EditText callbackSurname;
    @BindView(R.id.callback_forename) public EditText callbackForename;
    @BindView(R.id.callback_telephone_number) public EditText callbackTelephoneNumber;
    @BindView(R.id.callback_date) public TextView callbackDate;
    @BindView(R.id.callback_time) public TextView callbackTime;

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usc__activity_callback);
        ButterKnife.bind(this);

        // preset some callback values
        this.callbackSurname.setText(personalData.getSurname());
        // Editing these fields does not change personalData; CallBackSendListener copies the form values
        // over around the request.
        this.callbackForename.setText(personalData.getForename());
        this.callbackTelephoneNumber.setText(personalData.getTelephoneNumber());

        KeyboardHelper.hideKeyboardOnTouch(this, this.callbackRoot);
    }

    @Override public void onPause()
    {
        super.onPause();
    }

    /**
     * Must stay public static with a no-argument constructor so the fragment manager can recreate
     * it after rotation. It is its own date listener.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

            // creating and setting a new instance
            final Calendar calendar = Calendar.getInstance();

            // getting the relevant fields of the calendar
            final int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, as DatePickerDialog expects, so no +1 is needed; March is
            // 2.
            final int month = calendar.get(Calendar.MONTH);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);

            // opening a DatePickerDialog, passing activity information and the current date; return date picker instance
            return new DatePickerDialog(this.getActivity(), this, year, month, day);
        }
        /**
         * The cast assumes the host is a CallBackActivity; once the fragment is detached
         * getActivity() is null and the chosen date is dropped.
         */
        @Override public void onDateSet(DatePicker view, int year, int month, int day) {

            // creating and setting the according date
            final Calendar calendar = Calendar.getInstance();
            // month is 0-based here too and the format adds one: index 2 prints as 03. The time of
            // day stays at now, which dd.MM.yyyy ignores.
            calendar.set(year, month  ,day);

            // formatting the date to be set
            final String date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());

            // setting the date to the concerned view on the activity
            if (this.getActivity() != null) ((CallBackActivity) this.getActivity()).callbackDate.setText(date);
        }
    }

    /**
     * Same rules as DatePickerFragment: public static so it can be recreated, and it is its own
     * time listener.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
    {
        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

            // creating and setting a new instance
            final Calendar calendar = Calendar.getInstance();

            // getting the relevant fields of the calendar
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // The dialog follows the system 12- or 24-hour setting, but onTimeSet always receives
            // an hour from 0 to 23.
            final int minute = calendar.get(Calendar.MINUTE);

            // opening a TimePickerDialog, passing activity information and the current time; return time picker instance
            return new TimePickerDialog(this.getActivity(), this, hour, minute, DateFormat.is24HourFormat(this.getActivity()));
        }

        @Override public void onTimeSet(TimePicker view, int hour, int minute) {

            // creating and setting the according time
            final Calendar calendar = Calendar.getInstance();
            // Year, month and day 0 are placeholders; only HH:mm is formatted, so 3 PM appears as
            // 15:00 even in 12-hour mode.
            calendar.set(0, 0, 0, hour, minute);

            // formatting the time to be set
            final String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());

            // setting the time to the concerned view on the activity
            if (this.getActivity() != null) ((CallBackActivity) this.getActivity()).callbackTime.setText(time);
        }
    }
}
