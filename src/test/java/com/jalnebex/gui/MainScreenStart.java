package com.jalnebex.gui;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnebex.gui.adapter.GoodsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: MainActivity in Robolectric on a phone with Wi-Fi and a known GSM cell, printing
 * what the main screen shows once the first page is in. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {

    @Test
    public void start() {
        AppTestSupport.connectWifi();
        AppTestSupport.inGsmCell(4586, 12345);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_list);
        GoodsAdapter goods = AppTestSupport.waitForGoods(list);
        System.out.println("[" + ((Button) main.findViewById(0x10)).getText() + "]  "
                + ((TextView) main.findViewById(R.id.lable_center)).getText());
        System.out.println("分类: " + ((Button) main.findViewById(R.id.btn_goods_type)).getText() + "    排序: "
                + ((Button) main.findViewById(R.id.btn_goods_order)).getText());
        for (int i = 0; i < goods.getCount(); i++) {
            android.view.View row = goods.getView(i, null, list);
            System.out.println("----\n" + text(row, R.id.goods_info) + "\n现价￥" + text(row, R.id.text_discountPrice)
                    + "  原价" + text(row, R.id.text_costPrice) + "  返利" + text(row, R.id.text_rebate) + "\n"
                    + text(row, R.id.text_countdownTime));
        }
    }

    private static CharSequence text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
