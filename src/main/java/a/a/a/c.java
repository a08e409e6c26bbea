package a.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's personal data, kept in the default shared preferences under the keys the settings
 * screen writes. A value of "null" is stored as an empty string.
 */
public class c
{
    public final SharedPreferences a;

    public c(Context context)
    {
        a = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The automobile club's name. */
    public String a()
    {
        return a.getString("usc__spKeyAutomobileClubName", "");
    }

    /** The personal contact's telephone number. */
    public String b()
    {
        return a.getString("usc__spKeyPersonalContactTelephoneNumber", "");
    }

    /** The forename. */
    public String c()
    {
        return a.getString("usc__spKeyPersonalForename", "");
    }

    /** The surname. */
    public String d()
    {
        return a.getString("usc__spKeyPersonalSurname", "");
    }

    /** The own telephone number. */
    public String e()
    {
        return a.getString("usc__spKeyPersonalTelephoneNumber", "");
    }

    /** Stores the forename. */
    public void a(String forename)
    {
        put("usc__spKeyPersonalForename", forename);
    }

    /** Stores the surname. */
    public void b(String surname)
    {
        put("usc__spKeyPersonalSurname", surname);
    }

    /** Stores the own telephone number. */
    public void c(String telephoneNumber)
    {
        put("usc__spKeyPersonalTelephoneNumber", telephoneNumber);
    }

    private void put(String key, String value)
    {
        a.edit().putString(key, value == null || value.equalsIgnoreCase("null") ? "" : value).apply();
    }
}
