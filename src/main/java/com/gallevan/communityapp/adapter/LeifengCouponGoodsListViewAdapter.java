/*
 * Fills a list of coupon goods with the picture, name, unit and price of each entry. The caller's
 * list is held by reference and read at bind time. Row views are reused through convertView, with
 * child lookups through ViewHolder. The adapter only displays data and attaches no click handling,
 * so any row interaction belongs to the host ListView.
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
import com.gallevan.communityapp.model.LeifengCouponGoods;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

public class LeifengCouponGoodsListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LeifengCouponGoods> leifengCouponGoodsList;

    public LeifengCouponGoodsListViewAdapter(Context context, List<LeifengCouponGoods> leifengCouponGoodsList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.leifengCouponGoodsList = leifengCouponGoodsList;
    }

    @Override
    public int getCount() {
        return leifengCouponGoodsList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values, so ListView callbacks get null for the item
        // and 0 for the id; the host has to index its own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_leifeng_coupon_goods, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_unit = ViewHolder.get(convertView, R.id.tv_unit);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);

        LeifengCouponGoods leifengCouponGoods = leifengCouponGoodsList.get(position);
        // The image path is the item's picture field appended to the fixed upload prefix, bound
        // asynchronously by xUtils with default options.
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + leifengCouponGoods.getPic_a());
        tv_name.setText(leifengCouponGoods.getName());
        // Unit and price are shown as given, with no currency sign added.
        tv_unit.setText(leifengCouponGoods.getUnit());
        tv_price.setText(leifengCouponGoods.getPrice());
        return convertView;
    }

}
