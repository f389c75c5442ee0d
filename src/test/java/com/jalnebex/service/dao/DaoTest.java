package com.jalnebex.service.dao;

import static com.jalnebex.gui.AppTestSupport.context;
import static org.junit.Assert.*;

import com.jalnebex.service.vo.CityVO;
import com.jalnebex.service.vo.GoodsVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private static GoodsVO goods(String sourceId, String title, long limitTime) {
        GoodsVO vo = new GoodsVO();
        vo.setSourceId(sourceId);
        vo.setTitle(title);
        vo.setLimitTime(limitTime);
        return vo;
    }

    private static CityVO city(String code, String name, String type) {
        CityVO vo = new CityVO();
        vo.setCode(code);
        vo.setName(name);
        vo.setType(type);
        return vo;
    }

    private static List<String> codes(List<CityVO> cities) {
        List<String> codes = new ArrayList<>();
        for (CityVO vo : cities) {
            codes.add(vo.getCode());
        }
        return codes;
    }

    @Test
    public void goodsAreFoundBySourceIdAndDeletedByIdOrAge() {
        GoodsDAO dao = new GoodsDAO(context());
        dao.addGoods(goods("1", "first", 1000));
        dao.addGoods(goods("1", "again", 3000));
        dao.addGoods(goods("2", "other", 2000));
        assertEquals("first", dao.find("1").getTitle());
        assertNull(dao.find("3"));
        assertEquals(List.of(3000L, 2000L, 1000L), List.of(dao.findAll().get(0).getLimitTime(),
                dao.findAll().get(1).getLimitTime(), dao.findAll().get(2).getLimitTime()));
        assertEquals("again", dao.searchByPage(2, 1).get(1).getTitle());

        dao.deleteOverdue(2000);
        assertEquals(2, dao.findAll().size());
        dao.delete(dao.find("2").getGoodsId());
        assertEquals("again", dao.find("1").getTitle());
        dao.deleteAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void citiesMatchByCodeOrNamePrefix() {
        CityDAO dao = new CityDAO(context());
        dao.addCitys(List.of(city("shenzhen", "深圳", "HOT"), city("beijing", "北京", "HOT"), city("shanghai", "上海", null)));
        dao.addCity(city("suzhou", "苏州", null));
        assertEquals(List.of("shanghai", "shenzhen"), codes(dao.findByPrefix("sh")));
        assertEquals(List.of("beijing"), codes(dao.findByPrefix("北")));
        assertEquals(List.of("shenzhen", "beijing", "shanghai", "suzhou"), codes(dao.findAllCity()));
        assertEquals("HOT", dao.findByPrefix("bei").get(0).getType());
        dao.deleteAll();
        assertTrue(dao.findAllCity().isEmpty());
    }
}
