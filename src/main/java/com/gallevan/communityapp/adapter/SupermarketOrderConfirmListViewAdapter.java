/*
 * Shows the goods of an order being confirmed as a read-only list, with no click handling. Each
 * SupermarketOrderConfirm.Goods gets one row with picture, name, price and quantity. getCount
 * follows the size of the list passed in, which is held by reference. A recycled row is reused as
 * is, and only its contents are rebound.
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
import com.gallevan.communityapp.model.SupermarketOrderConfirm;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Description: 加载确认订单中商品列表的Adapter
 */
public class SupermarketOrderConfirmListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SupermarketOrderConfirm.Goods> goodsList;

    public SupermarketOrderConfirmListViewAdapter(Context context, List<SupermarketOrderConfirm.Goods> goodsList) {
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_supermarket_create_order, parent, false);
        }
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tv_goods_format = ViewHolder.get(convertView, R.id.tv_goods_format);
        TextView tv_goods_price = ViewHolder.get(convertView, R.id.tv_goods_price);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);

        SupermarketOrderConfirm.Goods goods = goodsList.get(position);
        // A new ImageOptions is built on every bind, so the picture is scaled with CENTER_INSIDE
        // and fits within the view without being cropped.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)//缩放类型
                .build();
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a(), options);
        tv_goods_name.setText(goods.getName());
        // The currency sign is added here, so a price of 12.5 is shown as ¥12.5.
        tv_goods_price.setText("¥" + goods.getPrice());
        tv_number.setText(goods.getNumber());
        return convertView;
    }
}
