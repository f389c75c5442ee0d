package com.jalnebex.gui.adapter;

import static com.jalnebex.gui.AppTestSupport.context;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.jalnebex.service.vo.GoodsVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsAdapterTest {

    private static List<GoodsVO> goods(String... priceAndRebate) {
        List<GoodsVO> goods = new ArrayList<>();
        for (String pair : priceAndRebate) {
            GoodsVO vo = new GoodsVO();
            vo.setDiscountPrice(pair.split("/")[0]);
            vo.setRebate(pair.split("/")[1]);
            vo.setSourceId(pair);
            goods.add(vo);
        }
        return goods;
    }

    private static List<String> ids(GoodsAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (GoodsVO vo : adapter.getDisplayVOs()) {
            ids.add(vo.getSourceId());
        }
        return ids;
    }

    @Test
    public void sortsByPriceOrRebateBothWaysKeepingTies() {
        GoodsAdapter adapter = new GoodsAdapter(context(), goods("59.9/4", "128/12.5", "49/3.5", "59.9/6", "9.5/20"),
                new ListView(context()));
        adapter.sort(GoodsAdapter.SORT_UP, GoodsAdapter.SORT_KEY_DISCOUNTPRICE);
        assertEquals(List.of("9.5/20", "49/3.5", "59.9/4", "59.9/6", "128/12.5"), ids(adapter));
        adapter.sort(GoodsAdapter.SORT_DOWN, GoodsAdapter.SORT_KEY_REBATE);
        assertEquals(List.of("9.5/20", "128/12.5", "59.9/6", "59.9/4", "49/3.5"), ids(adapter));

        adapter.addAllToNext(goods("1/1"));
        adapter.notifyDataSetChanged();
        assertEquals("1/1", ids(adapter).get(5));
    }

    @Test
    public void pageWindowDropsAPageOnlyWhenTwoAreLoaded() {
        GoodsAdapter adapter = new GoodsAdapter(context(), goods("1/1", "2/1", "3/1", "4/1", "5/1"), new ListView(context()));
        adapter.removePrePage(3);
        adapter.removeNextPage(3);
        assertEquals(5, adapter.getCount());
        adapter.addAllToPre(goods("0/1"));
        adapter.removeNextPage(3);
        assertEquals(List.of("0/1", "1/1", "2/1"), ids(adapter));
        adapter.addAllToNext(goods("6/1", "7/1", "8/1"));
        adapter.removePrePage(3);
        assertEquals(List.of("6/1", "7/1", "8/1"), ids(adapter));
        adapter.clearAll();
        assertEquals(0, adapter.getCount());
    }
}
