/*
 * Feeds a grid with one cell per special-page goods item, showing picture, name and price; the
 * adapter sets no click handling. It holds the caller's list by reference and reads it by position
 * on every getView call, so the caller changes that list and then refreshes the grid.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.SpecialPageGoods;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 * 特殊专区页面本地生活商品列表的Adapter
 * 
 *
 */
public class SpecialPageLocalLifeGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SpecialPageGoods> goodsList;

	public SpecialPageLocalLifeGridViewAdapter(Context context, List<SpecialPageGoods> goodsList) {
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

		// A cell is inflated only when the grid has none to recycle, so every field below must be
		// set on each call or a reused cell would keep the previous item's values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gv_special_page_local_life, parent, false);
		}

		ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
		TextView tv_goods_name = ViewHolder.get(convertView, R.id.tv_goods_name);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		// 获取数据
		SpecialPageGoods goods = goodsList.get(position);

		// An empty or null picture name shows the local placeholder instead of asking xUtils for a
		// URL that would end at the uploads folder.
		if (TextUtils.isEmpty(goods.getPic_a())) {
			iv_picture.setImageResource(R.drawable.ic_no_picture);
		} else {
			x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goods.getPic_a());
		}
		tv_goods_name.setText(goods.getName());
		tv_price.setText(goods.getPrice());

		return convertView;

	}

}
