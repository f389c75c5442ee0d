/*
 * Shows a paged list of goods for the current city and category, filled by GoodsParserTask, which
 * reports back by posting messages to the activity's Handler. loadGoods sends the city code,
 * category, page number and record total to the task and advances pageNum; the handler then
 * appends the page, stores the new total and takes the city code carried with the reply. Scrolling
 * to the bottom and stopping requests the next page, while a refresh, a city change or a category
 * change restarts from page 1. The handler must exist before initApp or any load runs, since the
 * update-check thread and the tasks post to it. The category index is kept in the "hao224"
 * preferences, and a long press shares a row as text or saves it through GoodsDAO.
 */
package com.jalnebex.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnebex.gui.adapter.CityAdapter;
import com.jalnebex.gui.adapter.GoodsAdapter;
import com.jalnebex.gui.task.CityParserTask;
import com.jalnebex.gui.task.GoodsParserTask;
import com.jalnebex.service.common.CommonData;
import com.jalnebex.service.common.NetWorkUtils;
import com.jalnebex.service.common.SysUpdate;
import com.jalnebex.service.dao.GoodsDAO;
import com.jalnebex.service.utils.DateUtils;
import com.jalnebex.service.utils.StringUtils;
import com.jalnebex.service.vo.CityVO;
import com.jalnebex.service.vo.GoodsVO;
import com.jalnebex.service.vo.PageVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the top bar; onClick tells the city button, the refresh
 * button and the centre label apart by view id.
 */
public class MainActivity extends Activity implements OnClickListener {

    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog the first time its id is shown,
     * and Activity reuses that instance on later calls.
     */
    private static final int DIALOG_EXIT_APP = 0;
    private static final int DIALOG_NETWORK_GETTING = 1;
    private static final int DIALOG_REMOTE_EXCPTION = 2;
    private static final int DIALOG_NO_CONNECTION = 3;
    private static final int DIALOG_NETWORK_GETTING_FAILED = 4;
    private static final int DIALOG_GOODS_TYPE_SELECTOR = 5; // 展开更多分类
    private static final int DIALOG_GOODS_ORDER_SELECTOR = 6; // 展开更多排序选项

    /**
     * View id given to the city button built in code, so it must not equal any R.id value matched
     * in the same onClick switch.
     */
    private static final int btn_change_city = 0x10;// 切换城市

    /**
     * Message.what codes handled by the Handler built in initHandler; they are public so other
     * classes holding the handler can post them.
     */
    public static final int HANDLER_UPDATA_LISIVIEW = 0;// 数据加载完成后更新商品列表
    public static final int HANDLER_CHANGE_CITY = 1;
    public static final int HANDLER_SHOW_CITY_WIN = 2;// 加载城市信息
    public static final int HANDLER_CONNECT_REMOTE_ERROR = 3;// 数据加载失败
    public static final int HANDLER_APP_UPDATE = 4;// 发现新版本

    /**
     * Request code used for both CityActivity and SettingActivity, so onActivityResult tells their
     * answers apart by result code: RESULT_OK carries a city and SettingActivity.RESULT_OK carries a
     * refresh flag.
     */
    private static final int RESULT_CITY_CODE = 1;

    /**
     * Key in the "hao224" preferences holding the index last chosen in the category dialog; a
     * missing key reads as 0, the first entry of R.array.goods_type.
     */
    private static final String PREFERENCES_KEY_GOODS_TYPE = "goods_type";

    /**
     * Sent as the first task argument; starts null, is replaced by the "currCity" value of each
     * loaded page or by a chosen CityVO, and is reset to null by a refresh from settings.
     */
    private String currCityCode = null;

    private ListView mainList;

    /**
     * Loading row shown below the goods while a page is fetched; tagged "FOOTER" so the click
     * handlers skip it, and removed by updateGoods when the page arrives.
     */
    private View footer;

    // 是否在加载数据之前先清理数据
    private boolean isClearBeforeLoad = true;

    // 数据页码
    private int pageNum = 1;

