/*
 * Fills a GridView of special-zone goods, one cell per SupermarketGoods in the list held by
 * reference. Each getView loads the picture or a placeholder and shows the name and price. It
 * enables or disables the add-to-cart icon from the item's status and resizes the picture
 * container to a square derived from the screen width. Taps on an available item's icon pass the
 * cell position to the OnSpecialZoneListener from the constructor.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.listener.OnSpecialZoneListener;
import com.gallevan.communityapp.model.SupermarketGoods;
import com.gallevan.communityapp.util.ScreenUtils;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Description: 特殊专区GridView加载数据的Adapter
 */
public class TypeRecommendedGridViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SupermarketGoods> goodsList;
    private OnSpecialZoneListener onSpecialZoneListener;

    /**
     * context is kept because getView reads the screen width through it on every call.
     */
    public TypeRecommendedGridViewAdapter(Context context, List<SupermarketGoods> goodsList, OnSpecialZoneListener onSpecialZoneListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
        this.onSpecialZoneListener = onSpecialZoneListener;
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
            convertView = inflater.inflate(R.layout.item_gv_type_recommended, parent, false);
        }
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
        TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
        ImageView iv_add_to_cart = ViewHolder.get(convertView, R.id.iv_add_to_cart);
        LinearLayout ll_picture = ViewHolder.get(convertView, R.id.ll_picture);

        SupermarketGoods goods = goodsList.get(position);

        // An empty or null picture name shows the no-picture image directly and skips the network
        // load.
        if (TextUtils.isEmpty(goods.getPic_a())) {
            iv_picture.setImageResource(R.drawable.ic_no_picture);
        } else {
            // The loading drawable is shown while the image loads; on failure the same no-picture
            // image as in the empty case is shown.
            ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)//缩放类型
                    .setLoadingDrawableId(R.drawable.iv_goods_loading)//加载中默认显示图片
                    .setFailureDrawableId(R.drawable.ic_no_picture)//加载失败后默认显示图片
                    .build();
            x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a(), options);
        }
        tv_goods_name.setText(goods.getName());
        tv_price.setText("￥" + goods.getPrice());

        // Set on every bind, so a reused cell reports its current position; a sold-out item gets
        // none (below).
        iv_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpecialZoneListener.add2ShoppingCart(position);
            }
        });
        // 售罄的商品不能加入购物车
        if (!"1".equals(goods.getStatus())) {
            iv_add_to_cart.setOnClickListener(null);
        }
        // Only status "1" shows the normal cart icon; any other value, null included, shows the
        // sold-out icon.
        iv_add_to_cart.setImageResource("1".equals(goods.getStatus()) ? R.drawable.iv_add_to_shopping_car
                : R.drawable.iv_add_to_shopping_car_no_goods);
//动态设置图片控件的宽度和高度为正方形
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
        // The side length is (screen width - 16 * 5) / 2 with integer division, so a width of 1080
        // gives (1080 - 80) / 2 = 500. The params are read from iv_picture, which must sit in a
        // LinearLayout for the cast, and after resizing they are set on ll_picture.
        layoutParams.width = (ScreenUtils.getScreenWidth(context) - 16 * 5) / 2;
        layoutParams.height = (ScreenUtils.getScreenWidth(context) - 16 * 5) / 2;
        ll_picture.setLayoutParams(layoutParams);
        return convertView;
    }
}
