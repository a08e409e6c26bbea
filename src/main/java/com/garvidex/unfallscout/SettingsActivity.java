/*
 * Presents five collapsible sections (personal, insurance, letter of protection, automobile club
 * and personal contact), fills their fields from the stored personal data when created, and writes
 * them back to shared preferences. Each section header carries a Boolean view tag that
 * expandSection and collapseSection keep in step with the arrow rotation and the content
 * visibility. sectionHeaderClick toggles a section by reading that tag, and onSaveInstanceState
 * copies the five tags into collapsedStates so that onCreate can restore them by index after
 * recreation. Input is saved whenever an open section is collapsed and on every pause. The two
 * telephone fields are checked for non-dialable characters when they lose focus, and an intent
 * extra asks onStart to open the contact section and scroll down.
 */
package com.garvidex.unfallscout;

import a.a.a.AutomobileClubSpinnerAdapter;
import a.a.a.BaseActivity;
import a.a.a.InsuranceSpinnerAdapter;
import a.a.a.KeyboardHelper;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.camsam.R;

/**
 * Uses personalData and showMessage, which are inherited rather than declared here. All views
 * below are injected by ButterKnife.bind in onCreate, so none of them may be touched before that
 * call.
 */
public class SettingsActivity extends BaseActivity {


    // INTENT EXTRAS & STATES
    private static final String STATE_VIEW_TAG_IS_COLLAPSED = "state_view_tag_is_collapsed";

    /**
     * Boolean extra read in onStart. When it is true, the personal contact section is expanded and
     * the scroll view moves down; an absent extra counts as false.
     */
    public static final String INTENT_EXTRA_SHOW_PERSONAL_CONTACT = "intent_extra_show_personal_contact";


    // VIEWS
    @BindView(R.id.settings_root)
    public ViewGroup settingsRoot;
    @BindView(R.id.settings_scroll_view)
    public NestedScrollView settingsScrollView;

    /**
     * Every section uses the same trio: a clickable header, an arrow image rotated to 180 degrees
     * when open and 0 when closed, and a content group that is shown or hidden with it.
     */
    @BindView(R.id.personal_header)
    public ViewGroup personalHeader;
    @BindView(R.id.personal_open_close)
    public ImageView personalOpenClose;
    @BindView(R.id.personal_content)
    public ViewGroup personalContent;
    @BindView(R.id.personal_surname)
    public EditText personalSurname;
    @BindView(R.id.personal_forename)
    public EditText personalForename;
    @BindView(R.id.personal_telephone_number)
    public EditText personalTelephoneNumber;

    @BindView(R.id.insurance_header)
    public ViewGroup insuranceHeader;
    @BindView(R.id.insurance_open_close)
    public ImageView insuranceOpenClose;
    @BindView(R.id.insurance_content)
    public ViewGroup insuranceContent;
    @BindView(R.id.insurance_spinner)
    public Spinner insuranceSpinner;
    @BindView(R.id.insurance_number)
    public EditText insuranceNumber;
    @BindView(R.id.insurance_liability_radio_button)
    public RadioButton insuranceLiabilityRadioButton;
    @BindView(R.id.insurance_partial_radio_button)
    public RadioButton insurancePartialRadioButton;
    @BindView(R.id.insurance_fully_radio_button)
    public RadioButton insuranceFullyRadioButton;
    @BindView(R.id.insurance_protection_check_button)
    public CheckBox insuranceProtectionCheckButton;

    @BindView(R.id.letter_of_protection_header)
    public ViewGroup letterOfProtectionHeader;
    @BindView(R.id.letter_of_protection_open_close)
    public ImageView letterOfProtectionOpenClose;
    @BindView(R.id.letter_of_protection_content)
    public ViewGroup letterOfProtectionContent;
    @BindView(R.id.letter_of_protection_provider)
    public EditText letterOfProtectionProvider;
    @BindView(R.id.letter_of_protection_number)
    public EditText letterOfProtectionNumber;

    @BindView(R.id.automobile_club_header)
    public ViewGroup automobileClubHeader;
    @BindView(R.id.automobile_club_open_close)
    public ImageView automobileClubOpenClose;
    @BindView(R.id.automobile_club_content)
    public ViewGroup automobileClubContent;
    @BindView(R.id.automobile_club_spinner)
    public Spinner automobileClubSpinner;
    @BindView(R.id.automobile_club_number)
    public EditText automobileClubNumber;

