/*
 * Checks a phone number and asks the server to text a verification code to it. It then posts the
 * number and the typed code for validation and, when the server replies with error code 0, opens
 * ForgetPayPwdStepTwoActivity. The number is stored in a field when a code is requested, and
 * submit reuses that stored value instead of rereading the phone field, so sending must come
 * before submitting. A receiver registered in onCreate and removed in onDestroy closes this screen
 * when step two broadcasts the pay-password update action, so both screens leave together.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.FormatUtils;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.TimeCountRegisterUtil;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取手机验证码
 */

public class ForgetPayPwdStepOneActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_send_auth_code;
    private EditText et_confimCode;
    private EditText et_telPhone;
    private TextView tv_confirm;
    /**
     * Total span in milliseconds handed to TimeCountRegisterUtil together with a 1000 ms step;
     * 60000 / 1000 gives 60 steps.
     */
    private long millisInFuture = 60000;
    /**
     * Phone number taken from the field when a code was last requested. doSubmit validates and
     * sends this value, so edits to the field only take effect after a new code is requested.
     */
    private String number = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pay_pwd_step_one);
        context = this;
        initView();
        initListener();
        initData();
        // Pairs with unregisterReceiver in onDestroy; the receiver stays registered for the whole
        // screen lifetime, so it still reacts while step two is in front.
        registerUpdateReceiver();
    }


    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.update.pay.pwd");
        registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action sent by ForgetPayPwdStepTwoActivity after a successful change closes
            // this screen.
            if (intent.getAction().equals("com.gallevan.communityapp.action.update.pay.pwd")) {
               finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
        unregisterReceiver(receiver);
    }
    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_send_auth_code = (TextView) findViewById(R.id.tv_send_auth_code);
        et_confimCode = (EditText) findViewById(R.id.et_confimCode);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_telPhone = (EditText) findViewById(R.id.et_telPhone);

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_send_auth_code.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
        tv_top_center.setText("获取验证码");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.tv_confirm://提交
                doSubmit();
                break;

            case R.id.tv_send_auth_code://发送验证码
                doSendAuthCode();

                break;
            case R.id.iv_top_back://返回
                finish();
                break;


        }
    }

    private void doSubmit() {
        String verification_code = et_confimCode.getText().toString().trim();
        // Checks run in order and stop at the first failure: phone format, then an empty code, and
        // only then a request. For example, a valid number with a blank code shows the code prompt
        // and sends nothing.
        if (!FormatUtils.isMobileNO(number)){
            toast("手机格式不正确");
        }else if (TextUtils.isEmpty(verification_code)){
            toast("请输入验证码");
        }else{
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Wallet/validateCode");
            params.addBodyParameter("phone",number);
            params.addBodyParameter("code",verification_code);
            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    // Only errCode 0 advances; any other code shows the server's errMsg and stays
                    // here. Network errors and cancellation have empty callbacks, so they show
                    // nothing.
                    if (errCode==0){
                        overlay(ForgetPayPwdStepTwoActivity.class);
                    }else{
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

                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void doSendAuthCode() {
        number = et_telPhone.getText().toString().trim();
        if (!FormatUtils.isMobileNO(number)){
            toast("手机格式不正确");
        }else{
            // Hidden in onFinished, which xUtils calls after success, error or cancellation, so
            // the bar does not outlast the request.
            showLoadingBar("");

            // The timer starts before the request is sent, so it runs whatever the server answers.
            TimeCountRegisterUtil timeCountUtil = new TimeCountRegisterUtil(this, millisInFuture, 1000, tv_send_auth_code);
            timeCountUtil.start();

            RequestParams parmas = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Wallet/verification");
            parmas.addBodyParameter("phone",number);

            x.http().post(parmas, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("验证码返回"+result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);

                    // Success is silent; only a nonzero errCode produces a toast with errMsg.
                    if (errCode != 0) {
                        toast(errMsg);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Dlog.e("onerrror"+ex);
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
    }


}
