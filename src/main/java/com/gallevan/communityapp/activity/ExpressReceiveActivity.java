/*
 * Looks up a parcel held for collection by the number the user types, and shows who it is for,
 * when it was added, whether it has been picked up and a contact phone. doSearch rejects empty
 * input, posts the number as "numbers", and on errcode 0 parses a single object into
 * expressReceive. It then fills the result panel; any other errcode hides that panel and shows the
 * no-information text. A non-empty phone is underlined and made clickable to open a
 * CallConfirmDialog for that number.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.ExpressReceive;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CallConfirmDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 快递代收页面
 */
public class ExpressReceiveActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private EditText et_order_number;
    private Button btn_search;
    private LinearLayout include_express_receive;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_state;
    private TextView tv_phone;
    private TextView tv_no_info;

    /**
     * Holds the latest successful search result. The phone click listener reads it at click time,
     * so the dialog uses the most recent search.
     */
    private ExpressReceive expressReceive;

    /**
     * Kept in a field so that onDestroy can dismiss the dialog that was opened last.
     */
    private CallConfirmDialog callConfirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_receive);

        context = this;
        initView();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("快递代收");
        et_order_number = (EditText) findViewById(R.id.et_order_number);
        btn_search = (Button) findViewById(R.id.btn_search);
        include_express_receive = (LinearLayout) findViewById(R.id.include_express_receive);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.btn_search:
                doSearch();
                break;
        }
    }

    /**
     * 搜索快递
     */
    private void doSearch() {
        String order_number = et_order_number.getText().toString();
        // TextUtils.isEmpty treats both null and "" as empty. Whitespace-only input is not trimmed
        // and is sent as typed.
        if (TextUtils.isEmpty(order_number)) {
            toast("订单号不能为空");
        } else {
            if (NetUtils.isConnected(context)) {
                showLoadingBar();
                RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Express/express");
                params.addBodyParameter("numbers", order_number);
                // onFinished hides the loading bar once the request ends, whatever the outcome.
                // onError and onCancelled leave the previous result on screen.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        int errcode = JsonUtils.getErrCode(result);
                        String data = JsonUtils.getData(result);
                        if (errcode == 0) {
                            // The result panel and the no-information text are toggled as a pair,
                            // so exactly one of them is visible after each answered search.
                            include_express_receive.setVisibility(View.VISIBLE);
                            tv_no_info.setVisibility(View.GONE);

                            expressReceive = JSON.parseObject(data, ExpressReceive.class);

                            tv_name.setText(expressReceive.getConsignee());
                            tv_date.setText(expressReceive.getAdd_time());
                            // Comparing from the literal side keeps a null state safe; null or any
                            // value other than "0" shows the picked-up message.
                            if ("0".equals(expressReceive.getState())) {
                                tv_state.setText("您的快递已到达代收地点");
                            } else {
                                tv_state.setText("您的快递已领取");
                            }
                            if (!TextUtils.isEmpty(expressReceive.getPhone())) {
                                tv_phone.setText(expressReceive.getPhone());
                                tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                                // This replaces the activity listener that initListener attached
                                // to tv_phone, so later taps open the call dialog.
                                tv_phone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callConfirmDialog = new CallConfirmDialog(context, expressReceive.getPhone());
                                        callConfirmDialog.show();
                                    }
                                });
                            } else {
                                // When no phone number is returned, only placeholder text is shown
                                // and no new listener is attached.
                                tv_phone.setText("暂无电话");
                            }
                        } else {
                            include_express_receive.setVisibility(View.GONE);
                            tv_no_info.setVisibility(View.VISIBLE);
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
                toast("网络连接失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog before the activity goes away keeps its window from outliving the
        // activity.
        if (callConfirmDialog != null) {
            callConfirmDialog.dismiss();
        }
    }
}
