/*
 * Fetches the inherited user's fee-payment records and lists them, falling back to a tappable
 * empty-state text. onCreate binds views and listeners before calling initData. initData posts the
 * user id, parses the data array into RecordPayfee objects and hands them to
 * RecordPayFeeListViewAdapter. Each successful load replaces both the list and the adapter.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.RecordPayFeeListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.RecordPayfee;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 缴费记录界面
 */
public class RecordPayFeeActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center, tv_no_info;
    private ListView lv_record;

    private RecordPayFeeListViewAdapter recordPayFeeListViewAdapter;
    private List<RecordPayfee> recordPayfeeList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_pay_fee);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("缴费记录");
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);

        lv_record = (ListView) findViewById(R.id.lv_record);

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);
    }

    /**
     * Without a connection only a toast is shown, and whatever list was loaded before stays on
     * screen. Both a non-zero error code and a zero code with an empty array end in the same
     * state: list hidden, tv_no_info shown.
     */
    private void initData() {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(
                    "http://203.0.113.10/chang_zhi/api/index.php/Api/Charg/chargList");
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        recordPayfeeList = JSON.parseArray(data, RecordPayfee.class);
                        // An empty array is handled separately so that an empty list view is never
                        // shown. For example, data "[]" parses to size 0 and takes the else
                        // branch.
                        if (recordPayfeeList.size() > 0) {
                            tv_no_info.setVisibility(View.GONE);
                            lv_record.setVisibility(View.VISIBLE);
                            // Writes the user's name into every record before the adapter is
                            // built, overwriting whatever the reply held for that field.
                            for (int i = 0; i < recordPayfeeList.size(); i++) {
                                recordPayfeeList.get(i).setOwner_name(user.getName());
                            }
                            recordPayFeeListViewAdapter = new RecordPayFeeListViewAdapter(context, recordPayfeeList);
                            lv_record.setAdapter(recordPayFeeListViewAdapter);
                        } else {
                            tv_no_info.setVisibility(View.VISIBLE);
                            lv_record.setVisibility(View.GONE);
                        }
                    } else {
                        tv_no_info.setVisibility(View.VISIBLE);
                        lv_record.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Called however the request ends, so the loading bar shown before posting is
                    // always hidden.
                    hideLoadingBar();
                }
            });
        } else {
            toast("请检查网络连接");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reloads from the server. tv_no_info is visible only after an empty or failed load,
            // which makes it a retry control.
            case R.id.tv_no_info:
                initData();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }
}
