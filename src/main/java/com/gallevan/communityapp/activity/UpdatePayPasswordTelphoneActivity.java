/*
 * Drives the phone-verification step of changing the payment password: the user types a mobile
 * number, requests a verification code, then submits that code to the server before moving on to
 * the confirmation screen. doSendAuthCode validates the typed number, stores it in the number
 * field, starts a countdown on the send button and posts the phone number. doSubmit reuses that
 * stored number with the typed code and, when the server answers errCode 0, forwards to
 * UpdatePayPasswordConfirmActivity. A code must be requested before submitting, because number is
 * written only in doSendAuthCode.
 */
package com.gallevan.communityapp.activity;

import android.os.Bundle;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdatePayPasswordTelphoneActivity extends BaseActivity implements View.OnClickListener {
    
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_loseAccount;
    private TextView tv_send_auth_code;
    //毫秒
    private long millisInFuture = 60000;

    private EditText et_confimCode;
    /**
     * Phone number captured when a code is requested; doSubmit checks and sends this value rather
     * than re-reading et_telPhone, so editing the field after requesting a code does not change
     * what is submitted.
     */
    private String number="";
    private EditText et_telPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pay_password_telphone);
        initView();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(this);

        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("更改支付密码");

        tv_send_auth_code = (TextView) findViewById(R.id.tv_send_auth_code);
        tv_send_auth_code.setOnClickListener(this);

        et_confimCode = (EditText) findViewById(R.id.et_confimCode);
        tv_loseAccount = (TextView) findViewById(R.id.tv_loseAccount);
        // The bottom button is relabelled here; its click runs doSubmit.
        tv_loseAccount.setText("下一步");
        tv_loseAccount.setOnClickListener(this);

        et_telPhone = (EditText) findViewById(R.id.et_telPhone);

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other id does nothing.
        switch(view.getId() ) {
            //发送验证码
            case R.id.tv_send_auth_code:
                doSendAuthCode();
                break;
            //返回
            case R.id.iv_top_back:
                finish();
                break;
            //下一步
            case R.id.tv_loseAccount:
                    doSubmit();
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void doSendAuthCode() {
        // Trimmed before both the format check and the request, so surrounding spaces never reach
        // the server.
        number = et_telPhone.getText().toString().trim();
        if (!FormatUtils.isMobileNO(number)) {
            toast("手机格式不正确");
        } else {
            // This loading bar is hidden only in onFinished of the request below, which the
            // library calls after success, error or cancel.
            showLoadingBar("");
            //TimeCountUtil 按钮上的计时发送验证码样式
            TimeCountRegisterUtil timeCountUtil = new TimeCountRegisterUtil(this, millisInFuture, 1000, tv_send_auth_code);
            timeCountUtil.start();
            //获取验证码
            final RequestParams parmas = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/verification");
            //手机号
            parmas.addBodyParameter("phone", number);
            x.http().post(parmas, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("验证码返回" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);

                    // Zero means the code was sent; any other value shows the server's message
                    // while the countdown keeps running.
                    if (errCode != 0) {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are only logged, so the user sees no message, only the
                    // loading bar disappearing.
                    Dlog.e("onerrror" + ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideLoadingBar();
                }
            }) ;
         }
    }

    /**
     * 下一步调用的接口
     */
    private void doSubmit() {
        String verification_code = et_confimCode.getText().toString().trim();
        // Validates the number stored by the last code request, not the current field text.
        if (!FormatUtils.isMobileNO(number)) {
            toast("手机格式不正确");
        } else if (TextUtils.isEmpty(verification_code)) {
            toast("请输入验证码");
        } else {
            final RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/validateCode");
            params.addBodyParameter("phone", number);
            params.addBodyParameter("code", verification_code);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    //进入下一步页面
                    if (errCode == 0) {
                        forward(UpdatePayPasswordConfirmActivity.class);
                    } else {
                        toast(errMsg);
                    }
                }

                // No loading bar is shown for this request and failures give the user no feedback.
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

}
