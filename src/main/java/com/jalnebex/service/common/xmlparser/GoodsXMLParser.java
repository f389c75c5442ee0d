/*
 * Parses a goods listing from XML in two ways over the same tag set, both driven by a pull parser
 * on the reader from getInputByURLConn. parse(callback) returns a plain list and passes each
 * finished GoodsVO to the callback as soon as its goods element closes, so callers can act on
 * items while the stream is still being read. parse() returns a PageVO that also carries the total
 * count from a max element. Both stop at the end of goodsSet or of the document, and both turn any
 * failure into a logged RuntimeException.
 */
package com.jalnebex.service.common.xmlparser;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalnebex.service.common.xmlparser.base.BaseXMLParser;
import com.jalnebex.service.common.xmlparser.base.XMLParser;
import com.jalnebex.service.utils.DateUtils;
import com.jalnebex.service.vo.GoodsVO;
import com.jalnebex.service.vo.PageVO;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 好团XML Parser
 */
public class GoodsXMLParser extends BaseXMLParser {

	/** XML用根、列、属性节点 */
	static final String TAG_ROOT = "goodsSet";
	static final String TAG_GOODS = "goods";
	static final String TAG_LOCURL = "locUrl";
	static final String TAG_WEBSITE = "website";
	static final String TAG_CITY = "city";
	static final String TAG_TITLE = "title";
	static final String TAG_DETAIL = "detail";
	static final String TAG_INFO = "info";
	static final String TAG_IMGURL = "image";
	static final String TAG_LIMITTIME = "limitTime";
	static final String TAG_COSTPRICE = "costPrice";
	static final String TAG_DISCOUNTPRICE = "discountPrice";
	static final String TAG_REBATE = "rebate";
	static final String TAG_BOUGHT = "bought";
	static final String TAG_SOURCE_ID = "id";
	static final String TAG_TOTAL_SIZE = "max";

	public GoodsXMLParser(Context context, String path) {
		super(context, path);
	}

