/*
 * Holds the context and URL shared by JSON parsers and opens the response through NetWorkUtils as
 * a UTF-8 BufferedReader; parse implementations call getInputByURLConn and own closing the reader.
 */
package com.jalnebex.service.common.jsonparser.base;

import android.content.Context;

import com.jalnebex.service.common.NetWorkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * JSON Parser基类
 */
public abstract class BaseJsonParser implements JsonParser {

	/** 上下文 */
	private Context context;
	/** 目标URL */
	private String urlStr;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param urlStr
	 */
	protected BaseJsonParser(Context context, String urlStr) {
		this.context = context;
		this.urlStr = urlStr;
	}

	/**
	 * 从URL获取输入（使用URLConnection通信）
	 * 
	 * @return BufferedReader
	 */
	protected BufferedReader getInputByURLConn() {
		try {
			// 通过URLConnection获得 InputStreamReader
			BufferedReader buffReader = new BufferedReader(
					new InputStreamReader(NetWorkUtils.getInputByURL(context,
							urlStr), "utf-8"));
			return buffReader;
		} catch (IOException e) {
			// The IOException is wrapped unchecked so parse implementations need not declare it.
			throw new RuntimeException(e);
		}
	}

}
