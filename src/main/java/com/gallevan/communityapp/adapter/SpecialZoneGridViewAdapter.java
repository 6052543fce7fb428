/*
 * Fills a grid of supermarket goods for the special zone with picture, name, price with a yuan
 * sign, and an add-to-cart button. getView binds the item at each position, takes the button state
 * from the item's status, and sizes the picture as a square one third of the screen width minus
 * margins. Cart taps pass only the position to the OnSpecialZoneListener given at construction,
 * which must read the item from the same list this adapter holds.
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
 * 特殊专区页面超市商品列表的Adapter
 * 
 * 
 */
public class SpecialZoneGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SupermarketGoods> goodsList;
	private OnSpecialZoneListener onSpecialZoneListener;
	private Context context;

	public SpecialZoneGridViewAdapter(Context context, List<SupermarketGoods> goodsList,
			OnSpecialZoneListener onSpecialZoneListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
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

		// A new cell is inflated only when the grid offers none to reuse; every view below is
		// rewritten because a reused cell still shows its last item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gv_hot_sell_goods, parent, false);
		}

		ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
		TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// 添加到购物车
		ImageView iv_add_to_cart = ViewHolder.get(convertView, R.id.iv_add_to_cart);
		// 图片1:1
		LinearLayout ll_picture = ViewHolder.get(convertView, R.id.ll_picture);

		// 获取数据
		SupermarketGoods goods = goodsList.get(position);
		// Placeholders differ by case. An empty or null name shows ic_no_picture at once. A named
		// picture shows iv_goods_loading while it is fetched and falls back to ic_no_picture if
		// the fetch fails. CENTER_INSIDE fits the image without cropping.
		if (TextUtils.isEmpty(goods.getPic_a())) {
			iv_picture.setImageResource(R.drawable.ic_no_picture);
		} else {
			ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
					.setLoadingDrawableId(R.drawable.iv_goods_loading).setFailureDrawableId(R.drawable.ic_no_picture)
					.build();
			x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a(),
					options);
		}
		tv_goods_name.setText(goods.getName());
		// The price string is shown after a yuan sign, so a price of 12.50 reads ￥12.50.
		tv_price.setText("￥" + goods.getPrice());

		// The listener is replaced on each bind, so a recycled cell reports its new position; a
		// sold-out item gets none (below).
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
		// The icon uses the same status test as the listener, so any value other than "1", null
		// included, shows the no-goods icon.
		iv_add_to_cart.setImageResource("1".equals(goods.getStatus()) ? R.drawable.iv_add_to_shopping_car
				: R.drawable.iv_add_to_shopping_car_no_goods);

		// 图片1:1
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
		// Same expression for both sides keeps it square. For example, a reported width of 1080
		// gives (1080 − 80) / 3 = 1000 / 3 = 333, with the remainder dropped by integer division.
		layoutParams.width = (ScreenUtils.getScreenWidth(context) - 80) / 3;
		layoutParams.height = (ScreenUtils.getScreenWidth(context) - 80) / 3;
		ll_picture.setLayoutParams(layoutParams);

		return convertView;

	}

}
