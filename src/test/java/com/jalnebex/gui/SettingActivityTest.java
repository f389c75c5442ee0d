package com.jalnebex.gui;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void choosingACityEnablesTheListAndOkReturnsTheRefreshFlag() {
        connectWifi();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBoxPreference currCity = (CheckBoxPreference) setting.findPreference(SettingActivity.PREF_KEY_CURRCITY);
        ListPreference cityList = (ListPreference) setting.findPreference(SettingActivity.PREF_KEY_SETCITY);
        assertTrue(currCity.isChecked());
        assertFalse(cityList.isEnabled());
        waitUntil(() -> cityList.getEntries() != null);
        assertEquals(stubRows("cities.tsv").size(), cityList.getEntryValues().length);

        currCity.setChecked(false);
        assertTrue(cityList.isEnabled());
        cityList.setValue("shanghai");
        assertEquals("上海", cityList.getSummary().toString());

        RoboMenu menu = new RoboMenu(setting);
        assertTrue(setting.onCreateOptionsMenu(menu));
        assertEquals(2, menu.size());
        setting.onOptionsItemSelected(menu.getItem(0));
        assertEquals(SettingActivity.RESULT_OK, shadowOf(setting).getResultCode());
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("goodsListRefresh", false));
        assertTrue(setting.isFinishing());
    }
}
