/*
 * Lists deals saved as favourites in the local GoodsDAO store and lets the user open, share or
 * delete them. onCreate wires the list listeners, then init creates the DAO and, when the matching
 * setting is on, deletes old rows before loadGoods reads everything back. loadGoods adds a loading
 * footer, clears the adapter and rewrites each deal's limit time from its stored favourite time.
 * updateGoods then removes the footer and appends the list. Deleting and the refresh button both
 * rerun loadGoods with clearing on.
 */
package com.jalnebex.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.gui.adapter.GoodsAdapter;
import com.jalnebex.service.common.CommonData;
import com.jalnebex.service.dao.GoodsDAO;
import com.jalnebex.service.utils.DateUtils;
import com.jalnebex.service.vo.GoodsVO;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends Activity implements View.OnClickListener {
	/**
	 * Id for the home button added in code, which onClick matches alongside the layout ids.
	 */
	private static final int btn_home = 53;

	private GoodsAdapter adapter;
	private ListView mainList;
	private View footer;
	private GoodsDAO dao;

	// 加载数据前，是否需要滤清
	private boolean isClearBeforeLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);

		ImageButton refurbishBtn = (ImageButton) findViewById(R.id.btn_right);
		refurbishBtn.setOnClickListener(this);

		final ViewGroup.LayoutParams layoutParam = refurbishBtn.getLayoutParams();
		LinearLayout topBarLeft = (LinearLayout) findViewById(R.id.btn_left);
		ImageButton homeBtn = new ImageButton(this);
		homeBtn.setId(btn_home);
		homeBtn.setLayoutParams(layoutParam);
		homeBtn.setBackgroundResource(R.drawable.bar_botton_selector);
		homeBtn.setImageResource(R.drawable.icon_home);
		topBarLeft.addView(homeBtn);
		homeBtn.setOnClickListener(this);

		TextView topBarCenter = (TextView) findViewById(R.id.lable_center);
		topBarCenter.setOnClickListener(this);

		mainList = (ListView) findViewById(R.id.main_list);
		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					// Clicks on the loading footer, tagged FOOTER, are ignored.
					if (!view.getTag().equals("FOOTER")) {
						// 判断是否为网页访问
						SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(FavoriteActivity.this);
						// With the visit-type setting on, the deal's page opens in a browser.
						// Otherwise ContentActivity shows it with noFavBtn set, so it cannot be
						// favourited again from there.
						if (p.getBoolean(SettingActivity.PREF_KEY_SETCITY_VISITTYPE, false)) {
							GoodsVO goodsVO = (GoodsVO) mainList.getAdapter().getItem(position);
							if (goodsVO != null) {
								Uri internetUri = Uri.parse(goodsVO.getLocUrl());
								Intent internetIntent = new Intent(Intent.ACTION_VIEW, internetUri);
								startActivity(internetIntent);
							}
						} else {
							Intent itent = new Intent(FavoriteActivity.this, ContentActivity.class);
							itent.putExtra("goodsVO", (GoodsVO) mainList.getAdapter().getItem(position));
							itent.putExtra("noFavBtn", true);
							startActivity(itent);
						}
					}
				}
			}
		});
		// 长按功能键
		mainList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// 注册ListView内容的上下文菜单事件
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// 分享&删除
				String[] items = new String[] { "分享", "删除" };
				new AlertDialog.Builder(FavoriteActivity.this).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 提取商品对象
						GoodsVO goodsVO = (GoodsVO) mainList.getAdapter().getItem(position);
						if (which == 0) {
							StringBuffer shareContent = new StringBuffer();
							shareContent.append("[团购示例网]" + goodsVO.getCity() + goodsVO.getWebSite() + ":");
							// The title is cut to at most 32 characters, e.g. a 40-character title
							// keeps its first 32, and the location URL follows directly.
							shareContent.append(goodsVO.getTitle().subSequence(0, Math.min(32, goodsVO.getTitle().length())));
							shareContent.append(goodsVO.getLocUrl());
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
							startActivity(Intent.createChooser(intent, getTitle()));
						}

						if (which == 1) {// 删除
							GoodsDAO dao = new GoodsDAO(FavoriteActivity.this);
							// Rows are deleted by goods id, while ContentActivity checks for
							// duplicates by source id.
							dao.delete(goodsVO.getGoodsId());
							// 从新加载数据
							loadGoods(true);
						}
					}
				}).create().show();
				// Returning true consumes the long press, so no normal item click follows.
				return true;
			}
		});
		init();
		loadGoods(true);
	}

	private void init() {
		// 初始化DAO
		dao = new GoodsDAO(this);
		boolean isTimeOut = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingActivity.PREF_KEY_FAVORITE,
				false);
		if (isTimeOut) {
			long currTime = System.currentTimeMillis();
			// The cutoff is the current time rounded down to a multiple of CommonData.DATE: with
			// DATE 100 and a current time of 250 it is 200.
			dao.deleteOverdue(currTime - (currTime % CommonData.DATE));
		}
	}

	/**
	 * 加载促销信息数据
	 * 
	 * @param isClearBeforeLoad
	 *            加载数据前，是否需要滤清
	 */
	private void loadGoods(boolean isClearBeforeLoad) {
		// An existing footer is reused. A new one is tagged FOOTER for the click listener and
		// added before the adapter is first set, which older ListView versions require.
		footer = mainList.findViewById(R.id.list_item_loading);
		if (null == footer) {
			// 生成尾加载框架
			footer = getLayoutInflater().inflate(R.layout.list_loading, null);
			footer.setTag("FOOTER");
			mainList.addFooterView(footer);
			if (null == mainList.getAdapter()) {
				// The adapter is created only on the first load, and later loads reuse it.
				adapter = new GoodsAdapter(this, new ArrayList<GoodsVO>(), mainList);
				mainList.setAdapter(adapter);
			}
		}
		this.isClearBeforeLoad = isClearBeforeLoad;
		// 清除原有列表
		if (this.isClearBeforeLoad) {
			// clear界面
			adapter.clearAll();
			adapter.notifyDataSetChanged();
			// The flag is reset right after clearing, so the field records only that this load has
			// already cleared.
			this.isClearBeforeLoad = false;
		}
		List<GoodsVO> goodsList = dao.findAll();
		// 修正商品的限制时间
		long limitTime = DateUtils.limitTimeByDay();
		for (GoodsVO vo : goodsList) {
			if (isOverdueGoods(vo)) {
				vo.setLimitTime(0l);
			} else {
				vo.setLimitTime(limitTime);
			}
		}
		updateGoods(goodsList);
	}

	/**
	 * 数据更新到listView
	 * 
	 * @param goodsVOs
	 */
	private void updateGoods(List<GoodsVO> goodsVOs) {
		View tempView = mainList.findViewById(R.id.list_item_loading);
		if (null != tempView) {
			// The footer is removed once data is ready, and an empty result leaves the adapter
			// cleared with nothing added.
			mainList.removeFooterView(tempView);
		}
		if (goodsVOs != null && goodsVOs.size() > 0) {
			adapter.addAllToNext(goodsVOs);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case btn_home:
			finish();
			break;
		case R.id.btn_right:
			// 刷新：从数据库重新加载
			loadGoods(true);
			break;
		case R.id.lable_center:
			// Tapping the centre label scrolls back to the first row.
			mainList.setSelection(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id falls to default, so no dialog is created here and null is returned.
		Dialog dialog = null;
		switch (id) {
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 是否为过期的商品
	 */
	private boolean isOverdueGoods(GoodsVO goods) {
		// Null or 0 means no stored time and never counts as overdue. Otherwise a deal is overdue
		// once at least one whole DATE has passed: with DATE 100 and now 350, a time of 200 gives
		// 1 and is overdue, while a time of 300 gives 0 and is not.
		Long storeTime = goods.getLimitTime();
		boolean isReturn = false;
		if (storeTime != null && storeTime != 0) {
			long spaceDate = (System.currentTimeMillis() - storeTime) / CommonData.DATE;
			isReturn = spaceDate > 0l;
		}
		return isReturn;
	}
}
