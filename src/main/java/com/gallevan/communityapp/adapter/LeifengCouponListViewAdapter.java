/*
 * Lists shop coupons with picture, name, validity range, description, current price and a
 * struck-through original price. Each bind reads the element at the position from the caller's
 * list and formats its fields into the row's six child views. The layout is inflated only when no
 * recycled row is offered, and every field is overwritten on each bind, so reused rows show
 * nothing left over from earlier items.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.ShopLeifengCoupon;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

public class LeifengCouponListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ShopLeifengCoupon> shopLeifengCouponList;

    public LeifengCouponListViewAdapter(Context context, List<ShopLeifengCoupon> shopLeifengCouponList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.shopLeifengCouponList = shopLeifengCouponList;
    }

    @Override
    public int getCount() {
        return shopLeifengCouponList.size();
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_leifeng_coupon, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_term_validity = ViewHolder.get(convertView, R.id.tv_term_validity);
        TextView tv_description = ViewHolder.get(convertView, R.id.tv_description);
        TextView tv_new_price = ViewHolder.get(convertView, R.id.tv_new_price);
        TextView tv_old_price = ViewHolder.get(convertView, R.id.tv_old_price);

        ShopLeifengCoupon shopLeifengCoupon = shopLeifengCouponList.get(position);
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + shopLeifengCoupon.getPic_a());
        tv_name.setText(shopLeifengCoupon.getName());
        // Start and end times are joined with "至", so start A and end B read "A至B".
        tv_term_validity.setText(shopLeifengCoupon.getStart_time() + "至" + shopLeifengCoupon.getEnd_time());
        tv_description.setText(shopLeifengCoupon.getContent());
        // The current price uses the full-width sign "￥", so 9.9 becomes "￥9.9". The old price on
        // the next line adds a "原价:" label and a space after the sign.
        tv_new_price.setText("￥" + shopLeifengCoupon.getNow_price());
        tv_old_price.setText("原价:￥ " + shopLeifengCoupon.getOld_price());
        // setFlags overwrites the paint's flag set with just the strike-through flag. Setting it
        // on each bind keeps the old price struck through on every row, reused or new.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        return convertView;
    }
}
