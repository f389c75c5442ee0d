/*
 * Shows one group-buy deal passed in as a serialized GoodsVO under the extra "goodsVO": its title,
 * image, prices, saving and a countdown, plus buttons to favourite it, open its page, go back, or
 * share it to six services. onCreate fills every view at once, then a background thread fetches a
 * fresher title and posts it through the Handler. The Handler rewrites the title view and stores
 * the raw text in the view's tag. The favourite listener later reads that tag, so a saved deal
 * keeps the fetched title when the fetch finished first.
 */
package com.jalnebex.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnebex.gui.common.CountdownTextView;
import com.jalnebex.gui.utils.AsyncImageLoader;
import com.jalnebex.service.common.NetWorkUtils;
import com.jalnebex.service.dao.GoodsDAO;
import com.jalnebex.service.utils.DateUtils;
import com.jalnebex.service.utils.StringUtils;
import com.jalnebex.service.vo.GoodsVO;

import java.net.URLEncoder;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class ContentActivity extends Activity implements View.OnClickListener {
	/**
	 * Message code that the title-fetching thread sends, with the new title as obj; handleMessage
	 * acts only on this value.
	 */
	private static final int HANDLER_UPDATA_TITLE = 21;
	/**
	 * View id given to the home button created in code, so onClick's switch can recognise it among
	 * the layout ids.
	 */
	private static final int btn_home = 37;
	private GoodsVO goodsVO;
	private TextView goods_title;
	private Handler handler;
	private AsyncImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_content);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras is used without a null check, so the launching intent must carry the "goodsVO"
		// extra.
		goodsVO = (GoodsVO) bundle.getSerializable("goodsVO");
		// A missing "noFavBtn" reads as false, so the favourite button is wired unless the caller
		// opts out, as the favourites list does.
		boolean noFavBtn = bundle.getBoolean("noFavBtn");

		ImageButton favBtn = (ImageButton) findViewById(R.id.btn_right);
		if (!noFavBtn) {
			favBtn.setImageResource(R.drawable.icon_fav);
			favBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsDAO dao = new GoodsDAO(ContentActivity.this);
					// The deal is stored only when no row with its source id exists, and the toast
					// appears either way, so repeated taps add no duplicates.
					if (dao.find(goodsVO.getSourceId()) == null) {
						// The tag holds the title fetched in the background. It is null if that
						// fetch has not finished or failed, and then the title from the intent is
						// kept.
						String title = (String) goods_title.getTag();
						if (StringUtils.isEmpty(title)) {
							title = goodsVO.getTitle();
						}
						goodsVO.setTitle(title);
						// The limit time field records when the deal was favourited, and the
						// favourites list later measures age from it.
						goodsVO.setLimitTime(System.currentTimeMillis());
						dao.addGoods(goodsVO);
					}
					Toast.makeText(ContentActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
				}
			});
		}

		// 添加返回首页按钮
		final ViewGroup.LayoutParams layoutParam = favBtn.getLayoutParams();
		// The home button copies the favourite button's layout params so both top-bar buttons
		// match in size.
		LinearLayout topBarLeft = (LinearLayout) findViewById(R.id.btn_left);
		ImageButton homeBtn = new ImageButton(this);
		homeBtn.setId(btn_home);
		homeBtn.setLayoutParams(layoutParam);
		homeBtn.setBackgroundResource(R.drawable.bar_botton_selector);
		homeBtn.setImageResource(R.drawable.icon_home);
		topBarLeft.addView(homeBtn);
		homeBtn.setOnClickListener(this);

		// 设定倒计时
		CountdownTextView countDownTime = (CountdownTextView) findViewById(R.id.content_time_countdown);
		Long limitTime = goodsVO.getLimitTime();
		// A deal with a non-zero limit time gets today's limit from DateUtils. Null or 0 passes
		// through unchanged, which is how the favourites list marks expired deals.
		if (limitTime != null && limitTime != 0) {
			limitTime = DateUtils.limitTimeByDay();
		}
		countDownTime.setLimitTime(limitTime);

		goods_title = (TextView) findViewById(R.id.content_goods_title);
		goods_title.setText(Html.fromHtml(transTitle(goodsVO.getTitle())));

		// The Handler is created on the UI thread before the fetch thread starts, so the thread
		// always finds handler set and its messages run where views may be changed.
		handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case HANDLER_UPDATA_TITLE:
					String title = (String) message.obj;
					goods_title.setText(Html.fromHtml(transTitle(title)));
					goods_title.setTag(title);
					break;
				default:
					break;
				}
			}
		};

		// 更新Title
		Runnable run = new Runnable() {
			@Override
			public void run() {
				String response = null;
				String title = null;
				// The id placeholder is replaced by the source id, e.g. a source id of 123 yields
				// m_json.php?id=123.
				String url = "http://www.tuangou-site.example/m_json.php?id=<id>";
				try {
					url = url.replace("<id>", goodsVO.getSourceId());
					response = NetWorkUtils.getResponseStr(ContentActivity.this, url);
					if (!StringUtils.isEmpty(response)) {
						String jsonStr = StringUtils.trimToEmpty(response);
						JSONObject jsonObject = new JSONObject(jsonStr);
						title = jsonObject.getString("title");
					}
				} catch (Exception e) {
				}
				// Any network or JSON failure lands in the empty catch and leaves title null, and
				// the text "null" counts as absent too, so the title view changes only for a real
				// value.
				if (title != null && !title.equals("null")) {
					Message message = handler.obtainMessage(HANDLER_UPDATA_TITLE, title);
					handler.sendMessage(message);
				}
			}
		};
		new Thread(run).start();

		ImageView imgView = (ImageView) findViewById(R.id.content_goods_img);
		imageLoader = new AsyncImageLoader(this);
		String imgUrl = goodsVO.getImageUrl();
		// Only URLs carrying a file query get the large-size parameter, e.g. pic.php?file=a.jpg
		// becomes pic.php?file=a.jpg&size=l.
		if (imgUrl.indexOf("?file=") != -1) {
			imgUrl += "&size=l";
		}
		Drawable imageCache = imageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imgDrawable, String imgUrl) {
				// The view is looked up again at callback time, and a null drawable is ignored so
				// a failed load leaves the placeholder in place.
				ImageView imageView = (ImageView) findViewById(R.id.content_goods_img);
				if (imageView != null && imgDrawable != null) {
					imageView.setImageDrawable(imgDrawable);
				}
			}
		});

		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// supplies the image.
		if (imageCache == null) {// 设置缺省图片
			imgView.setImageResource(R.drawable.img_temp);
		} else {
			imgView.setImageDrawable(imageCache);
		}

		TextView discountPriceTV = (TextView) findViewById(R.id.content_goods_discountprice);
		discountPriceTV.getPaint().setFakeBoldText(true);
		discountPriceTV.setText("￥" + goodsVO.getDiscountPrice());

		TextView costPriceTV = (TextView) findViewById(R.id.content_goods_costPrice);
		costPriceTV.setText("￥" + goodsVO.getCostPrice());
		TextView rebateTV = (TextView) findViewById(R.id.content_goods_rebate);
		rebateTV.setText(goodsVO.getRebate());

		TextView saveTV = (TextView) findViewById(R.id.content_goods_savemoney);
		// 0.00
		DecimalFormat moneyFormat = new DecimalFormat("0.00");
		// Both prices are strings parsed here, so a non-numeric price throws NumberFormatException
		// out of onCreate. Example: a cost of 100 and a discount of 68.5 give a saving shown as
		// ￥31.50.
		double save = Double.parseDouble(goodsVO.getCostPrice()) - Double.parseDouble(goodsVO.getDiscountPrice());

		saveTV.setText("￥" + moneyFormat.format(save));

		Button goBtn = (Button) findViewById(R.id.content_btn_go);
		goBtn.setOnClickListener(this);

		// 分享功能键
		ImageButton shareRenrenBtn = (ImageButton) findViewById(R.id.content_share_renren);
		shareRenrenBtn.setOnClickListener(this);

		ImageButton shareSinaBtn = (ImageButton) findViewById(R.id.content_share_sina);
		shareSinaBtn.setOnClickListener(this);

		ImageButton shareQQBtn = (ImageButton) findViewById(R.id.content_share_qq);
		shareQQBtn.setOnClickListener(this);

		ImageButton shareQZoneBtn = (ImageButton) findViewById(R.id.content_share_qzone);
		shareQZoneBtn.setOnClickListener(this);

		ImageButton shareDoubanBtn = (ImageButton) findViewById(R.id.content_share_douban);
		shareDoubanBtn.setOnClickListener(this);

		ImageButton shareKaixinBtn = (ImageButton) findViewById(R.id.content_share_kaixin);
		shareKaixinBtn.setOnClickListener(this);
	}

	/**
	 * Builds the HTML for the title view, used both at startup and when the fetched title arrives:
	 * a green tag with site and city, then the trimmed title in black. Example: site A, city B and
	 * title Deal give [A-B团购] in green followed by Deal in black.
	 */
	private String transTitle(String title) {
		StringBuffer infoBuf = new StringBuffer();
		infoBuf.append("<font color='#5c8700'>");
		infoBuf.append("[" + goodsVO.getWebSite() + "-" + goodsVO.getCity() + "团购]");
		infoBuf.append("</font><font color='#000000'>");
		infoBuf.append(StringUtils.trimToEmpty(title));
		infoBuf.append("</font>");
		return infoBuf.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case btn_home:
			finish();
			break;
		case R.id.content_btn_go:
			// Opens the deal's own location URL in whatever app handles ACTION_VIEW.
			Uri internetUri = Uri.parse(goodsVO.getLocUrl());
			Intent internetIntent = new Intent(Intent.ACTION_VIEW, internetUri);
			startActivity(internetIntent);
			break;
		case R.id.content_share_qzone:
			shareTo(ShareType.QZONE);
			break;
		case R.id.content_share_renren:
			shareTo(ShareType.RENREN);
			break;
		case R.id.content_share_sina:
			shareTo(ShareType.SINA);
			break;
		case R.id.content_share_qq:
			shareTo(ShareType.QQ);
			break;
		case R.id.content_share_douban:
			shareTo(ShareType.DOUBAN);
			break;
		case R.id.content_share_kaixin:
			shareTo(ShareType.KAIXIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Id 0 gives a cancelable, indeterminate progress dialog, and any other id yields null.
		case 0: // Waiting Dialog
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("请稍后，正在加载……");
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * 分享到网络
	 * 
	 * @param shareType
	 *            分享类型
	 */
	private void shareTo(ShareType shareType) {
		// The title and the image link go into query strings, so they are URL-encoded like the brief.
		String title = URLEncoder.encode("[" + goodsVO.getWebSite() + "-" + goodsVO.getCity() + "团购]" + goodsVO.getTitle());
		String imageUrl = URLEncoder.encode(goodsVO.getImageUrl());
		// The shared link is built from the source id and is appended without encoding, unlike the
		// title, image URL and brief.
		String inUrl = "http://www.tuangou-site.example/pro_" + goodsVO.getSourceId() + ".html";
		String sourceBrief = URLEncoder.encode("来自团购示例网：http://www.tuangou-site.example");
		StringBuffer shareUrl = new StringBuffer();
		// Each case appends a service endpoint with its own parameter names. QZONE sends only the
		// link, and only KAIXIN uses the brief.
		switch (shareType) {
		case RENREN:
			shareUrl.append("http://share.xiaonei.com/share/buttonshare.do");
			shareUrl.append("?");
			shareUrl.append("link=");
			shareUrl.append(inUrl);
			shareUrl.append("&title=");
			shareUrl.append(title);
			break;
		case SINA:
			shareUrl.append("http://v.t.sina.com.cn/share/share.php");
			shareUrl.append("?");
			shareUrl.append("url=");
			shareUrl.append(inUrl);
			shareUrl.append("&title=");
			shareUrl.append(title);
			shareUrl.append("&content=utf8&pic=");
			shareUrl.append(imageUrl);
			break;
		case QQ:
			shareUrl.append("http://v.t.qq.com/share/share.php");
			shareUrl.append("?");
			shareUrl.append("url=");
			shareUrl.append(inUrl);
			shareUrl.append("&title=");
			shareUrl.append(title);
			shareUrl.append("&pic=");
			shareUrl.append(imageUrl);
			shareUrl.append("&site=");
			shareUrl.append("http://www.tuangou-site.example/");
			break;
		case QZONE:
			shareUrl.append("http://sns.qzone.qq.com/cgi-bin/qzshare/cgi_qzshare_onekey");
			shareUrl.append("?");
			shareUrl.append("url=");
			shareUrl.append(inUrl);
			break;
		case DOUBAN:
			shareUrl.append("http://www.douban.com/recommend/");
			shareUrl.append("?");
			shareUrl.append("url=");
			shareUrl.append(inUrl);
			shareUrl.append("&title=");
			shareUrl.append(title);
			break;
		case KAIXIN:
			shareUrl.append("http://www.kaixin001.com/repaste/share.php");
			shareUrl.append("?");
			shareUrl.append("rurl=");
			shareUrl.append(inUrl);
			shareUrl.append("&rtitle=");
			shareUrl.append(title);
			shareUrl.append("&rcontent=");
			shareUrl.append(sourceBrief);
			break;
		default:
			break;
		}
		// The assembled URL is handed to ACTION_VIEW, so the share page opens in a browser.
		Uri internetUri = Uri.parse(shareUrl.toString());

		Intent internetIntent = new Intent(Intent.ACTION_VIEW, internetUri);
		startActivity(internetIntent);
	}

	private enum ShareType {
		RENREN, // 人人
		SINA, // 新浪
		QQ, // 腾讯微博
		QZONE, // 空间
		DOUBAN, // 豆瓣
		KAIXIN // 开心
	}
}
