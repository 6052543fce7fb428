/*
 * Left-hand list of supermarket subcategories that highlights one row. setSelectedPosition records
 * the index, and getView styles that row with orange text, a white background and a visible
 * marker, and every other row in grey. selectedPosition starts at -1, so no row is highlighted
 * until a position is set.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.SupermarketCategoryType;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 在线超市分类页左侧子分类列表适配器
 */
public class SupermarketItemTypeListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SupermarketCategoryType> categoryTypeList;
    private int selectedPosition = -1;// 选中的位置

    public SupermarketItemTypeListViewAdapter(Context context, List<SupermarketCategoryType> categoryTypeList) {
        inflater = LayoutInflater.from(context);
        this.categoryTypeList = categoryTypeList;
    }

    @Override
    public int getCount() {
        return categoryTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //设置选中位置，调用方随后 notifyDataSetChanged
    public void setSelectedPosition(int position) {
        // Only stores the index; nothing redraws until notifyDataSetChanged is called.
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_supermarket_item_type, parent, false);
        }
        TextView tv_type_name = ViewHolder.get(convertView, R.id.tv_type_name);
        View v_selected = ViewHolder.get(convertView, R.id.v_selected);

        tv_type_name.setText(categoryTypeList.get(position).getName());
        //选中位置高亮显示
        if (selectedPosition == position) {
            tv_type_name.setTextColor(Color.parseColor("#FF7A00"));
            convertView.setBackgroundResource(R.color.white);
            v_selected.setVisibility(View.VISIBLE);
        } else {
            tv_type_name.setTextColor(Color.parseColor("#333333"));
            convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
            // INVISIBLE rather than GONE keeps the marker's space, so text lines up the same in
            // selected and plain rows.
            v_selected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
