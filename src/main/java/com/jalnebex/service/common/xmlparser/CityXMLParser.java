/*
 * Streams a city list from XML into a PageVO of CityVO, using a pull parser over the reader from
 * getInputByURLConn. A city element starts a new CityVO, and its code, name and type children fill
 * it. The closing city tag adds that CityVO to the list. The loop stops at the end of cityset or
 * of the document. No total record count is set, and any failure is logged and rethrown as a
 * RuntimeException.
 */
package com.jalnebex.service.common.xmlparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalnebex.service.common.xmlparser.base.BaseXMLParser;
import com.jalnebex.service.common.xmlparser.base.XMLParser;
import com.jalnebex.service.vo.CityVO;
import com.jalnebex.service.vo.PageVO;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 城市信息XML解析
 */
public class CityXMLParser extends BaseXMLParser {

	/** XML用根、列、属性节点 */
	private static final String TAG_ROOT = "cityset";
	private static final String TAG_CITY = "city";
	private static final String TAG_CODE = "code";
	private static final String TAG_NAME = "name";
	private static final String TAG_TYPE = "type";

	public CityXMLParser(Context context, String path) {
		super(context, path);
	}

	/**
	 * 城市列表XML解析
	 * 
	 * @return PageVO<CityVO>
	 */
	@Override
	public PageVO<CityVO> parse() {
		// 分页对象实例化
		PageVO<CityVO> pageVO = new PageVO<CityVO>();

		// 城市VO对象容器初始化
		List<CityVO> cityVOs = null;
		// CityVO城市视图对象初始化
		CityVO cityVO = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			// 取得InputStream
			parser.setInput(getInputByURLConn());

			int eventType = parser.getEventType();
			boolean isRoot = false;

			// XML节点循环解析
			while (eventType != XmlPullParser.END_DOCUMENT && !isRoot) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// A fresh parser reports START_DOCUMENT first, so the list exists before any
					// city is added.
					cityVOs = new ArrayList<CityVO>();
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					// Tag names match ignoring case, so CITY or City count as well.
					if (tagName.equalsIgnoreCase(TAG_CITY)) {
						cityVO = new CityVO();
					} else if (cityVO != null) {
						if (tagName.equalsIgnoreCase(TAG_CODE)) {
							// nextText leaves the parser on the child's end tag, which the
							// following next() steps past, so only city and cityset end tags reach
							// the END_TAG branch.
							cityVO.setCode(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_NAME)) {
							cityVO.setName(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_TYPE)) {
							cityVO.setType(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase(TAG_CITY) && cityVO != null) {
						cityVOs.add(cityVO);
					} else if (tagName.equalsIgnoreCase(TAG_ROOT)) {
						isRoot = true;
					}
					break;
				default:
					break;
				}
				// 取得下一行内容
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e("haotuan::CityXMLParser", e.getMessage(), e);
			throw new RuntimeException(e);
		}

		// 设置实例
		pageVO.setRecords(cityVOs);

		return pageVO;
	}

	@Override
	public List<CityVO> parse(XMLParser.ParserCallback callback) {
		return null;
	}

}
