/*
 * Shows the products inside one order as ListView rows: picture, name, attributes, price and
 * quantity. Each row is filled from the OrderDetail.Content at its position. The picture is loaded
 * asynchronously by xUtils from the upload base URL plus the product's pic, scaled CENTER_INSIDE.
 * Rows are recycled through convertView.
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
import com.gallevan.communityapp.model.OrderDetail;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 订单中商品列表 适配器
 */
public class OrderGoodsListViewAdapter extends BaseAdapter {
    /**
     * Created once in the constructor and used for each new row.
     */
    private LayoutInflater inflater;
    //------------------------------------------------------------------
    //商品列表
    private List<OrderDetail.Content> goodsList;

    /**
     * The product list is stored by reference, not copied, so later caller changes show in later
     * calls.
     */
    public OrderGoodsListViewAdapter(Context context, List<OrderDetail.Content> goodsList) {
        this.goodsList = goodsList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count equals the number of products in the list; an empty list shows no rows.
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

    /**
     * 图片：pic
     * 名称：name
     * 属性：info
     * 商品价格：price
     * 商品数量：number
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is available. attachToRoot is false
        // because the ListView attaches the view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_order_goods, parent, false);
        }
        // Every view found here is overwritten below for the current product. The price gets a "¥
        // " prefix and the quantity a "数量: " prefix, so price "12.50" and number "2" show "¥
        // 12.50" and "数量: 2".
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        //-------------------------------------------------------------------
        //获取商品
        OrderDetail.Content goods = goodsList.get(position);
        //加载图片
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)//图片显示方式
                .build();
        // 加载图片
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic(), options);
        //名称
        tv_name.setText(goods.getName());
        //属性
        tv_info.setText(goods.getInfo());
        //价格
        tv_price.setText("¥ " + goods.getPrice());
        //数量
        tv_number.setText("数量: " + goods.getNumber());

        // The row now shows the product at position.
        return convertView;
    }
}
