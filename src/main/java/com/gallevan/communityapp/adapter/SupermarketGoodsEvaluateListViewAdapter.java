/*
 * Shows goods reviews in a list. Each row has the reviewer's head picture, the star score, the
 * review text and a nested grid of up to four review pictures. For each row, getView gathers the
 * non-empty picture names into a new list and hands it to a new MyGridViewAdapter. It also sets a
 * tap handler that opens ImageShowerActivity with the tapped picture's URL. The inner adapter is a
 * non-static inner class that uses the outer inflater, so it can only be created through an outer
 * instance.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.ImageShowerActivity;
import com.gallevan.communityapp.model.SupermarketGoodsEvaluate;
import com.gallevan.communityapp.util.ViewHolder;
import com.gallevan.communityapp.view.CircleImageView;
import com.gallevan.communityapp.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 超市商品评价列表的Adapter
 * 
 *
 */
public class SupermarketGoodsEvaluateListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<SupermarketGoodsEvaluate> goodsEvaluateList;

	private Context context;

	public SupermarketGoodsEvaluateListViewAdapter(Context context, List<SupermarketGoodsEvaluate> goodsEvaluateList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.goodsEvaluateList = goodsEvaluateList;

	}

	@Override
	public int getCount() {
		return goodsEvaluateList.size();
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
			convertView = inflater.inflate(R.layout.item_lv_supermarket_goods_evaluate, parent, false);
		}

		CircleImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
		TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		MyGridView gv_picture = ViewHolder.get(convertView, R.id.gv_picture);

		// 获取数据
		SupermarketGoodsEvaluate evaluate = goodsEvaluateList.get(position);
		String pic_a = evaluate.getEva_pic_a();
		String pic_b = evaluate.getEva_pic_b();
		String pic_c = evaluate.getEva_pic_c();
		String pic_d = evaluate.getEva_pic_d();

		// Names keep their a, b, c, d order and empty or null ones are skipped, so grid cell
		// indexes match this list. For example, with only a and c set, the list is [a, c] and cell
		// 1 shows c. A new list per call keeps rows from sharing pictures, and the final modifier
		// lets the click handler capture it.
		final List<String> pictureList = new ArrayList<>();
		if (!TextUtils.isEmpty(pic_a)) {
			pictureList.add(pic_a);
		}
		if (!TextUtils.isEmpty(pic_b)) {
			pictureList.add(pic_b);
		}
		if (!TextUtils.isEmpty(pic_c)) {
			pictureList.add(pic_c);
		}
		if (!TextUtils.isEmpty(pic_d)) {
			pictureList.add(pic_d);
		}

		// An empty or null head name falls back to the default avatar drawable rather than
		// requesting a bare folder URL.
		if (TextUtils.isEmpty(evaluate.getEva_user_head())) {
			iv_head.setImageResource(R.drawable.ic_head_default);
		} else {
			x.image().bind(iv_head,
					"http://203.0.113.10/chang_zhi/all/Public/uploads/" + evaluate.getEva_user_head());
		}
		// The score is shown as-is after the label, so a score of 4 reads 评价星级:4.
		tv_title.setText("评价星级:" + evaluate.getEva_score());
		tv_content.setText(evaluate.getEva_content());

		// 加载图片
		if (pictureList != null && pictureList.size() > 0) {
			// A new inner adapter per bind means a recycled row never keeps another review's
			// picture list.
			gv_picture.setAdapter(new MyGridViewAdapter(pictureList));
			// The handler's position parameter is the nested grid's cell index and hides the row's
			// position. It indexes pictureList, the list captured for this row.
			gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, ImageShowerActivity.class);
					Bundle bundle = new Bundle();
					// The viewer receives the full URL under the key img_path, not just the file
					// name.
					bundle.putString("img_path", "http://203.0.113.10/chang_zhi/all/Public/uploads/"
							+ pictureList.get(position));
					intent.putExtras(bundle);
					// context comes from the constructor. The intent sets no new-task flag, so
					// starting the activity this way needs an Activity context.
					context.startActivity(intent);
				}
			});
		} else {
			// 复用的条目不显示上一条评价的图片
			gv_picture.setAdapter(null);
		}

		return convertView;

	}

	// 评价图片的GridView
	class MyGridViewAdapter extends BaseAdapter {

		/**
		 * The picture names this nested grid shows, one cell each in the same order. A new
		 * instance is made per outer row, so nothing carries across rows.
		 */
		private List<String> pictureList;

		public MyGridViewAdapter(List<String> pictureList) {
			this.pictureList = pictureList;
		}

		@Override
		public int getCount() {
			return pictureList.size();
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
				// Nested cells are recycled like the outer rows, and the image is bound again each
				// time so a reused cell shows the picture for its current index.
				convertView = inflater.inflate(R.layout.item_gv_evaluate_picture, parent, false);
			}
			ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);

			x.image()
					.bind(iv_pic, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pictureList.get(position));
			return convertView;

		}

	}

}
