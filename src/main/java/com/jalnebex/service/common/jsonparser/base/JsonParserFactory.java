/*
 * Maps a ParserType to a JSON parser bound to the given context and URL: GOODS gives a
 * GoodsJsonParser and CITY a CityJsonParser.
 */
package com.jalnebex.service.common.jsonparser.base;

import android.content.Context;

import com.jalnebex.service.common.jsonparser.CityJsonParser;
import com.jalnebex.service.common.jsonparser.GoodsJsonParser;

/**
 * JSON Parser工厂类
 */
public abstract class JsonParserFactory {

	/**
	 * 返回JSON Parser
	 * 
	 * @param context
	 * @param path
	 * @param type
	 *            JSON类型
	 * @return
	 */
	public static JsonParser getParser(Context context, String path,
			ParserType type) {
		BaseJsonParser parser = null;
		switch (type) {
		case GOODS:
			parser = new GoodsJsonParser(context, path);
			break;
		case CITY:
			parser = new CityJsonParser(context, path);
			break;
		// Any other value leaves parser null, and null is returned.
		default:
			break;
		}
		return parser;
	}
}
