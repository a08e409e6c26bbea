package de.lordetor.activity;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.UniqueIdProvider;
import de.lordetor.database.MiscDB;
import de.lordetor.service.ReportLaterService;
import de.lordetor.service.ReportLordetorService;
import de.lordetor.util.Common;

import io.valnetra.AppInfo;

import java.util.Locale;
import java.util.Properties;

/**
 * The report form: the user reports a camera at the position MainScreen hands over in the extra
 * LOCATION_EXTRA (the position confirmed on PositionConfirmScreen). The report is the GET URL of
 * the property LORDETOR_REPORT_URI, sent by ReportLordetorService._doReport on a background thread;
 * offline or on an error the service stores it for ReportLaterService.
 */
public class ReportScreen extends BaseActivity
{
	public Location location = null;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reportscreen);
		if (this.getIntent() != null)
		{
			this.location = this.getIntent().getParcelableExtra("LOCATION_EXTRA");
		}
		final TextView positionTV = (TextView) this.findViewById(R.id.reportPositionTV);
		final Button reportButton = (Button) this.findViewById(R.id.reportButton);
		if (this.location != null)
		{
			positionTV.setText(getString(R.string.latitudeText) + ": " + String.format(Locale.US, "%.5f", this.location.getLatitude()) + "\n"
					+ getString(R.string.longitudeText) + ": " + String.format(Locale.US, "%.5f", this.location.getLongitude()));
		} else
		{
			// nothing to report without a position
			positionTV.setText(getString(R.string.noLocation));
			reportButton.setEnabled(false);
		}
	}

	/**
	 * The type code of the checked camera kind (see R.array.report_type_codes).
	 */
	public int getSelectedType()
	{
		final RadioGroup typeRG = (RadioGroup) this.findViewById(R.id.reportTypeRG);
		final int[] codes = getResources().getIntArray(R.array.report_type_codes);
		final int checked = typeRG.indexOfChild(typeRG.findViewById(typeRG.getCheckedRadioButtonId()));
		return codes[checked < 0 ? 0 : checked];
	}

	/**
	 * The report URL: LORDETOR_REPORT_URI with [lat], [lon], [direction], [type], [imei] and [ver]
	 * filled in.
	 */
	public String buildReportURL(final Properties properties, final Location loc, final int type)
	{
		String url = properties.getProperty("LORDETOR_REPORT_URI");
		url = url.replace("[lat]", String.format(Locale.US, "%.6f", loc.getLatitude()));
		url = url.replace("[lon]", String.format(Locale.US, "%.6f", loc.getLongitude()));
		url = url.replace("[direction]", Integer.toString(Math.round(loc.getBearing())));
		url = url.replace("[type]", Integer.toString(type));
		url = url.replace("[imei]", UniqueIdProvider.getInstance().getUniqueId());
		url = url.replace("[ver]", String.valueOf(AppInfo.getAppVersion()));
		return url;
	}

	public void onClickReport(final View v)
	{
		if (this.location == null)
		{
			return;
		}
		final String url = buildReportURL(Common.getProperties(getResources()), this.location, getSelectedType());
		new Thread(new LordetorReportRunnable(1, url)).start();
		Toast.makeText(this, getString(R.string.reportSent), Toast.LENGTH_LONG).show();
		this.finish();
	}

	public void onClickCancelReport(final View v)
	{
		this.finish();
	}

	/**
	 * Sends reports off the main thread. kind 1: the one report in {@link #url} through
	 * ReportLordetorService (stored for later when the service is not bound); kind 2: every stored
	 * report through ReportLaterService (ReportLaterService.mRunnable, run by its binder and
	 * ApplicationTimerTask).
	 */
	public static class LordetorReportRunnable implements Runnable
	{
		public final int kind;
		public String url = null;
		/**
		 * The service to send the stored reports with (kind 2); when null, the bound one is taken.
		 */
		public ReportLaterService laterService = null;

		public LordetorReportRunnable(final int kind)
		{
			this.kind = kind;
		}

		public LordetorReportRunnable(final int kind, final String url)
		{
			this.kind = kind;
			this.url = url;
		}

		@Override
		public void run()
		{
			if (this.kind == 2)
			{
				ReportLaterService service = this.laterService;
				if (service == null && LordetorApplication.getInstance().mReportLaterServiceBinder != null)
				{
					service = LordetorApplication.getInstance().mReportLaterServiceBinder.getService();
				}
				if (service == null)
				{
					return;
				}
				service.mIsBusy = true;
				try
				{
					ReportLaterService._doReportLater(service);
				} finally
				{
					service.mIsBusy = false;
				}
				return;
			}
			final ReportLordetorService.ReportLordetorServiceBinder binder = LordetorApplication.mReportLordetorServiceBinder;
			if (binder == null)
			{
				storeForLater(this.url);
				return;
			}
			final ReportLordetorService service = binder.getService();
			service.reportBusy = true;
			try
			{
				service._doReport(this.url);
			} finally
			{
				service.reportBusy = false;
			}
		}

		/**
		 * Without the service the report goes straight into blitzerreport, where ReportLaterService
		 * finds it.
		 */
		private static void storeForLater(final String uri)
		{
			final ContentValues values = new ContentValues();
			values.put("uri", uri);
			final MiscDB miscDB = new MiscDB(LordetorApplication.getInstance(), 0);
			final SQLiteDatabase db = miscDB.getWritableDatabase();
			db.insert("blitzerreport", null, values);
			db.close();
			miscDB.close();
		}
	}
}
