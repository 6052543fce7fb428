/*
 * Feeds a ListView with one row per SupermarketGoods in the list passed in. The adapter keeps that
 * list by reference, so its size sets the row count. Each getView call inflates a row only when no
 * recycled one is given. It then fills the picture, name and price from the item at that position
 * and sets up the add-to-cart icon from the item's status. A tap on the icon is not handled here;
 * the row position is passed to the OnGoodsGridViewListener given at construction.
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
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.SupermarketGoods;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * Description: 为超市分类小分类ListView加载商品数据设置的适配器
 */
public class SupermarketGoodsListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SupermarketGoods> goodsList;
    private OnGoodsGridViewListener onGoodsGridViewListener;

    /**
     * context is used only to get the inflater; goodsList and the listener are stored as given and
     * read on every getView call.
     */
    public SupermarketGoodsListViewAdapter(Context context, List<SupermarketGoods> goodsList, OnGoodsGridViewListener onGoodsGridViewListener) {
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.onGoodsGridViewListener = onGoodsGridViewListener;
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
            convertView = inflater.inflate(R.layout.item_lv_supermarket_goods, parent, false);
        }
        // Child views are fetched through ViewHolder.get on every call, for fresh and recycled
        // rows alike.
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        ImageView iv_add_to_cart = ViewHolder.get(convertView, R.id.iv_add_to_cart);

        final SupermarketGoods goods = goodsList.get(position);

        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
        tv_goods_name.setText(goods.getName());
        tv_price.setText(goods.getPrice());

        //根据商品状态(是否售罄)来判断是否触发点击事件
        if ("1".equals(goods.getStatus())) {
            //正常可购买状态
            iv_add_to_cart.setClickable(true);
            iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car);
            // The listener captures the final position parameter, so a recycled row gets a new
            // listener with its new position on its next getView.
            iv_add_to_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGoodsGridViewListener.add2ShoppingCart(position);
                }
            });
        } else {
            //非正常状态(售罄)不可购买
            iv_add_to_cart.setClickable(false);
            iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car_no_goods);
        }
        return convertView;
    }
}
