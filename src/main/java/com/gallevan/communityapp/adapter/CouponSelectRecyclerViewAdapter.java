/*
 * Shows selectable coupons in a RecyclerView, each with a type label, amount, time and a checkbox,
 * and allows at most one ticked at a time. The ticks live in the static states map: the
 * constructor clears it, binding reads it, and a checkbox click resets it, records the clicked row
 * and calls the OnCouponClickListener. setCouponClickListener must be called before any checkbox
 * is clicked, because the click handler calls the listener without a null check. Each click
 * rebinds every row so the checkboxes match the map again.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Coupon;

import java.util.HashMap;
import java.util.List;

public class CouponSelectRecyclerViewAdapter extends RecyclerView.Adapter<CouponSelectRecyclerViewAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<Coupon> couponList;
    private OnCouponClickListener onCouponClickListener;
    /**
     * Keys are row positions as decimal strings. The field is static, so each new adapter clears
     * it: a new order starts with no coupon ticked, as it starts with none applied.
     */
    public static HashMap<String, Boolean> states = new HashMap<String, Boolean>();//用于记录每个CheckBox的状态,并保证其唯一性。

    /**
     * The only way to supply the listener, which the constructor leaves null.
     */
    public void setCouponClickListener(OnCouponClickListener onCouponClickListener) {
        this.onCouponClickListener = onCouponClickListener;
    }

    public CouponSelectRecyclerViewAdapter(Context context,List<Coupon> couponList) {
        inflater = LayoutInflater.from(context);
        this.couponList = couponList;
        states.clear();
    }

    public interface OnCouponClickListener{
        void onSelectedPosition(int position);
        void onUnSelectedPosition(int position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_coupon_select, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Coupon coupon = couponList.get(position);
        holder.tv_deno.setText(coupon.getDeno());
        // Condition codes map to labels: "1" is a full-reduction coupon, "2" a discount coupon and
        // "3" a cash coupon. Any other value leaves tv_name unchanged, so a recycled holder keeps
        // the label from the row it showed before.
        if ("1".equals(coupon.getCondition())){
            holder.tv_name.setText("满减券");
        }else if ("2".equals(coupon.getCondition())){
            holder.tv_name.setText("打折券");
        }else if ("3".equals(coupon.getCondition())){
            holder.tv_name.setText("现金券");
        }
        holder.tv_denomination.setText(coupon.getDenomination());
        holder.tv_time.setText(coupon.getTime());

        // 单选框按钮
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 重置，确保最多只有一项被选中
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                // A CheckBox toggles before onClick runs, so isChecked() is the new state. After
                // the loop above, only this key can hold true.
                states.put(String.valueOf(position), holder.checkbox.isChecked());
                if (holder.checkbox.isChecked()){
                    onCouponClickListener.onSelectedPosition(position);
                }else {
                    onCouponClickListener.onUnSelectedPosition(position);
                }

                notifyDataSetChanged();
            }
        });

        // A missing or false entry unticks the box and stores false, so the key exists for the
        // next reset loop. A true entry ticks it. setChecked does not trigger the click listener.
        boolean res = false;
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            res = false;
            states.put(String.valueOf(position), false);
        } else if (states.get(String.valueOf(position)) == true) {
            res = true;
        }
        holder.checkbox.setChecked(res);
    }

    /**
     * Looks up the five row views once, when the holder is created, so onBindViewHolder only sets
     * their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tv_deno;
        TextView tv_name;
        TextView tv_denomination;
        TextView tv_time;
        CheckBox checkbox;
        public MyViewHolder(View itemView) {
            super(itemView);

            tv_deno = (TextView) itemView.findViewById(R.id.tv_deno);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_denomination = (TextView) itemView.findViewById(R.id.tv_denomination);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    @Override
    public int getItemCount() {
        return couponList.size();
    }
}