    @BindView(R.id.personal_contact_header)
    public ViewGroup personalContactHeader;
    @BindView(R.id.personal_contact_open_close)
    public ImageView personalContactOpenClose;
    @BindView(R.id.personal_contact_content)
    public ViewGroup personalContactContent;
    @BindView(R.id.personal_contact_name)
    public EditText personalContactName;
    @BindView(R.id.personal_contact_telephone_number)
    public EditText personalContactTelephoneNumber;


    // ATTRIBUTES
    public boolean[] collapsedStates = { true, true, true, true, true };




    // LIFE CYCLE

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usc__activity_settings);

        // binds views
        ButterKnife.bind(this);

        // restore previous states
        if (savedInstanceState != null && savedInstanceState.keySet().contains(STATE_VIEW_TAG_IS_COLLAPSED))
            collapsedStates = savedInstanceState.getBooleanArray(STATE_VIEW_TAG_IS_COLLAPSED);


        // PERSONAL VIEWS
        // restore state
        if (collapsedStates[0])
            collapseSection(personalHeader);
        else
            expandSection(personalHeader);

        // restore content
        personalSurname.setText(personalData.getSurname());
        personalForename.setText(personalData.getForename());
        personalTelephoneNumber.setText(personalData.getTelephoneNumber());



        // INSURANCE VIEWS
        // restore state
        if (collapsedStates[1])
            collapseSection(insuranceHeader);
        else
            expandSection(insuranceHeader);

        // restore Insurances Array
        final InsuranceSpinnerAdapter adapter = new InsuranceSpinnerAdapter(this,
                SettingsActivity.this,
                R.layout.usc__spinner_item,
                getResources().getTextArray(R.array.usc__insurances_array));
        // The adapter must be attached before the search below, because getItemAtPosition and
        // getCount read through it.
        insuranceSpinner.setAdapter(adapter);

        // Selects the first entry whose text equals the stored insurance name ignoring case, so a
        // stored "abc" matches an item "ABC". A stored name that matches no item leaves the
        // spinner at its default selection.
        for (int i = 0; i < insuranceSpinner.getAdapter().getCount(); i++) {
            if (((String) insuranceSpinner.getItemAtPosition(i)).equalsIgnoreCase(personalData.preferences.getString("usc__spKeyInsuranceName", ""))) {
                insuranceSpinner.setSelection(i);
                break;
            }
        }

        // restore content
        insuranceNumber.setText(personalData.preferences.getString("usc__spKeyInsuranceNumber", ""));

        // Each of the three radio states is stored under its own key and restored independently.
        // If all three keys are absent, none of the buttons is checked.
        insuranceLiabilityRadioButton.setChecked(personalData.preferences.getBoolean("usc__spKeyInsuranceLiability", false));
        insurancePartialRadioButton.setChecked(personalData.preferences.getBoolean("usc__spKeyInsurancePartial", false));
        insuranceFullyRadioButton.setChecked(personalData.preferences.getBoolean("usc__spKeyInsuranceFully", false));

        insuranceProtectionCheckButton.setChecked(personalData.preferences.getBoolean("usc__spKeyInsuranceProtection", false));

        // set layout direction to RTL
        insuranceLiabilityRadioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Right-to-left direction mirrors these four controls, so the radio circle or check box
        // sits on the right side of its label.
        insurancePartialRadioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        insuranceFullyRadioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        insuranceProtectionCheckButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);



        // LETTER OF PROTECTION VIEWS
        // restore state
        if (collapsedStates[2])
            collapseSection(letterOfProtectionHeader);
        else
            expandSection(letterOfProtectionHeader);

        // restore content
        letterOfProtectionProvider.setText(personalData.preferences.getString("usc__spKeyLetterOfProtectionProvider", ""));
        letterOfProtectionNumber.setText(personalData.preferences.getString("usc__spKeyLetterOfProtectionNumber", ""));



        // AUTO MOBILE CLUB VIEWS
        // restore state
        if (collapsedStates[3])
            collapseSection(automobileClubHeader);
        else
            expandSection(automobileClubHeader);

        // restore content
        final AutomobileClubSpinnerAdapter automobileClubsAdapter = new AutomobileClubSpinnerAdapter(this,
                SettingsActivity.this,
                R.layout.usc__spinner_item,
                getResources().getTextArray(R.array.usc__automobile_clubs_array));
        automobileClubSpinner.setAdapter(automobileClubsAdapter);

        // Same matching as for insurances, compared against the value returned by personalData.getAutomobileClubName().
        for (int i = 0; i < automobileClubSpinner.getAdapter().getCount(); i++) {
            if (((String) automobileClubSpinner.getItemAtPosition(i)).equalsIgnoreCase(personalData.getAutomobileClubName())) {
                automobileClubSpinner.setSelection(i);
                break;
            }
        }

        automobileClubNumber.setText(personalData.preferences.getString("usc__spKeyAutomobileClubNumber", ""));



        // PERSONAL CONTACT VIEWS
        // restore state
        if (collapsedStates[4])
            collapseSection(personalContactHeader);
        else
            expandSection(personalContactHeader);

        // restore content
        personalContactName.setText(personalData.preferences.getString("usc__spKeyPersonalContactName", ""));
        // The contact telephone number comes from a getter, while the name is read directly from
        // preferences. saveSettings writes both back under preference keys.
        personalContactTelephoneNumber.setText(personalData.getPersonalContactTelephoneNumber());



        // Tints the second layer of the spinner's background drawable at runtime.
        LayerDrawable spinnerDrawableLayerList = (LayerDrawable) ((StateListDrawable) getResources().getDrawable(R.drawable.usc__spinner_background)).getCurrent();
        // Index 1 is wrapped so that a tint can be applied, then put back under the layer id
        // spinner_arrow_background, and invalidateSelf redraws the layer list. Only the layer list
        // of the state that is current at this moment is changed.
        Drawable spinnerBackgroundDrawable = DrawableCompat.wrap(spinnerDrawableLayerList.getDrawable(1));
        DrawableCompat.setTint(spinnerBackgroundDrawable, ContextCompat.getColor(this, R.color.usc__c40233));
        spinnerDrawableLayerList.setDrawableByLayerId(R.id.spinner_arrow_background, spinnerBackgroundDrawable);
        spinnerDrawableLayerList.invalidateSelf();



        KeyboardHelper.hideKeyboardOnTouch(this, settingsRoot);
    }


    /**
     * <p>
     * Called if user touches a section header; expands it if collapsed, otherwise saves the input and collapses it.
     * </p>
     *
     * @param view Which view did you just press.
     */
    @OnClick({R.id.personal_header, R.id.insurance_header, R.id.letter_of_protection_header, R.id.automobile_club_header, R.id.personal_contact_header})
    public void sectionHeaderClick(final View view)
    {
        // The cast assumes the tag has been set. onCreate calls expandSection or collapseSection
        // for every header, so each header has a Boolean tag before any click can arrive.
        if ((Boolean) view.getTag(R.id.USC__VIEW_TAG_IS_COLLAPSED))
            expandSection(view);
        else {
            // Saving comes before collapsing so that values typed in the section are stored. The
            // contact telephone check then runs with false, as if focus had been lost, whichever
            // header was tapped.
            saveSettings();
            personalContactTelephoneNumberFocusChanged(false);
            collapseSection(view);
        }
    }


    /**
     * <p>
     * Expands any view, both views and the ImageView inside.
     * </p>
     * <p>
     * Sets tag IS_COLLAPSED on false.
     * </p>
     *
     * @param view The view to expand.
     */
    public final void expandSection(final View view) {
        // Matches the header by equals and acts on that header's own arrow and content. A view
        // that is none of the five headers only receives the tag below.
        if (view.equals(personalHeader)) {
            ViewCompat.animate(personalOpenClose).rotation(180);
            personalContent.setVisibility(View.VISIBLE);
        } else if (view.equals(insuranceHeader)) {
            ViewCompat.animate(insuranceOpenClose).rotation(180);
            insuranceContent.setVisibility(View.VISIBLE);
        } else if (view.equals(letterOfProtectionHeader)) {
            ViewCompat.animate(letterOfProtectionOpenClose).rotation(180);
            letterOfProtectionContent.setVisibility(View.VISIBLE);
        } else if (view.equals(automobileClubHeader)) {
            ViewCompat.animate(automobileClubOpenClose).rotation(180);
            automobileClubContent.setVisibility(View.VISIBLE);
        } else if (view.equals(personalContactHeader)) {
            ViewCompat.animate(personalContactOpenClose).rotation(180);
            personalContactContent.setVisibility(View.VISIBLE);
        }

        // sectionHeaderClick and onSaveInstanceState read this tag to learn whether the section is
        // open or closed.
        view.setTag(R.id.USC__VIEW_TAG_IS_COLLAPSED, false);
    }


    /**
     * <p>
     * Collapses any view, both views and the ImageView inside.
     * </p>
     * <p>
     * Sets tag IS_COLLAPSED on true.
     * </p>
     *
     * @param view The view to collapse.
     */
    public final void collapseSection(final View view) {
        // Mirror of expandSection: the rotation returns to 0 and the content becomes GONE, so it
        // takes no space in the scroll view.
        if (view.equals(personalHeader)) {
            ViewCompat.animate(personalOpenClose).rotation(0);
            personalContent.setVisibility(View.GONE);
        } else if (view.equals(insuranceHeader)) {
            ViewCompat.animate(insuranceOpenClose).rotation(0);
            insuranceContent.setVisibility(View.GONE);
        } else if (view.equals(letterOfProtectionHeader)) {
            ViewCompat.animate(letterOfProtectionOpenClose).rotation(0);
            letterOfProtectionContent.setVisibility(View.GONE);
        } else if (view.equals(automobileClubHeader)) {
            ViewCompat.animate(automobileClubOpenClose).rotation(0);
            automobileClubContent.setVisibility(View.GONE);
        } else if (view.equals(personalContactHeader)) {
            ViewCompat.animate(personalContactOpenClose).rotation(0);
            personalContactContent.setVisibility(View.GONE);
        }

        view.setTag(R.id.USC__VIEW_TAG_IS_COLLAPSED, true);
    }


    /** <p>
     * Collects user's input from certain fields and saves them to the shared preferences.
     * A value of "null" is stored as an empty string.
     * </p>
     * <p>
     * Shows a message, that the input was saved.
     * </p>
     */
    public final void saveSettings() {
        // Name and phone go through personalData setters. Every other field is written straight to
        // preferences, with one edit and apply per key.
        personalData.setSurname(String.valueOf(personalSurname.getText()));
        personalData.setForename(String.valueOf(personalForename.getText()));
        personalData.setTelephoneNumber(String.valueOf(personalTelephoneNumber.getText()));

        // String.valueOf turns a missing selection into the text "null", which the check maps to
        // an empty string. Because the compare ignores case, a field whose whole content is the
        // word null in any case, such as NULL, is also stored as empty.
        String insuranceName = String.valueOf(insuranceSpinner.getSelectedItem());
        personalData.preferences.edit().putString("usc__spKeyInsuranceName", insuranceName.equalsIgnoreCase("null") ? "" : insuranceName).apply();
        String insuranceNumberText = String.valueOf(insuranceNumber.getText());
        personalData.preferences.edit().putString("usc__spKeyInsuranceNumber", insuranceNumberText.equalsIgnoreCase("null") ? "" : insuranceNumberText).apply();
        // Booleans need no null handling, so each button's checked state is stored as is.
        personalData.preferences.edit().putBoolean("usc__spKeyInsuranceLiability", insuranceLiabilityRadioButton.isChecked()).apply();
        personalData.preferences.edit().putBoolean("usc__spKeyInsurancePartial", insurancePartialRadioButton.isChecked()).apply();
        personalData.preferences.edit().putBoolean("usc__spKeyInsuranceFully", insuranceFullyRadioButton.isChecked()).apply();
        personalData.preferences.edit().putBoolean("usc__spKeyInsuranceProtection", insuranceProtectionCheckButton.isChecked()).apply();

        String letterOfProtectionProviderText = String.valueOf(letterOfProtectionProvider.getText());
        personalData.preferences.edit().putString("usc__spKeyLetterOfProtectionProvider", letterOfProtectionProviderText.equalsIgnoreCase("null") ? "" : letterOfProtectionProviderText).apply();
        String letterOfProtectionNumberText = String.valueOf(letterOfProtectionNumber.getText());
        personalData.preferences.edit().putString("usc__spKeyLetterOfProtectionNumber", letterOfProtectionNumberText.equalsIgnoreCase("null") ? "" : letterOfProtectionNumberText).apply();

        String automobileClubName = String.valueOf(automobileClubSpinner.getSelectedItem());
        personalData.preferences.edit().putString("usc__spKeyAutomobileClubName", automobileClubName.equalsIgnoreCase("null") ? "" : automobileClubName).apply();
        String automobileClubNumberText = String.valueOf(automobileClubNumber.getText());
        personalData.preferences.edit().putString("usc__spKeyAutomobileClubNumber", automobileClubNumberText.equalsIgnoreCase("null") ? "" : automobileClubNumberText).apply();

        String personalContactNameText = String.valueOf(personalContactName.getText());
        personalData.preferences.edit().putString("usc__spKeyPersonalContactName", personalContactNameText.equalsIgnoreCase("null") ? "" : personalContactNameText).apply();
        String personalContactTelephoneNumberText = String.valueOf(personalContactTelephoneNumber.getText());
        personalData.preferences.edit().putString("usc__spKeyPersonalContactTelephoneNumber", personalContactTelephoneNumberText.equalsIgnoreCase("null") ? "" : personalContactTelephoneNumberText).apply();

        // Runs on every call, including each pause and each collapse, so the confirmation appears
        // that often.
        showMessage(getString(R.string.usc__user_input_saved));
    }


    @Override
    public void onPause() {
        // Saving before super.onPause stores the fields each time the activity leaves the
        // foreground, not only when a section is collapsed.
        saveSettings();
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Rebuilt from the header tags in the index order that onCreate expects: 0 personal, 1
        // insurance, 2 letter of protection, 3 automobile club, 4 personal contact. Until this
        // runs, the field holds the default of five true values, meaning all sections are
        // collapsed.
        collapsedStates = new boolean[]{
                (Boolean) personalHeader.getTag(R.id.USC__VIEW_TAG_IS_COLLAPSED),
                (Boolean) insuranceHeader.getTag(R.id.USC__VIEW_TAG_IS_COLLAPSED),
                (Boolean) letterOfProtectionHeader.getTag(R.id.USC__VIEW_TAG_IS_COLLAPSED),
                (Boolean) automobileClubHeader.getTag(R.id.USC__VIEW_TAG_IS_COLLAPSED),
                (Boolean) personalContactHeader.getTag(R.id.USC__VIEW_TAG_IS_COLLAPSED) };
        // onCreate reads this key back only when the bundle contains it. Otherwise the default
        // array collapses all five sections.
        outState.putBooleanArray(STATE_VIEW_TAG_IS_COLLAPSED, collapsedStates);
    }


    @Override
    public void onStart() {
        super.onStart();

        // opens the personal contact section and scrolls down to it if requested by the intent
        if (getIntent() != null && getIntent().getBooleanExtra(INTENT_EXTRA_SHOW_PERSONAL_CONTACT, false)) {
            // Expands the section, which stays open when it already is. This runs on every start
            // while the extra is set.
            expandSection(personalContactHeader);

            // Posting queues the scroll to run later on the view's message queue, after the
            // current pass, so the newly visible content can be laid out first.
            settingsScrollView.post(new Runnable()
            {
                @Override
                public void run() {
                    NestedScrollView nestedScrollView = settingsScrollView;

                    // The target y is the scroll view's own bottom edge in its parent's
                    // coordinates, and the scroll is animated over 250 milliseconds.
                    nestedScrollView.smoothScrollTo(0, nestedScrollView.getBottom(), 250);
                }
            });
        }
    }


    @OnFocusChange(R.id.personal_contact_telephone_number)
    public void personalContactTelephoneNumberFocusChanged(final boolean hasFocus)
    {
        // Validation runs only when focus leaves and the field is not empty. An empty number is
        // accepted without a message.
        if (!hasFocus) {
            if (personalContactTelephoneNumber.length() > 0) {
                boolean isValid = true;
                // isReallyDialable accepts only digits, star, hash and plus. For example, "+49 30"
                // fails because of the space, while "+4930" passes.
                for (char c : personalContactTelephoneNumber.getText().toString().toCharArray()) {
                    if (!PhoneNumberUtils.isReallyDialable(c))
                        isValid = false;
                }
                // An invalid number is only flagged with a message and a field error. The text
                // stays in place and is still saved as typed.
                if (!isValid) {
                    showMessage(getString(R.string.usc__telephone_number_not_valid));
                    personalContactTelephoneNumber.setError(getString(R.string.usc__telephone_number_not_valid));
                }
            }
        }
    }


    @OnFocusChange(R.id.personal_telephone_number)
    public void personalTelephoneNumberFocusChanged(final boolean hasFocus)
    {
        // Same rule as the contact number check, applied to the personal number. Unlike that
        // check, it is not triggered when a section collapses.
        if (!hasFocus) {
            if (personalTelephoneNumber.length() > 0) {
                boolean isValid = true;
                for (char c : personalTelephoneNumber.getText().toString().toCharArray()) {
                    if (!PhoneNumberUtils.isReallyDialable(c))
                        isValid = false;
                }
                if (!isValid) {
                    showMessage(getString(R.string.usc__telephone_number_not_valid));
                    personalTelephoneNumber.setError(getString(R.string.usc__telephone_number_not_valid));
                }
            }
        }
    }
}
