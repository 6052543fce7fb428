/*
 * Lists the goods of an order confirmation, using the same row layout as the order-creation list
 * to show picture, name, spec, price and quantity. Items are the nested Goods type of
 * HealthCareOrderConfirm, read by reference from the caller's list at bind time. Unlike the cart
 * version, the price gets a currency sign here and the quantity is passed to setText as returned.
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
import com.gallevan.communityapp.model.HealthCareOrderConfirm;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

public class HealthCareOrderConfirmListViewAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<HealthCareOrderConfirm.Goods> goodsList;

    public HealthCareOrderConfirmListViewAdapter(Context context, List<HealthCareOrderConfirm.Goods> goodsList)
    {
        inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
    }

    @Override
    public int getCount()
    {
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
        if (convertView == null)
        {
            // This is the same layout resource as the create-order list, so both screens share one
            // row design and the same child ids.
            convertView = inflater.inflate(R.layout.item_lv_health_care_create_order, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tv_goods_format = ViewHolder.get(convertView, R.id.tv_goods_format);
        TextView tv_goods_price = ViewHolder.get(convertView, R.id.tv_goods_price);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);

        HealthCareOrderConfirm.Goods goods = goodsList.get(position);
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
        tv_goods_name.setText(goods.getName());
        tv_goods_format.setText(goods.getInfo());
        // A yuan sign is prepended, so a price of "12.50" shows as "¥12.50".
        tv_goods_price.setText("¥" + goods.getPrice());
        // No string conversion happens here, unlike the cart adapter; setText shows a CharSequence
        // as text but looks up an int as a string resource id.
        tv_number.setText(goods.getNumber());

        return convertView;
    }
}
