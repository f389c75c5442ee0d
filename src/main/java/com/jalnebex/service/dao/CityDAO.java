/*
 * Stores and queries City rows in SQLite through the inherited DatabaseHelper. Every method opens
 * a writable database and closes it before returning, so no connection is held between calls. Rows
 * are mapped by column position: 0 cityId, 1 code, 2 name, 3 count, 4 type.
 */
package com.jalnebex.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnebex.service.vo.CityVO;

import java.util.ArrayList;
import java.util.List;

public class CityDAO extends BaseDAO {

	public CityDAO(Context context) {
		super(context);
	}

	public void addCity(CityVO city) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		ContentValues cvs = new ContentValues();
		cvs.put("code", city.getCode());
		cvs.put("name", city.getName());
		cvs.put("count", city.getCount());
		cvs.put("type", city.getType());

		db.insert("City", null, cvs);

		db.close();
	}

	/**
	 * One database handle serves the whole list, with each row inserted separately; an empty list
	 * inserts nothing but still opens and closes the database.
	 */
	public void addCitys(List<CityVO> citys) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		for (CityVO city : citys) {
			ContentValues cvs = new ContentValues();
			cvs.put("code", city.getCode());
			cvs.put("name", city.getName());
			cvs.put("count", city.getCount());
			cvs.put("type", city.getType());

			db.insert("City", null, cvs);
		}

		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		db.delete("City", null, null);
		db.close();
	}

	/**
	 * Both LIKE arguments get a trailing %, so prefix "sh" matches any code or name starting with
	 * "sh". An empty prefix matches every non-null value, and a null prefix becomes the literal
	 * pattern "null%".
	 */
	public List<CityVO> findByPrefix(String prefix) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		String sql = "SELECT * FROM City WHERE code LIKE ? OR name LIKE ? ORDER BY code ASC";

		List<CityVO> cityVOs = new ArrayList<CityVO>();
		Cursor cur = db.rawQuery(sql, new String[] { prefix + "%", prefix + "%" });
		CityVO vo;
		while (cur.moveToNext()) {
			vo = new CityVO();

			vo.setCityId(cur.getInt(0));
			vo.setCode(cur.getString(1));
			vo.setName(cur.getString(2));
			vo.setCount(cur.getString(3));
			vo.setType(cur.getString(4));

			cityVOs.add(vo);
		}

		cur.close();
		db.close();
		return cityVOs;
	}
	
	/**
	 * Same column mapping as findByPrefix, but every row is returned, ordered by cityId instead of
	 * code.
	 */
	public List<CityVO> findAllCity() {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		String sql = "SELECT * FROM City ORDER BY cityId ASC";

		List<CityVO> cityVOs = new ArrayList<CityVO>();
		Cursor cur = db.rawQuery(sql, null);
		CityVO vo;
		while (cur.moveToNext()) {
			vo = new CityVO();

			vo.setCityId(cur.getInt(0));
			vo.setCode(cur.getString(1));
			vo.setName(cur.getString(2));
			vo.setCount(cur.getString(3));
			vo.setType(cur.getString(4));

			cityVOs.add(vo);
		}

		cur.close();
		db.close();
		return cityVOs;
	}
}
