/*
 * City-list JSON parser that JsonParserFactory returns for ParserType.CITY; the constructor only
 * hands the context and URL to BaseJsonParser, which opens the stream.
 */
package com.jalnebex.service.common.jsonparser;

import android.content.Context;

import com.jalnebex.service.common.jsonparser.base.BaseJsonParser;
import com.jalnebex.service.vo.PageVO;

/**
 * 城市列表JSON Parser
 */
public class CityJsonParser extends BaseJsonParser {

	public CityJsonParser(Context context, String urlStr) {
		super(context, urlStr);
	}

	/**
	 * 城市列表抽取方法
	 * 
	 * @return
	 */
	@Override
	public PageVO parse() {
		// TODO 未实现
		return null;
	}

}
