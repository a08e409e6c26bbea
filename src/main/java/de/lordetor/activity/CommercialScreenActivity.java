/*
 * Fills the promotional screen's text views from string resources, replacing each "[APPNAME]"
 * placeholder with the app name, and opens a store listing when buy is tapped. onCreate loads the
 * properties that onClickBuy later reads its links from, so the buy handler relies on onCreate
 * having run first. isGermanLanguage picks between the German and English link keys. A web link is
 * used instead of the market intent when no activity can handle the intent.
 */
package de.lordetor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.camsam.R;

import java.util.Properties;

import de.lordetor.util.Common;

public class CommercialScreenActivity extends BaseActivity
{

	/**
	 * Loaded once in onCreate and read only by onClickBuy for its four market link keys.
	 */
	public Properties properties;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commercialscreen);

		/**
		 * Initialize the Android Properties
		 */
		this.properties = Common.getProperties(this.getApplicationContext()
				.getResources());

		TextView textView = (TextView) this
				.findViewById(R.id.commercialHeaderTV);
		// String.replace swaps every occurrence, so with an app name of Foo a resource text "Try
		// [APPNAME], [APPNAME] rocks" becomes "Try Foo, Foo rocks"; the same pattern fills the
		// five text views below.
		textView.setText(getString(R.string.commercial).replace(
				"[APPNAME]", getString(R.string.app_name)));

		textView = (TextView) this
				.findViewById(R.id.buyItAndBecomePartOfItTV);
		textView.setText(getString(R.string.buyItAndBecomePartOfIt)
				.replace("[APPNAME]", getString(R.string.app_name)));

		textView = (TextView) this
				.findViewById(R.id.commercialText1TV);
		textView.setText(getString(R.string.lordetorDePlus).replace(
				"[APPNAME]", getString(R.string.app_name)));

		textView = (TextView) this
				.findViewById(R.id.commercialText2TV);
		textView.setText(getString(R.string.commercialText1).replace(
				"[APPNAME]", getString(R.string.app_name)));

		textView = (TextView) this
				.findViewById(R.id.commercialText3TV);
		textView.setText(getString(R.string.commercialTextHighlights).replace(
				"[APPNAME]", getString(R.string.app_name)));

		textView = (TextView) this
				.findViewById(R.id.commercialText4TV);
		textView.setText(getString(R.string.commercialText2)
				.replace("[APPNAME]", getString(R.string.app_name)));
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(findViewById(R.id.commercialLayout));
	}

	public void onClickBack(View v)
	{
		this.finish();
	}

	public void onClickBuy(View v)
	{
		try
		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			if (isGermanLanguage())
			{
				intent.setData(Uri.parse(this.properties
						.getProperty("MARKET_LINK_GOOGLE_INTENT_DE")));
			} else
			{
				intent.setData(Uri.parse(this.properties
						.getProperty("MARKET_LINK_GOOGLE_INTENT_EN")));
			}
			// startActivity throws ActivityNotFoundException when nothing resolves the market URI,
			// which sends control to the web link in the catch block.
			startActivity(intent);
		} catch (final ActivityNotFoundException e)
		{
			/*No app handles the market link, fall back to the web link*/
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			if (isGermanLanguage())
			{
				intent.setData(Uri.parse(this.properties
						.getProperty("MARKET_LINK_GOOGLE_HTTP_DE")));
			} else
			{
				intent.setData(Uri.parse(this.properties
						.getProperty("MARKET_LINK_GOOGLE_HTTP_EN")));
			}
			startActivity(intent);
		}

	}

}
