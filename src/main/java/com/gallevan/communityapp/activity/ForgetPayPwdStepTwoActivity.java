/*
 * Reads a new pay password twice, checks its format and that both entries match, and posts it with
 * the current user's id. On error code 0 it broadcasts the pay-password update action and
 * finishes. ForgetPayPwdStepOneActivity registered a receiver for the same action, so this
 * broadcast closes it too, and success returns past both steps.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.FormatUtils;
import com.gallevan.communityapp.util.JsonUtils;

import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPayPwdStepTwoActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private EditText et_new_pwd;
    private EditText et_confirm_pwd;
    private TextView tv_confirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pay_pwd_step_two);
        context = this;

        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {

        tv_top_center.setText("设置新密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.tv_confirm:
                onConfirm();
                break;

            case R.id.iv_top_back:
                finish();
                break;


        }
    }

    private void onConfirm() {
        String newPassword = et_new_pwd.getText().toString().trim();
        String confirmPassword = et_confirm_pwd.getText().toString().trim();
        // Format is checked before equality, so an invalid password gets the format message even
        // when both entries match. Both fields are trimmed first, so surrounding spaces are
        // ignored.
        if (!FormatUtils.isPayPwd(newPassword)) {
            toast("密码必须位6位数字或字母");
        } else if (!newPassword.equals(confirmPassword)) {
            toast("两次输入的密码不一致");
        } else {
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Wallet/paypasswordForget");
            // user is supplied by BaseActivity; the request identifies the account by its id, not
            // by the phone number validated in step one.
            params.addBodyParameter("userid",user.getUserid());
            params.addBodyParameter("new_password", newPassword);
            x.http().post(params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        toast("修改成功");
                        // The action string must match the one registered in
                        // ForgetPayPwdStepOneActivity, or that screen stays open under this one.
                        Intent intent = new Intent();
                        intent.setAction("com.gallevan.communityapp.action.update.pay.pwd");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // Any nonzero errCode keeps the screen open and shows the server's errMsg;
                        // network errors and cancellation show nothing.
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
}
