/*
 * Shows nearby shops as ListView rows: picture, name, distance and the shop's group text. getView
 * recycles rows where possible, looks up children through ViewHolder.get and fills them from
 * shopList by position. The picture URL is the upload base URL followed by the shop's pic_b file
 * name.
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
import com.gallevan.communityapp.model.Shop;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * 本地生活 listview数据适配器
 */
public class LocalLifeListViewAdapter extends BaseAdapter {
    private List<Shop> shopList;
    private LayoutInflater inflater;

    //------------------------------------------------------------------

    public LocalLifeListViewAdapter(Context context, List<Shop> shopList) {
        // No context field is kept; the context is only needed to create this inflater.
        this.inflater = LayoutInflater.from(context);
        this.shopList = shopList;
    }

    @Override
    public int getCount() {
        // The row count follows the live size of the caller's list.
        return shopList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when the ListView offers no recycled row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_local_life, parent, false);
        }
        // The picture is bound further down without ImageOptions, so xUtils default display
        // settings apply to it. The distance text is prefixed with "距离 "; for example a distance
        // of "1.2km" shows as "距离 1.2km".
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_shop_name = ViewHolder.get(convertView, R.id.tv_shop_name);
        TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);
        TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);

        // --------------------------------

        Shop shop = shopList.get(position);
        //加载图片
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + shop.getPic_b());
        //商户名
        tv_shop_name.setText(shop.getName());
        //距离
        tv_distance.setText("距离 " + shop.getDistance());
        //描述
        tv_description.setText(shop.getGroup());

        // The returned row shows the shop at position, with every field just overwritten.
        return convertView;
    }
}
