/*
 * Robolectric tests of the favourites screen. Before each test, two goods are saved directly
 * through GoodsDAO, one with limitTime now and one with limitTime three days earlier. The tests
 * check the listing, a zero countdown for the old save, opening the detail screen without the
 * favourite button, deleting and sharing from the long-press menu, and the setting that purges
 * older saves at start.
 */
package com.jalnebex.gui;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.service.dao.GoodsDAO;
import com.jalnebex.service.vo.GoodsVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000.
     */
    private static final long DAY = 86400000L;

    /** One goods saved now and one saved three days ago, as the save buttons store them. */
    @Before
    public void saveTwo() {
        GoodsDAO dao = new GoodsDAO(context());
        dao.addGoods(saved("1", "今天收藏", System.currentTimeMillis()));
        dao.addGoods(saved("2", "三天前收藏", System.currentTimeMillis() - 3 * DAY));
    }

    private static GoodsVO saved(String sourceId, String title, long savedAt) {
        GoodsVO vo = new GoodsVO();
        vo.setSourceId(sourceId);
        vo.setTitle(title);
        vo.setWebSite("乐拼网");
        vo.setCity("北京");
        vo.setImageUrl("http://www.tuangou-site.example/pic.php?file=g1001.png");
        vo.setCostPrice("100");
        vo.setDiscountPrice("50");
        vo.setRebate("5");
        vo.setLocUrl("http://www.tuangou-site.example/pro_" + sourceId + ".html");
        vo.setLimitTime(savedAt);
        return vo;
    }

    @Test
    public void listsSavedGoodsWithExpiredAtZeroOpensDetailAndDeletes() {
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = favorite.findViewById(R.id.main_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        // The test does not fix the list order, so it first finds which position holds the
        // three-day-old save.
        int expired = ((GoodsVO) list.getItemAtPosition(0)).getTitle().equals("三天前收藏") ? 0 : 1;
        // The expired entry is expected to show limitTime 0 and a countdown starting at 0天0小时0分,
        // not a negative time.
        assertEquals(0L, (long) ((GoodsVO) list.getItemAtPosition(expired)).getLimitTime());
        assertTrue(((TextView) list.getChildAt(expired).findViewById(R.id.text_countdownTime)).getText().toString()
                .startsWith("0天0小时0分"));

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(favorite).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("noFavBtn", false));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(expired), expired, 0);
        // Menu item 1 of the long-press dialog deletes the pressed entry, leaving only today's
        // save in the database.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, new GoodsDAO(favorite).findAll().size());
        assertEquals("今天收藏", new GoodsDAO(favorite).findAll().get(0).getTitle());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Item 0 of the same menu shares, which starts a chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(favorite).getNextStartedActivity().getAction());
    }

    @Test
    public void cleanSettingRemovesGoodsSavedBeforeTodayAtStart() {
        // With this preference on before the screen is created, start-up removes saves from before
        // today, so only one of the two remains, both in the list and in the database.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("setting_pre_key_favorite", true).commit();
        FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(1, ((ListView) favorite.findViewById(R.id.main_list)).getAdapter().getCount());
        assertEquals("今天收藏", new GoodsDAO(favorite).findAll().get(0).getTitle());
    }
}
