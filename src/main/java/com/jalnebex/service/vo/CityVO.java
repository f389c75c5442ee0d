/*
 * Settable bean for one city's fields. The id has a setter but no getter, so code that reads a
 * CityVO sees only the code, name, count and type.
 */
package com.jalnebex.service.vo;

import java.io.Serializable;

/**
 * 城市信息，随Intent和Bundle传递
 */
public class CityVO implements Serializable {
	/**
	 * Changing the fields without changing this number can break the reading of instances
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 1L;
	private int cityId;
	private String code;
	private String name;
	private String count;
	private String type;

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
