/*
 * Opens the SQLite file "myblock.db" and, the first time it is created, makes one table of blocked
 * numbers, each with a country code. blockedno is the primary key, so a number can be stored only
 * once.
 */
package com.velsavan.callblock;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "myblock.db";
	private static int DATABASE_VERSION = 1;

	private static String TABLE_BLOCK = "blocktable";
	private static String BLOCKED_NO = "blockedno";
	private static String COUNTRY_CODE = "countrycode";

	/**
	 * The declared type NUMBER gives both columns numeric affinity in SQLite.
	 */
	String BLOCK_TABLE_CREATE = "create table " + TABLE_BLOCK + "(" + COUNTRY_CODE + " NUMBER, " + BLOCKED_NO
			+ " NUMBER PRIMARY KEY);";

	/**
	 * The file is opened or created only on the first getReadableDatabase or getWritableDatabase
	 * call; onCreate runs only when the file does not exist yet.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {


		db.execSQL(BLOCK_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
