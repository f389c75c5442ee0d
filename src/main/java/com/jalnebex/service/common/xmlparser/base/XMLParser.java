/*
 * Contract for parsers that yield items of T, either as a whole page or one by one through
 * callback hooks.
 */
package com.jalnebex.service.common.xmlparser.base;

import com.jalnebex.service.vo.PageVO;

import java.util.List;

public interface XMLParser<T> {
	PageVO<T> parse();
	List<T> parse(ParserCallback<T> callback);
	void stopParse();
	
	public interface ParserCallback<T> {
		void beforeParse();
		void afterItemParse(T vo);
		void afterParse();
	}
}
