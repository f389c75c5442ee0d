package com.jalnebex.service.common.jsonparser.base;

/**
 * JSON Parser类别常量类
 */
public enum ParserType {
	/** 商品常量 */
	GOODS,
	/** 城市常量 */
	CITY
}
