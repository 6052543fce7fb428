/*
 * Shows unused Leifeng card records as ListView rows. For each row, getView reuses the recycled
 * view if there is one and otherwise inflates the item layout. It then looks up the child views
 * through ViewHolder.get and fills them from the record at that position. The picture is loaded
 * asynchronously by xUtils from the upload base URL plus the record's pic_a file name. The list is
 * kept by reference, so later changes the caller makes to it show up in later getCount and getView
 * calls.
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

/**
 * 雷锋卡 未使用 列表适配器
 */
public class LeifengCouponManagementNotUsedListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    //雷锋卡 未使用 列表
    private List<LeifengCouponManagement> leifengCouponManagementList;

    //-------------------------------------------------------------------------

    /**
     * 构造方法
     *
     * @param context                     上下文
     * @param leifengCouponManagementList 雷锋卡 未使用 列表
     */
    public LeifengCouponManagementNotUsedListViewAdapter(Context context, List<LeifengCouponManagement> leifengCouponManagementList) {
        this.context = context;
        // One inflater is built here from the context and used for every row inflation in getView.
        this.inflater = LayoutInflater.from(context);
        // The caller's list is stored as given, not copied, so getCount and getView always read
        // its current contents.
        this.leifengCouponManagementList = leifengCouponManagementList;
    }

    //-------------------------------------------------------------------------

    //设置item的View条目
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null only when the ListView has no recycled row to offer. Inflating with
        // the parent but attachToRoot false applies the parent's layout params without adding the
        // view, because the ListView attaches the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_leifeng_coupon_management_not_used, parent, false);
        }
        // Child views are looked up on every bind. Below, every one of these seven views is given
        // a value from the current record, so a recycled row never keeps the previous record's
        // picture or text.
        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_shop_name = ViewHolder.get(convertView, R.id.tv_shop_name);
        TextView tv_package_name = ViewHolder.get(convertView, R.id.tv_package_name);
        TextView tv_buy_time = ViewHolder.get(convertView, R.id.tv_buy_time);
        TextView tv_term_validity = ViewHolder.get(convertView, R.id.tv_term_validity);
        TextView tv_total = ViewHolder.get(convertView, R.id.tv_total);
        TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);

        //------------------------------------------

        LeifengCouponManagement leifengCouponManagement = leifengCouponManagementList.get(position);

        // 加载图片的选项
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)//图片显示方式
                .setLoadingDrawableId(R.drawable.iv_goods_loading)//设置加载的图片
                .build();

        //加载图片
        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + leifengCouponManagement.getPic_a(), options);
        //商铺名称
        tv_shop_name.setText(leifengCouponManagement.getSeller());
        //套餐名称
        tv_package_name.setText(leifengCouponManagement.getGroup_id());
        //购买时间
        tv_buy_time.setText(leifengCouponManagement.getAdd_time());
        //有效期
        tv_term_validity.setText(leifengCouponManagement.getStart_time() + "至" + leifengCouponManagement.getEnd_time());
        //共
        tv_total.setText(leifengCouponManagement.getTotal());
        //张
        tv_number.setText(leifengCouponManagement.getNumber());

        // The returned view is either the recycled row or the freshly inflated one, now showing
        // the record at position. Validity is shown as start time, "至", end time; for example
        // "2020-01-01" and "2020-12-31" give "2020-01-01至2020-12-31".
        return convertView;
    }


    @Override
    public int getCount() {
        // The row count is the list size, so an empty list gives no rows, and a null list throws
        // NullPointerException here.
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
}
