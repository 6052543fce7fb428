/*
 * Lists the user's appliance-cleaning bookings and lets the user mark a booking as finished.
 * initData posts the user id to the clean-list endpoint. On errCode 0 it parses the data array
 * into recordList and binds a fresh adapter; any other code hides the list and shows tv_no_info,
 * which also acts as a retry button. The adapter's completion callback turns a row position into a
 * record id for doComplete, which posts that id to the finish endpoint. On success doComplete
 * calls initData again, so the list is rebuilt from the server.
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
import com.gallevan.communityapp.adapter.RecordApplianceCleaningListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.RecordApplianceCleaning;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordApplianceCleaningActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_back;
    private TextView tv_top_center;

    private ListView lv_record;

    private TextView tv_no_info;
    /**
     * Kept so that code inside the anonymous callbacks can pass the activity itself, since this
     * there refers to the callback object.
     */
    private Context context;
    /**
     * Reassigned on every successful load. The completion callback reads this field when a row is
     * tapped, so positions always index the most recent list.
     */
    private List<RecordApplianceCleaning> recordList;
    private RecordApplianceCleaningListViewAdapter recordListViewAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_appliance_cleaning);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("家电清洗预约记录");

        lv_record = (ListView) findViewById(R.id.lv_record);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);
    }

    private void initData() {
        // With no connection only a toast is shown. No request is made, and the current list and
        // its visibility stay as they were.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Clean/cleanList");
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // errCode 0 is the only success case. Any nonzero code, whatever its message,
                    // is shown as the empty state.
                    if (errCode == 0) {
                        tv_no_info.setVisibility(View.GONE);
                        lv_record.setVisibility(View.VISIBLE);
                        recordList = JSON.parseArray(data, RecordApplianceCleaning.class);
                        // Example: with three rows, tapping complete on the row at position 2
                        // reads recordList.get(2).getId() and posts that id as c_id.
                        recordListViewAdapter = new RecordApplianceCleaningListViewAdapter(context, recordList, new RecordApplianceCleaningListViewAdapter.onCompleteListener() {
                            @Override
                            public void onComplete(int position) {
                                doComplete(recordList.get(position).getId());
                            }
                        });
                        lv_record.setAdapter(recordListViewAdapter);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("请检查网络连接");
        }

    }

    public void doComplete(String id) {
        showLoadingBar();
        RequestParams parmas = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Confirm/cleanFinish");
        parmas.addBodyParameter("c_id", id);
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("GGonSuccess" + result);
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                if (errCode == 0) {
                    toast(errMsg);
                    // Reloads the whole list rather than editing the row in place, so the finished
                    // booking's new state comes from the server. On failure the list stays as it
                    // was and only errMsg is shown.
                    initData();
                } else {
                    toast(errMsg);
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
                hideLoadingBar();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty-state text runs the load again, for example after the first
            // attempt returned a nonzero errCode.
            case R.id.tv_no_info:
                initData();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }
}