	/**
	 * XML内容抽取方法
	 * 
	 * @param callback
	 * @return
	 */
	@Override
	public List<GoodsVO> parse(XMLParser.ParserCallback callback) {
		// VO对象容器初始化
		List<GoodsVO> displayVOs = null;
		// GoodsVO商品视图对象初始化
		GoodsVO displayVO = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			// 取得InputStream
			parser.setInput(getInputByURLConn());

			// A fresh parser starts on START_DOCUMENT, which creates the result list; the loop
			// ends at the goodsSet end tag, so anything after it is never read.
			int eventType = parser.getEventType();
			boolean isRoot = false;

			// XML节点循环解析
			while (eventType != XmlPullParser.END_DOCUMENT && !isRoot) {
				String tagName = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					displayVOs = new ArrayList<GoodsVO>();
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					// Child tags are only taken once a goods element has been opened; before the
					// first goods tag they are ignored.
					if (tagName.equalsIgnoreCase(TAG_GOODS)) {
						displayVO = new GoodsVO();
					} else if (displayVO != null) {
						if (tagName.equalsIgnoreCase(TAG_LOCURL)) {
							// This method trims locUrl and title, while parse() trims locUrl and
							// image.
							displayVO.setLocUrl(parser.nextText().trim());
						} else if (tagName.equalsIgnoreCase(TAG_WEBSITE)) {
							displayVO.setWebSite(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_CITY)) {
							displayVO.setCity(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_TITLE)) {
							displayVO.setTitle(parser.nextText().trim());
						} else if (tagName.equalsIgnoreCase(TAG_DETAIL)) {
							displayVO.setDetail(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_IMGURL)) {
							displayVO.setImageUrl(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_LIMITTIME)) {
							// The limitTime text is not consumed here; the tag only triggers
							// DateUtils.limitTimeByDay(), and its text and end tag then pass
							// through the loop as ordinary events.
							displayVO.setLimitTime(DateUtils.limitTimeByDay());
						} else if (tagName.equalsIgnoreCase(TAG_COSTPRICE)) {
							displayVO.setCostPrice(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_DISCOUNTPRICE)) {
							displayVO.setDiscountPrice(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_REBATE)) {
							displayVO.setRebate(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_BOUGHT)) {
							displayVO.setBought(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_SOURCE_ID)) {
							displayVO.setSourceId(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase(TAG_GOODS) && displayVO != null) {
						// The item joins the list before the callback runs, so the returned list
						// holds every item the callback was given.
						displayVOs.add(displayVO);
						// 调用回调方法对抽取完成的内容进行处理
						callback.afterItemParse(displayVO);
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
			Log.e("haotuan::GoodsXMLParser", e.getMessage(), e);
			// Items already passed to the callback stay processed, while the partly built list is
			// lost with the exception.
			throw new RuntimeException(e);
		}

		return displayVOs;
	}

	/**
	 * 首页商品页XML解析
	 * 
	 * @return PageVO<GoodsVO>
	 */
	@Override
	public PageVO<GoodsVO> parse() {
		// 分页对象实例化
		PageVO<GoodsVO> pageVO = new PageVO<GoodsVO>();

		// VO对象容器初始化
		List<GoodsVO> displayVOs = null;
		// VO视图对象初始化
		GoodsVO goodsVO = null;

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
					displayVOs = new ArrayList<GoodsVO>();
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase(TAG_GOODS)) {
						goodsVO = new GoodsVO();
					} else if (goodsVO != null) {
						if (tagName.equalsIgnoreCase(TAG_LOCURL)) {
							goodsVO.setLocUrl(parser.nextText().trim());
						} else if (tagName.equalsIgnoreCase(TAG_WEBSITE)) {
							goodsVO.setWebSite(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_CITY)) {
							goodsVO.setCity(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_TITLE)) {
							goodsVO.setTitle(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_DETAIL)) {
							goodsVO.setDetail(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_IMGURL)) {
							goodsVO.setImageUrl(parser.nextText().trim());
						} else if (tagName.equalsIgnoreCase(TAG_LIMITTIME)) {
							// 期限在goods节点结束时设置
						} else if (tagName.equalsIgnoreCase(TAG_COSTPRICE)) {
							goodsVO.setCostPrice(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_DISCOUNTPRICE)) {
							goodsVO.setDiscountPrice(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_REBATE)) {
							goodsVO.setRebate(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_BOUGHT)) {
							goodsVO.setBought(parser.nextText());
						} else if (tagName.equalsIgnoreCase(TAG_SOURCE_ID)) {
							goodsVO.setSourceId(parser.nextText());
						}
					} else if (tagName.equalsIgnoreCase(TAG_TOTAL_SIZE)) {
						// max is only checked while no goods item is open, so it counts only
						// outside goods elements, for example before the first one or after a
						// closed one.
						int totalRecord = 0;
						try {
							// A blank or non-numeric max such as "abc" lands in the catch and
							// leaves the total at 0; with no max tag at all the total is never
							// set.
							totalRecord = Integer.parseInt(parser.nextText());
						} catch (Exception e) {
							// 解析失败时总行数为0
						}
						pageVO.setTotalRecord(totalRecord);
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase(TAG_GOODS) && goodsVO != null) {
						// The limit time is set when the item closes, so every stored item gets
						// one whether or not it had a limitTime tag.
						goodsVO.setLimitTime(DateUtils.limitTimeByDay());
						displayVOs.add(goodsVO);
						// Clearing the current item lets a max tag after this goods element reach
						// the total-count branch instead of the item branch, and keeps stray child
						// tags from overwriting a finished item.
						goodsVO = null;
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
			Log.e("haotuan::GoodsXMLParser", e.getMessage(), e);
			throw new RuntimeException(e);
		}

		// 设置实例
		pageVO.setRecords(displayVOs);

		// With no goods elements in the stream, the page holds an empty list.
		return pageVO;
	}
}
