/*
 * Fetches one page of goods for a city in the background and hands it to a handler. doInBackground
 * takes the city code, goods type, page number and total record count as strings. It fills in the
 * city from settings when the code is empty, builds the URL and parses the JSON. onPostExecute
 * sends the page together with the city code used, and a failed fetch sends
 * HANDLER_CONNECT_REMOTE_ERROR instead.
 */
package com.jalnebex.gui.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.jalnebex.gui.MainActivity;
import com.jalnebex.gui.SettingActivity;
import com.jalnebex.service.common.CommonData;
import com.jalnebex.service.common.jsonparser.base.JsonParser;
import com.jalnebex.service.common.jsonparser.base.JsonParserFactory;
import com.jalnebex.service.common.jsonparser.base.ParserType;
import com.jalnebex.service.utils.StringUtils;
import com.jalnebex.service.vo.GoodsVO;
import com.jalnebex.service.vo.PageVO;

import java.util.ArrayList;

public class GoodsParserTask extends AsyncTask<String, Integer, PageVO<GoodsVO>> {
	
	private Context context;
	
	private Handler handler;
	
	/**
	 * Holds the city code actually used, which onPostExecute puts in the message.
	 */
	private String currCityCode;

	public GoodsParserTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void onPreExecute() {
		
	}

	@Override
	public PageVO<GoodsVO> doInBackground(String... params) {
		PageVO<GoodsVO> vo = null;
		if (params.length < 1) {
			return vo;
		}
		
		this.currCityCode = params[0];
		String goodsType = params[1];
		String pageNumStr = params[2];
		String totalRecordStr = params[3];
		
		if (currCityCode == null || currCityCode.equals("")) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			boolean autoCity = settings.getBoolean(SettingActivity.PREF_KEY_CURRCITY, true);
			// The auto-city setting defaults to true. When it is off, the fixed city setting is
			// used, falling back to DEFAULT_CITY_CODE.
			if (autoCity) {		//获取当前城市
				currCityCode = CommonData.getCurrCityCode(context);
			} else {				//获取固定城市
				currCityCode = settings.getString(SettingActivity.PREF_KEY_SETCITY, CommonData.DEFAULT_CITY_CODE);
			}
		}
		
		// The page number and total record count fall back to 1 when their strings don't parse, as
		// with null or "abc".
		int pageNum = 1;
		try {
			pageNum = Integer.parseInt(pageNumStr);
		} catch (NumberFormatException e) {
			
		}
		int totalRecord = 1;
		try {
			totalRecord = Integer.parseInt(totalRecordStr);
		} catch (NumberFormatException e) {
			
		}
		try {
			String goodsUrl = CommonData.getGoodsUrl(currCityCode, goodsType, pageNum, totalRecord);
			vo = new PageVO<GoodsVO>();
			// An empty URL leaves this empty page: page 0, no records and a total of 0.
			vo.setPageNum(0);
			vo.setRecords(new ArrayList<GoodsVO>());
			vo.setTotalRecord(0);
			
			if (!StringUtils.isEmpty(goodsUrl)) {
				JsonParser<GoodsVO> jsonParser = JsonParserFactory.getParser(context, goodsUrl, ParserType.GOODS);
				vo = jsonParser.parse();
			}
		} catch (Exception e) {	
			// The failure is reported and the null result stops onPostExecute, so the handler gets
			// either the error or the page, never both.
			Message message = handler.obtainMessage(MainActivity.HANDLER_CONNECT_REMOTE_ERROR);
			handler.sendMessage(message);
			vo = null;
		}
		return vo;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		
	}
	
	@Override
	public void onPostExecute(PageVO<GoodsVO> result) {
		if (result == null) {
			return;
		}
		Message message = handler.obtainMessage(MainActivity.HANDLER_UPDATA_LISIVIEW, result);
		Bundle data = new Bundle();
		// The handler reads the resolved city under the key currCity.
		data.putString("currCity", currCityCode);
		message.setData(data);
		handler.sendMessage(message);
	}

}
