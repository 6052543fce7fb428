/*
 * Serves the e-property home screen: a grid of eight service tiles and a back button, all routed
 * to this activity's onClick. Five tiles (payment, repair, bulletin, complaint and parcel
 * collection) open their screens only when the inherited `user` is verified. When it is not, a
 * toast directs the user to personal settings. The household-service and appliance tiles open
 * their screens without the check.
 */
package com.gallevan.communityapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;

/*电子物业首页*/
public class PropertyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_property_payment;
    private ImageView iv_want_to_complaint;
    private ImageView iv_want_to_repair;
    private ImageView iv_appliance_cleaning;
    private ImageView iv_express_collection;
    private ImageView iv_community_bulletin;
    private ImageView iv_appliance_repair;
    private ImageView iv_home_service;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_property);

        // initListener relies on the views that initView looks up, so the two calls must stay in
        // this order.
        initView();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("电子物业");

        iv_property_payment = (ImageView) findViewById(R.id.iv_property_payment);
        iv_want_to_complaint = (ImageView) findViewById(R.id.iv_want_to_complaint);
        iv_want_to_repair = (ImageView) findViewById(R.id.iv_want_to_repair);
        iv_appliance_cleaning = (ImageView) findViewById(R.id.iv_appliance_cleaning);
        iv_express_collection = (ImageView) findViewById(R.id.iv_express_collection);
        iv_community_bulletin = (ImageView) findViewById(R.id.iv_community_bulletin);
        iv_appliance_repair = (ImageView) findViewById(R.id.iv_appliance_repair);
        iv_home_service = (ImageView) findViewById(R.id.iv_home_service);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);

        iv_property_payment.setOnClickListener(this);
        iv_want_to_complaint.setOnClickListener(this);
        iv_want_to_repair.setOnClickListener(this);
        iv_appliance_cleaning.setOnClickListener(this);
        iv_express_collection.setOnClickListener(this);
        iv_community_bulletin.setOnClickListener(this);
        iv_appliance_repair.setOnClickListener(this);
        iv_home_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each gated case repeats the same check: an authentication value of exactly "0" shows a
        // toast and opens nothing, and anything else, null included, opens the screen.
        switch (v.getId()) {
            case R.id.iv_property_payment://物业缴费
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(PropertyPaymentIndexActivity.class);
                }
                break;

            case R.id.iv_want_to_repair://我要报修
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(WantToRepairActivity.class);
                }
                break;

            case R.id.iv_community_bulletin://社区公告
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(CommunityNoticeActivity.class);
                }
                break;

            case R.id.iv_want_to_complaint://我要投诉
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(WantToComplaintActivity.class);
                }
                break;

            // The three household and appliance services need no verification and always open
            // their screen directly.
            case R.id.iv_home_service://家政服务
                overlay(HomeServiceActivity.class);
                break;

            case R.id.iv_appliance_cleaning://家电清洗
                overlay(ApplianceCleanActivity.class);
                break;

            case R.id.iv_appliance_repair://家电维修
                overlay(ApplianceRepairActivity.class);
                break;

            case R.id.iv_express_collection://快件代收
                // The parcel-collection tile uses the same verification gate and toast as the
                // other gated tiles.
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(ExpressReceiveActivity.class);
                }

                break;

            case R.id.iv_top_back://顶部返回按钮
                // The back arrow only finishes this screen; no result is returned to the caller.
                finish();
                break;
        }
    }
}
