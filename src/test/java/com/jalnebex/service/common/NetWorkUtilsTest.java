package com.jalnebex.service.common;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.net.ConnectivityManager;

import com.jalnebex.gui.AppTestSupport.FixedAnswer;

import java.net.HttpURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

    private static final String GOODS = "http://www.deals.example/m_json.php?id=1001";

    @Test
    public void cmwapGoesThroughTheGatewayWithTheRealHostInAHeader() {
        connect(ConnectivityManager.TYPE_MOBILE, "cmwap");
        HttpURLConnection conn = NetWorkUtils.getNetworkConn(context(), GOODS);
        assertEquals("http://" + CommonData.CMWAP_PROXY_HOST + "/m_json.php?id=1001", conn.getURL().toString());
        assertEquals("www.deals.example", conn.getRequestProperty("X-Online-Host"));
        HttpHost proxy = (HttpHost) NetWorkUtils.getHttpClient(context()).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
        assertEquals(CommonData.CMWAP_PROXY_HOST, proxy.getHostName());
    }

    @Test
    public void mobileWithoutExtraInfoAndWifiConnectDirectly() {
        connect(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(GOODS, NetWorkUtils.getNetworkConn(context(), GOODS).getURL().toString());
        assertNull(NetWorkUtils.getHttpClient(context()).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
        assertTrue(NetWorkUtils.getResponseStr(context(), GOODS).contains("\"id\":\"1001\""));
        connectWifi();
        assertTrue(NetWorkUtils.isNetworkAvailable(context()));
        assertEquals(GOODS, NetWorkUtils.getNetworkConn(context(), GOODS).getURL().toString());
        disconnect();
        assertNull(NetWorkUtils.getHttpClient(context()).getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY));
    }

    @Test
    public void parseUrlTakesTheHostUpToTheFirstSlash() {
        NetWorkUtils.UrlInfo info = NetWorkUtils.parseUrl("http://Shop.example/a?b=1#top");
        assertEquals("http", info.getProtocal());
        assertEquals("Shop.example", info.getHost());
        assertEquals("/a?b=1", info.getPath());
        assertNull(NetWorkUtils.parseUrl("Shop.example/a"));
    }

    @Test
    public void aFailedAnswerGivesNoStreamAndNoText() throws Exception {
        connectWifi();
        try (FixedAnswer answer = new FixedAnswer(500, "server error")) {
            assertNull(NetWorkUtils.getInputByURL(context(), answer.url));
            assertThrows(RuntimeException.class, () -> NetWorkUtils.getResponseStr(context(), answer.url));
        }
    }
}
