/*
 * Robolectric tests of the city picker screen. Each test starts the screen on Wi-Fi with the
 * current city code quanguo, then waits until the list adapter is set and the cities are cached.
 * Expected codes come from cities.tsv through stubRows: column 0 is the code, column 1 is also
 * matched by prefix, and column 2 marks hot cities. Group 0 of the expandable list holds the hot
 * cities and group 1 holds all of them.
 */
package com.jalnebex.gui;

import static com.jalnebex.gui.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.jalnebex.service.vo.CityVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    private CityActivity city;
    private ExpandableListView cities;

    @Before
    public void openCityScreen() {
        connectWifi();
        Intent intent = new Intent(context(), CityActivity.class).putExtra("currCityCode", "quanguo");
        city = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        cities = city.findViewById(R.id.city_list);
        waitUntil(() -> cities.getExpandableListAdapter() != null);
        // The cache flag and the adapter are separate conditions, so both waits are needed before
        // tests read either one.
        waitForCachedCities();
    }

    private List<String> codes(int group) {
        ExpandableListAdapter adapter = cities.getExpandableListAdapter();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            codes.add(((CityVO) adapter.getChild(group, i)).getCode());
        }
        return codes;
    }

    /**
     * Codes of the cities.tsv rows whose code or column 1 begins with prefix, kept in file order,
     * optionally limited to rows marked HOT; an empty prefix matches every row.
     */
    private static List<String> stubCodes(String prefix, boolean hotOnly) {
        List<String> codes = new ArrayList<>();
        for (String[] row : stubRows("cities.tsv")) {
            if ((row[0].startsWith(prefix) || row[1].startsWith(prefix)) && (!hotOnly || row[2].equals("HOT"))) {
                codes.add(row[0]);
            }
        }
        return codes;
    }

    @Test
    public void listsHotAndAllCitiesFiltersByLetterAndSearchAndReturnsThePick() {
        assertEquals(stubCodes("", true), codes(0));
        assertEquals(stubCodes("", false), codes(1));
        assertTrue(cities.isGroupExpanded(0));

        GridView letters = city.findViewById(R.id.city_left_tab_char);
        // The letter's position is looked up in the tab array rather than hard-coded, so the click
        // lands on the S cell whatever the array order.
        int s = List.of(city.getResources().getStringArray(R.array.city_tab_items)).indexOf("S");
        letters.performItemClick(letters.getAdapter().getView(s, null, letters), s, s);
        List<String> sCodes = stubCodes("s", false);
        // Filtering by letter is expected to list codes in sorted order, unlike the file order of
        // the unfiltered list, hence the sort before comparing.
        sCodes.sort(null);
        assertEquals(sCodes, codes(1));

        ((EditText) city.findViewById(R.id.city_search_input)).setText("杭");
        assertEquals(stubCodes("杭", false), codes(1));

        cities.expandGroup(1);
        assertFalse(cities.isGroupExpanded(0));
        // Expanding group 1 collapses group 0, so the flat positions are: 0 is the group 0 header,
        // 1 is the group 1 header, and 2 is the first child of group 1, the first city matching 杭.
        cities.performItemClick(null, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        CityVO picked = (CityVO) shadowOf(city).getResultIntent().getSerializableExtra("currCity");
        assertEquals(stubCodes("杭", false).get(0), picked.getCode());
        assertTrue(city.isFinishing());
    }

    @Test
    public void searchButtonTogglesThePanelAndBackClosesItBeforeTheScreen() {
        View panel = city.findViewById(R.id.city_search_panel);
        city.findViewById(R.id.btn_right).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        city.findViewById(R.id.btn_right).performClick();
        assertNotEquals(View.VISIBLE, panel.getVisibility());

        city.findViewById(R.id.btn_right).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(city.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(city.isFinishing());
        city.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(city.isFinishing());
    }

    @Test
    public void aScreenLeftBeforeTheListArrivesTakesNoList() {
        Intent intent = new Intent(context(), CityActivity.class).putExtra("currCityCode", "quanguo");
        // Creating and then destroying the screen without setup means it is gone before its
        // background load can finish; after half a second of looper turns, its list must still
        // have no adapter.
        CityActivity left = Robolectric.buildActivity(CityActivity.class, intent).create().destroy().get();
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(((ExpandableListView) left.findViewById(R.id.city_list)).getExpandableListAdapter());
    }

    @Test
    public void homeButtonClosesTheScreen() {
        city.findViewById(16).performClick();
        assertTrue(city.isFinishing());
    }
}
