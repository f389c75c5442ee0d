/*
 * Maps a ParserType to a new parser bound to the given context and path: GOODS gives
 * GoodsXMLParser and CITY gives CityXMLParser. Each call builds a new instance and returns it as
 * the raw XMLParser type.
 */
package com.jalnebex.service.common.xmlparser.base;

import android.content.Context;

import com.jalnebex.service.common.xmlparser.CityXMLParser;
import com.jalnebex.service.common.xmlparser.GoodsXMLParser;

public abstract class XMLParserFactory {

	/**
	 * @param type 不同type代表不同的解析方式
	 */
	public static XMLParser getParser(Context context,
			String path,
			ParserType type) {
		BaseXMLParser parser = null;
		switch (type) {
		case GOODS:
			parser = new GoodsXMLParser(context, path);
			break;
		case CITY:
			parser = new CityXMLParser(context, path);
			break;
		}
		return parser;
	}
}
