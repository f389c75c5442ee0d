/*
 * Serves a two-level city picker. Groups come from a map keyed by CITYS_PREFIX plus the group
 * position, and each group's CityVO list gives its children. Group count is the map's size, so the
 * keys must run CITYS_0 to CITYS_(n-1) for every position to find its list. Group headers show a
 * label from a static table filled in the constructor, plus an icon switched by expanded state.
 * Child rows show the city name in bold and carry the city code and their positions as tags.
 */
package com.jalnebex.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnebex.gui.R;
import com.jalnebex.service.vo.CityVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 多级选项适配器，用于显示列表
 *
 */
public class CityExpandableListAdapter extends BaseExpandableListAdapter {
    
    private Map<String,List<CityVO>> citySet;
    private Context context;
    private LayoutInflater myInflater;
    
    /**
     * Groups are looked up as this prefix plus the position, e.g. group 1 is CITYS_1.
     */
    public static final String CITYS_PREFIX = "CITYS_";
    public static final String CITYS_TYPE_HOT_CODE = "CITYS_0";
    public static final String CITYS_TYPE_ALL_CODE = "CITYS_1";
    public static final String ITEM_TYPE = "ITEM_TYPE";
    public static final String ITEM_TYPE_GROUP = "GROUP";
    public static final String ITEM_TYPE_CHILD = "CHILD";
    
    /**
     * Static, so one table is shared by all instances. Each constructor re-puts the same two
     * labels, so only positions 0 and 1 have a name. It stays empty until the first adapter is
     * built.
     */
    private static final Map<String,String> cityType = new HashMap<String,String>();
    
    public CityExpandableListAdapter(Context context,Map<String,List<CityVO>> citySet){
        this.context = context;
        this.citySet = citySet;
        
        myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cityType.put(CITYS_TYPE_HOT_CODE, "热门城市");
        cityType.put(CITYS_TYPE_ALL_CODE, "全部城市");
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Key lookup, then list index, e.g. (0, 3) returns the fourth city of CITYS_0.
        return citySet.get(CITYS_PREFIX+groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        CityVO cityVO = (CityVO)getChild(groupPosition, childPosition);
        if(convertView == null){
            //设置自定义模板
            convertView = myInflater.inflate(
                    R.layout.city_list_item, null);
        }
        TextView cityName = (TextView)convertView.findViewById(R.id.city_Name);
        // Bold comes from the TextView's Paint, not a text style.
        cityName.getPaint().setFakeBoldText(true);
        cityName.setText(cityVO.getName());
        cityName.setTag(cityVO.getCode());
        
        // The row tag is a map: ITEM_TYPE is CHILD, and the group and child positions sit under
        // the GROUP and CHILD keys, so a listener holding only the view knows which city was hit.
        HashMap<String,Object> args = new HashMap<String,Object>();
        args.put(ITEM_TYPE, ITEM_TYPE_CHILD);
        args.put(ITEM_TYPE_GROUP, groupPosition);
        args.put(ITEM_TYPE_CHILD, childPosition);
        
        convertView.setTag(args);
        
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return citySet.get(CITYS_PREFIX+groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return citySet.get(CITYS_PREFIX+groupPosition);
    }

    public int getGroupCount() {
        return citySet.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if(convertView == null){
            //设置自定义模板
            convertView = myInflater.inflate(
                    R.layout.city_group_item, null);
        }
        //显示类型
        TextView textView = (TextView)convertView.findViewById(R.id.city_Name);
        // The label comes from the shared static table, not from the group's data.
        textView.setText(cityType.get(CITYS_PREFIX+groupPosition));
        
        ImageView image = (ImageView) convertView.findViewById(R.id.expand_tubiao);
        
         // The icon is reset on every bind, so a recycled header always matches its current state.
         if (isExpanded)//展开
         {
        	 image.setBackgroundResource(R.drawable.list_group_expand);
         }
         else//关闭
         {
        	 image.setBackgroundResource(R.drawable.list_group_collapse);
         }
        
        // Group rows get a string tag such as GROUP1, while child rows get a map, so code reading
        // the tag can tell them apart by its type.
        convertView.setTag("GROUP"+groupPosition);
        
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    public Map<String, List<CityVO>> getCitySet() {
        return citySet;
    }

    public void setCitySet(Map<String, List<CityVO>> citySet) {
        this.citySet = citySet;
    }
    
    /**
     * Static, so callers can name a group without an adapter, but it only returns a label after an
     * adapter has been constructed.
     */
    public static String getGroupName(int groupPosition){
        return cityType.get(CITYS_PREFIX+groupPosition);
    }

}
