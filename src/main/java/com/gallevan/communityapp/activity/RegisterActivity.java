/*
 * Registers a new account from a phone number, a password and a verification code requested for
 * that number. doSendAuthCode validates the number, starts a 60-second countdown on the send-code
 * view and posts the number. doRegister validates all three fields in turn and posts them. On
 * success it stores the returned User with UserSaveUtil, broadcasts it under a login-success
 * action and closes the screen. onFocusChange swaps each field's left icon between plain and
 * selected states, and the password toggle flips isHidden together with the field's transformation
 * method.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.FormatUtils;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.TimeCountRegisterUtil;
import com.gallevan.communityapp.util.UserSaveUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册页
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center, tvSendAuthCode;
    private EditText et_telPhone, et_password, et_autoCode;
    private Button btn_pwd_show, btnRegister;
    /**
     * Countdown length given to TimeCountRegisterUtil: 60 × 1000 = 60 000 ms. It is passed along
     * with 1000 as the step, giving 60 steps.
     */
    private long millisInFuture = 60 * 1000;
    /**
     * Must match the field's starting state, because the first tap on btn_pwd_show assumes masked
     * text and switches it to plain.
     */
    private boolean isHidden = true;//密码初始为密文显示

    /**
     * Holds the User parsed from the last successful registration reply. That object is both saved
     * locally and sent in the broadcast.
     */
    private User u;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        initView();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("注册");

        tvSendAuthCode = (TextView) findViewById(R.id.tv_send_auth_code);
        btnRegister = (Button) findViewById(R.id.btn_register);
        et_telPhone = (EditText) findViewById(R.id.et_telephone);
        et_password = (EditText) findViewById(R.id.et_pwd);
        et_autoCode = (EditText) findViewById(R.id.et_auth_code);
        btn_pwd_show = (Button) findViewById(R.id.btn_pwd_show);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tvSendAuthCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btn_pwd_show.setOnClickListener(this);

        et_telPhone.setOnFocusChangeListener(this);
        et_password.setOnFocusChangeListener(this);
        et_autoCode.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each case picks a plain or selected icon for the field that gained or lost focus. The
        // phone field uses the account icons, while the code and password fields share the pwd
        // icons.
        switch (v.getId()) {
            case R.id.et_telephone:
                if (hasFocus) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_account_selected);
                    // setCompoundDrawables draws a drawable at its own bounds, so the bounds are
                    // set to the minimum size first. Without this the icon would have empty bounds
                    // and would not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_telPhone.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_account);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_telPhone.setCompoundDrawables(drawable, null, null, null);
                }
                break;
            case R.id.et_auth_code:
                if (hasFocus) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_autoCode.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_autoCode.setCompoundDrawables(drawable, null, null, null);
                }
                break;
            case R.id.et_pwd:
                if (hasFocus) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd_selected);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_password.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_login_pwd);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    et_password.setCompoundDrawables(drawable, null, null, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_auth_code:
                doSendAuthCode();
                break;
            case R.id.btn_pwd_show:
                // isHidden is read before it is flipped: true means the text is currently masked,
                // so this branch reveals it.
                if (isHidden) {
                    //设置EditText文本为可见的
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btn_pwd_show.setBackgroundResource(R.drawable.ic_pwd_show);
                } else {
                    //设置EditText文本为隐藏的
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btn_pwd_show.setBackgroundResource(R.drawable.ic_pwd_hide);
                }
                // Flipped only after the view has changed, so the flag always describes what the
                // field now shows.
                isHidden = !isHidden;
                et_password.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = et_password.getText();
                // Moves the cursor to just after the last character after the transformation
                // change. For an 8-character password, for example, the selection is set to index
                // 8.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.btn_register:
                doRegister();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void doSendAuthCode() {
        String strTelPhone = et_telPhone.getText().toString();
        // The number is checked with FormatUtils first, so an invalid number never starts the
        // countdown or reaches the server.
        if (FormatUtils.isMobileNO(strTelPhone)) {
            if (NetUtils.isConnected(context)) {
                // A new countdown is started for every accepted tap, before the request is sent.
                // It therefore keeps running even if the request later fails or returns a non-zero
                // code.
                TimeCountRegisterUtil timeCountUtil = new TimeCountRegisterUtil(this,
                        millisInFuture, 1000, tvSendAuthCode);
                timeCountUtil.start();
                Dlog.e(strTelPhone);
                RequestParams params = new RequestParams(
                        "http://203.0.113.10/chang_zhi/api/index.php/Api/Verification/verification");
                params.addBodyParameter("phone", strTelPhone);
                // The countdown and this request are independent. onFinished does nothing here, so
                // the reply neither stops nor resets the countdown.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e("result:" + result);
                        // Only failures are reported; a zero error code shows nothing to the user.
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
            } else {
                toast("网络连接异常");
            }
        } else {
            toast("手机格式不正确");
        }
    }

    private void doRegister() {
        // The fields are read as raw text without trimming, so any surrounding spaces are checked
        // and sent exactly as typed.
        String strTelPhone = et_telPhone.getText().toString();
        String strPassword = et_password.getText().toString();
        String strAutoCode = et_autoCode.getText().toString();

        // The checks run in a fixed order: phone format, password rule, non-empty code, then
        // connection. Only the toast for the first failing check is shown.
        if (FormatUtils.isMobileNO(strTelPhone)) {
            if (FormatUtils.isPwdLegal(strPassword)) {
                if (!TextUtils.isEmpty(strAutoCode)) {
                    if (NetUtils.isConnected(context)) {
                        RequestParams params = new RequestParams(
                                "http://203.0.113.10/chang_zhi/api/index.php/Api/Register/register");
                        params.addBodyParameter("mobile_number", strTelPhone);
                        params.addBodyParameter("password", strPassword);
                        params.addBodyParameter("code", strAutoCode);
                        x.http().post(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Dlog.e("注册："+result);
                                int errCode = JsonUtils.getErrCode(result);
                                String errMsg = JsonUtils.getErrMsg(result);
                                String data = JsonUtils.getData(result);
                                // On code 0 the data part is parsed as a User, persisted, and
                                // broadcast under the extra key user before this screen finishes.
                                // Any other code shows the server's message and leaves the form as
                                // it was.
                                if (errCode == 0) {
                                    u = JSON.parseObject(data, User.class);
                                    Dlog.e(u.getUserid());
                                    UserSaveUtil.saveUser(context, u);
                                    Intent intent = new Intent("com.gallevan.communityapp.action.login.success");
                                    intent.putExtra("user", u);
                                    // putExtra accepts the User object directly, so User is
                                    // Serializable or Parcelable.
                                    sendBroadcast(intent);
                                    finish();
                                } else {
                                    toast(errMsg);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Unlike the send-code request, a registration request that fails
                                // to complete tells the user with a toast.
                                toast("网络连接失败");
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        toast("网络连接异常");
                    }
                } else {
                    toast("请输入验证码");
                }
            } else {
                toast("密码为6~12数字字母");
            }
        } else {
            toast("手机格式不正确");
        }
    }
}
