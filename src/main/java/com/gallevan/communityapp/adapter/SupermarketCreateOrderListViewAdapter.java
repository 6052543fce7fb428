/*
 * Lists the goods of an order being created, one row per cart entry, with picture, name, spec
 * text, price and quantity. It only displays data and sets no click handling. The list is held by
 * reference and read by position in getView, so the caller refreshes the list view after changing
 * it.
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
import com.gallevan.communityapp.model.SupermarketShoppingCarGoods;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * 超市创建订单页面商品列表的Adapter
 * 
 * 
 */
public class SupermarketCreateOrderListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SupermarketShoppingCarGoods> goodsList;

	public SupermarketCreateOrderListViewAdapter(Context context, List<SupermarketShoppingCarGoods> goodsList) {
		inflater = LayoutInflater.from(context);
		this.goodsList = goodsList;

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
			convertView = inflater.inflate(R.layout.item_lv_supermarket_create_order, parent, false);
		}

		ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
		TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
		TextView tv_goods_format = ViewHolder.get(convertView, R.id.tv_goods_format);
		TextView tv_goods_price = ViewHolder.get(convertView, R.id.tv_goods_price);
		TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);

		// 获取数据
		SupermarketShoppingCarGoods goods = goodsList.get(position);
		x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
		tv_goods_name.setText(goods.getName());
		tv_goods_format.setText(goods.getInfo());
		// A yuan sign and a space go before the price string, so 9.90 shows as ¥ 9.90.
		tv_goods_price.setText("¥ " + goods.getPrice());
		// Appending an empty string turns the count into a String. A bare int would select the
		// setText overload that reads it as a string resource id and looks up that resource.
		tv_number.setText(goods.getNumber() + "");

		return convertView;

	}

}
