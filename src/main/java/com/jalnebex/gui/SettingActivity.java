/*
 * A preference screen for choosing which city's goods to browse. It loads the screen from XML and
 * listens for preference edits. The city list stays enabled only while the current-city checkbox
 * is unchecked. Its choices are filled in later, from city data parsed by CityParserTask and
 * posted back through a Handler. Leaving via the OK item or Back returns RESULT_OK with a
 * "goodsListRefresh" flag that tells the caller whether a city setting changed.
 */
package com.jalnebex.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.jalnebex.gui.task.CityParserTask;
import com.jalnebex.service.common.CommonData;
import com.jalnebex.service.vo.CityVO;

import java.util.List;

/** 设置页面功能类定义 */
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	private  static final int MENU_OK				= 1;
	private  static final int MENU_CANCEL			= Menu.FIRST+1;
	/**
	 * Callers must compare the result code against this constant, not Activity.RESULT_OK, since
	 * both exits pass this value to setResult.
	 */
	public  static final int RESULT_OK 				= 0x2010;//8208
	//配置的当前KEY 值定义
	public  static final String PREF_KEY_CURRCITY	= "setting_pre_key_currcity";
	public  static final String PREF_KEY_SETCITY	= "setting_pre_key_setcity";
	/**
	 * Holds the chosen city's display name, because onCreate needs a summary before the async city
	 * list has supplied entries.
	 */
	public  static final String PREF_KEY_SETCITY_NAME	= "setting_pre_key_setcity_name";
	public  static final String PREF_KEY_SETCITY_VISITTYPE	= "setting_pre_key_visit_type";
	public  static final String PREF_KEY_FAVORITE	= "setting_pre_key_favorite";
	
	private Handler handler;
	
	/**是否已经修改过*/
	private boolean refreshGoodsList=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_pref);
		// The name write in onSharedPreferenceChanged also fires this listener, but its key
		// matches neither branch, so it does not loop.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		CheckBoxPreference userCurrCity =(CheckBoxPreference)findPreference(PREF_KEY_CURRCITY);
		ListPreference selectCity=(ListPreference)findPreference(PREF_KEY_SETCITY);
		// Sets the initial state to match the stored checkbox, since the listener only reacts to
		// later changes.
		selectCity.setEnabled(!userCurrCity.isChecked());
		
		
		//当前的配置信息
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
		// With nothing stored, this falls back to the "quanguo" code and the "全国" summary.
		String currSet=settings.getString(PREF_KEY_SETCITY, CommonData.DEFAULT_CITY_CODE);
		selectCity.setDefaultValue(currSet);
		selectCity.setSummary(settings.getString(PREF_KEY_SETCITY_NAME, CommonData.DEFAULT_CITY_NAME));
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Entries and values are filled by index, so the name and code of one CityVO share
				// a position; for example, three cities give two arrays of length 3.
				case CityParserTask.HANDLER_AFTER_CITY_INITED://城市信息解析完成
					List<CityVO> cityVOs=(List<CityVO>)msg.obj;
					CharSequence[] entries=new CharSequence[cityVOs.size()];
					CharSequence[] enValues=new CharSequence[cityVOs.size()];
					for (int i = 0; i < cityVOs.size(); i++) {
						entries[i]=cityVOs.get(i).getName();
						enValues[i]=cityVOs.get(i).getCode();
					}
					ListPreference selectCity=(ListPreference)findPreference(PREF_KEY_SETCITY);
					selectCity.setEntries(entries);
					selectCity.setEntryValues(enValues);
					break;
				}
			}
		};
		
		CityParserTask cityParserTask=new CityParserTask(SettingActivity.this,handler);
		cityParserTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key!=null) {
			//修改当前城市 checkbox
			if (key.equals(PREF_KEY_CURRCITY)) {
				CheckBoxPreference userCurrCity =(CheckBoxPreference)findPreference(PREF_KEY_CURRCITY);
				ListPreference selectCity=(ListPreference)findPreference(PREF_KEY_SETCITY);
				selectCity.setEnabled(!userCurrCity.isChecked());
				refreshGoodsList=true;
			}
			////修改城市名称
			if(key.equals(PREF_KEY_SETCITY)){
				ListPreference selectCity=(ListPreference)findPreference(PREF_KEY_SETCITY);
				// getEntry maps the stored code back to its label through the arrays filled in by
				// the handler.
				selectCity.setSummary(selectCity.getEntry());
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(PREF_KEY_SETCITY_NAME,selectCity.getEntry().toString());
				editor.commit();
				//refresh list
				refreshGoodsList=true;
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_OK, Menu.NONE, "确定");
		menu.add(Menu.NONE, MENU_CANCEL, Menu.NONE, "取消");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_OK:
			Bundle bundle = new Bundle();
			bundle.putBoolean("goodsListRefresh", refreshGoodsList);
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("goodsListRefresh", refreshGoodsList);
			setResult(RESULT_OK, getIntent().putExtras(bundle));
			this.finish();
		}
		return false;
	}
	
}
