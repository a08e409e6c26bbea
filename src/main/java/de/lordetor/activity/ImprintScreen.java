/*
 * Shows the imprint on a TimeredActivity screen and makes the links in the e-mail text clickable.
 */
package de.lordetor.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.camsam.R;

public class ImprintScreen extends TimeredActivity
{

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.imprintscreen);
		TextView textView = (TextView) this.findViewById(R.id.imprinteMailValueTV);
		// Lets taps on links in the text open them.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void onClickFinish(View v)
	{
		this.finish();
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(findViewById(R.id.linearLayoutImprint));
	}
}
