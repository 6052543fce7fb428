/*
 * Shows orders as ListView rows for one order list, chosen by a state string fixed at
 * construction. Each row gets the order's source, picture, name, attributes and item count. Only
 * for state "4" does the row also show an audit status, taken from the order's re_state. Rows are
 * recycled through convertView, and the picture is loaded asynchronously by xUtils from the upload
 * base URL plus the order's pic.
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
import com.gallevan.communityapp.model.Order;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单 listview数据适配器
 */
public class OrderListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * This state belongs to the whole adapter, not to single orders, and it decides whether the
     * status label is shown in every row. getView switches on it, so a null state throws
     * NullPointerException there.
     */
    private String state;// 订单的状态
    private List<Order> orderList;

    //------------------------------------------------------------------

    public OrderListViewAdapter(Context context, String state, List<Order> orderList) {
        this.inflater = LayoutInflater.from(context);
        // state is set only here and never changes, so every row follows the same display rule.
        this.state = state;
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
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
            convertView = inflater.inflate(R.layout.item_lv_order, parent, false);
        }
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);

        //--------------------------------

        final Order order = orderList.get(position);

        // 来源 1-在线超市，2-社区医疗
        if ("1".equals(order.getType())) {
            tv_from.setText("在线超市");
        } else if ("2".equals(order.getType())) {
            tv_from.setText("社区医疗");
        }

        //加载图片的选项
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)//图片显示方式
                .build();
        // 加载图片
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + order.getPic(), options);

        //商品名称
        tv_name.setText(order.getGoods());
        //商品属性
        tv_info.setText(order.getInfo());
        //商品总数
        tv_number.setText("等" + order.getNumber() + "件商品");

        // re_state is the order's own audit code and is only read when the adapter state is "4".
        String re_state = order.getRe_state();

        // 仅 state 为 4 时显示审核状态
        switch (state) {
            // States "1", "2" and "3" all hide the status label completely. GONE also removes its
            // space from the row layout.
            case "1":
                tv_state.setVisibility(View.GONE);
                break;
            case "2":
                tv_state.setVisibility(View.GONE);
                break;
            case "3":
                tv_state.setVisibility(View.GONE);
                break;
            // The label is made visible again here because a recycled row may have been hidden.
            case "4":
                tv_state.setVisibility(View.VISIBLE);
                // Example: re_state "1" shows "待审核" and "2" shows "审核通过". Any other value,
                // including null, falls to the else branch and shows "审核未通过".
                if ("1".equals(re_state)) {
                    tv_state.setText("待审核");
                } else if ("2".equals(re_state)) {
                    tv_state.setText("审核通过");
                } else {
                    tv_state.setText("审核未通过");
                }
                break;
        }

        return convertView;
    }
}
