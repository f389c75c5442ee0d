package com.jalnebex.gui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalnebex.gui.adapter.GoodsAdapter;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Phone states and waiting for the app's background work, shared by the tests. */
public class AppTestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A connected Wi-Fi network as the only, active network. */
    public static void connectWifi() {
        connect(ConnectivityManager.TYPE_WIFI, null);
    }

    /** No network at all. */
    public static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A connected network of the given type and extra info as the only, active network. */
    public static void connect(int type, String extraInfo) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(network).setExtraInfo(extraInfo);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(type, network);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** A GSM phone in the given cell of China Mobile (MCC 460, MNC 00). */
    public static void inGsmCell(int lac, int cid) {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setNetworkOperator("46000");
        shadowOf(tm).setCellLocation(cell);
    }

    /** The rows of a data file of the stand-in server, so that tests follow its data. */
    public static List<String[]> stubRows(String file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Path.of("stubs", file), StandardCharsets.UTF_8)) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return rows;
    }

    /**
     * Answers every request on a port of this machine with one status and body, for answers the
     * stand-in server never gives (malformed, empty, failed).
     */
    public static class FixedAnswer implements AutoCloseable {
        private final HttpServer server;
        public final String url;

        public FixedAnswer(int status, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/answer";
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** Waits until a page of goods is in the list and its loading row gone; returns the goods adapter. */
    public static GoodsAdapter waitForGoods(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0
                && list.findViewById(R.id.list_item_loading) == null);
        shadowOf(list).populateItems();
        return (GoodsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits until CityParserTask's thread has stored the city list and marked it so. */
    public static void waitForCachedCities() {
        waitUntil(() -> context().getSharedPreferences("hao224", Context.MODE_PRIVATE).getLong("city_update_time", 0) != 0);
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
