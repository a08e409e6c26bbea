package a.a.a;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of the accident and breakdown helper's screens.
 */
public abstract class a_2 extends FragmentActivity
{
}
