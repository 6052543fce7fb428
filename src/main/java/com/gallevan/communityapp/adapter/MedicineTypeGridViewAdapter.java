/*
 * Grid adapter that shows one icon per cell, taking drawable resource ids from the array passed
 * in. The array's length is the cell count, and getItem returns the id at that position.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.util.ViewHolder;

/**
 * 药品类型 GridView 适配器（每格一个分类图标）
 */
public class MedicineTypeGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Integer[] typeIconIds;

    public MedicineTypeGridViewAdapter(Context context, Integer[] typeIconIds) {
        inflater = LayoutInflater.from(context);
        this.typeIconIds = typeIconIds;
    }

    @Override
    public int getCount() {
        return typeIconIds.length;
    }

    @Override
    public Object getItem(int position) {
        return typeIconIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused and only a null convertView is inflated. The icon is set again
        // on every call, so a reused cell never keeps its old image.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gv_medicine_type, parent, false);
        }
        ImageView iv_type = ViewHolder.get(convertView, R.id.iv_type);
        iv_type.setImageResource(typeIconIds[position]);
        return convertView;
    }
}
