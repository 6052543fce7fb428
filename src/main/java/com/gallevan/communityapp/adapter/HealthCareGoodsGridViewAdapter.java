/*
 * Feeds a grid of health-care goods, showing picture, name and price for each item and an
 * add-to-cart button whose look and clickability depend on the goods state. Clicks are not handled
 * here: the button reports the row position to the OnGoodsGridViewListener passed in by the
 * caller, which has to map it back into the same list. Rows are recycled through convertView, and
 * child views are fetched with ViewHolder on each bind.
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
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.HealthCareGoods;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * Describe :  健康商品 GridView 适配器.
 */

public class HealthCareGoodsGridViewAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<HealthCareGoods> goodsList;
    /**
     * Receives add-to-cart clicks by position; it is registered only in the branch where the goods
     * state is "1".
     */
    private OnGoodsGridViewListener onGoodsGridViewListener;

    public HealthCareGoodsGridViewAdapter(Context context, List<HealthCareGoods> goodsList, OnGoodsGridViewListener onGoodsGridViewListener)
    {
        inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.onGoodsGridViewListener = onGoodsGridViewListener;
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_gv_health_care_goods, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        ImageView iv_add_to_cart = ViewHolder.get(convertView, R.id.iv_add_to_cart);

        HealthCareGoods goods = goodsList.get(position);
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
        tv_goods_name.setText(goods.getName());
        tv_price.setText(goods.getPrice());
        // A state of "1" enables the button. Any other value, null included, falls to the else
        // branch, because equals is called on the literal. That branch shows the alternative
        // drawable and makes the button non-clickable.
        if ("1".equals(goods.getState()))
        {
            iv_add_to_cart.setClickable(true);
            iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car);
            // A new listener replaces the earlier one on each bind in this branch, so a reused
            // cell reports its current position and not the one it was first created for.
            iv_add_to_cart.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onGoodsGridViewListener.add2ShoppingCart(position);
                }
            });
        } else
        {
            iv_add_to_cart.setClickable(false);
            iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car_no_goods);
        }

        return convertView;
    }
}
