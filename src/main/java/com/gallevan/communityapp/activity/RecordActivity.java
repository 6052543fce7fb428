/*
 * Shows the records hub, whose four image buttons open the pay-fee, repair, complaint and
 * appointment record screens. Three of them are gated on the user's authentication value, read
 * from the inherited user field. A broadcast receiver refreshes that field from UserSaveUtil
 * whenever an authentication or unbinding broadcast arrives. The receiver is registered at the end
 * of onCreate and unregistered in onDestroy, so it lives as long as the activity, and a change
 * made on another screen is reflected the next time a button here is tapped.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.UserSaveUtil;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_back;
    private TextView tv_top_center;

    private ImageView iv_record_pay_fee;
    private ImageView iv_record_repair;
    private ImageView iv_record_complain;
    private ImageView iv_record_appointment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        initView();
        initListener();
        registerUpdateReceiver();
    }

    /**
     * receiver is a field initializer, assigned while the activity is constructed and before
     * onCreate, so it is already non-null when it is handed to registerReceiver here.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.authentication");
        // The unbinding action is listened for too, because it can change the authentication value
        // that the click gate below checks.
        intentFilter.addAction("com.gallevan.communityapp.action.authentication.unbinding");
        registerReceiver(receiver, intentFilter);
    }

    // Reloads the saved user when the authentication state changes
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both branches do the same reload, so the new value comes from stored data rather
            // than from the intent's extras; any other action leaves user untouched.
            if (action.equals("com.gallevan.communityapp.action.authentication")) {
                user = (User) UserSaveUtil.readUser(context);
            } else if (action.equals("com.gallevan.communityapp.action.authentication.unbinding")) {
                user = (User) UserSaveUtil.readUser(context);
            }
        }
    };

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("记录");

        iv_record_pay_fee = (ImageView) findViewById(R.id.iv_record_pay_fee);
        iv_record_repair = (ImageView) findViewById(R.id.iv_record_repair);
        iv_record_complain = (ImageView) findViewById(R.id.iv_record_complain);
        iv_record_appointment = (ImageView) findViewById(R.id.iv_record_appointment);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_record_pay_fee.setOnClickListener(this);
        iv_record_repair.setOnClickListener(this);
        iv_record_complain.setOnClickListener(this);
        iv_record_appointment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record_pay_fee:
                // Only the exact string "0" blocks access; any other value, including null, falls
                // through and opens the screen. user is read at click time, so the latest
                // broadcast-driven reload is what counts here.
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(RecordPayFeeActivity.class);
                }
                break;
            case R.id.iv_record_repair:
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(RecordRepairActivity.class);
                }
                break;
            case R.id.iv_record_complain:
                if ("0".equals(user.getAuthentication())) {
                    toast("请先去个人设置中认证");
                } else {
                    overlay(RecordComplainActivity.class);
                }
                break;
            // Appointment records open without any authentication check, unlike the three cases
            // above.
            case R.id.iv_record_appointment:
                overlay(RecordAppointmentActivity.class);
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so authentication broadcasts are no longer
        // delivered to this finished activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
