/*
 * Robolectric tests of the goods detail screen. It is opened with a GoodsVO built the way the list
 * passes it, from the first row of goods.tsv, plus a noFavBtn flag. The row columns used are 0
 * source id, 3 site, 4 city, 5 short title, 6 full title, 7 image file and 10 rebate.
 */
package com.jalnebex.gui;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.service.dao.GoodsDAO;
import com.jalnebex.service.vo.GoodsVO;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    private String[] row;
    private GoodsVO goods;

    /** A goods as the list carries it: short title, from the first row of the stand-in's data. */
    @Before
    public void goodsFromList() {
        connectWifi();
        row = stubRows("goods.tsv").get(0);
        goods = new GoodsVO();
        goods.setSourceId(row[0]);
        goods.setWebSite(row[3]);
        goods.setCity(row[4]);
        goods.setTitle(row[5]);
        goods.setImageUrl("http://www.tuangou-site.example/pic.php?file=" + row[7]);
        // Prices are set here rather than read from the file, so the saving shown is 99.9 - 59.9 =
        // 40.00.
        goods.setCostPrice("99.9");
        goods.setDiscountPrice("59.9");
        goods.setRebate(row[10]);
        goods.setLocUrl("http://www.tuangou-site.example/pro_" + row[0] + ".html");
    }

    private ContentActivity open(boolean noFavBtn) {
        Intent intent = new Intent(context(), ContentActivity.class).putExtra("goodsVO", goods).putExtra("noFavBtn", noFavBtn);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    @Test
    public void showsGoodsRefreshesTitleCountsDownAndSavesWithFullTitle() {
        ContentActivity content = open(false);
        TextView title = content.findViewById(R.id.content_goods_title);
        // The screen is expected to replace the short title with the full one from column 6 and
        // prefix it with [site-city团购]; waitUntil covers the background fetch.
        waitUntil(() -> title.getText().toString().equals("[" + row[3] + "-" + row[4] + "团购]" + row[6]));
        assertEquals("￥40.00", ((TextView) content.findViewById(R.id.content_goods_savemoney)).getText().toString());
        ImageView image = content.findViewById(R.id.content_goods_img);
        // Waits until the downloaded picture, recognised by its 240-pixel intrinsic width, is the
        // drawable shown.
        waitUntil(() -> image.getDrawable().getIntrinsicWidth() == 240);

        TextView countdown = content.findViewById(R.id.content_time_countdown);
        // Advancing the main looper two seconds lets the countdown update, so its text has the
        // days, hours, minutes and seconds form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(countdown.getText().toString().matches("\\d+天\\d+小时\\d+分\\d+秒"));

        content.findViewById(R.id.btn_right).performClick();
        content.findViewById(R.id.btn_right).performClick();
        // Two presses of the favourite button must still leave a single saved row, and that row
        // carries the full title, not the short one the screen was opened with.
        assertEquals(1, new GoodsDAO(content).findAll().size());
        assertEquals(row[6], new GoodsDAO(content).find(row[0]).getTitle());
    }

    @Test
    public void goOpensTheGoodsPageAndEachShareButtonItsService() {
        ContentActivity content = open(false);
        content.findViewById(R.id.content_btn_go).performClick();
        assertEquals(goods.getLocUrl(), shadowOf(content).getNextStartedActivity().getDataString());

        Set<String> hosts = new HashSet<>();
        for (int id : new int[] { R.id.content_share_renren, R.id.content_share_sina, R.id.content_share_qq,
                R.id.content_share_qzone, R.id.content_share_douban, R.id.content_share_kaixin }) {
            content.findViewById(id).performClick();
            Intent share = shadowOf(content).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, share.getAction());
            assertTrue(share.getDataString().contains("pro_" + row[0] + ".html"));
            hosts.add(share.getData().getHost());
        }
        // Six buttons must give six distinct hosts, so no two of them open the same service.
        assertEquals(6, hosts.size());
    }

    @Test
    public void openedFromFavouritesHasNoFavouriteButton() {
        ContentActivity content = open(true);
        // With noFavBtn true, the right button gets no click listener at all.
        assertFalse(content.findViewById(R.id.btn_right).hasOnClickListeners());
        content.findViewById(37).performClick();
        assertTrue(content.isFinishing());
    }
}
