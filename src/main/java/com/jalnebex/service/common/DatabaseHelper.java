/*
 * Creates and versions the local SQLite database that holds the Goods and City tables. onCreate
 * builds both tables. On a version increase only Goods is dropped and rebuilt, so cached goods are
 * lost while City rows stay.
 */
package com.jalnebex.service.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "hao224.db";
	public static final String TABLE_GOODS = "Goods";
	public static final String TABLE_CITY = "City";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Opening with a version above the stored one runs onUpgrade, while the other constructor
	 * always uses DB_VERSION 1.
	 */
	public DatabaseHelper(Context context,int dbVersion){
		super(context, DB_NAME, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String createGoodsSQL = "CREATE TABLE "
				+ TABLE_GOODS
				+ " ( goodsId INTEGER PRIMARY KEY, sourceId TEXT, locUrl TEXT, webSite TEXT, city TEXT, title TEXT, detail TEXT, imageUrl TEXT, limitTime INTEGER, costPrice TEXT, discountPrice TEXT, rebate TEXT, bought TEXT);";
		String createCitySQL = "CREATE TABLE "
			+ TABLE_CITY
			+ " ( cityId INTEGER PRIMARY KEY, code TEXT, name TEXT, count TEXT, type TEXT);";

		db.execSQL(createGoodsSQL);
		db.execSQL(createCitySQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			String createGoodsSQL = "CREATE TABLE "
					+ TABLE_GOODS
					+ " ( goodsId INTEGER PRIMARY KEY, sourceId TEXT, locUrl TEXT, webSite TEXT, city TEXT, title TEXT, detail TEXT, imageUrl TEXT, limitTime INTEGER, costPrice TEXT, discountPrice TEXT, rebate TEXT, bought TEXT);";

			// The drop must come before the create, because the new table reuses the same name.
			db.execSQL("DROP TABLE " + TABLE_GOODS + ";");
			db.execSQL(createGoodsSQL);
		}
	}
}
