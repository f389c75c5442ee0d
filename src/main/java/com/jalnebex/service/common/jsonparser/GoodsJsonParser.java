/*
 * Downloads a goods listing as JSON and turns it into a PageVO of GoodsVO items plus a total
 * count. parse takes a reader from BaseJsonParser and collects the whole body into one string. It
 * then maps each element of the goods array onto a GoodsVO. Read, JSON and missing-key failures
 * are logged and rethrown unchecked, so apart from an empty body the caller gets either a filled
 * page or an exception.
 */
package com.jalnebex.service.common.jsonparser;

import android.content.Context;
import android.util.Log;

import com.jalnebex.service.common.jsonparser.base.BaseJsonParser;
import com.jalnebex.service.utils.DateUtils;
import com.jalnebex.service.vo.GoodsVO;
import com.jalnebex.service.vo.PageVO;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好团首页JSON Parser
 */
public class GoodsJsonParser extends BaseJsonParser {

	/** JSON用根、列、属性节点 */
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
	/**
	 * max is read from the root object beside the goods array, not from any item, and becomes the
	 * page's total record count.
	 */
	static final String TAG_TOTAL_SIZE = "max";

	public GoodsJsonParser(Context context, String urlStr) {
		super(context, urlStr);
	}

	/**
	 * 好团首页内容抽取方法
	 * 
	 * @return
	 */
	@Override
	public PageVO parse() {
		// 分页对象实例化
		PageVO<GoodsVO> pageVO = new PageVO<GoodsVO>();
		// 取得InputStream；读完或出错都关闭
		try (BufferedReader reader = getInputByURLConn()) {
			StringBuffer inputBuf = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				inputBuf.append(line);
			}
			// An empty body skips parsing, so the page comes back with neither records nor a total
			// set.
			if (inputBuf.length() > 0) {
				JSONObject jsonObj = new JSONObject(inputBuf.toString());
				// getJSONArray and getString throw when a key is absent, so one item lacking any
				// of these fields fails the whole page instead of being skipped.
				JSONArray goodsArr = jsonObj.getJSONArray(TAG_GOODS);
				// VO对象容器初始化
				List<GoodsVO> displayVOs = new ArrayList<GoodsVO>();
				for (int i = 0; i < goodsArr.length(); i++) {
					JSONObject goods = goodsArr.getJSONObject(i);
					// 好团信息视图对象实例化
					GoodsVO goodsVO = new GoodsVO();
					goodsVO.setLocUrl(goods.getString(TAG_LOCURL).trim());
					goodsVO.setWebSite(goods.getString(TAG_WEBSITE));
					goodsVO.setCity(goods.getString(TAG_CITY));
					goodsVO.setTitle(goods.getString(TAG_TITLE));
					goodsVO.setSourceId(goods.getString(TAG_SOURCE_ID));
					goodsVO.setImageUrl(goods.getString(TAG_IMGURL));
					// The limit time is not taken from the item; DateUtils computes it locally for
					// each item, and only locUrl is trimmed.
					goodsVO.setLimitTime(DateUtils.limitTimeByDay());
					goodsVO.setCostPrice(goods.getString(TAG_COSTPRICE));
					goodsVO.setDiscountPrice(goods
							.getString(TAG_DISCOUNTPRICE));
					goodsVO.setRebate(goods.getString(TAG_REBATE));
					displayVOs.add(goodsVO);
				}
				// 设置实例
				pageVO.setRecords(displayVOs);
				// 设置总行数
				pageVO.setTotalRecord(jsonObj.getInt(TAG_TOTAL_SIZE));
			}
		} catch (Exception e) {
			Log.e("haotuan::GoodsJsonParser", e.getMessage(), e);
			throw new RuntimeException(e);
		}
		return pageVO;
	}

}
