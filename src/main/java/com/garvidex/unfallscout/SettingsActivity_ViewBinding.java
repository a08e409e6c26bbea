/*
 * Fills each view field of SettingsActivity from the given root and attaches its listeners in one
 * constructor pass. Each lookup uses Utils.findRequiredView, which throws when the id is absent
 * from the layout, and Utils.castView, which throws when the view has another class; the quoted
 * text names the field in that error. Each of the five sections repeats one pattern: a clickable
 * header, an open/close icon, a content group, then its inputs. The activity fields are assigned
 * directly, so they must stay non-private and keep these names and types.
 */
package com.garvidex.unfallscout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.camsam.R;

/**
 * Found by ButterKnife.bind through its class name and (activity, View) constructor. All five
 * section headers share the header click handler; the two own telephone fields check their input
 * when they lose focus.
 */
public class SettingsActivity_ViewBinding implements Unbinder
{
    /**
     * The activity's layout must already be inflated under view, or the first required lookup
     * throws.
     */
    public SettingsActivity_ViewBinding(final SettingsActivity activity, View view)
    {
        // DebouncingOnClickListener keeps its enabled flag shared across all its instances and
        // re-enables it on the next main-loop pass, so a fast second tap on any header is dropped
        // and a section is not toggled twice.
        final DebouncingOnClickListener headerClickListener = new DebouncingOnClickListener()
        {
            @Override public void doClick(View p0)
            {
                // The clicked header view is passed on, so sectionHeaderClick must tell the
                // sections apart by comparing it with the header fields.
                activity.sectionHeaderClick(p0);
            }
        };

        // The root group and the scroll view are bound first; the activity can use them to scroll
        // to an opened section or to hide the keyboard.
        activity.settingsRoot = Utils.castView(Utils.findRequiredView(view, R.id.settings_root, "field 'settingsRoot'"), R.id.settings_root, "field 'settingsRoot'", ViewGroup.class);
        activity.settingsScrollView = Utils.castView(Utils.findRequiredView(view, R.id.settings_scroll_view, "field 'settingsScrollView'"), R.id.settings_scroll_view, "field 'settingsScrollView'", NestedScrollView.class);
        // Header views are kept in a local because they need both the field cast and a click
        // listener; the description names the method too, for the missing-view error.
        View personalHeader = Utils.findRequiredView(view, R.id.personal_header, "field 'personalHeader' and method 'sectionHeaderClick'");
        activity.personalHeader = Utils.castView(personalHeader, R.id.personal_header, "field 'personalHeader'", ViewGroup.class);
        // setOnClickListener keeps one listener per view, so this replaces any listener set
        // earlier on the header.
        personalHeader.setOnClickListener(headerClickListener);
        activity.personalOpenClose = Utils.castView(Utils.findRequiredView(view, R.id.personal_open_close, "field 'personalOpenClose'"), R.id.personal_open_close, "field 'personalOpenClose'", ImageView.class);
        activity.personalContent = Utils.castView(Utils.findRequiredView(view, R.id.personal_content, "field 'personalContent'"), R.id.personal_content, "field 'personalContent'", ViewGroup.class);
        activity.personalSurname = Utils.castView(Utils.findRequiredView(view, R.id.personal_surname, "field 'personalSurname'"), R.id.personal_surname, "field 'personalSurname'", EditText.class);
        activity.personalForename = Utils.castView(Utils.findRequiredView(view, R.id.personal_forename, "field 'personalForename'"), R.id.personal_forename, "field 'personalForename'", EditText.class);
        View personalTelephoneNumber = Utils.findRequiredView(view, R.id.personal_telephone_number, "field 'personalTelephoneNumber' and method 'personalTelephoneNumberFocusChanged'");
        activity.personalTelephoneNumber = Utils.castView(personalTelephoneNumber, R.id.personal_telephone_number, "field 'personalTelephoneNumber'", EditText.class);
        // Only hasFocus is forwarded; personalTelephoneNumberFocusChanged sees false when the
        // field loses focus and can check the number then.
        personalTelephoneNumber.setOnFocusChangeListener((v, hasFocus) -> activity.personalTelephoneNumberFocusChanged(hasFocus));
        View insuranceHeader = Utils.findRequiredView(view, R.id.insurance_header, "field 'insuranceHeader' and method 'sectionHeaderClick'");
        activity.insuranceHeader = Utils.castView(insuranceHeader, R.id.insurance_header, "field 'insuranceHeader'", ViewGroup.class);
        insuranceHeader.setOnClickListener(headerClickListener);
        activity.insuranceOpenClose = Utils.castView(Utils.findRequiredView(view, R.id.insurance_open_close, "field 'insuranceOpenClose'"), R.id.insurance_open_close, "field 'insuranceOpenClose'", ImageView.class);
        activity.insuranceContent = Utils.castView(Utils.findRequiredView(view, R.id.insurance_content, "field 'insuranceContent'"), R.id.insurance_content, "field 'insuranceContent'", ViewGroup.class);
        // The layout view must be a Spinner or a subclass of it, or castView throws.
        activity.insuranceSpinner = Utils.castView(Utils.findRequiredView(view, R.id.insurance_spinner, "field 'insuranceSpinner'"), R.id.insurance_spinner, "field 'insuranceSpinner'", Spinner.class);
        activity.insuranceNumber = Utils.castView(Utils.findRequiredView(view, R.id.insurance_number, "field 'insuranceNumber'"), R.id.insurance_number, "field 'insuranceNumber'", EditText.class);
        activity.insuranceLiabilityRadioButton = Utils.castView(Utils.findRequiredView(view, R.id.insurance_liability_radio_button, "field 'insuranceLiabilityRadioButton'"), R.id.insurance_liability_radio_button, "field 'insuranceLiabilityRadioButton'", RadioButton.class);
        activity.insurancePartialRadioButton = Utils.castView(Utils.findRequiredView(view, R.id.insurance_partial_radio_button, "field 'insurancePartialRadioButton'"), R.id.insurance_partial_radio_button, "field 'insurancePartialRadioButton'", RadioButton.class);
        activity.insuranceFullyRadioButton = Utils.castView(Utils.findRequiredView(view, R.id.insurance_fully_radio_button, "field 'insuranceFullyRadioButton'"), R.id.insurance_fully_radio_button, "field 'insuranceFullyRadioButton'", RadioButton.class);
        // The field named CheckButton is bound to a CheckBox; the layout view must be one.
        activity.insuranceProtectionCheckButton = Utils.castView(Utils.findRequiredView(view, R.id.insurance_protection_check_button, "field 'insuranceProtectionCheckButton'"), R.id.insurance_protection_check_button, "field 'insuranceProtectionCheckButton'", CheckBox.class);
        View letterOfProtectionHeader = Utils.findRequiredView(view, R.id.letter_of_protection_header, "field 'letterOfProtectionHeader' and method 'sectionHeaderClick'");
        activity.letterOfProtectionHeader = Utils.castView(letterOfProtectionHeader, R.id.letter_of_protection_header, "field 'letterOfProtectionHeader'", ViewGroup.class);
        letterOfProtectionHeader.setOnClickListener(headerClickListener);
        activity.letterOfProtectionOpenClose = Utils.castView(Utils.findRequiredView(view, R.id.letter_of_protection_open_close, "field 'letterOfProtectionOpenClose'"), R.id.letter_of_protection_open_close, "field 'letterOfProtectionOpenClose'", ImageView.class);
        activity.letterOfProtectionContent = Utils.castView(Utils.findRequiredView(view, R.id.letter_of_protection_content, "field 'letterOfProtectionContent'"), R.id.letter_of_protection_content, "field 'letterOfProtectionContent'", ViewGroup.class);
        activity.letterOfProtectionProvider = Utils.castView(Utils.findRequiredView(view, R.id.letter_of_protection_provider, "field 'letterOfProtectionProvider'"), R.id.letter_of_protection_provider, "field 'letterOfProtectionProvider'", EditText.class);
        activity.letterOfProtectionNumber = Utils.castView(Utils.findRequiredView(view, R.id.letter_of_protection_number, "field 'letterOfProtectionNumber'"), R.id.letter_of_protection_number, "field 'letterOfProtectionNumber'", EditText.class);
        // The automobile club section repeats the header pattern with the same shared click
        // listener.
        View automobileClubHeader = Utils.findRequiredView(view, R.id.automobile_club_header, "field 'automobileClubHeader' and method 'sectionHeaderClick'");
        activity.automobileClubHeader = Utils.castView(automobileClubHeader, R.id.automobile_club_header, "field 'automobileClubHeader'", ViewGroup.class);
        automobileClubHeader.setOnClickListener(headerClickListener);
        activity.automobileClubOpenClose = Utils.castView(Utils.findRequiredView(view, R.id.automobile_club_open_close, "field 'automobileClubOpenClose'"), R.id.automobile_club_open_close, "field 'automobileClubOpenClose'", ImageView.class);
        activity.automobileClubContent = Utils.castView(Utils.findRequiredView(view, R.id.automobile_club_content, "field 'automobileClubContent'"), R.id.automobile_club_content, "field 'automobileClubContent'", ViewGroup.class);
        // This spinner is likely the one the activity fills with AutomobileClubSpinnerAdapter,
        // while the insurance spinner above takes InsuranceSpinnerAdapter.
        activity.automobileClubSpinner = Utils.castView(Utils.findRequiredView(view, R.id.automobile_club_spinner, "field 'automobileClubSpinner'"), R.id.automobile_club_spinner, "field 'automobileClubSpinner'", Spinner.class);
        activity.automobileClubNumber = Utils.castView(Utils.findRequiredView(view, R.id.automobile_club_number, "field 'automobileClubNumber'"), R.id.automobile_club_number, "field 'automobileClubNumber'", EditText.class);
        View personalContactHeader = Utils.findRequiredView(view, R.id.personal_contact_header, "field 'personalContactHeader' and method 'sectionHeaderClick'");
        activity.personalContactHeader = Utils.castView(personalContactHeader, R.id.personal_contact_header, "field 'personalContactHeader'", ViewGroup.class);
        personalContactHeader.setOnClickListener(headerClickListener);
        activity.personalContactOpenClose = Utils.castView(Utils.findRequiredView(view, R.id.personal_contact_open_close, "field 'personalContactOpenClose'"), R.id.personal_contact_open_close, "field 'personalContactOpenClose'", ImageView.class);
        activity.personalContactContent = Utils.castView(Utils.findRequiredView(view, R.id.personal_contact_content, "field 'personalContactContent'"), R.id.personal_contact_content, "field 'personalContactContent'", ViewGroup.class);
        activity.personalContactName = Utils.castView(Utils.findRequiredView(view, R.id.personal_contact_name, "field 'personalContactName'"), R.id.personal_contact_name, "field 'personalContactName'", EditText.class);
        // The lookup text names the focus method, so a missing id reports both the field and the
        // handler.
        View personalContactTelephoneNumber = Utils.findRequiredView(view, R.id.personal_contact_telephone_number, "field 'personalContactTelephoneNumber' and method 'personalContactTelephoneNumberFocusChanged'");
        activity.personalContactTelephoneNumber = Utils.castView(personalContactTelephoneNumber, R.id.personal_contact_telephone_number, "field 'personalContactTelephoneNumber'", EditText.class);
        // Same focus handling as the own number, but routed to
        // personalContactTelephoneNumberFocusChanged.
        personalContactTelephoneNumber.setOnFocusChangeListener((v, hasFocus) -> activity.personalContactTelephoneNumberFocusChanged(hasFocus));
    }

    /**
     * The bound fields and listeners stay in place when this is called.
     */
    @Override
    public void unbind()
    {
    }
}
