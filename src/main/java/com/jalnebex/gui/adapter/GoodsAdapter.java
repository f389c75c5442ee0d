/*
 * Shows a pageable list of GoodsVO items, each row with a thumbnail, an HTML title, prices, rebate
 * and a days/hours/minutes countdown. The list is changed in place by the paging helpers, and
 * every notifyDataSetChanged re-sorts it by discount price or rebate before the view refreshes.
 * Thumbnails load through AsyncImageLoader, and callbacks find their target ImageView in the
 * ListView by its URL tag. Tapping a thumbnail opens a dialog with the large image that closes on
 * touch.
 */
package com.jalnebex.gui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.gui.R;
import com.jalnebex.gui.common.DelLineTextView;
import com.jalnebex.gui.utils.AsyncImageLoader;
import com.jalnebex.service.utils.DateUtils;
import com.jalnebex.service.vo.GoodsVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 商品显示适配器
 *
 */
public class GoodsAdapter extends BaseAdapter {

	/**
	 * This list object is sorted, trimmed and cleared in place; setDisplayVOs replaces the
	 * reference.
	 */
	private List<GoodsVO> displayVOs;
	private Context context;
	private LayoutInflater myInflater;
	/**
	 * Used to find a row's ImageView by its URL tag when an image arrives later.
	 */
	private ListView listView;

	private AsyncImageLoader imageLoader;

	private CountDownTimer countDown;
	private Handler countdownHandler;

	/**
	 * The keys choose the field compared. SORT_UP puts smaller values first and SORT_DOWN larger
	 * ones.
	 */
	public static final int SORT_KEY_DISCOUNTPRICE = 0;
	public static final int SORT_KEY_REBATE = 1;
	public static final int SORT_UP = 1;
	public static final int SORT_DOWN = 2;

	/**
	 * Remembered so each later notifyDataSetChanged keeps the last chosen order. The default is
	 * ascending discount price.
	 */
	private int sortType = SORT_UP;
	private int sortKey = SORT_KEY_DISCOUNTPRICE;

	public GoodsAdapter(Context context, List<GoodsVO> displayVOs, ListView goodsViewList) {
		this.context = context;
		this.displayVOs = displayVOs;
		this.listView = goodsViewList;

		myInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new AsyncImageLoader(this.context);

	}

	public int getCount() {
		return displayVOs.size();
	}