    // 总共数据条数
    private int totalRecord = 1;

    private CountDownTimer countDown;

    /**
     * Category sent as the second task argument: initBtnGroup sets it to the saved index as text,
     * while choosing index 0 in the dialog sets it to null.
     */
    private String goodsType;

    /**
     * Created by the first loadGoods call, so the sort handlers that read it assume a load has
     * already started.
     */
    private GoodsAdapter adapter;

    /** The last page request; a fresh load cancels it, so its late reply is not appended. */
    private GoodsParserTask parseTask;

    /**
     * Built from the first city list posted with HANDLER_SHOW_CITY_WIN; later lists only replace
     * its data.
     */
    private CityAdapter cityAdapter;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views for work done on
     * other threads.
     */
    private Handler handler;

    /**
     * Polls for connectivity after the user opens network settings; the exit dialog cancels it so
     * its callbacks stop once the activity finishes.
     */
    private CountDownTimer networkTimeDown;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // 设置刷新按钮
        ImageButton refurbishBtn = (ImageButton) findViewById(R.id.btn_right);
        refurbishBtn.setOnClickListener(this);

        // Full-height, text-width parameters for the city button added to the left bar container.
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);

        LinearLayout topBarLeft = (LinearLayout) findViewById(R.id.btn_left);

        // 设置城市切换按钮
        Button changeCityBtn = new Button(this);
        // The id lets onClick route this button to the city screen.
        changeCityBtn.setId(btn_change_city);
        changeCityBtn.setLayoutParams(layoutParam);
        changeCityBtn.setText("城市切换");
        changeCityBtn.setTextColor(Color.argb(0xFF, 0x48, 0x48, 0x48));
        changeCityBtn.setShadowLayer(0.1f, 0, 1f, Color.WHITE);
        changeCityBtn.setBackgroundResource(R.drawable.bar_botton_selector);
        topBarLeft.addView(changeCityBtn);

        changeCityBtn.setOnClickListener(this);

        // 设置标签按钮
        TextView topBarCenter = (TextView) findViewById(R.id.lable_center);
        topBarCenter.setOnClickListener(this);

        // 加载列表内容
        mainList = (ListView) findViewById(R.id.main_list);
        mainList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Negative positions carry no item and are ignored.
                if (position < 0)
                    return;

                // The loading footer also reports clicks; its "FOOTER" tag keeps it from being
                // read as a goods item, and every row needs a non-null tag because equals is
                // called on it.
                if (view.getTag().equals("FOOTER"))
                    return;

                // Preference choosing how an item opens: true hands getLocUrl to any app that
                // views that URI, false shows the item in ContentActivity.
                boolean isUrl = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .getBoolean(SettingActivity.PREF_KEY_SETCITY_VISITTYPE, false);

                if (isUrl) {
                    // Read through getAdapter, which once a footer is added wraps GoodsAdapter;
                    // with no headers the positions match the goods list one to one.
                    GoodsVO goodsVO = (GoodsVO) mainList.getAdapter().getItem(position);
                    if (goodsVO != null) {
                        Uri internetUri = Uri.parse(goodsVO.getLocUrl());
                        Intent internetIntent = new Intent("android.intent.action.VIEW", internetUri);
                        startActivity(internetIntent);
                    }
                } else {
                    Intent itent = new Intent(MainActivity.this, ContentActivity.class);
                    itent.putExtra("goodsVO", (GoodsVO) mainList.getAdapter().getItem(position));
                    startActivity(itent);
                }
            }
        });

        mainList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mainList.setOnScrollListener(new OnScrollListener() {

            // True only while the last row is on screen, so a load starts once scrolling settles
            // at the bottom instead of on every scroll callback.
            private boolean needUpdate = false;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && needUpdate) {
                    needUpdate = false;
                    // Appends the next page without clearing; pageNum was already advanced by the
                    // previous load.
                    loadGoods(false);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total includes the footer: with 10 goods plus footer (11 rows) and 10 rows
                // visible, first item 0 gives 0+10 = 10, not 11, while first item 1 gives 1+10 =
                // 11 and marks the bottom reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            }
        });

        mainList.setOnItemLongClickListener(new OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
                    long id) {

                // Returning false leaves a long press on the footer unhandled.
                if (view.getTag().equals("FOOTER"))
                    return false;

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which 0 builds a share intent and which 1 stores the item, so these
                        // branches follow the order of entries in R.array.select_items_oper.
                        final GoodsVO goodsVO = (GoodsVO) mainList.getAdapter().getItem(position);
                        if (which == 0) {

                            StringBuffer shareContent = new StringBuffer();
                            shareContent.append("[好团网]" + goodsVO.getCity() + goodsVO.getWebSite() + ":");
                            String shareTitle = goodsVO.getTitle();
                            // Title is cut to at most 32 characters; Math.min keeps subSequence in
                            // range for shorter titles, so a 20-character title is used whole.
                            shareContent.append(shareTitle.subSequence(0, Math.min(32, shareTitle.length())));
                            shareContent.append(goodsVO.getLocUrl());

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                            intent.putExtra(Intent.EXTRA_TEXT, shareContent.toString());
                            // The chooser lets the user pick the receiving app and is titled with
                            // this activity's title.
                            startActivity(Intent.createChooser(intent, getTitle()));
                        }

                        if (which == 1) {
                            // The title is fetched off the UI thread, which Android does not allow to do
                            // network work; saves run one at a time, and each toast follows its save.
                            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                                public void run() {
                                    GoodsDAO dao = new GoodsDAO(MainActivity.this);

                                    // Stores the item only when its source id is not saved yet; a
                                    // duplicate still gets the success toast.
                                    if (dao.find(goodsVO.getSourceId()) == null) {

                                        String title = null;
                                        try {
                                            // Fetches a record for this source id and reads its "title"
                                            // field; if the request or the JSON parsing throws, title
                                            // stays null.
                                            String response = NetWorkUtils.getResponseStr(MainActivity.this,
                                                    CommonData.HAO224_FULL_TITLE.replace("<id>", goodsVO.getSourceId()));

                                            if (!StringUtils.isEmpty(response)) {
                                                JSONObject jsonObject = new JSONObject(StringUtils.trimToEmpty(response));
                                                title = jsonObject.getString("title");
                                            }
                                        } catch (Exception e) {
                                        }

                                        // A null title or the text "null" counts as no title, and the item
                                        // keeps the title it was listed with.
                                        if (title != null && !title.equals("null")) {
                                            goodsVO.setTitle(title);
                                        }

                                        // Stores the save moment, in milliseconds since the epoch, in the
                                        // limit time field before adding the item.
                                        goodsVO.setLimitTime(System.currentTimeMillis());
                                        dao.addGoods(goodsVO);
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(MainActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                        }
                    }
                };

                // Item list for the long-pressed row; the listener above acts on the chosen index.
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setItems(R.array.select_items_oper, listener).create();
                dialog.show();
                return true;
            }
        });

        // 初始化Group按钮组
        initBtnGroup();

        // 初始化Handler
        initHandler();

        if (!NetWorkUtils.isNetworkAvailable(this)) {
            showDialog(DIALOG_NO_CONNECTION);
        } else {
            initApp();
        }

    }

    /**
     * Wires the category and sort controls and restores the saved category; the category button
     * and its arrow share one listener that opens the same dialog.
     */
    private void initBtnGroup() {
        // 设置分类弹出层事件
        OnClickListener typeChangeListener = new OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_GOODS_TYPE_SELECTOR);
            }
        };

        final Button typeChangeBtn = (Button) findViewById(R.id.btn_goods_type);
        typeChangeBtn.setOnClickListener(typeChangeListener);
        ImageButton goodsTypeMore = (ImageButton) findViewById(R.id.btn_goods_type_more);
        goodsTypeMore.setOnClickListener(typeChangeListener);

        // 设置排序弹出层事件
        final Button orderChangeBtn = (Button) findViewById(R.id.btn_goods_order);
        orderChangeBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ImageView imgOrderFlag = (ImageView) findViewById(R.id.img_order_type);
                // Toggles direction for the current sort key: type 1 becomes 2 with the down
                // arrow, type 2 becomes 1 with the up arrow, and any other type only clears the
                // arrow.
                switch (adapter.getSortType()) {
                case 1:
                    imgOrderFlag.setImageResource(R.drawable.order_down);
                    adapter.sort(2, adapter.getSortKey());
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    imgOrderFlag.setImageResource(R.drawable.order_up);
                    adapter.sort(1, adapter.getSortKey());
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    imgOrderFlag.setImageDrawable(null);
                    break;
                }
            }
        });

        ImageButton goodsOrderMore = (ImageButton) findViewById(R.id.btn_goods_order_more);
        goodsOrderMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDialog(DIALOG_GOODS_ORDER_SELECTOR);
            }
        });

        // The saved index sets both the category sent to the server and the button label; a stored
        // 3 sends "3" and shows entry 3 of R.array.goods_type, so the index must stay within that
        // array.
        int goodsTypeInd = this.getSharedPreferences(CommonData.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(
                PREFERENCES_KEY_GOODS_TYPE, 0);
        String[] typeTextArr = getResources().getStringArray(R.array.goods_type);
        goodsType = String.valueOf(goodsTypeInd);
        typeChangeBtn.setText(typeTextArr[goodsTypeInd]);

        String[] orderTextArr = getResources().getStringArray(R.array.goods_order);
        // Label and arrow start on the first order option with the up arrow, matching item 0
        // checked by default in the order dialog.
        orderChangeBtn.setText(orderTextArr[0]);
        ImageView imgOrderFlag = (ImageView) findViewById(R.id.img_order_type);
        imgOrderFlag.setImageResource(R.drawable.order_up);
    }

    /**
     * Starts the startup loads: a version check on a plain thread, the city list task and the
     * first goods page. It runs from onCreate, or once from the connectivity poller when the
     * network comes up later.
     */
    private void initApp() {
        // 检查更新
        new Thread(new Runnable() {
            public void run() {
                // Network calls stay off the main thread; any difference in version name, not only
                // a higher one, posts HANDLER_APP_UPDATE so the update dialog is shown from the
                // handler on the main thread.
                SysUpdate.VersionInfo lastVersion = SysUpdate.getLastVersion(MainActivity.this);
                SysUpdate.VersionInfo currVersion = SysUpdate.getCurrentVersion(MainActivity.this);
                if (lastVersion != null && currVersion != null
                        && !lastVersion.getVersionName().equals(currVersion.getVersionName())) {
                    Message message = handler.obtainMessage(HANDLER_APP_UPDATE, lastVersion);
                    handler.sendMessage(message);
                }
            }
        }).start();

        // 初始加载城市数据
        CityParserTask cityParserTask = new CityParserTask(this, null);
        cityParserTask.execute();

        // 加载商品数据
        loadGoods(true);

    }

    private void initHandler() {

        handler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                // Stores the city list in cityAdapter and opens CityActivity with the current
                // code, expecting its answer under RESULT_CITY_CODE.
                case HANDLER_SHOW_CITY_WIN:
                    @SuppressWarnings("unchecked")
                    List<CityVO> cityVOs = (List<CityVO>) message.obj;

                    if (cityAdapter == null) {
                        cityAdapter = new CityAdapter(MainActivity.this, cityVOs);
                    } else {
                        cityAdapter.setCityVOs(cityVOs);
                    }

                    // 打开城市选择页面
                    Intent intent = new Intent(MainActivity.this, CityActivity.class);
                    intent.putExtra("currCityCode", currCityCode);
                    startActivityForResult(intent, RESULT_CITY_CODE);
                    break;
                case HANDLER_UPDATA_LISIVIEW:
                    // A loaded page: "currCity" from the message data replaces currCityCode, and
                    // totalRecord is passed along with the next request.
                    PageVO<GoodsVO> pageVO = (PageVO<GoodsVO>) message.obj;
                    Bundle data = message.getData();
                    currCityCode = data.getString("currCity");
                    List<GoodsVO> goodsVOs = pageVO.getRecords();
                    // Removes the loading row and appends the page before the total is updated.
                    updateGoods(goodsVOs);
                    totalRecord = pageVO.getTotalRecord();

                    break;

                case HANDLER_CONNECT_REMOTE_ERROR:
                    Toast.makeText(MainActivity.this, "网络连接失败，请稍候再试", Toast.LENGTH_LONG).show();
                    break;
                // A chosen city restarts the list from page 1 with the new code.
                case HANDLER_CHANGE_CITY:
                    CityVO cityVO = (CityVO) message.obj;
                    currCityCode = cityVO.getCode();
                    loadGoods(true);
                    break;
                case HANDLER_APP_UPDATE:
                    SysUpdate.VersionInfo lastVersion = (SysUpdate.VersionInfo) message.obj;
                    SysUpdate su = new SysUpdate(MainActivity.this);
                    su.showUpdateDialog(lastVersion.getUpdateContent(), lastVersion.getAppUrl());
                    break;
                default:
                    break;

                }
            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both CityActivity and SettingActivity answer this request code; a result with another
        // code is ignored.
        if (requestCode == RESULT_CITY_CODE) {

            if (resultCode == RESULT_OK) {
                CityVO cityVO = (CityVO) data.getSerializableExtra("currCity");

                if (cityVO != null) {
                    // Goes through the handler, so the reload runs from the message queue after
                    // this callback returns.
                    Message message = handler.obtainMessage(HANDLER_CHANGE_CITY, cityVO);
                    handler.sendMessage(message);
                }
            }

            // A refresh from settings clears the city code and reloads from page 1 when
            // "goodsListRefresh" is true.
            if (resultCode == SettingActivity.RESULT_OK) {

                if (data.getExtras().getBoolean("goodsListRefresh")) {
                    currCityCode = null;
                    loadGoods(true);
                }

            }
        }
    }

    /**
     * 加载商品信息
     * 
     * @param isClearBeforeLoad 加载前是否清空列表
     */
    private void loadGoods(boolean isClearBeforeLoad) {

        // 显示滚动框
        footer = mainList.findViewById(R.id.list_item_loading);

        // 显示滚动框
        if (footer == null) {
            // Runs on the first call and after updateGoods has removed the footer; the adapter is
            // created only once, when the list has none, and the first footer is added before
            // setAdapter so the list wraps the adapter in one that can show footers.
            footer = getLayoutInflater().inflate(R.layout.list_loading, null);
            footer.setTag("FOOTER");
            mainList.addFooterView(footer);

            if (mainList.getAdapter() == null) {

                // 加载数据适配器
                adapter = new GoodsAdapter(MainActivity.this, new ArrayList<GoodsVO>(), mainList);
                mainList.setAdapter(adapter);
            }

        }

        // 是否需要在抓数据之前先清空列表
        this.isClearBeforeLoad = isClearBeforeLoad;
        // A fresh load drops a page still on its way, resets paging and empties the list; after
        // three pages pageNum is 4, and a refresh sends page 1 and leaves pageNum at 2.
        if (this.isClearBeforeLoad) {
            if (parseTask != null) {
                parseTask.cancel(false);
            }
            handler.removeMessages(HANDLER_UPDATA_LISIVIEW);
            pageNum = 1;
            totalRecord = 1;
            adapter.clearAll();

            // 通知刷新
            adapter.notifyDataSetChanged();
            // Reset at once, so the field only marks a clear while this call runs.
            this.isClearBeforeLoad = false;
        }

        // 启动线程,加载数据
        parseTask = new GoodsParserTask(MainActivity.this, handler);
        // Arguments in fixed order: city code, category, page, record total; the page comes back
        // as HANDLER_UPDATA_LISIVIEW. pageNum advances right away, so the next scroll load asks
        // for the following page even before this one arrives.
        parseTask.execute(new String[] { currCityCode, goodsType, String.valueOf(pageNum),
                String.valueOf(totalRecord) });
        pageNum++;

    }

    /**
     * Called from the handler for each loaded page: drops the loading row, then appends the goods
     * after those shown; a null or empty page only removes the footer, and the next loadGoods adds
     * it back.
     */
    private void updateGoods(List<GoodsVO> goodsVOs) {

        View tempView = mainList.findViewById(R.id.list_item_loading);
        if (tempView != null) {
            mainList.removeFooterView(tempView);
        }

        if (goodsVOs != null && goodsVOs.size() > 0) {

            adapter.addAllToNext(goodsVOs);
            // 通知刷新
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCountdownTime() {
        if (mainList != null) {

            long maxTime = 0;
            List<GoodsVO> goodsVOs = ((GoodsAdapter) mainList.getAdapter()).getDisplayVOs();

            for (GoodsVO vo : goodsVOs) {
                if (maxTime < vo.getLimitTime())
                    maxTime = vo.getLimitTime();
            }

            countDown = new CountDownTimer(maxTime, 1000l) {

                @Override
                public void onTick(long millisUntilFinished) {

                    List<GoodsVO> goodsVOs = ((GoodsAdapter) mainList.getAdapter()).getDisplayVOs();

                    for (int i = 0; i < goodsVOs.size(); i++) {
                        long limitTime = goodsVOs.get(i).getLimitTime() - 1000l;

                        if (limitTime < 1000l)
                            limitTime = 0;

                        Map<String, Long> time = DateUtils.trancCountdownDate(limitTime);

                        TextView text = (TextView) mainList.findViewWithTag("countDown" + i);
                        text.setTag(Long.valueOf(limitTime));

                        text.setText(Html.fromHtml("<font color='#f16d0a'>" + time.get(DateUtils.DATE_TAG)
                                + "</font>天<font color='#f16d0a'>" + time.get(DateUtils.HOUR_TAG)
                                + "</font>小时<font color='#f16d0a'>" + time.get(DateUtils.MINUTE_TAG)
                                + "</font>分<font color='#f16d0a'>" + time.get(DateUtils.SECOND_TAG)
                                + "</font>秒结束"));

                        goodsVOs.get(i).setLimitTime(limitTime);
                    }
                }

                @Override
                public void onFinish() {

                }

            }.start();
        }
    }

    /**
     * Routes top bar clicks: the city button opens CityActivity for a result, refresh reloads from
     * page 1 and the centre label scrolls back to the first row.
     */
    public void onClick(View v) {

        switch (v.getId()) {
        case btn_change_city:
            Intent intent = new Intent(this, CityActivity.class);
            intent.putExtra("currCityCode", currCityCode);
            startActivityForResult(intent, RESULT_CITY_CODE);

            break;

        case R.id.btn_right:
            loadGoods(true);
            break;
        case R.id.lable_center:
            mainList.setSelection(0);
            break;
        default:
            break;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for an id with no case, so showDialog with such an id gets no dialog.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_EXIT_APP:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_msg_exit);
            builder.setTitle(R.string.dialog_title_notice);
            builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Stops the connectivity poller before finishing, so it cannot call initApp or
                    // show dialogs afterwards.
                    if (networkTimeDown != null) {
                        networkTimeDown.cancel();
                        networkTimeDown = null;
                    }
                    MainActivity.this.finish();
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog = builder.create();
            break;

        case DIALOG_NETWORK_GETTING:
            // Indeterminate and cancelable, shown while the poller waits for a network.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getText(R.string.dialog_msg_netowrk_getting));
            ((ProgressDialog) dialog).setIndeterminate(true);
            dialog.setCancelable(true);
            break;

        case DIALOG_REMOTE_EXCPTION:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_msg_connect_error);
            builder.setTitle(R.string.dialog_title_notice);
            builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });
            dialog = builder.create();
            break;

        case DIALOG_NO_CONNECTION:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_notice);
            builder.setMessage(R.string.dialog_msg_no_connection);
            builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                // Opens the system network settings and starts polling until a connection appears.
                public void onClick(DialogInterface dialog, int which) {
                    // 打开网络设置界面
                    NetWorkUtils.openNetworkCfg(MainActivity.this);
                    showDialog(DIALOG_NETWORK_GETTING);
                    // Polls every 200 ms for up to 10 s; the first tick that finds a network
                    // dismisses the progress dialog and runs initApp, and isInited stops later
                    // ticks from running it again. If there is still no network at the end, the
                    // failure dialog replaces the progress dialog.
                    networkTimeDown = new CountDownTimer(10000l, 200l) {

                        private boolean isInited = false;

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (NetWorkUtils.isNetworkAvailable(MainActivity.this) && !isInited) {
                                dismissDialog(DIALOG_NETWORK_GETTING);
                                initApp();
                                isInited = true;
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (!NetWorkUtils.isNetworkAvailable(MainActivity.this)) {
                                dismissDialog(DIALOG_NETWORK_GETTING);
                                showDialog(DIALOG_NETWORK_GETTING_FAILED);
                            }

                        }

                    }.start();
                }
            });
            builder.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });
            dialog = builder.create();
            break;

        case DIALOG_NETWORK_GETTING_FAILED:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_msg_network_get_failed);
            builder.setTitle(R.string.dialog_title_notice);
            builder.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });
            dialog = builder.create();
            break;

        case DIALOG_GOODS_TYPE_SELECTOR:
            builder = new AlertDialog.Builder(this);
            // The checked item is parsed from goodsType, so goodsType must hold a number when this
            // dialog is first built.
            builder.setSingleChoiceItems(R.array.goods_type, Integer.parseInt(goodsType),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String[] types = getResources().getStringArray(R.array.goods_type);
                            Button btn_goods_type = (Button) MainActivity.this.findViewById(R.id.btn_goods_type);
                            btn_goods_type.setText(types[which]);

                            // Index 0 sends a null category and other indices send their number;
                            // the index itself is saved either way so initBtnGroup restores the
                            // label on the next start.
                            if (which != 0) {
                                goodsType = String.valueOf(which);
                            } else {
                                goodsType = null;
                            }
                            SharedPreferences sysConfig = getSharedPreferences(CommonData.SHARED_PREFERENCES_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = sysConfig.edit();
                            editor.putInt(PREFERENCES_KEY_GOODS_TYPE, which);
                            editor.commit();
                            loadGoods(true);
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            break;

        case DIALOG_GOODS_ORDER_SELECTOR:
            builder = new AlertDialog.Builder(this);
            builder.setSingleChoiceItems(R.array.goods_order, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ImageView imgOrderFlag = (ImageView) findViewById(R.id.img_order_type);

                    imgOrderFlag.setImageResource(R.drawable.order_up);
                    String[] orders = getResources().getStringArray(R.array.goods_order);
                    Button btn_goods_order = (Button) MainActivity.this.findViewById(R.id.btn_goods_order);
                    btn_goods_order.setText(orders[which]);
                    // Picking a sort key always resets to direction 1 with the up arrow, so entry
                    // 2 calls sort(1, 2); the order button then toggles direction for that key.
                    adapter.sort(1, which);
                    adapter.notifyDataSetChanged();

                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Settings uses RESULT_CITY_CODE so its refresh answer reaches onActivityResult; exit goes
     * through the confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.main_menu_setting:
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivityForResult(intent, RESULT_CITY_CODE);
            return false;
        case R.id.main_menu_favorite:
            Intent itent = new Intent(MainActivity.this, FavoriteActivity.class);
            startActivity(itent);
            return false;
        case R.id.main_menu_exit:
            showDialog(DIALOG_EXIT_APP);
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press opens the exit confirmation; repeats from a held key are
        // ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            showDialog(DIALOG_EXIT_APP);
        }
        return false;

    }
}
