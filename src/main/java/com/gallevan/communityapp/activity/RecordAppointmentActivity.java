/*
 * Shows how many appliance-cleaning, appliance-repair and housekeeping bookings the user has, and
 * makes each count's row open its own record list. getRecordNumber posts the user id once from
 * onCreate and writes the three counts from the response into their text views. It is called
 * nowhere else, so the counts keep their first values while the user visits a child screen and
 * comes back. Unlike the list screens, this request shows no loading bar and makes no connectivity
 * check.
 */
package com.gallevan.communityapp.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordAppointmentActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_back;
    private TextView tv_top_center;

    private LinearLayout ll_appliance_clean;
    private LinearLayout ll_appliance_repair;
    private LinearLayout ll_housekeeping;

    private TextView tv_appliance_clean_number;
    private TextView tv_appliance_repair_number;
    private TextView tv_housekeeping_number;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_appointment);
        initView();
        initListener();
        // The only call site, so counts are fetched once each time the activity is created.
        getRecordNumber();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("预约记录");

        ll_appliance_clean = (LinearLayout) findViewById(R.id.ll_appliance_clean);
        ll_appliance_repair = (LinearLayout) findViewById(R.id.ll_appliance_repair);
        ll_housekeeping = (LinearLayout) findViewById(R.id.ll_housekeeping);

        tv_appliance_clean_number = (TextView) findViewById(R.id.tv_appliance_clean_number);
        tv_appliance_repair_number = (TextView) findViewById(R.id.tv_appliance_repair_number);
        tv_housekeeping_number = (TextView) findViewById(R.id.tv_housekeeping_number);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        ll_appliance_clean.setOnClickListener(this);
        ll_appliance_repair.setOnClickListener(this);
        ll_housekeeping.setOnClickListener(this);
    }

    private void getRecordNumber() {
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Record/orderRecord");
        params.addBodyParameter("userid", user.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                // The data value is read here as a single object through getInfo, then queried
                // again by key below, not parsed as an array.
                String data = JsonUtils.getInfo(result, "data");
                Dlog.e("data:" + data);
                if (errCode == 0) {
                    String cleanNumber = JsonUtils.getInfo(data, "clean");
                    // The response's "service" field fills the appliance-repair count. The repair
                    // list screen also queries the Service endpoint for its records.
                    String repairNumber = JsonUtils.getInfo(data, "service");
                    String housekeepingNumber = JsonUtils.getInfo(data, "housekeeping");
                    tv_appliance_clean_number.setText(cleanNumber);
                    tv_appliance_repair_number.setText(repairNumber);
                    tv_housekeeping_number.setText(housekeepingNumber);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Left empty because this request never shows a loading bar that would need hiding.
            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_appliance_clean:
                overlay(RecordApplianceCleaningActivity.class);
                break;
            case R.id.ll_appliance_repair:
                overlay(RecordApplianceRepairActivity.class);
                break;
            // The housekeeping row opens RecordHomeServiceActivity.
            case R.id.ll_housekeeping:
                overlay(RecordHomeServiceActivity.class);
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }
}
