/*
 * Lets a user reset the login password. A verification code is requested for the entered phone
 * number, then the number, the code and a new password are posted together, and the screen closes
 * when the server returns error code 0. Both actions validate input in order, stop at the first
 * failure, and also require NetUtils.isConnected before any request. Focus changes on the four
 * input fields swap each field's left icon between a selected and a normal drawable.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.FormatUtils;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.TimeCountRegisterUtil;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码
 */

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_send_auth_code;
    private EditText et_account;
    private EditText et_auth_code;
    private EditText et_pwd_new;
    private EditText et_pwd_confirm;
    private Button btn_submit;
    /**
     * Total span in milliseconds passed to TimeCountRegisterUtil, with a 1000 ms step, when a code
     * is requested.
     */
    private long millisInFuture = 60000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        context = this;

        initView();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("忘记密码");
        tv_send_auth_code = (TextView) findViewById(R.id.tv_send_auth_code);
        et_account = (EditText) findViewById(R.id.et_account);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        et_pwd_new = (EditText) findViewById(R.id.et_pwd_new);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
        btn_submit = (Button) findViewById(R.id.btn_submit);

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_send_auth_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // Focus listeners go only on the four input fields; onFocusChange tells them apart by view
        // id.
        et_account.setOnFocusChangeListener(this);
        et_auth_code.setOnFocusChangeListener(this);
        et_pwd_new.setOnFocusChangeListener(this);
        et_pwd_confirm.setOnFocusChangeListener(this);
    }

    /**
     * The account field uses the account icons, while the code field and both password fields
     * share the password icons.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()){
            case R.id.et_account:
                if (hasFocus){
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_account_selected);
                    // setCompoundDrawables draws a drawable only within the bounds already set on
                    // it, so the bounds are first set to the drawable's minimum size; without this
                    // the icon would have no area to draw in.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_account.setCompoundDrawables(drawable,null,null,null);
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_account);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_account.setCompoundDrawables(drawable,null,null,null);
                }
                break;
            case R.id.et_auth_code:
                if (hasFocus){
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_auth_code.setCompoundDrawables(drawable,null,null,null);
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_auth_code.setCompoundDrawables(drawable,null,null,null);
                }
                break;
            case R.id.et_pwd_new:
                if (hasFocus){
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_pwd_new.setCompoundDrawables(drawable,null,null,null);
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_pwd_new.setCompoundDrawables(drawable,null,null,null);
                }
                break;
            case R.id.et_pwd_confirm:
                if (hasFocus){
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_pwd_confirm.setCompoundDrawables(drawable,null,null,null);
                }else{
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_pwd_confirm.setCompoundDrawables(drawable,null,null,null);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                doSubmit();

                break;
            case R.id.tv_send_auth_code:
                sendAuthCode();

                break;

            case R.id.iv_top_back:
                finish();
                break;

        }
    }

    private void sendAuthCode() {
        // The text is not trimmed, so surrounding spaces reach the format check as typed.
        String phone = et_account.getText().toString();
        // The format check comes before the connection check, so an invalid number is reported
        // even when offline. Only a valid number with a connection starts the timer and the
        // request.
        if (!FormatUtils.isMobileNO(phone)){
            toast("手机格式不正确");
        }else if (NetUtils.isConnected(context)){
            // Started before the request, so the timer runs regardless of the server reply.
            TimeCountRegisterUtil timeCountUtil = new TimeCountRegisterUtil(ForgetPwdActivity.this, millisInFuture, 1000, tv_send_auth_code);
            timeCountUtil.start();

            Dlog.e(phone);

            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Modify/verification");
            params.addBodyParameter("phone", phone);
            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("result:" + result);
                    // Nothing is shown on success; a nonzero errCode shows errMsg.
                    if (JsonUtils.getErrCode(result) != 0) {
                        toast(JsonUtils.getErrMsg(result));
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
        }else{
            toast("网络连接异常");
        }

    }

    /**
     * All four fields are read untrimmed. The checks run in order: phone format, non-empty code,
     * FormatUtils.isPwdLegal on the new password, equality with the confirmation, then the
     * connection. For example, a valid phone, code "1234", new "abc123" and confirm "abc124" stops
     * at the mismatch message and sends nothing.
     */
    private void doSubmit() {
        String phone = et_account.getText().toString();
        String code = et_auth_code.getText().toString();
        String pwdNew = et_pwd_new.getText().toString();
        String pwdConfirm = et_pwd_confirm.getText().toString();
        if (!FormatUtils.isMobileNO(phone)){
            toast("手机格式不正确");
        }else if (TextUtils.isEmpty(code)){
            toast("请输入验证码");
        }else if (!FormatUtils.isPwdLegal(pwdNew)){
            toast("密码为6~12数字字母");
        }else if (!pwdConfirm.equals(pwdNew)){
            toast("两次输入密码不一致");
        }else if (NetUtils.isConnected(context)){
            Dlog.e(phone);
            // Shown only once all checks pass, and hidden in onFinished, which xUtils calls after
            // success, error or cancellation.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Modify/forget");
            params.addBodyParameter("phone",phone);
            params.addBodyParameter("code",code);
            // The new password goes in the same request as the code; this screen has no separate
            // code-validation call.
            params.addBodyParameter("password",pwdNew);
            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    // Success closes the screen with no message; every nonzero errCode, 40001
                    // included, shows the server's errMsg.
                    if (errCode == 0){
                        finish();
                    }else{
                        if (40001 == errCode) {
                            toast(errMsg);
                        } else {
                            toast(errMsg);
                        }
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
        }else{
            toast("网络连接异常");
        }

    }


}
