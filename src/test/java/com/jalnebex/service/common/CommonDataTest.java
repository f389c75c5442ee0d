package com.jalnebex.service.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommonDataTest {

    private static final String BASE = "http://www.deals.example/m_json.php";

    @Test
    public void goodsUrlPagesUpToTheLastPage() {
        assertEquals(BASE + "?diqu=beijing&leibie=2&p=3", CommonData.getGoodsUrl("beijing", "2", 3, 13));
        assertNull(CommonData.getGoodsUrl("beijing", "2", 4, 13));
        assertEquals(BASE + "?diqu=beijing&leibie=2&p=2", CommonData.getGoodsUrl("beijing", "2", 2, 12));
        assertNull(CommonData.getGoodsUrl("beijing", "2", 3, 12));
        assertNull(CommonData.getGoodsUrl("beijing", null, 1, 0));
        assertEquals(BASE + "?diqu=beijing&p=1", CommonData.getGoodsUrl("beijing", null, 0, 0));
        assertEquals(BASE + "?diqu=quanguo&p=1", CommonData.getGoodsUrl("quanguo", "", 1, 1));
        assertEquals(3, CommonData.getPageCount(13));
    }
}
