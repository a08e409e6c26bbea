package de.lordetor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's two databases.
 * <ul>
 * <li>{@code MiscDB(ctx, 0)}, file {@value #MISC_DB_NAME}: {@code config(_id, name, value)} (dates of the
 * static database as epoch ms), {@code blitzerreport(_id, uri)} (reports and confirmations still to be
 * sent), {@code info(keyword, value)} (totalOfMobCams, totalOfDangerZones) and
 * {@code blitzercount(id, count)} (confirmations per camera; the stars shown are min(count, 3)).</li>
 * <li>{@code MiscDB(ctx, 1)}, file {@value #LORDETOR_DB_NAME}: the cameras, {@code blitzerstat} (static ids
 * &gt;= 1 from the shipped or downloaded database, mobile ids &lt;= -1 from the mobile download) and
 * {@code info(keyword, value)} with totalOfFixedCams, the number of static cameras. This file is copied from
 * the shipped asset by DatabaseInitHelper and replaced by each downloaded static database.</li>
 * </ul>
 */
public class MiscDB extends SQLiteOpenHelper {

	public static final String MISC_DB_NAME = "misc.sqlite";
	public static final String LORDETOR_DB_NAME = "lordetor.sqlite";
	public static final int DB_VERSION = 1;

	/** Columns of blitzerstat: one camera or danger zone. */
	public static final String CREATE_BLITZERSTAT = "CREATE TABLE IF NOT EXISTS blitzerstat ("
			+ "id INTEGER PRIMARY KEY, "
			// position in degrees (WGS84)
			+ "lat REAL NOT NULL, "
			+ "lon REAL NOT NULL, "
			// 1 fixed, 2 red light, 3 fixed and red light, 4 section control start, 5 section control end,
			// 6 danger zone, 10 mobile, 11 special mobile
			+ "type INTEGER NOT NULL DEFAULT 1, "
			+ "street TEXT, "
			// direction in degrees 0-359; hdgtype 0 = all directions, 1 = this heading, 2 = both ways
			+ "heading INTEGER NOT NULL DEFAULT 0, "
			+ "hdgtype INTEGER NOT NULL DEFAULT 0)";
	public static final String CREATE_INFO = "CREATE TABLE IF NOT EXISTS info (keyword TEXT PRIMARY KEY, value TEXT)";
	public static final String CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS config (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value INTEGER)";
	public static final String CREATE_BLITZERREPORT = "CREATE TABLE IF NOT EXISTS blitzerreport (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT NOT NULL)";
	public static final String CREATE_BLITZERCOUNT = "CREATE TABLE IF NOT EXISTS blitzercount (id INTEGER PRIMARY KEY, count INTEGER NOT NULL DEFAULT 0)";

	public final int which;

	public MiscDB(final Context context, final int which) {
		super(context, which == 0 ? MISC_DB_NAME : LORDETOR_DB_NAME, null, DB_VERSION);
		this.which = which;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		if (which == 0) {
			db.execSQL(CREATE_CONFIG);
			db.execSQL(CREATE_BLITZERREPORT);
			db.execSQL(CREATE_INFO);
			db.execSQL(CREATE_BLITZERCOUNT);
			db.execSQL("INSERT OR IGNORE INTO info (keyword, value) VALUES ('totalOfMobCams', '0')");
			db.execSQL("INSERT OR IGNORE INTO info (keyword, value) VALUES ('totalOfDangerZones', '0')");
		}
		else {
			// Reached for a cameras database without its version (user_version 0); the shipped copy has both tables.
			db.execSQL(CREATE_BLITZERSTAT);
			db.execSQL(CREATE_INFO);
			db.execSQL("INSERT OR IGNORE INTO info (keyword, value) VALUES ('totalOfFixedCams', '0')");
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
