package com.jalnebex.service.common.location;

/**
 * Plain holder with public fields. Any field that is never assigned stays null.
 */
public class Address {
	/** 国码 */
	public String countryCode;
	/** 国家名 */
	public String country;
	/** 城市名 */
	public String city;
	/** 行政区名 */
	public String region;
	/** 县名 */
	public String county;
	/** 街道名 */
	public String street;
	/** 门牌号 */
	public String streetNumber;
	/** 邮编 */
	public String postalCode;
}
