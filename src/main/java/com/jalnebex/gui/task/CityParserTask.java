/*
 * Loads the city list in the background and hands it to a handler as message
 * HANDLER_AFTER_CITY_INITED. When no update time is stored, the list is downloaded and parsed from
 * a remote XML feed, returned at once, and written to the database on a separate thread. Otherwise
 * the list is read from the database.
 */
package com.jalnebex.gui.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnebex.service.common.CommonData;
import com.jalnebex.service.common.xmlparser.base.ParserType;
import com.jalnebex.service.common.xmlparser.base.XMLParser;
import com.jalnebex.service.common.xmlparser.base.XMLParserFactory;
import com.jalnebex.service.dao.CityDAO;
import com.jalnebex.service.vo.CityVO;

import java.util.ArrayList;
import java.util.List;

public class CityParserTask extends AsyncTask<String, Integer, List<CityVO>> {
	
	private static final String CITY_LAST_UPDATE = "city_update_time";
	
	public static final int HANDLER_AFTER_CITY_INITED 	= 111;
	
	private Context context;
	private Handler handler;
	private List<CityVO> cityVOs;
	private CityDAO cityDao;

	public CityParserTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void onPreExecute() {
		
	}

	@Override
	public List<CityVO> doInBackground(String... params) {
		cityDao = new CityDAO(context);
		cityVOs = new ArrayList<CityVO>();
		try {
			if (isCityNeedUpdate()) {
				XMLParser<CityVO> xmlParser = XMLParserFactory.getParser(context, "http://www.citylist.example/m_city_xml.php", ParserType.CITY);
				cityVOs = xmlParser.parse().getRecords();
				// The database is replaced on its own thread, so the result may be posted before
				// the write ends. On success the update time is stored. On failure it is cleared,
				// so the next run downloads again.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							cityDao.deleteAll();		// clear city data
							cityDao.addCitys(cityVOs);
							signInitedCity(true);
						} catch (Exception e) {
							signInitedCity(false);
						}
					}
				}).start();
			} else {
				cityVOs = cityDao.findAllCity();
			}
		} catch (Exception e) {
			// On an error the list holds what was set before it, which is the empty list when the
			// download or the database read failed.
			return cityVOs;
		}
		return cityVOs;
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		
	}
	
	@Override
	public void onPostExecute(List<CityVO> result) {
		if (handler != null) {
			Message message = handler.obtainMessage(HANDLER_AFTER_CITY_INITED, result);
			handler.sendMessage(message);
		}
	}
	
	private boolean isCityNeedUpdate() {
		SharedPreferences sysConfig = context.getSharedPreferences(CommonData.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		long lastUpdateTimes = sysConfig.getLong(CITY_LAST_UPDATE, 0L);
		// Only a missing or zero time forces a download, and any stored time, however old, uses
		// the database.
		if (lastUpdateTimes == 0L) {
			return true;
		}
		return false;
	}
	
	private void signInitedCity(boolean initedFlag) {
		SharedPreferences sysConfig = context.getSharedPreferences(CommonData.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sysConfig.edit();
		if (initedFlag) {
			editor.putLong(CITY_LAST_UPDATE, System.currentTimeMillis());
		} else {
			long lastUpdateTimes = sysConfig.getLong(CITY_LAST_UPDATE, 0L);
			if (lastUpdateTimes != 0L) {
				editor.remove(CITY_LAST_UPDATE);
			}
		}
		editor.commit();
	}

}
