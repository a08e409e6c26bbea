package de.lordetor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.camsam.R;
import com.larvalabs.svgandroid.SVG;

import de.lordetor.common.BadgeView;
import de.lordetor.common.JsonConfigHolder;
import de.lordetor.common.ViewElementsHolder;
import de.lordetor.requests.config.EntryExtra;
import de.lordetor.requests.config.JsonConfig;
import de.lordetor.requests.config.List;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import io.valnetra.AppInfo;

import java.lang.reflect.Method;
import java.util.Properties;


/**
 * Lists the extras from the loaded config plus the optional buy-plus entry. Each gets a "1" badge
 * until it has been opened in the current app version.
 */
public class ExtrasScreenActivity extends TimeredActivity
{

	/**
	 * Builds the screen with the extras from the loaded {@link JsonConfig} and shows a badge
	 * for every entry that was not opened yet in this app version.
	 */
	@SuppressLint("InflateParams")
	@Override
	public final void onResume()
	{
		super.onResume();
		// The layout is replaced on every resume, so the entry list is rebuilt from scratch rather
		// than appended to the previous one.
		this.setContentView(R.layout.extrasscreen);

		// now add the arrows to the buy plus button
		final ImageView iv = (ImageView) this
				.findViewById(R.id.buyPlusVersionArrowIV);
		createAndSetArrowDrawables(iv);

		/**
		 * Initialize the Android Properties
		 */
		final Properties properties = Common.getProperties(this
				.getApplicationContext().getResources());

		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		final TextView textView = (TextView) this
				.findViewById(R.id.buyPlusVersionTV);
		textView.setText(getResources().getString(R.string.buyPlusVersion)
				.replace("[APPNAME]", getString(R.string.app_name)));

		/*Now display the layout*/
		if (
				JsonConfigHolder.getInstance().jsonConfig != null
						&&
						((JsonConfig) JsonConfigHolder.getInstance().jsonConfig)
								.getExtras() != null)
		{
			// Reached only when both the config in jsonConfig and its extras exist. Without a list,
			// only the buy entry can appear.
			List list = ((JsonConfig) JsonConfigHolder.getInstance()
					.jsonConfig).getExtras().getList();
			if (list != null)
			{
				// counter never goes past 1, so only the first row loses its divider.
				int counter = 0;
				for (EntryExtra entryExtra : list.getEntryExtra())
				{
					final LinearLayout ll = (LinearLayout) this.getLayoutInflater()
							.inflate(R.layout.extrasscreen_entry, null);
					final TextView textEntry = ll
							.findViewById(R.id.entry_text);
					textEntry.setText(entryExtra.getName() + "          ");
					final ImageView entryArrow = ll
							.findViewById(R.id.entry_arrow);
					createAndSetArrowDrawables(entryArrow);

					if (counter == 0)
					{
						final TextView divider = ll
								.findViewById(R.id.divider);
						divider.setVisibility(View.GONE);
						counter++;
					}

					// The badge flag key is the entry name, "_" and the app version. For example,
					// "Foo" with version "2.0" gives "Foo_2.0". A new version shows every badge
					// again, and entries with the same name share one flag.
					if (!preferences.getBoolean(entryExtra.getName() + "_" + AppInfo.getInstance().getAppVersion(),
							false))
					{
						final BadgeView badge = new BadgeView(this, textEntry);
						badge.setText("1");
						badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
						badge.show();
					}

					final LinearLayout entriesLL = (LinearLayout) this
							.findViewById(R.id.extrasEntries);
					entriesLL.addView(ll);
					ll.setOnClickListener(new MainScreenTimerDialogClickListener(this, entryExtra, preferences, 1));
				}
			}
		}

		/* If buy plus version option should be available, display it */
		if (!ImageHelper.isPropertyTrue(properties, "SHOW_BUY_MENU"))
		{
			// The buy row is hidden when the SHOW_BUY_MENU check fails. Otherwise it stays and may
			// get a badge.
			final RelativeLayout rl = (RelativeLayout) this
					.findViewById(R.id.buyPlusVersionRL);
			rl.setVisibility(View.GONE);
		} else
		{
			// Uses the same per-version key that onClickBuyPlusVersion sets.
			if (!preferences.getBoolean("SHOWN_COMMERCIAL_SCREEN_" + AppInfo.getInstance().getAppVersion(), false))
			{
				textView.setText(getResources().getString(R.string.buyPlusVersion)
						.replace("[APPNAME]", getString(R.string.app_name)) + "          ");
				final BadgeView badge = new BadgeView(this, textView);
				badge.setText("1");
				badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badge.show();
			}
		}

	}

	/**
	 * This method is used to create and set a new drawable object from the SVG arrow resource
	 *
	 * @param imageView  The current ImageView, the drawable object is set to
	 */
	public final void createAndSetArrowDrawables(final ImageView imageView)
	{

		final PictureDrawable pictureDrawable = SVG.getSVGFromResource(this
				.getResources(), R.raw.arrow_grey)
				.createPictureDrawable();

		//need to enable the software layer for this specific view to draw the picture drawable
		try
		{
			// setLayerType is looked up by reflection, so any failure is swallowed and the
			// drawable is still set.
			final Method method = imageView.getClass().getMethod(
					"setLayerType",
					int.class,
					Paint.class);
			method.invoke(imageView, View.LAYER_TYPE_SOFTWARE, null);
		} catch (final Exception e)
		{
			/* Ignore */
		}

		imageView.setImageDrawable(pictureDrawable);
	}

	public void onClickBack(View v)
	{
		this.finish();
	}

	public void onClickBuyPlusVersion(View v)
	{
		/*Remove badge*/
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// The total badge count is lowered only while the flag is still false. Repeated taps in
		// one version therefore decrement it once.
		if (!preferences.getBoolean("SHOWN_COMMERCIAL_SCREEN_" + AppInfo.getInstance().getAppVersion(), false))
		{
			ViewElementsHolder.getInstance().numberOfTotalBadges--;
		}

		final SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("SHOWN_COMMERCIAL_SCREEN_" + AppInfo.getInstance().getAppVersion(), true);

		// The flag is written synchronously before the commercial screen opens. The next onResume
		// rebuilds the layout without the buy badge.
		editor.commit();

		/*Open the commercial activity to display the commercial text*/
		this.startActivityForResult(new Intent(this.getApplicationContext(),
				CommercialScreenActivity.class), 0);
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		unbindDrawables(findViewById(R.id.extrasLayout));
	}

}
