package com.jalnebex.gui.task;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnebex.service.common.CommonData;
import com.jalnebex.service.vo.GoodsVO;
import com.jalnebex.service.vo.PageVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsParserTaskTest {

    private final List<Integer> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            messages.add(msg.what);
            return true;
        }
    };

    /** The city list cached as the app's start caches it. */
    @Before
    public void cacheCities() {
        connectWifi();
        new CityParserTask(context(), null).doInBackground();
        waitForCachedCities();
    }

    private static Set<String> cities(PageVO<GoodsVO> page) {
        Set<String> cities = new HashSet<>();
        for (GoodsVO vo : page.getRecords()) {
            cities.add(vo.getCity());
        }
        return cities;
    }

    @Test
    public void currentCityComesFromTheGsmCellAndFallsBackToTheWholeCountry() {
        inGsmCell(4586, 12345);
        assertEquals("beijing", CommonData.getCurrCityCode(context()));
        PageVO<GoodsVO> page = new GoodsParserTask(context(), handler).doInBackground(null, null, "1", "1");
        assertEquals(Set.of("北京"), cities(page));

        inGsmCell(1, 1);
        assertEquals("quanguo", CommonData.getCurrCityCode(context()));
        page = new GoodsParserTask(context(), handler).doInBackground(null, null, "1", "1");
        assertEquals(6, page.getRecords().size());
        assertEquals(stubRows("goods.tsv").size(), page.getTotalRecord());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void pastTheLastPageIsEmptyAndAFailureIsReported() {
        PageVO<GoodsVO> page = new GoodsParserTask(context(), handler).doInBackground("beijing", "0", "9", "14");
        assertTrue(page.getRecords().isEmpty());
        assertEquals(0, page.getTotalRecord());

        disconnect();
        assertNull(new GoodsParserTask(context(), handler).doInBackground("beijing", "0", "1", "1"));
        assertEquals(List.of(3), messages);
    }
}
