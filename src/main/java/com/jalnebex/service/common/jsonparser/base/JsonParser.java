package com.jalnebex.service.common.jsonparser.base;

import com.jalnebex.service.vo.PageVO;

/**
 * JSON Parser接口
 */
public interface JsonParser<T> {

	/**
	 * JSON内容抽取处理
	 */
	public PageVO<T> parse();

}