	public Object getItem(int position) {
		return displayVOs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any list change followed by this call is reordered, so a position read before the call may
	 * name a different item afterwards.
	 */
	public void notifyDataSetChanged() {

		// 排序
		sort(sortType, sortKey);

		super.notifyDataSetChanged();
	}

	public void setDisplayVOs(List<GoodsVO> displayVOs) {
		this.displayVOs = displayVOs;
	}

	public List<GoodsVO> getDisplayVOs() {
		return displayVOs;
	}

	/**
	 * 追加下一页数据
	 * 
	 * @param displayVOs
	 */
	public void addAllToNext(List<GoodsVO> displayVOs) {
		this.displayVOs.addAll(displayVOs);
	}

	/**
	 * 追加到上一页数据
	 * 
	 * @param displayVOs
	 */
	public void addAllToPre(List<GoodsVO> displayVOs) {
		this.displayVOs.addAll(0, displayVOs);
	}

	/**
	 * 删除上一页数据，上移
	 * 
	 * @param pageSize
	 */
	public void removePrePage(int pageSize) {
		// Trims only when at least two pages are loaded, e.g. pageSize 10 with 25 items drops the
		// first 10 and leaves 15.
		if (this.getCount() >= pageSize * 2) {
			for (int i = 0; i < pageSize; i++) {
				// 删除后元素前移，始终删除首个
				displayVOs.remove(0);
			}
		}
	}

	/**
	 * 删除下一页数据
	 * 
	 * @param pageSize
	 */
	public void removeNextPage(int pageSize) {
		if (this.getCount() >= pageSize * 2) {
			// Removing at index pageSize repeatedly keeps exactly the first page, e.g. 25 items
			// with pageSize 10 keeps items 0 to 9.
			while (this.getCount() > pageSize) {
				displayVOs.remove(pageSize);
			}
		}
	}

	/**
	 * 清除所有数据
	 */
	public void clearAll() {
		// The null check lets this run before any list is set.
		if (this.displayVOs != null && this.displayVOs.size() > 0) {
			this.displayVOs.clear();
		}
	}

	/**
	 * 排序 根据价格或返利
	 * 
	 * @param sortType
	 * @param sortKey
	 */
	public void sort(int sortType, int sortKey) {
		this.sortType = sortType;
		this.sortKey = sortKey;

		// Lists of zero or one item are already in order and are left alone; quickSort needs at
		// least one element.
		if (displayVOs.size() >= 2) {
			// quickSort returns a new list, and its contents are copied back into the same list
			// object, so holders of the reference see the new order.
			List<GoodsVO> newGoodsList = quickSort(displayVOs);
			displayVOs.clear();
			displayVOs.addAll(newGoodsList);
		}
	}

	public int getSortType() {
		return sortType;
	}

	public int getSortKey() {
		return sortKey;
	}

	/**
	 * 递归排序，以首个元素为标尺划分左右两侧
	 * 
	 * @param sourceList
	 * @return
	 */
	private List<GoodsVO> quickSort(List<GoodsVO> sourceList) {
		// 中间有序列表
		List<GoodsVO> centerList = new ArrayList<GoodsVO>();
		// 取得第一个标尺值
		GoodsVO stakeVO = sourceList.get(0);
		// 比较值（比标尺值小放在左侧）
		List<GoodsVO> leftList = new ArrayList<GoodsVO>();
		// 比较值（比标尺值大放在右侧）
		List<GoodsVO> rightList = new ArrayList<GoodsVO>();

		// The pivot is the first element and each other item is compared with it. Values are
		// parsed with Double.parseDouble, so a non-numeric price or rebate throws
		// NumberFormatException.
		for (int i = 1; i < sourceList.size(); i++) {
			GoodsVO tempVO = sourceList.get(i);
			double tempValue = 0;
			double stakeValue = 0;

			// 根据排序字段，获取排序值
			if (sortKey == SORT_KEY_DISCOUNTPRICE) {
				tempValue = Double.parseDouble(tempVO.getDiscountPrice());
				stakeValue = Double.parseDouble(stakeVO.getDiscountPrice());
			} else if (sortKey == SORT_KEY_REBATE) {
				tempValue = Double.parseDouble(tempVO.getRebate());
				stakeValue = Double.parseDouble(stakeVO.getRebate());
			}

			// 判断值
			if (tempValue < stakeValue) {
				// 根据排序类型，获取排序值
				if (sortType == SORT_UP) {
					leftList.add(tempVO);
				} else {
					rightList.add(tempVO);
				}
			} else {
				// 根据排序类型，获取排序值
				if (sortType == SORT_UP) {
					// Ties go right when ascending and left when descending, so an equal item
					// lands after the pivot in ascending order and before it in descending order.
					rightList.add(tempVO);
				} else {
					leftList.add(tempVO);
				}
			}
		}

		// 循环左侧
		if (leftList.size() < 2) {
			// Sublists of fewer than two items are added as they are, which also keeps the
			// recursion from reading index 0 of an empty list.
			centerList.addAll(leftList);
		} else {
			centerList.addAll(quickSort(leftList));
		}

		// 循环中间
		centerList.add(stakeVO);

		// 循环右侧
		if (rightList.size() < 2) {
			centerList.addAll(rightList);
		} else {
			centerList.addAll(quickSort(rightList));
		}

		// The result is left, then pivot, then right. For example, descending on prices 5, 8, 3:
		// the pivot is 5, 8 goes left, 3 goes right, giving 8, 5, 3.
		return centerList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodsVO displayVO = displayVOs.get(position);
		ViewHolder holder = null;

		// Only a new row builds a ViewHolder and the thumbnail click listener; a recycled row gets
		// both back from its tag.
		if (convertView == null) {
			convertView = myInflater.inflate(
					R.layout.goods_list_item, null);

			holder = new ViewHolder();

			holder.imgView = (ImageView) convertView.findViewById(R.id.goods_img);
			holder.goodsDetail = (TextView) convertView.findViewById(R.id.goods_info);
            holder.costPrice = (DelLineTextView) convertView.findViewById(R.id.text_costPrice);
			holder.discountPrice = (TextView) convertView.findViewById(R.id.text_discountPrice);
			holder.rebate = (TextView) convertView.findViewById(R.id.text_rebate);
			holder.countdownTime = (TextView) convertView.findViewById(R.id.text_countdownTime);

			// The colour is fixed by the position at inflation, so a recycled view keeps the
			// colour of the row it was first created for.
			if (position % 2 != 0) {
				holder.rowColor = Color.parseColor("#22338822");
			} else {
				holder.rowColor = Color.parseColor("#FFFFFFFF");
			}

			/**
			 * 图片显示
			 */
			holder.imgView.setOnClickListener(new View.OnClickListener() {// 放大图片
				public void onClick(View v) {

					LinearLayout imgPanel = (LinearLayout) myInflater.inflate(R.layout.goods_img_bg, null);
					final ImageView imgView = (ImageView) imgPanel.findViewById(R.id.goods_img);

					// The thumbnail's tag is rewritten on every bind, so it always holds the row's
					// current small-size URL.
					String imgUrl = (String) v.getTag();
					// Only URLs carrying a file query get a size parameter; the tag holds the
					// row's small size, which the dialog swaps for the large one.
					if (imgUrl.indexOf("?file=") != -1) {
						imgUrl = imgUrl.replace("&size=s", "&size=l");
					}

					Drawable imageCache = imageLoader.loadDrawable(imgUrl,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageDrawable != null) {
										imgView.setImageDrawable(imageDrawable);
									}
								}
							});

					// A drawable returned at once is shown directly; otherwise the placeholder
					// stays until the callback sets the dialog's own ImageView.
					if (imageCache == null) {
						imgView.setImageResource(R.drawable.img_temp);
					} else {
						imgView.setImageDrawable(imageCache);
					}

					ImageDialog dialog = new ImageDialog(context);

					// The panel is set after show(), once the dialog has built its own layout, so
					// the panel replaces that layout.
					dialog.show();
					dialog.getWindow().setContentView(imgPanel);
				}

			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String imgUrl = displayVO.getImageUrl();
		// A URL with a file query gets a small-size parameter, e.g. x?file=a becomes
		// x?file=a&size=s.
		if (imgUrl.indexOf("?file=") != -1) {
			imgUrl += "&size=s";
		}

		// With the URL as tag, the async callback can find this view through findViewWithTag. If
		// the row has since been rebound to another URL, nothing matches and the late image is
		// dropped.
		holder.imgView.setTag(imgUrl);
		Drawable imageCache = imageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageView != null && imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});

