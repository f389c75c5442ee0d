/*
 * Holds shared constants and static helpers: time spans, server addresses, the default city and
 * the carrier proxy settings read by NetWorkUtils. It builds paged goods query URLs and counts
 * pages with a fixed page size. It also turns a cell-based location into either an address string
 * or a city code taken from CityDAO.
 */
package com.jalnebex.service.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;

import com.jalnebex.gui.R;
import com.jalnebex.service.common.location.GeoLocation;
import com.jalnebex.service.dao.CityDAO;
import com.jalnebex.service.utils.StringUtils;
import com.jalnebex.service.vo.CityVO;

import java.io.IOException;
import java.util.List;

public class CommonData {
	/**
	 * Time units are milliseconds, so DATE is 86,400,000.
	 */
	public static final long SECOND = 1000;
	public static final long MINUTE = SECOND * 60;
	public static final long HOUR = MINUTE * 60;
	public static final long DATE = HOUR * 24;
	/**
	 * Records per page, shared by getGoodsUrl and getPageCount.
	 */
	private static final int PAGE_SIZE = 6;
	
	public static final String SHARED_PREFERENCES_NAME = "hao224";
	
	public final static String GOOGLE_GEAR_URI = "http://www.google.com/loc/json";

	public final static String HAO224_HOST = "www.deals.example";

	public final static String HAO224_GOODS_BASEPATH = "/m_json.php";

	public final static String HAO224_FULL_TITLE = "http://www.deals.example/m_json.php?id=<id>";
	
	public final static String HAO224_CITY_URL = "http://www.deals.example/m_city_xml.php";

	public static final String MCC_CODE_CHINA = "460";

	public static final String DEFAULT_CITY_CODE = "quanguo";
	public static final String DEFAULT_CITY_NAME = "全国";
	
	public static final String CMWAP_PROXY_HOST="10.0.0.172";
	public static final int CMWAP_PROXY_PORT = 80;
	
	/**
	 * Returns null when pageNum is past the last page, and a pageNum below 1 is sent as page 1.
	 * Example: recordCount 13 gives 13/6 = 2 plus 1 for the remainder, so 3 pages, and pageNum 4
	 * then returns null. With recordCount 0 there are no pages, so only a pageNum below 1 yields a
	 * URL.
	 */
	public static final String getGoodsUrl(String cityCode,String gooodsType, int pageNum, int recordCount) {
		StringBuffer goodsUrl = new StringBuffer("");
		goodsUrl.append("http://");
		goodsUrl.append(HAO224_HOST);
		goodsUrl.append(HAO224_GOODS_BASEPATH);
		if (cityCode != null && !cityCode.equals("") ) {
			goodsUrl.append("?diqu=");
			goodsUrl.append(cityCode);
		}
		if(!StringUtils.isEmpty(gooodsType)){
			goodsUrl.append("&leibie=");
			goodsUrl.append(gooodsType);
		}
		int pageCount = recordCount / PAGE_SIZE + (recordCount % PAGE_SIZE > 0 ? 1 : 0);
		if (pageNum < 1) {
			goodsUrl.append("&p=1");
		} else if (pageNum > pageCount) {
			return null;
		} else {
			goodsUrl.append("&p=" + pageNum);
		}
		return goodsUrl.toString();
	}

	public static final int getPageCount(int recordCount) {
		return recordCount / PAGE_SIZE + (recordCount % PAGE_SIZE > 0 ? 1 : 0);
	}

	/**
	 * Returns one "country;locality" entry per geocoder result, each preceded by a newline. With
	 * no location or no result it returns an empty string, and a geocoder IOException is shown to
	 * the user in a dialog.
	 */
	public static final String getServiceState(Context context) {
		Geocoder ge = new Geocoder(context);
		List<Address> addList = null;
		GeoLocation location = (GeoLocation) LocationUtils.getLocationInfoByCell(context);
		String latLongString="";
		if (location != null) {
			try {
				addList = ge.getFromLocation(location.getLatitude(), location
						.getLongitude(), 1);
			} catch (IOException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("调试信息");
				builder.setMessage(e.getMessage());
				builder.setTitle(R.string.dialog_title_notice);
				builder.setPositiveButton(R.string.dialog_btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.setNegativeButton(R.string.dialog_btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.create().show();
			}
		}
		if (addList != null && addList.size() > 0) {
			for (int i = 0; i < addList.size(); ++i) {
				Address ad = addList.get(i);
				latLongString += "\n";
				latLongString += ad.getCountryName() + ";" + ad.getLocality();
			}
			return latLongString;
		} else {
			return latLongString;
		}
	}

	/**
	 * Falls back to DEFAULT_CITY_CODE when there is no location, no matching city or any
	 * exception, including a failure of the cell lookup itself.
	 */
	public static final String getCurrCityCode(Context context) {
		String cityCode = DEFAULT_CITY_CODE;
		try {
			GeoLocation location = (GeoLocation) LocationUtils.getLocationInfoByCell(context);
			if (location != null) {
				// Removes the 市 character from the city name before the prefix lookup, and the
				// code of the first result is used.
				String cityName = location.getAddress().city.replace("市", "");
				if (cityName != null && !cityName.equals("")) {
					CityDAO dao = new CityDAO(context);
					List<CityVO> cityVOs = dao.findByPrefix(cityName);
					if (cityVOs.size() > 0) {
						cityCode = cityVOs.get(0).getCode();
					}
				}
			}
		} catch (Exception ex) {

		}
		return cityCode;
	}
	
}
