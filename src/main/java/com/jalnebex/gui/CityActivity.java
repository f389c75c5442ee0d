/*
 * A city picker screen that shows a loading dialog and starts a CityParserTask, which posts the
 * full city list back through the handler. loadCityList splits any list into a hot-city group and
 * an all-city group for the expandable list. The letter tabs and the search box both query
 * cityDao.findByPrefix and reload the list with the matches. Picking a child city returns it to
 * the caller under "currCity" and closes the screen. A pinned header view mirrors the group of the
 * top visible child and collapses that group when clicked.
 */
package com.jalnebex.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnebex.gui.adapter.CharIndexAdapter;
import com.jalnebex.gui.adapter.CityExpandableListAdapter;
import com.jalnebex.gui.task.CityParserTask;
import com.jalnebex.service.dao.CityDAO;
import com.jalnebex.service.vo.CityVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityActivity extends Activity implements OnClickListener {

	private static final int DIALOG_LOADING = 0;

	/**
	 * onClick tells the two toolbar buttons apart by id, so this value must differ from
	 * R.id.btn_right.
	 */
	private static final int btn_home = 16;

	private String currCityCode;

	private ExpandableListView cityList;

	private CityDAO cityDao;

	/**
	 * The one group kept open. It starts at 0, so the hot group is opened once loading finishes.
	 */
	private int expandIndex = 0;

	private Animation mSearchPanelIn;
	private Animation mSearchPanelOut;
	/**
	 * Guards showSearchPanel and hideSearchPanel so each animation runs only on a real change of
	 * state.
	 */
	private boolean isShowSearchPanel = false;
	
	/**
	 * Pinned header over the list. onScroll stores the group position in its tag, and the click
	 * listener collapses that group.
	 */
	private View tempGroupView;
	
	private Handler handler;

	private CityParserTask cityParserTask;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.city_change_layout);

		// The loading dialog stays up until the parser task posts its city list to the handler.
		// Cancelling it does not stop the task.
		showDialog(DIALOG_LOADING);

		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		currCityCode = (String) getIntent().getExtras().getSerializable(
				"currCityCode");

		ImageButton imageBtn = (ImageButton) findViewById(R.id.btn_right);
		ViewGroup.LayoutParams layoutParam = imageBtn.getLayoutParams();

		LinearLayout toolbarleft = (LinearLayout) findViewById(R.id.btn_left);

		// The home button is built in code and sized like the right-hand button by reusing that
		// button's layout params.
		ImageButton homeBtn = new ImageButton(this);
		homeBtn.setId(btn_home);
		homeBtn.setLayoutParams(layoutParam);
		homeBtn.setBackgroundResource(R.drawable.bar_botton_selector);
		homeBtn.setImageResource(R.drawable.icon_home);

		toolbarleft.addView(homeBtn);

		homeBtn.setOnClickListener(this);
		
		GridView leftTab = (GridView) findViewById(R.id.city_left_tab_char);
		leftTab.setNumColumns(1);
	    leftTab.setGravity(Gravity.CENTER);
	    
	    leftTab.setAdapter(new CharIndexAdapter(this,this.getResources().getStringArray(R.array.city_tab_items)));
	    
	    leftTab.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TextView tv = (TextView) view.findViewById(R.id.city_tab_item_text);
				
				if(tv != null){
					
					// The tapped letter is lowercased and used as a prefix, so tab "B" queries
					// findByPrefix("b") and replaces both groups with the matches.
					String tagName = tv.getText().toString().toLowerCase();
					
					List<CityVO> cityVOs = cityDao.findByPrefix(tagName);
					
					loadCityList(cityVOs);
					
				}
				
				hideSearchPanel();
				
			}
	    	
	    });
	    

		ImageButton btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setImageResource(R.drawable.icon_search);

		btn_right.setOnClickListener(this);

		EditText searchText = (EditText) findViewById(R.id.city_search_input);
		searchText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke queries the DAO on the UI thread and rebuilds the adapter data.
				String tagName = s.toString().toLowerCase();

				List<CityVO> cityVOs = cityDao.findByPrefix(tagName);

				loadCityList(cityVOs);
			}

		});
		
		tempGroupView = findViewById(R.id.temp_group_view);
		
		tempGroupView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				cityList.collapseGroup((Integer)v.getTag());
				
			}
			
		});

		// Created after the listeners that use it, which is fine because they only fire on user
		// input after onCreate returns.
		cityDao = new CityDAO(this);

		cityList = (ExpandableListView) findViewById(R.id.city_list);

		cityList.setGroupIndicator(null);

		cityList.setOnChildClickListener(new OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Bundle bundle = new Bundle();
				// The child is looked up through the current adapter, so it matches whatever
				// filter was last loaded.
				CityExpandableListAdapter cityAdapter = (CityExpandableListAdapter) cityList.getExpandableListAdapter();
				CityVO cityVO = (CityVO)cityAdapter.getChild(groupPosition, childPosition);
				bundle.putSerializable("currCity", cityVO);
				CityActivity.this.setResult(RESULT_OK, getIntent()
						.putExtras(bundle));
				finish();
				return true;
			}

		});

		cityList.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			public void onGroupCollapse(int groupPosition) {

				hideSearchPanel();

			}
		});

		cityList.setOnGroupExpandListener(new OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {

				// Keeps a single group open. If group 0 is open and group 1 expands, group 0 is
				// collapsed and expandIndex becomes 1. That collapse also fires onGroupCollapse.
				if (expandIndex != groupPosition) {

					cityList.collapseGroup(expandIndex);

					expandIndex = groupPosition;

				}

				// Scrolls so the newly opened group sits at the top.
				cityList.setSelectedGroup(groupPosition);

				hideSearchPanel();

			}

		});
		 
		 cityList.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// child views are indexed relative to the first visible item
				View firstView = view.getChildAt(0);
				if(firstView != null){
					Object obj = firstView.getTag();
					// Row tags are maps that carry the keys ITEM_TYPE, CHILD and GROUP. Any other
					// tag hides the pinned header.
					if(obj instanceof HashMap){
						@SuppressWarnings("unchecked")
						HashMap<String,Object> args = (HashMap<String,Object>)obj;
						String type = (String)args.get("ITEM_TYPE");
						Integer childPosition = (Integer)args.get("CHILD");
						Integer groupPosition = (Integer)args.get("GROUP");
						
						// The header is shown only when the top row is a child past the first. For
						// example, child 3 of group 1 at the top shows group 1's name with tag 1,
						// while child 0 or a group row hides it.
						if(type != null && type.equals("CHILD") && 
								childPosition != null && childPosition > 0){
							TextView textView = (TextView) tempGroupView.findViewById(R.id.city_Name);
							textView.setText(CityExpandableListAdapter.getGroupName(groupPosition));
							ImageView iconView = (ImageView) tempGroupView.findViewById(R.id.expand_tubiao);
							iconView.setBackgroundResource(R.drawable.list_group_expand);
							tempGroupView.setTag(groupPosition);
							tempGroupView.setVisibility(View.VISIBLE);
							
						}else{
							
							tempGroupView.setVisibility(View.INVISIBLE);
							
						}
						
					}else{
						
						tempGroupView.setVisibility(View.INVISIBLE);
						
					}
				}
				
			}
			 
		 });

		// Created on the UI thread, so handleMessage runs there and may touch views.
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message message) {

				switch (message.what) {

				// The parser task sends the full city list as a List<CityVO>. The dialog
				// closes, and then the remembered group is opened and scrolled to.
				case CityParserTask.HANDLER_AFTER_CITY_INITED:

					List<CityVO> cityVOs = (List<CityVO>) message.obj;
					loadCityList(cityVOs);
					dismissDialog(DIALOG_LOADING);
					
					// The adapter exists by now because loadCityList set it, so the remembered
					// group can be expanded.
					cityList.expandGroup(expandIndex);
					cityList.setSelectedGroup(expandIndex);
					
					break;

				default:

					break;

				}

			}

		};

		cityParserTask = new CityParserTask(this, handler);

		cityParserTask.execute(new String[] {});

	}

	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case DIALOG_LOADING:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getText(R.string.dialog_msg_loading));
			progress.setIndeterminate(true);
			// Cancelling only closes the dialog. The task keeps running and still delivers its
			// list.
			progress.setCancelable(true);
			dialog = progress;
			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Builds a map with "CITYS_0" for hot cities and "CITYS_1" for all cities. A city counts as
	 * hot when its type equals "HOT" ignoring case; a null type is skipped. For input [A(hot),
	 * B(null)], CITYS_0 is [A] and CITYS_1 is [A, B]. The first call creates the adapter, and
	 * later calls swap the map and notify. A null list throws on the loop.
	 */
	public void loadCityList(List<CityVO> cityVOList) {
		
		Map<String, List<CityVO>> citySet = new HashMap<String, List<CityVO>>();
		List<CityVO> hotCitys = new ArrayList<CityVO>();
		List<CityVO> allCitys = new ArrayList<CityVO>();
		
		citySet.put("CITYS_0", hotCitys);
		citySet.put("CITYS_1", allCitys);
		
		for(CityVO cityVO : cityVOList){
			
			if(cityVO.getType() != null && cityVO.getType().equalsIgnoreCase("HOT")){
				
				citySet.get("CITYS_0").add(cityVO);
				
			}
	
		}
		
		// Hot cities also appear in the full group, in input order.
		citySet.get("CITYS_1").addAll(cityVOList);

		CityExpandableListAdapter cityAdapter = (CityExpandableListAdapter) cityList.getExpandableListAdapter();
		
		if (cityAdapter == null) {
			
			cityList.setAdapter(new CityExpandableListAdapter(this,citySet));
			
		} else {

			cityAdapter.setCitySet(citySet);

			cityAdapter.notifyDataSetChanged();

		}
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case btn_home:

			finish();

			break;

		case R.id.btn_right:

			if (isShowSearchPanel)
				hideSearchPanel();
			else
				showSearchPanel();
			
			break;

		default:

			break;

		}

	}

	private void showSearchPanel() {

		if (!isShowSearchPanel) {

			// The animation is loaded once and reused on later openings.
			if (mSearchPanelIn == null)
				mSearchPanelIn = AnimationUtils.loadAnimation(this,
						R.anim.search_panel_in);
			RelativeLayout mSearchPanel = (RelativeLayout) findViewById(R.id.city_search_panel);
			mSearchPanel.setVisibility(View.VISIBLE);
			mSearchPanel.startAnimation(mSearchPanelIn);

			isShowSearchPanel = true;
		}
	}

	private void hideSearchPanel() {

		if (isShowSearchPanel) {

			if (mSearchPanelOut == null)
				mSearchPanelOut = AnimationUtils.loadAnimation(this,
						R.anim.search_panel_out);
			RelativeLayout mSearchPanel = (RelativeLayout) findViewById(R.id.city_search_panel);
			// The out-animation starts before the panel turns invisible. A parent keeps drawing a
			// child while its animation runs, so the slide-out still shows.
			mSearchPanel.startAnimation(mSearchPanelOut);
			mSearchPanel.setVisibility(View.INVISIBLE);

			isShowSearchPanel = false;

		}

	}

	/**
	 * A list that arrives after the screen is gone is dropped: the task is cancelled and a
	 * message it has already posted is removed.
	 */
	@Override
	protected void onDestroy() {
		cityParserTask.cancel(false);
		handler.removeMessages(CityParserTask.HANDLER_AFTER_CITY_INITED);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeated Back events are ignored, so holding the key cannot close the panel and then the
		// screen. Back is consumed here, so closing the panel leaves the screen open; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (isShowSearchPanel)
				hideSearchPanel();
			else
				finish();
			return true;
		}

		// Returning false instead of calling super skips the Activity's default handling for every
		// other key.
		return false;
	}

}
