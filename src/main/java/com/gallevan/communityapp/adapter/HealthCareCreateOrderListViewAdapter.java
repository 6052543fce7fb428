/*
 * Binds a list of health-care cart goods into the rows of an order-creation list, one row per list
 * element. The adapter keeps a reference to the caller's list, so rows show whatever the list
 * holds when the ListView next asks for views, for example after notifyDataSetChanged. getView
 * reuses a recycled row when one is passed in and looks up its five child views through
 * ViewHolder. It then fills the picture, name, spec, price and quantity from the goods item at
 * that position.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.HealthCareCartGoods;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

public class HealthCareCreateOrderListViewAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<HealthCareCartGoods> goodsList;

    public HealthCareCreateOrderListViewAdapter(Context context, List<HealthCareCartGoods> goodsList)
    {
        inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
    }

    @Override
    public int getCount()
    {
        // The row count comes straight from the list size, so an empty list shows no rows and a
        // null list throws here.
        return goodsList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflating only when convertView is null lets rows that scroll off be reused. Passing
        // parent with false gives the layout its params without attaching it twice.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_lv_health_care_create_order, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tv_goods_format = ViewHolder.get(convertView, R.id.tv_goods_format);
        TextView tv_goods_price = ViewHolder.get(convertView, R.id.tv_goods_price);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);

        HealthCareCartGoods goods = goodsList.get(position);
        // The item's picture path is appended to a fixed server upload prefix, and xUtils loads
        // the image into the ImageView asynchronously.
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
        tv_goods_name.setText(goods.getName());
        tv_goods_format.setText(goods.getInfo());
        tv_goods_price.setText(goods.getPrice());
        // Concatenation converts the quantity to a String whatever its type; an int handed
        // straight to setText would be read as a string resource id.
        tv_number.setText(goods.getNumber() + "");

        return convertView;
    }
}
