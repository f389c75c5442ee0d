/*
 * Backs a grid or list with a fixed string array, one row per string. Each row is the
 * city_tab_item layout with its text view set to the string at that position. A recycled row
 * passed in as convertView is reused instead of being inflated again.
 */
package com.jalnebex.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnebex.gui.R;

/**
 *
 * 城市字母索引适配器，每项显示一个字母
 *
 */
public class CharIndexAdapter extends BaseAdapter {

    private String[] chars;
    private LayoutInflater myInflater;

    public CharIndexAdapter(Context context, String[] chars) {
        this.chars = chars;
        myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The array must not be null, because the count is its length; an empty array yields no
        // rows.
        return chars.length;
    }

    public Object getItem(int position) {
        return chars[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.city_tab_item, null);
        }
        // The click handler of CityActivity reads this text as the city prefix.
        TextView text = (TextView) convertView.findViewById(R.id.city_tab_item_text);
        text.setText(chars[position]);
        return convertView;
    }

}
