/*
 * Chooses which parser XMLParserFactory.getParser builds.
 */
package com.jalnebex.service.common.xmlparser.base;

public enum ParserType {
	GOODS, CITY
}
