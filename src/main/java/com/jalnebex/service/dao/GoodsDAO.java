/*
 * Stores, prunes and reads Goods rows in SQLite. The helper is built with LAST_VERSION as its
 * database version. Each method opens a writable database and closes it before returning. Reads
 * map columns by position, from 0 goodsId to 12 bought, in the same order the insert lists its
 * fields after the key.
 */
package com.jalnebex.service.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnebex.service.vo.GoodsVO;

import java.util.ArrayList;
import java.util.List;

public class GoodsDAO extends BaseDAO {
	private static final int LAST_VERSION = 1;

	public GoodsDAO(Context context) {
		super(context, LAST_VERSION);
	}

	/**
	 * goodsId is not put, so its value comes from the table definition.
	 */
	public void addGoods(GoodsVO goods) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		ContentValues cvs = new ContentValues();
		cvs.put("sourceId", goods.getSourceId());
		cvs.put("locUrl", goods.getLocUrl());
		cvs.put("webSite", goods.getWebSite());
		cvs.put("city", goods.getCity());
		cvs.put("title", goods.getTitle());
		cvs.put("detail", goods.getDetail());
		cvs.put("imageUrl", goods.getImageUrl());
		cvs.put("limitTime", goods.getLimitTime());
		cvs.put("costPrice", goods.getCostPrice());
		cvs.put("discountPrice", goods.getDiscountPrice());
		cvs.put("rebate", goods.getRebate());
		cvs.put("bought", goods.getBought());
		
		 db.insert("Goods", null, cvs);

		db.close();
	}

	public void deleteAll() {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		db.delete("Goods", null, null);
		db.close();
	}

	public void delete(int goodsId) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		// Deletes by goodsId; an id with no row deletes nothing.
		db.delete("Goods", "goodsId = ?", new String[] { String.valueOf(goodsId) });
		db.close();
	}

	/**
	 * 删除过时的商品
	 */
	public void deleteOverdue(long overdueTime) {
		// Removes rows whose limitTime is strictly below overdueTime; a row equal to it stays.
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		db.delete("Goods", "limitTime < ?", new String[] { String.valueOf(overdueTime) });
		db.close();
	}

	/**
	 * 查找匹配的{@link GoodsVO}
	 * 
	 * @param sourceId
	 *            来源ID
	 */
	public GoodsVO find(String sourceId) {
		// Returns only the first matching row, or null when no row has this sourceId, so callers
		// must check for null.
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		String sql = "SELECT * FROM Goods WHERE sourceId = ?";

		GoodsVO vo = null;
		// With a null sourceId, String.valueOf yields "null", so the query looks for that literal
		// text.
		Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(sourceId) });
		if (cur.moveToNext()) {
			vo = new GoodsVO();

			// These indexes must match the Goods column order; the same mapping recurs in
			// searchByPage and findAll.
			vo.setGoodsId(cur.getInt(0));
			vo.setSourceId(cur.getString(1));
			vo.setLocUrl(cur.getString(2));
			vo.setWebSite(cur.getString(3));
			vo.setCity(cur.getString(4));
			vo.setTitle(cur.getString(5));
			vo.setDetail(cur.getString(6));
			vo.setImageUrl(cur.getString(7));
			vo.setLimitTime(cur.getLong(8));
			vo.setCostPrice(cur.getString(9));
			vo.setDiscountPrice(cur.getString(10));
			vo.setRebate(cur.getString(11));
			vo.setBought(cur.getString(12));
		}

		cur.close();
		db.close();
		return vo;
	}

	public List<GoodsVO> searchByPage(int pageSize, int pageNum) {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		// pageNum is 1-based: pageSize 10 and pageNum 3 give LIMIT 10 OFFSET 20, which is rows 21
		// to 30 by goodsId. Both ints are joined into the SQL text rather than bound.
		String sql = "SELECT * FROM Goods ORDER BY goodsId ASC LIMIT " + pageSize + " OFFSET " + ((pageNum - 1) * pageSize);

		List<GoodsVO> goodsVOs = new ArrayList<GoodsVO>();
		Cursor cur = db.rawQuery(sql, null);
		GoodsVO vo;
		while (cur.moveToNext()) {
			vo = new GoodsVO();

			vo.setGoodsId(cur.getInt(0));
			vo.setSourceId(cur.getString(1));
			vo.setLocUrl(cur.getString(2));
			vo.setWebSite(cur.getString(3));
			vo.setCity(cur.getString(4));
			vo.setTitle(cur.getString(5));
			vo.setDetail(cur.getString(6));
			vo.setImageUrl(cur.getString(7));
			vo.setLimitTime(cur.getLong(8));
			vo.setCostPrice(cur.getString(9));
			vo.setDiscountPrice(cur.getString(10));
			vo.setRebate(cur.getString(11));
			vo.setBought(cur.getString(12));

			goodsVOs.add(vo);
		}

		cur.close();
		db.close();
		return goodsVOs;
	}

	public List<GoodsVO> findAll() {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

		// The row with the largest limitTime comes first.
		String sql = "SELECT * FROM Goods ORDER BY limitTime DESC";

		List<GoodsVO> goodsVOs = new ArrayList<GoodsVO>();
		Cursor cur = db.rawQuery(sql, null);
		GoodsVO vo;
		while (cur.moveToNext()) {
			vo = new GoodsVO();

			vo.setGoodsId(cur.getInt(0));
			vo.setSourceId(cur.getString(1));
			vo.setLocUrl(cur.getString(2));
			vo.setWebSite(cur.getString(3));
			vo.setCity(cur.getString(4));
			vo.setTitle(cur.getString(5));
			vo.setDetail(cur.getString(6));
			vo.setImageUrl(cur.getString(7));
			vo.setLimitTime(cur.getLong(8));
			vo.setCostPrice(cur.getString(9));
			vo.setDiscountPrice(cur.getString(10));
			vo.setRebate(cur.getString(11));
			vo.setBought(cur.getString(12));

			goodsVOs.add(vo);
		}

		cur.close();
		db.close();
		return goodsVOs;
	}
}
