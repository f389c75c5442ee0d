/*
 * Base for XML parsers that read their document from urlStr through NetWorkUtils as UTF-8 text.
 * Subclasses inherit a done flag that only stopParse sets here.
 */
package com.jalnebex.service.common.xmlparser.base;

import android.content.Context;

import com.jalnebex.service.common.NetWorkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * XML解析器基类，从urlStr读取XML（utf-8），调用stopParse()后将done置为true
 */
public abstract class BaseXMLParser implements XMLParser {

	/**
	 * Starts false, and stopParse sets it to true; subclasses can read it while parsing.
	 */
	protected boolean done = false;
	
	private Context context;
	
	private String urlStr;
	
	protected BaseXMLParser(Context context, String urlStr) {
		this.context = context;
		this.urlStr = urlStr;
	}

	@Override
	public void stopParse() {
		done = true;
	}
	
	/**
	 * A checked IOException from opening or decoding the stream is rethrown unchecked, so callers
	 * need no throws clause.
	 */
	protected BufferedReader getInputByURLConn() {
		try {
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(
							NetWorkUtils.getInputByURL(context, urlStr), "utf-8"));
			return buffReader;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
