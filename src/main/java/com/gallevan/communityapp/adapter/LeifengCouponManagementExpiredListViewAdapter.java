/*
 * Lists expired coupons with the same fields as the used-coupon list, plus a refund action driven
 * by the item's pay state. Refund taps are passed by row position to the onHandleClickListener
 * supplied at construction, and the host looks the item up in the same list. Each bind resets both
 * the refund label and its listener so that recycled rows reflect only their current item. Image
 * loading uses xUtils options, built on each bind, for scaling and a loading placeholder.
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

public class LeifengCouponManagementExpiredListViewAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<LeifengCouponManagement> leifengCouponManagementList;
    /**
     * The refund click handler calls this listener unchecked, so it must be non-null by the time a
     * row with pay state "2" is tapped.
     */
    private onHandleClickListener onHandleClickListener;

    public LeifengCouponManagementExpiredListViewAdapter(Context context, List<LeifengCouponManagement> leifengCouponManagementList,
                                                         onHandleClickListener onHandleClickListener)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.leifengCouponManagementList = leifengCouponManagementList;
        this.onHandleClickListener = onHandleClickListener;
    }

    @Override
    public int getCount()
    {
        return leifengCouponManagementList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // This layout differs from the used-coupon list: it has a refund view in place of the
            // buy-again and evaluate views.
            convertView = inflater.inflate(R.layout.item_lv_leifeng_coupon_management_expired, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_shop_name = ViewHolder.get(convertView, R.id.tv_shop_name);
        TextView tv_package_name = ViewHolder.get(convertView, R.id.tv_package_name);
        TextView tv_buy_time = ViewHolder.get(convertView, R.id.tv_buy_time);
        TextView tv_term_validity = ViewHolder.get(convertView, R.id.tv_term_validity);
        TextView tv_total = ViewHolder.get(convertView, R.id.tv_total);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
        TextView tv_refund = ViewHolder.get(convertView, R.id.tv_refund);

        LeifengCouponManagement leifengCouponManagement = leifengCouponManagementList.get(position);
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.drawable.iv_goods_loading)
                .build();
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + leifengCouponManagement.getPic_a(), options);
        tv_shop_name.setText(leifengCouponManagement.getSeller());
        tv_package_name.setText(leifengCouponManagement.getGroup_id());
        tv_buy_time.setText(leifengCouponManagement.getAdd_time());
        // Validity shows start and end joined with "至", so start A and end B read "A至B".
        tv_term_validity.setText(leifengCouponManagement.getStart_time() + "至" + leifengCouponManagement.getEnd_time());
        tv_total.setText(leifengCouponManagement.getTotal());
        tv_number.setText(leifengCouponManagement.getNumber());

        // Only pay state "2" gets the "申请退款" label and a tappable refund callback. Every other
        // value, null included, shows "已退款" with no listener, because equals is called on the
        // literal.
        if ("2".equals(leifengCouponManagement.getPay_state()))
        {
            tv_refund.setText("申请退款");
            tv_refund.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onHandleClickListener.onRefund(position);
                }
            });
        } else
        {
            tv_refund.setText("已退款");
            // recycled rows may still carry the refund listener
            tv_refund.setOnClickListener(null);
        }

        return convertView;
    }

    public interface onHandleClickListener
    {
        /**
         * Called with the adapter position of the tapped row; the host maps it to its own list to
         * find the coupon.
         */
        void onRefund(int position);
    }
}
