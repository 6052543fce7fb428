/*
 * Fills the supermarket goods grid with picture, name, price and an add-to-cart button whose state
 * follows each item's status. A tap on an enabled button passes only the cell position to the
 * OnGoodsGridViewListener given at construction. That listener must look the item up in the same
 * list this adapter holds by reference, and the caller refreshes the grid after changing it.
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

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 超市商品列表的Adapter
 * 
 * 
 */
public class SupermarketGoodsGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SupermarketGoods> goodsList;
	private OnGoodsGridViewListener onGoodsGridViewListener;

	public SupermarketGoodsGridViewAdapter(Context context, List<SupermarketGoods> goodsList,
			OnGoodsGridViewListener onGoodsGridViewListener) {
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_gv_supermarket_goods, parent, false);
		}

		ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
		TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// 添加到购物车
		ImageView iv_add_to_cart = ViewHolder.get(convertView, R.id.iv_add_to_cart);

		// 获取数据
		SupermarketGoods goods = goodsList.get(position);

		// ImageOptions来设置加载参数
		ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
				.setLoadingDrawableId(R.drawable.iv_goods_loading).setFailureDrawableId(R.drawable.ic_no_picture)
				.build();
		// The loading drawable shows during the fetch, and ic_no_picture replaces it if loading
		// fails. CENTER_INSIDE shrinks large images to fit without cropping.
		x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a(), options);

		tv_goods_name.setText(goods.getName());
		// The price string is shown as it arrives, with no currency sign added here.
		tv_price.setText(goods.getPrice());
		// 设置商品加入购物车的状态
		if ("1".equals(goods.getStatus())) {
			// Reached only for status "1". Any other value, null included, disables clicks and
			// shows the no-goods icon instead.
			iv_add_to_cart.setClickable(true);
			iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car);
			// 设置加入购物车点击监听
			iv_add_to_cart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the final parameter captured at this bind, so the listener
					// receives the index of the item currently shown in the cell.
					onGoodsGridViewListener.add2ShoppingCart(position);
				}
			});

		} else {
			iv_add_to_cart.setClickable(false);
			iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car_no_goods);

		}

		return convertView;

	}

}
