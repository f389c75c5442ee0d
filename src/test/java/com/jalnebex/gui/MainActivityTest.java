/*
 * Robolectric tests of the main goods list screen, each starting on Wi-Fi. start() brings the
 * screen up and waits for its first page, the cached cities and the update dialog. It then
 * dismisses that dialog, so later dialog lookups find the ones the test opens. Expected titles and
 * counts come from goods.tsv through stubGoods, where column 1 is the city code, column 2 the
 * category and column 5 the short title. The tests therefore follow that file rather than fixed
 * data.
 */
package com.jalnebex.gui;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.gui.adapter.GoodsAdapter;
import com.jalnebex.gui.common.DelLineTextView;
import com.jalnebex.service.dao.CityDAO;
import com.jalnebex.service.dao.GoodsDAO;
import com.jalnebex.service.vo.CityVO;
import com.jalnebex.service.vo.GoodsVO;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void network() {
        connectWifi();
    }

    /** Starts the app and waits for the first page, the cached cities and the update dialog. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.main_list);
        waitForPage();
        waitForCachedCities();
        // The update check finishes in the background, possibly after the page. Dismissing its
        // dialog here keeps getLatestAlertDialog pointing at the dialogs the test opens next.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private void waitForPage() {
        waitForGoods(list);
    }

    private GoodsAdapter goods() {
        // The list wraps the goods adapter in a HeaderViewListAdapter, so it is unwrapped to reach
        // the GoodsAdapter.
        return (GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (GoodsVO vo : goods().getDisplayVOs()) {
            titles.add(vo.getTitle());
        }
        return titles;
    }

    /** Column of the stub goods matching the filter (city code or "", category or ""). */
    private static List<String> stubGoods(String city, String category, int column) {
        List<String> values = new ArrayList<>();
        for (String[] row : stubRows("goods.tsv")) {
            // An empty filter matches every row. For example, ("", "", 5) gives every short title,
            // while ("", "1", 5) keeps only the titles of category 1.
            if ((city.isEmpty() || row[1].equals(city)) && (category.isEmpty() || row[2].equals(category))) {
                values.add(row[column]);
            }
        }
        return values;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startShowsFirstPageOfGoodsAndCachesCities() {
        start();
        // A page holds six goods, and the titles shown must all be among the file's short titles.
        assertEquals(6, goods().getCount());
        assertTrue(stubGoods("", "", 5).containsAll(titles()));
        View row = list.getChildAt(0);
        GoodsVO first = (GoodsVO) list.getItemAtPosition(0);
        assertEquals("[" + first.getWebSite() + "-" + first.getCity() + "团购]" + first.getTitle(),
                ((TextView) row.findViewById(R.id.goods_info)).getText().toString());
        DelLineTextView costPrice = row.findViewById(R.id.text_costPrice);
        assertEquals("￥" + first.getCostPrice(), costPrice.getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.text_countdownTime)).getText().toString().endsWith("分 结束"));
        ImageView image = row.findViewById(R.id.goods_img);
        // 80 is the expected intrinsic width of a loaded list thumbnail, against 240 for the
        // enlarged image.
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() == 80);
        // The city table must hold as many cities as cities.tsv has rows.
        assertEquals(stubRows("cities.tsv").size(), new CityDAO(main).findAllCity().size());
    }

    @Test
    public void withoutNetworkOkOpensSettingsAndLoadsOnceConnected() {
        disconnect();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.main_list);
        AlertDialog dialog = latestDialog();
        // Without a network the screen shows the no-connection dialog, and OK is expected to open
        // the wireless settings screen.
        assertEquals(main.getString(R.string.dialog_msg_no_connection), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.android.settings.WirelessSettings",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        connectWifi();
        // After reconnecting, 300 ms of looper time lets the screen's pending main-thread work run
        // before waitForPage awaits the loaded page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForPage();
        assertEquals(6, goods().getCount());
    }

    @Test
    public void withoutNetworkCancelQuits() {
        disconnect();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void scrollingToBottomAppendsNextPageAndRefreshStartsAgain() {
        start();
        // The scroll listener is read from ListView's private field, and calling it directly
        // simulates the user reaching the bottom.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible 1 plus visible count 6 gives 7, which equals the total count, so the list
        // counts as scrolled to its end; going idle then should fetch page two.
        scroll.onScroll(list, 1, 6, 7);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> goods().getCount() == 12);
        List<String> twoPages = titles();
        // Twelve distinct titles show that page two was appended rather than page one repeated.
        assertEquals(12, twoPages.stream().distinct().count());

        main.findViewById(R.id.btn_right).performClick();
        // Two quick refresh clicks must still end with a single first page of six, not twelve; the
        // half-second wait gives any duplicate load time to show up.
        main.findViewById(R.id.btn_right).performClick();
        waitForPage();
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(6, goods().getCount());

        list.setSelection(5);
        // Tapping the centre label is expected to return the selection to the top.
        main.findViewById(R.id.lable_center).performClick();
        shadowOf(list).populateItems();
        assertEquals(0, list.getSelectedItemPosition());
    }

    @Test
    public void tappingARowImageShowsItEnlarged() {
        start();
        list.getChildAt(0).findViewById(R.id.goods_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GoodsAdapter.ImageDialog);
        ImageView enlarged = dialog.getWindow().findViewById(R.id.goods_img);
        waitUntil(() -> enlarged.getDrawable() != null && enlarged.getDrawable().getIntrinsicWidth() == 240);
    }

    @Test
    public void categoryChoiceReloadsAndIsRestoredOnNextStart() {
        start();
        main.findViewById(R.id.btn_goods_type).performClick();
        // Item 1 of the category dialog is the second goods_type entry, which the goods data calls
        // category 1.
        shadowOf(latestDialog()).clickOnItem(1);
        waitForPage();
        String food = main.getResources().getStringArray(R.array.goods_type)[1];
        assertEquals(food, ((Button) main.findViewById(R.id.btn_goods_type)).getText().toString());
        assertTrue(stubGoods("", "1", 5).containsAll(titles()));

        // A second start() creates a new screen, so the chosen category must be restored from
        // stored state, both on the button and in the goods loaded.
        start();
        assertEquals(food, ((Button) main.findViewById(R.id.btn_goods_type)).getText().toString());
        assertTrue(stubGoods("", "1", 5).containsAll(titles()));
    }

    @Test
    public void orderDialogSortsByRebateAndOrderButtonTogglesDirection() {
        start();
        main.findViewById(R.id.btn_goods_order_more).performClick();
        // Item 1 of the order dialog sorts by rebate, ascending at first; rebates are compared as
        // doubles.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("返利", ((Button) main.findViewById(R.id.btn_goods_order)).getText().toString());
        List<GoodsVO> vos = goods().getDisplayVOs();
        for (int i = 1; i < vos.size(); i++) {
            assertTrue(Double.parseDouble(vos.get(i - 1).getRebate()) <= Double.parseDouble(vos.get(i).getRebate()));
        }
        main.findViewById(R.id.btn_goods_order).performClick();
        // The list reference taken before the toggle is checked again, so the toggle is expected
        // to reverse that same list in place.
        for (int i = 1; i < vos.size(); i++) {
            assertTrue(Double.parseDouble(vos.get(i - 1).getRebate()) >= Double.parseDouble(vos.get(i).getRebate()));
        }
        ImageView arrow = main.findViewById(R.id.img_order_type);
        assertEquals(R.drawable.order_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingARowOpensDetailOrTheGoodsPage() {
        start();
        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goods().getDisplayVOs().get(0).getSourceId(),
                ((GoodsVO) detail.getSerializableExtra("goodsVO")).getSourceId());

        // With the visit-type preference on, tapping a row opens the goods page in a browser
        // instead of the detail screen.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("setting_pre_key_visit_type", true).commit();
        shadowOf(list).performItemClick(1);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(goods().getDisplayVOs().get(1).getLocUrl(), page.getDataString());
    }

    @Test
    public void longPressSharesAsTextOrSavesOnceWithFullTitle() {
        start();
        GoodsVO first = goods().getDisplayVOs().get(0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(latestDialog()).clickOnItem(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(first.getTitle()) && text.endsWith(first.getLocUrl()));

        for (int i = 0; i < 2; i++) {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            shadowOf(latestDialog()).clickOnItem(1);
        }
        // Saving the same goods twice shows two toasts but stores one row, holding the full title
        // from column 6 rather than the short list title.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        List<GoodsVO> saved = new GoodsDAO(main).findAll();
        assertEquals(1, saved.size());
        String fullTitle = stubRows("goods.tsv").stream().filter(r -> r[0].equals(first.getSourceId())).findFirst().get()[6];
        assertEquals(fullTitle, saved.get(0).getTitle());
    }

    @Test
    public void pickedCityAndSettingsRefreshReloadTheGoods() {
        start();
        main.findViewById(0x10).performClick();
        Intent cityScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), cityScreen.getComponent().getClassName());
        CityVO shanghai = new CityVO();
        shanghai.setCode("shanghai");
        // receiveResult hands back the picked city as the picker would; only its code is set, and
        // every reloaded title must belong to that city.
        shadowOf(main).receiveResult(cityScreen, android.app.Activity.RESULT_OK, new Intent().putExtra("currCity", shanghai));
        waitForPage();
        assertTrue(stubGoods("shanghai", "", 5).containsAll(titles()));

        // With current-city detection off and guangzhou chosen, a settings result carrying
        // goodsListRefresh reloads for guangzhou, and all of that city's goods must fit on the
        // first page.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("setting_pre_key_currcity", false)
                .putString("setting_pre_key_setcity", "guangzhou").commit();
        shadowOf(main).clickMenuItem(R.id.main_menu_setting);
        Intent settings = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(settings, SettingActivity.RESULT_OK, new Intent().putExtra("goodsListRefresh", true));
        waitForPage();
        assertEquals(stubGoods("guangzhou", "", 5).size(), goods().getCount());
        assertTrue(stubGoods("guangzhou", "", 5).containsAll(titles()));
    }

    @Test
    public void menuOpensSettingsAndFavouritesAndExitAsksFirst() {
        start();
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        // Three entries: settings, favourites and exit.
        assertEquals(3, menu.size());
        shadowOf(main).clickMenuItem(R.id.main_menu_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.main_menu_favorite);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back asks first. Cancel keeps the screen, while OK in the dialog from the exit menu item
        // finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.dialog_msg_exit), shadowOf(latestDialog()).getMessage().toString());
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        shadowOf(main).clickMenuItem(R.id.main_menu_exit);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerServerVersionShowsUpdateDialogWhoseOkOpensTheDownload() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // start() is not used here, so the first alert dialog is the update dialog, which start()
        // would have dismissed.
        waitUntil(() -> latestDialog() != null);
        Properties version = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of("stubs", "version.properties"), StandardCharsets.UTF_8)) {
            version.load(in);
        }
        // The message and the download address are read from stubs/version.properties, the values
        // the server is expected to send.
        assertEquals(version.getProperty("updateContent"), shadowOf(latestDialog()).getMessage().toString());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(version.getProperty("appUrl"), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
