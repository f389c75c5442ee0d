/*
 * Holds the data of one goods item as a serializable bean with a getter and setter per field, and
 * copy() builds a separate instance that carries the same field values.
 */
package com.jalnebex.service.vo;

import java.io.Serializable;

public class GoodsVO implements Serializable {
	/**
	 * Fixed at 1, so previously serialized instances keep deserializing only while this value
	 * stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int goodsId;
	private String sourceId;
	private String locUrl;
	private String webSite;
	private String city;
	private String title;
	private String detail;
	private String imageUrl;
	/**
	 * Starts non-null, so getLimitTime returns a value even if the setter is never called, though
	 * setLimitTime can still store null.
	 */
	private Long limitTime = new Long(10000000);
	/**
	 * Both prices are kept as strings, so nothing here parses, validates or rounds them; callers
	 * must convert them themselves.
	 */
	private String costPrice; // 成本价
	private String discountPrice; // 折扣价
	private String rebate;
	private String bought;
	/**
	 * Defaults to 0 rather than null, so a freshly built object reads 0 until a value is set.
	 */
	private Long favoriteTime = new Long(0);

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getLocUrl() {
		return locUrl;
	}

	public void setLocUrl(String locUrl) {
		this.locUrl = locUrl;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Long getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(Long limitTime) {
		this.limitTime = limitTime;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getBought() {
		return bought;
	}

	public void setBought(String bought) {
		this.bought = bought;
	}

	public Long getFavoriteTime() {
		return favoriteTime;
	}

	public void setFavoriteTime(Long favoriteTime) {
		this.favoriteTime = favoriteTime;
	}

	/**
	 * Assigns all 14 instance fields directly, overwriting the initializer defaults, and the copy
	 * shares the same String and Long objects, which are immutable. A new field must be added here
	 * too, or copies keep its default.
	 */
	public GoodsVO copy() {
		GoodsVO copy = new GoodsVO();
		copy.goodsId = this.goodsId;
		copy.sourceId = this.sourceId;
		copy.locUrl = this.locUrl;
		copy.webSite = this.webSite;
		copy.city = this.city;
		copy.title = this.title;
		copy.detail = this.detail;
		copy.imageUrl = this.imageUrl;
		copy.limitTime = this.limitTime;
		copy.costPrice = this.costPrice;
		copy.discountPrice = this.discountPrice;
		copy.rebate = this.rebate;
		copy.bought = this.bought;
		copy.favoriteTime = this.favoriteTime;
		return copy;
	}

}
