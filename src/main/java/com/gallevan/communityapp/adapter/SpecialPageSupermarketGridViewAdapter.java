/*
 * Fills a grid of special-page supermarket goods with picture, name, price with a yuan sign, and
 * an add-to-cart button. Each getView call recycles or inflates a cell and binds the item at that
 * position. It also sizes the picture area as a square from the screen width. A tap on an enabled
 * cart button sends only the cell position to the OnSpecialZoneListener passed in, so the listener
 * reads the item from the same list this adapter holds by reference.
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
import com.gallevan.communityapp.model.SpecialPageGoods;
import com.gallevan.communityapp.util.ScreenUtils;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * 特殊专区页面超市商品列表的Adapter
 * 
 *
 */
public class SpecialPageSupermarketGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SpecialPageGoods> goodsList;
	private OnSpecialZoneListener onSpecialZoneListener;
	private Context context;

	public SpecialPageSupermarketGridViewAdapter(Context context, List<SpecialPageGoods> goodsList,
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

		// Recycled cells arrive with the previous item's text, image and button state, so each of
		// these is written again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gv_special_zone, parent, false);
		}

		ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
		TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// 添加到购物车
		ImageView iv_add_to_cart = ViewHolder.get(convertView, R.id.iv_add_to_cart);
		// 图片区域使用1:1的比例
		LinearLayout ll_picture = ViewHolder.get(convertView, R.id.ll_picture);

		// 获取数据
		SpecialPageGoods goods = goodsList.get(position);
		if (TextUtils.isEmpty(goods.getPic_a())) {
			iv_picture.setImageResource(R.drawable.ic_no_picture);
		} else {
			x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
		}
		tv_goods_name.setText(goods.getName());
		tv_price.setText("￥" + goods.getPrice());

		// 设置按钮状态
		if ("1".equals(goods.getStatus())) {
			// Reached only for status "1". Any other value, null included, goes to the branch that
			// turns clicks off and shows the no-goods icon.
			iv_add_to_cart.setClickable(true);
			iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car);
			iv_add_to_cart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is the final parameter captured when this cell was last bound, so a
					// rebind installs a new listener carrying the new index.
					onSpecialZoneListener.add2ShoppingCart(position);
				}
			});
		} else {
			iv_add_to_cart.setClickable(false);
			iv_add_to_cart.setImageResource(R.drawable.iv_add_to_shopping_car_no_goods);
		}

		// 图片区域使用1:1的比例
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_picture.getLayoutParams();
		// Width and height use one expression, which keeps the area square. For example, a
		// reported screen width of 1080 gives (1080 − 120) / 2 = 480, and integer division drops
		// any remainder.
		layoutParams.width = (ScreenUtils.getScreenWidth(context) - 120) / 2;
		layoutParams.height = (ScreenUtils.getScreenWidth(context) - 120) / 2;
		// The cast above requires the picture's parent to be a LinearLayout. The picture's own
		// params object is resized and then assigned to the wrapper too, so both views carry the
		// same square size.
		ll_picture.setLayoutParams(layoutParams);

		return convertView;

	}

}
