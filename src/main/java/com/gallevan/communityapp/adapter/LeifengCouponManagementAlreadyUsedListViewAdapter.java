/*
 * Lists coupons that have been used, showing an image, shop, package, purchase time, validity,
 * total and number, plus two actions per row. Taps on the buy-again and evaluate views are passed
 * by row position to the onHandleClickListener given at construction, and the host resolves that
 * position against the same list. The evaluate action depends on the item's evaluate flag. Its
 * label and listener are reset on every bind so that recycled rows match their current item. The
 * nested interface declares both callbacks.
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
import com.gallevan.communityapp.model.LeifengCouponManagement;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class LeifengCouponManagementAlreadyUsedListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<LeifengCouponManagement> leifengCouponManagementList;
    /**
     * Both click handlers call this listener without a null check, so it must be set before any
     * row is tapped.
     */
    private onHandleClickListener onHandleClickListener;

    public LeifengCouponManagementAlreadyUsedListViewAdapter(Context context, List<LeifengCouponManagement> leifengCouponManagementList,
                                                             onHandleClickListener onHandleClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.leifengCouponManagementList = leifengCouponManagementList;
        this.onHandleClickListener = onHandleClickListener;
    }

    @Override
    public int getCount() {
        return leifengCouponManagementList.size();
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
            convertView = inflater.inflate(R.layout.item_lv_leifeng_coupon_management_already_used, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_shop_name = ViewHolder.get(convertView, R.id.tv_shop_name);
        TextView tv_package_name = ViewHolder.get(convertView, R.id.tv_package_name);
        TextView tv_buy_time = ViewHolder.get(convertView, R.id.tv_buy_time);
        TextView tv_term_validity = ViewHolder.get(convertView, R.id.tv_term_validity);
        TextView tv_total = ViewHolder.get(convertView, R.id.tv_total);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        TextView tv_buy_again = ViewHolder.get(convertView, R.id.tv_buy_again);
        TextView tv_to_evaluate = ViewHolder.get(convertView, R.id.tv_to_evaluate);

        LeifengCouponManagement leifengCouponManagement = leifengCouponManagementList.get(position);
        // Options are built on each bind. CENTER_INSIDE scales the picture down to fit without
        // cropping, and the loading drawable shows until xUtils finishes the request.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.drawable.iv_goods_loading)
                .build();
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + leifengCouponManagement.getPic_a(), options);
        tv_shop_name.setText(leifengCouponManagement.getSeller());
        // The package text comes from the group id field.
        tv_package_name.setText(leifengCouponManagement.getGroup_id());
        tv_buy_time.setText(leifengCouponManagement.getAdd_time());
        tv_term_validity.setText(leifengCouponManagement.getStart_time() + "至" + leifengCouponManagement.getEnd_time());
        tv_total.setText(leifengCouponManagement.getTotal());
        tv_number.setText(leifengCouponManagement.getNumber());
        // The buy-again listener is set on every row whatever its evaluation state, and each bind
        // replaces it so it reports the current position.
        tv_buy_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHandleClickListener.onBuyAgain(position);
            }
        });
        // An evaluate flag of "1" shows the evaluate prompt and wires the callback. Any other
        // value, null included, takes the else branch, because equals is called on the literal.
        if ("1".equals(leifengCouponManagement.getEvaluate())) {
            tv_to_evaluate.setText("去评价");
            tv_to_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHandleClickListener.onToEvaluate(position);
                }
            });
        } else {
            tv_to_evaluate.setText("已评价");
            // recycled rows may still carry the evaluate listener
            tv_to_evaluate.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * This is the callback contract for row actions. Each method receives the adapter position,
     * which indexes the list passed to the constructor.
     */
    public interface onHandleClickListener {
        void onBuyAgain(int position);

        void onToEvaluate(int position);
    }
}
