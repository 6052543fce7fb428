/*
 * Binds a RecyclerView list of special pages, each row showing a picture and a name.
 * onCreateViewHolder inflates a row and MyViewHolder looks up its two views once, and
 * onBindViewHolder then fills them from specialPageList by position. Taps on the picture go to the
 * listener given through setOnItemClickListener, and binding checks for that listener. It must
 * therefore be set before rows are bound, or those rows stay without a click handler until they
 * are bound again.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.SpecialPage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 特殊专区列表的Adapter
 * 
 */
public class SpecialPageRecyclerViewAdapter extends RecyclerView.Adapter<SpecialPageRecyclerViewAdapter.MyViewHolder> {

	// 声明变量
	private LayoutInflater inflater;

	private List<SpecialPage> specialPageList;

	public SpecialPageRecyclerViewAdapter(Context context, List<SpecialPage> specialPageList) {

		// 初始化
		inflater = LayoutInflater.from(context);
		this.specialPageList = specialPageList;
	}

	/**
	 * 加载布局
	 */
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_rv_special_page, parent, false);

		return new MyViewHolder(view);
	}

	/**
	 * 加载数据
	 */
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		// xutils加载图片
		ImageOptions options = new ImageOptions.Builder()
				// 设置ImageView的scaleType属性
				.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).build();
		// The picture file name is taken from getLong_title and appended to the uploads base.
		// CENTER_INSIDE shrinks a large image to fit the view without cropping and never enlarges
		// a small one.
		x.image().bind(holder.iv_picture,
				"http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageList.get(position).getLong_title(),
				options);
		holder.tv_name.setText(specialPageList.get(position).getName());

		// 设置监听
		if (onItemClickListener != null) {
			// Rows bound while no listener is set get no picture click handler here, and setting
			// the listener later does not reach them until they are rebound.
			holder.iv_picture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read at tap time rather than captured at bind time, so it
					// follows the latest layout even if rows were inserted or removed since this
					// row was bound.
					int pos = holder.getLayoutPosition();
					onItemClickListener.onItemClick(holder.iv_picture, pos);
				}
			});
		}

	}

	@Override
	public int getItemCount() {

		return specialPageList.size();

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		// 声明变量
		ImageView iv_picture;
		TextView tv_name;

		public MyViewHolder(View itemView) {
			super(itemView);

			// 初始化，findViewById
			iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);

		}

	}

	// 条目点击监听
	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
