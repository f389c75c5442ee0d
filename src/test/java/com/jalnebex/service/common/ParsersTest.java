package com.jalnebex.service.common;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;

import com.jalnebex.gui.AppTestSupport.FixedAnswer;
import com.jalnebex.service.common.jsonparser.base.JsonParserFactory;
import com.jalnebex.service.common.xmlparser.base.ParserType;
import com.jalnebex.service.common.xmlparser.base.XMLParser;
import com.jalnebex.service.common.xmlparser.base.XMLParserFactory;
import com.jalnebex.service.vo.CityVO;
import com.jalnebex.service.vo.GoodsVO;
import com.jalnebex.service.vo.PageVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static final String GOODS_XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><goodsSet><max>13</max>"
            + "<goods><id>7</id><locUrl> http://www.tuangou-site.example/pro_7.html </locUrl><website>乐拼网</website>"
            + "<city>北京</city><title> 烤鸭 </title><image>http://www.tuangou-site.example/pic.php?file=7.png</image>"
            + "<limitTime>5</limitTime><costPrice>298</costPrice><discountPrice>128</discountPrice><rebate>12.5</rebate>"
            + "<bought>30</bought></goods>"
            + "<goods><id>8</id><title>火锅</title><costPrice>89</costPrice><discountPrice>45</discountPrice></goods>"
            + "</goodsSet>";

    @Before
    public void network() {
        connectWifi();
    }

    @Test
    public void goodsXmlFeedParsesAsAPageOrItemByItem() throws Exception {
        try (FixedAnswer answer = new FixedAnswer(200, GOODS_XML)) {
            XMLParser<GoodsVO> parser = XMLParserFactory.getParser(context(), answer.url, ParserType.GOODS);
            PageVO<GoodsVO> page = parser.parse();
            assertEquals(13, page.getTotalRecord());
            assertEquals(2, page.getRecords().size());
            GoodsVO first = page.getRecords().get(0);
            assertEquals("7", first.getSourceId());
            assertEquals("http://www.tuangou-site.example/pro_7.html", first.getLocUrl());
            assertEquals("128", first.getDiscountPrice());
            assertEquals("30", first.getBought());
            assertTrue(first.getLimitTime() > 5 && page.getRecords().get(1).getLimitTime() > 5);

            List<String> seen = new ArrayList<>();
            List<GoodsVO> items = parser.parse(new XMLParser.ParserCallback<GoodsVO>() {
                public void beforeParse() {
                }

                public void afterItemParse(GoodsVO vo) {
                    seen.add(vo.getSourceId() + ":" + vo.getTitle());
                }

                public void afterParse() {
                }
            });
            assertEquals(List.of("7:烤鸭", "8:火锅"), seen);
            assertEquals(2, items.size());
        }
    }

    @Test
    public void goodsXmlWithoutANumberForMaxHasNoTotal() throws Exception {
        try (FixedAnswer answer = new FixedAnswer(200, GOODS_XML.replace("<max>13</max>", "<max>many</max>"))) {
            PageVO<GoodsVO> page = XMLParserFactory.getParser(context(), answer.url, ParserType.GOODS).parse();
            assertEquals(0, page.getTotalRecord());
            assertEquals(2, page.getRecords().size());
        }
    }

    @Test
    public void cityXmlParsesEachCityAndFailsOnBrokenXml() throws Exception {
        PageVO<CityVO> page = XMLParserFactory.getParser(context(), "http://www.citylist.example/m_city_xml.php",
                ParserType.CITY).parse();
        assertEquals(stubRows("cities.tsv").size(), page.getRecords().size());
        assertEquals(stubRows("cities.tsv").get(1)[1], page.getRecords().get(1).getName());
        try (FixedAnswer answer = new FixedAnswer(200, "<cityset><city><code>x</code></cityset>")) {
            XMLParser<CityVO> parser = XMLParserFactory.getParser(context(), answer.url, ParserType.CITY);
            assertThrows(RuntimeException.class, parser::parse);
        }
    }

    @Test
    public void goodsJsonOnEmptyMalformedOrFailedAnswers() throws Exception {
        com.jalnebex.service.common.jsonparser.base.ParserType goods = com.jalnebex.service.common.jsonparser.base.ParserType.GOODS;
        try (FixedAnswer empty = new FixedAnswer(200, "")) {
            PageVO<?> page = JsonParserFactory.getParser(context(), empty.url, goods).parse();
            assertNull(page.getRecords());
            assertEquals(0, page.getTotalRecord());
        }
        for (FixedAnswer bad : new FixedAnswer[] { new FixedAnswer(200, "{\"goods\":[{\"id\":\"1\"}],\"max\":1}"),
                new FixedAnswer(200, "<html>"), new FixedAnswer(404, "") }) {
            try (bad) {
                assertThrows(RuntimeException.class, () -> JsonParserFactory.getParser(context(), bad.url, goods).parse());
            }
        }
    }
}
