/*
 * Fills a coupon list where one status applies to every row: the state string given to the
 * constructor sets the same status label on each row, while denomination, secondary amount text
 * and time come from each coupon.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Coupon;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 优惠券列表适配器
 */

public class CouponManagementListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Coupon> couponList;
    /**
     * Fixed for the adapter's lifetime: "1" shows as unused and "2" as expired; any other value
     * leaves the status text as the layout or a recycled row had it.
     */
    private String state;

    /**
     * A null state would make the string switch in getView throw a NullPointerException on the
     * first row drawn.
     */
    public CouponManagementListViewAdapter(Context context, String state, List<Coupon> couponList) {
        this.couponList = couponList;
        this.state = state;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return couponList.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView tv_state;
        TextView tv_denomination;
        TextView tv_deno;
        TextView tv_time;

        // Rows are reused when given, so the status and the three coupon texts are set again on
        // every call.
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_coupon_management, viewGroup, false);
        }
        tv_state = ViewHolder.get(view, R.id.tv_state);
        tv_denomination = ViewHolder.get(view, R.id.tv_denomination);
        tv_deno = ViewHolder.get(view, R.id.tv_deno);
        tv_time = ViewHolder.get(view, R.id.tv_time);

        //状态(1未使用 2已过期)
        switch (state) {
            case "1":
                tv_state.setText("未使用");
                break;
            case "2":
                tv_state.setText("已过期");
                break;
        }

        // The coupon's own fields are written after the shared status, one text view each.
        Coupon coupon = couponList.get(position);
        tv_denomination.setText(coupon.getDenomination());
        tv_deno.setText(coupon.getDeno());
        tv_time.setText(coupon.getTime());

        return view;
    }
}
