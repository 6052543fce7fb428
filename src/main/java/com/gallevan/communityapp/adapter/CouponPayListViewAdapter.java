/*
 * Shows coupons in a ListView, each row with a checkbox, and keeps at most one checkbox ticked
 * through the static states map, keyed by row position as a decimal string. A click clears every
 * recorded state, stores the clicked row's new state and tells the listener whether that position
 * was selected or unselected. It then redraws the list, and getView sets each checkbox from the
 * map. This class never clears the map, so its entries outlive any one adapter instance.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Coupon;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class CouponPayListViewAdapter extends BaseAdapter {

    private List<Coupon> couponList;
    private LayoutInflater inflater;
    /**
     * Static, so every instance of this adapter shares it. A position with no entry counts as
     * unticked, and getView adds a false entry for it so the reset loop in the click handler can
     * reach it later.
     */
    public static HashMap<String, Boolean> states = new HashMap<String, Boolean>();//用于记录每个CheckBox的状态,并保证其唯一性。
    private OnRadioButtonCheckedListener onRadioButtonCheckedListener;

    public interface OnRadioButtonCheckedListener{
        public void onSelectedPosition(int position);
        public void onUnSelectedPosition(int position);
    }

    public CouponPayListViewAdapter(Context context, List<Coupon> couponList,OnRadioButtonCheckedListener onRadioButtonCheckedListener) {
        this.couponList = couponList;
        inflater = LayoutInflater.from(context);
        this.onRadioButtonCheckedListener = onRadioButtonCheckedListener;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the Coupon at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_coupon_pay, parent, false);
        }
        TableLayout table_layout = ViewHolder.get(convertView, R.id.table_layout);
        TextView tv_denomination = ViewHolder.get(convertView, R.id.tv_denomination);
        TextView tv_deno = ViewHolder.get(convertView, R.id.tv_deno);
        TextView tv_coupontime = ViewHolder.get(convertView, R.id.tv_coupontime);
        final CheckBox cb_coupon = ViewHolder.get(convertView, R.id.cb_coupon);

        Coupon coupon = couponList.get(position);

        // The background depends on the parity of the whole list's size, not on the row's
        // position, so every row gets the same drawable: 3 coupons give ic_bg_coupon_one on all
        // rows, 4 give ic_bg_coupon_two.
        if (couponList.size() % 2 == 1) {
            table_layout.setBackgroundResource(R.drawable.ic_bg_coupon_one);
        } else {
            table_layout.setBackgroundResource(R.drawable.ic_bg_coupon_two);
        }
        tv_denomination.setText(coupon.getDenomination());
        tv_deno.setText(coupon.getDeno());
        tv_coupontime.setText(coupon.getTime());

        // 单选框按钮
        cb_coupon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 重置，确保最多只有一项被选中
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                // A CheckBox toggles before its click listener runs, so isChecked() is already the
                // new state. After the reset, this row is the only one that can be true.
                states.put(String.valueOf(position), cb_coupon.isChecked());
                if (cb_coupon.isChecked()){
                    onRadioButtonCheckedListener.onSelectedPosition(position);
                }else {
                    onRadioButtonCheckedListener.onUnSelectedPosition(position);
                }

                // The redraw makes the other visible rows read their reset false value from the
                // map.
                CouponPayListViewAdapter.this.notifyDataSetChanged();
            }
        });

        // A null or false entry gives an unticked box and a stored false, and a true entry gives a
        // ticked box. setChecked does not fire the click listener, so this cannot loop back into
        // the handler.
        boolean res = false;
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);
        } else if (states.get(String.valueOf(position)) == true) {
            res = true;
        }
        cb_coupon.setChecked(res);
        return convertView;
    }
}
