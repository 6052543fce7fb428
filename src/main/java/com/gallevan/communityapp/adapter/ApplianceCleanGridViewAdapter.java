/*
 * Feeds a grid of appliances to pick for cleaning. Each cell shows the item's name and an icon
 * picked by matching that name against six fixed appliance names, with a generic icon for any
 * other name. One cell at a time can be highlighted: the owner passes the chosen index to
 * setSelectedPosition, and the next getView pass colours that cell.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.ApplianceClean;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 *  家电清洗(电器选择)适配器
 */
public class ApplianceCleanGridViewAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<ApplianceClean> applianceCleanList;//电器列表
    /**
     * Positions start at 0, so -1 means no cell is highlighted.
     */
    private int selectedPosition = -1;// 选中的位置(点击任一电器)
    public ApplianceCleanGridViewAdapter(Context context, List<ApplianceClean> applianceCleanList){
        inflater = LayoutInflater.from(context);
        this.applianceCleanList = applianceCleanList;
    }
    public int getCount() {
        return applianceCleanList.size();
    }
    public Object getItem(int i) {
        return applianceCleanList.get(i);
    }
    /**
     * Uses the position as the id, so ids shift whenever the list changes.
     */
    public long getItemId(int i) {
        return i;
    }
    //设置选中位置
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    /**
     * Reuses the recycled cell when one is passed in and inflates a new one only when none is
     * given.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.item_gv_appliance_clean, viewGroup, false);//GridView要设为false
        }
        ImageView iv_icon = ViewHolder.get(view, R.id.iv_icon);
        TextView tv_icon_name = ViewHolder.get(view, R.id.tv_icon_name);
        ApplianceClean applianceClean = applianceCleanList.get(i);
        String name = applianceClean.getName();//电器名称
        tv_icon_name.setText(name);
        //显示图片
        if ("洗衣机".equals(name)){
            iv_icon.setImageResource(R.drawable.ic_clean_washer);
        } else if ("抽油烟机".equals(name)){
            iv_icon.setImageResource(R.drawable.ic_clean_smoke_machine);
        } else if ("空调".equals(name)){
            iv_icon.setImageResource(R.drawable.ic_clean_air_conditioner);
        } else if ("微波炉".equals(name)){
            iv_icon.setImageResource(R.drawable.ic_clean_microwave_oven);
        } else if ("热水器".equals(name)){
            iv_icon.setImageResource(R.drawable.ic_clean_water_heater);
        } else if ("冰箱".equals(name)){
            iv_icon.setImageResource(R.drawable.ic_clean_fridge);
        } else {
            iv_icon.setImageResource(R.drawable.ic_common_appliance_item);
        }
        //选中位置高亮显示
        if (selectedPosition == i) {
            tv_icon_name.setTextColor(Color.parseColor("#ff6501"));
            view.setBackgroundResource(R.color.grayC7);
        } else {
            tv_icon_name.setTextColor(Color.parseColor("#404040"));
            view.setBackgroundResource(R.color.white);
        }

        return view;
    }
}
