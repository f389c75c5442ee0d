/*
 * Feeds a list of CityVO objects to an Android list, one row per city, whose text is the city name
 * and whose TextView tag holds the city code. The list is held by reference, and setCityVOs swaps
 * it without refreshing the view.
 */
package com.jalnebex.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnebex.gui.R;
import com.jalnebex.service.vo.CityVO;

import java.util.List;

/**
 *
 * 城市列表适配器，用于显示列表
 *
 */
public class CityAdapter extends BaseAdapter{

    private List<CityVO> cityVOs;
    private Context context;
    private LayoutInflater myInflater;
    
    public CityAdapter(Context context,List<CityVO> cityVOs){
        this.context = context;
        this.cityVOs = cityVOs;
        myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return cityVOs.size();
    }

    public Object getItem(int position) {
        return cityVOs.get(position);
    }

    public long getItemId(int position) {
        // The id is only the position, so the same city gets a different id if the list changes.
        return position;
    }

    public void setCityVOs(List<CityVO> cityVOs) {
        this.cityVOs = cityVOs;
    }

    public List<CityVO> getCityVOs() {
        return cityVOs;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CityVO cityVO = this.cityVOs.get(position);
        // Only a fresh row is inflated; name and tag are set on every call, so a recycled row
        // never keeps the previous city.
        if(convertView == null){
            //设置自定义模板
            convertView = myInflater.inflate(
                    R.layout.city_list_item, null);
        }
        TextView cityName = (TextView)convertView.findViewById(R.id.city_Name);
        cityName.setText(cityVO.getName());
        // The code is tagged on the TextView, not the row, so a click handler must read it from
        // that child view.
        cityName.setTag(cityVO.getCode());
        
        return convertView;
    }

}