		if (imageCache == null) {
			holder.imgView.setImageResource(R.drawable.img_temp);
		} else {
			holder.imgView.setImageDrawable(imageCache);
		}

		// The title line is HTML: website and city in green brackets, then the title in black,
		// rendered through Html.fromHtml.
		StringBuffer infoBuf = new StringBuffer();
		infoBuf.append("<font color='#5c8700'>");
		infoBuf.append("[" + displayVO.getWebSite() + "-"+ displayVO.getCity() + "团购]");
		infoBuf.append("</font><font color='#000000'>");
		infoBuf.append(displayVO.getTitle());
		infoBuf.append("</font>");

        holder.goodsDetail.setText(Html.fromHtml(infoBuf.toString()));
		holder.costPrice.setText("￥" + displayVO.getCostPrice());
		holder.discountPrice.setText(displayVO.getDiscountPrice());
		holder.rebate.setText(displayVO.getRebate());

		// 倒计时
		Map<String, Long> timeAttr = DateUtils.trancCountdownDate(displayVO
				.getLimitTime());
		// Day, hour and minute are read from the returned map under DateUtils' keys; seconds are
		// left out of the row text.
		CharSequence timeText = Html.fromHtml("<font color='#f16d0a'>"
				+ timeAttr.get(DateUtils.DATE_TAG) + "</font>天"
				+ "<font color='#f16d0a'>" + timeAttr.get(DateUtils.HOUR_TAG)
				+ "</font>小时" + "<font color='#f16d0a'>"
				+ timeAttr.get(DateUtils.MINUTE_TAG) + "</font>分"
				+ " 结束");
		holder.countdownTime.setText(timeText);


		return convertView;
	}

	/**
	 * 主动计时刷新倒计时标签
	 */
	private void countdownTime() {

		// The timer runs as long as the largest limit time in the list.
		long maxTime = 0;
		for (GoodsVO vo: displayVOs) {
			if (maxTime < vo.getLimitTime())
				maxTime = vo.getLimitTime();
		}
		
		countDown = new CountDownTimer(maxTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// 每隔1s更新倒计时信息

				for (int i = 0; i < displayVOs.size(); i++) {
					// Each tick takes a second off every item and stores it back, so the items
					// themselves count down. Anything under a second becomes 0.
					long limitTime = displayVOs.get(i).getLimitTime() - 1000;
					if (limitTime < 1000)
						limitTime = 0;
					Map<String, Long> time =  DateUtils.trancCountdownDate(limitTime);
					// 秒时间格式转换
					CharSequence timeText = Html.fromHtml("<font color='#f16d0a'>"
							+ time.get(DateUtils.DATE_TAG) + "</font>天"
							+ "<font color='#f16d0a'>" + time.get(DateUtils.HOUR_TAG)
							+ "</font>小时" + "<font color='#f16d0a'>"
							+ time.get(DateUtils.MINUTE_TAG) + "</font>分"
							+ "<font color='#f16d0a'>"
							+ time.get(DateUtils.SECOND_TAG) + "</font>秒"
							+ "结束");

					// The message's what is the item index and its obj is the formatted text.
					Message msg = countdownHandler.obtainMessage(i, timeText);
					countdownHandler.sendMessage(msg);

					displayVOs.get(i).setLimitTime(limitTime);
				}

			}

			@Override
			public void onFinish() {

			}

		};
		countDown.start();

	}

	/**
	 * view缓冲类
	 */
	private static class ViewHolder {
		ImageView imgView;
		TextView goodsDetail;
        DelLineTextView costPrice;
		TextView discountPrice;
		TextView rebate;
		TextView countdownTime;
		int rowColor;
	}

	/**
	 * 图片显示提示框
	 */
	public class ImageDialog extends AlertDialog {
		protected ImageDialog(Context context) {
			super(context);
		}

		protected ImageDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		protected ImageDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onTouchEvent(MotionEvent me) {
			// Any touch closes the dialog, and the event is still passed on to AlertDialog.
			dismiss();
			return super.onTouchEvent(me);
		}
	}

}
