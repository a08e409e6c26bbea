package a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's personal data, kept in the default shared preferences under the keys the settings
 * screen writes. A value of "null" is stored as an empty string.
 */
public class PersonalData
{
    public final SharedPreferences preferences;

    public PersonalData(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The automobile club's name. */
    public String getAutomobileClubName()
    {
        return preferences.getString("usc__spKeyAutomobileClubName", "");
    }

    /** The personal contact's telephone number. */
    public String getPersonalContactTelephoneNumber()
    {
        return preferences.getString("usc__spKeyPersonalContactTelephoneNumber", "");
    }

    /** The forename. */
    public String getForename()
    {
        return preferences.getString("usc__spKeyPersonalForename", "");
    }

    /** The surname. */
    public String getSurname()
    {
        return preferences.getString("usc__spKeyPersonalSurname", "");
    }

    /** The own telephone number. */
    public String getTelephoneNumber()
    {
        return preferences.getString("usc__spKeyPersonalTelephoneNumber", "");
    }

    /** Stores the forename. */
    public void setForename(String forename)
    {
        put("usc__spKeyPersonalForename", forename);
    }

    /** Stores the surname. */
    public void setSurname(String surname)
    {
        put("usc__spKeyPersonalSurname", surname);
    }

    /** Stores the own telephone number. */
    public void setTelephoneNumber(String telephoneNumber)
    {
        put("usc__spKeyPersonalTelephoneNumber", telephoneNumber);
    }

    private void put(String key, String value)
    {
        preferences.edit().putString(key, value == null || value.equalsIgnoreCase("null") ? "" : value).apply();
    }
}
