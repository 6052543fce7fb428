/*
 * Shows every order of the user as ListView rows: source label, product picture, name, attributes,
 * item count and a status label. getView reads the Order at the given position and maps its type
 * code to a source name and its status code to a status text. The picture is loaded asynchronously
 * by xUtils from the upload base URL plus the order's pic. Rows are recycled through convertView.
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

import org.xutils.x;

/**
 * 全部订单 listview数据适配器
 */
public class OrderAllListViewAdapter extends BaseAdapter {
    /**
     * The order list is held by reference and read live by getCount and getView.
     */
    private List<Order> orderList;
    private LayoutInflater inflater;

    //------------------------------------------------------------------

    public OrderAllListViewAdapter(Context context, List<Order> orderList) {
        this.inflater = LayoutInflater.from(context);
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
        // A new row is inflated only if the ListView supplies no recycled view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_order_all, parent, false);
        }
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_from = ViewHolder.get(convertView, R.id.tv_from);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);

        //--------------------------------

        final Order order = orderList.get(position);

        // The status is read before any field is set, but it is only used in the switch at the
        // end. Switching on a String throws NullPointerException for a null value, so every order
        // needs a status.
        String status = order.getStatus();

        // 来源 1-在线超市，2-社区医疗
        if ("1".equals(order.getType())) {
            // Comparing with "1".equals(...) is safe when type is null. Any type other than "1" or
            // "2" sets no source text.
            tv_from.setText("在线超市");
        } else if ("2".equals(order.getType())) {
            tv_from.setText("社区医疗");
        }

        //加载图片
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + order.getPic());

        //商品名称
        tv_name.setText(order.getGoods());
        //商品属性
        tv_info.setText(order.getInfo());
        //商品总数
        tv_number.setText("等" + order.getNumber() + "件商品");

        //订单状态
        switch (status) {
            // Each status string from "1" to "16" maps to a fixed label; for example status "6"
            // shows "配送中" and "13" shows "订单已完成". The item count line wraps the number, so number
            // "3" gives "等3件商品".
            case "1":
                tv_state.setText("订单已生成");
                break;
            case "2":
                tv_state.setText("订单已取消");
                break;
            case "3":
                tv_state.setText("买家已付款");
                break;
            case "4":
                // Status "4" and status "7" both show the label "货到付款".
                tv_state.setText("货到付款");
                break;
            case "5":
                tv_state.setText("待发货");
                break;
            case "6":
                tv_state.setText("配送中");
                break;
            case "7":
                tv_state.setText("货到付款");
                break;
            case "8":
                tv_state.setText("买家已签收");
                break;
            case "9":
                tv_state.setText("他人代收");
                break;
            case "10":
                tv_state.setText("签收异常");
                break;
            case "11":
                tv_state.setText("申请退货");
                break;
            case "12":
                tv_state.setText("退货成功");
                break;
            case "13":
                tv_state.setText("订单已完成");
                break;
            case "14":
                tv_state.setText("订单已评价");
                break;
            case "15":
                tv_state.setText("待自提");
                break;
            case "16":
                tv_state.setText("退款失败");
                break;
        }

        // The returned row shows the order at position.
        return convertView;
    }
}
