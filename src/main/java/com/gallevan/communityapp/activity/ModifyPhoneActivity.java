/*
 * Lets the user replace their phone number in two steps: request a verification code for the typed
 * number, then submit the number and the code together. Both steps check the number with
 * FormatUtils and check connectivity before posting. When the server accepts the change, the new
 * number is written to the inherited user, saved through UserSaveUtil and announced by a
 * broadcast, and then the screen closes.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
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
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.TimeCountRegisterUtil;
import com.gallevan.communityapp.util.UserSaveUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {
    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private EditText et_phone;
    private EditText et_auth_code;
    private TextView tv_send_auth_code;
    private TextView tv_binding;
    /**
     * Countdown length in milliseconds for the send-code view, given to TimeCountRegisterUtil
     * together with a 1000 ms interval.
     */
    private long millisInFuture = 60000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the binding-phone layout; only the title set in initView marks this as the modify
        // screen.
        setContentView(R.layout.activity_binding_phone);
        context = this;
        initView();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("修改手机号");
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_auth_code = (EditText) findViewById(R.id.et_auth_code);
        tv_send_auth_code = (TextView) findViewById(R.id.tv_send_auth_code);
        tv_binding = (TextView) findViewById(R.id.tv_binding);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_send_auth_code.setOnClickListener(this);
        tv_binding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_auth_code:
                sendAuthCode();
                break;
            case R.id.tv_binding:
                modifyPhone();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * 修改手机号，成功后保存用户并发送广播
     */
    private void modifyPhone() {
        final String phone = et_phone.getText().toString();
        String code = et_auth_code.getText().toString();
        // The checks run in order (phone format, empty code, connectivity), and only the first one
        // that fails is toasted.
        if (!FormatUtils.isMobileNO(phone)) {
            toast("手机号格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            toast("验证码不能为空");
        } else if (NetUtils.isConnected(context)) {
            Dlog.e(user.getUserid() + ";" + phone);
            // onFinished hides the bar after either a success or an error, so it never stays on
            // screen.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Binding/editPhone");
            // userid comes from the inherited user; the phone and code are what the user typed.
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("code", code);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    // Only error code 0 counts as success. Any other code shows the server's
                    // message and keeps the screen open for another try.
                    if (errCode == 0) {
                        toast("修改成功");
                        // The local user changes only after the server accepts, and is then saved
                        // and broadcast so that receivers of this action see the new number.
                        user.setPhone(phone);
                        UserSaveUtil.saveUser(context, user);
                        Intent intent = new Intent("com.gallevan.communityapp.action.update.phone");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络连接失败");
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
            toast("网络连接异常");
        }
    }

    private void sendAuthCode() {
        String phone = et_phone.getText().toString();
        // Only the phone format is checked here, because there is no code to check yet.
        if (!FormatUtils.isMobileNO(phone)) {
            toast("手机号格式不正确");
        } else if (NetUtils.isConnected(context)) {
            // The countdown on tv_send_auth_code starts before the request is posted and runs
            // whatever the reply is. Errors in onError are silent; only a nonzero error code in
            // the reply is toasted.
            TimeCountRegisterUtil timeCountUtil = new TimeCountRegisterUtil(this, millisInFuture, 1000, tv_send_auth_code);
            timeCountUtil.start();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Binding/verification");
            params.addBodyParameter("phone", phone);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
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
    }
}
