/*
 * Lets a signed-in user change the payment password by entering the old password and the new one
 * twice. onConfirm checks the three fields locally, then posts the user id, old password and new
 * password; on errCode 0 a success dialog is shown and dismissing it finishes the activity. A
 * broadcast receiver registered in onCreate for the update-pay-password action also finishes the
 * screen when that action arrives. onDestroy dismisses the dialog and unregisters the receiver.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.gallevan.communityapp.view.UpdataPayPasswordSuccessDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdatePayPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_confirm_pwd;
    private TextView tv_forget_pwd;
    private TextView tv_confirm;

    /**
     * Activity reference kept for building the dialog inside the anonymous callback, where this
     * would mean the callback object.
     */
    private Context context;


    /**
     * Created on the first successful change and reused afterwards; onDestroy dismisses it so it
     * is not left on a destroyed window.
     */
    private UpdataPayPasswordSuccessDialog updataPayPasswordSuccessDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pay_pwd);
        context = this;
        initView();
        initListener();
        initData();
        // Registration here pairs with unregisterReceiver in onDestroy; receiver is a field
        // initialised when the object is built, so it already exists by the time onCreate runs.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // onReceive compares against this same action string, so both must change together.
        intentFilter.addAction("com.gallevan.communityapp.action.update.pay.pwd");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);

    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
        tv_top_center.setText("更改支付密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                onConfirm();
                break;
            case R.id.tv_forget_pwd:
                // This screen finishes itself on the update-pay-password broadcast, so another
                // screen can close it by sending that action.
                overlay(ForgetPayPwdStepOneActivity.class);
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown: old password non-empty, new
     * password passes FormatUtils.isPayPwd, then new equals confirm. For example, old "123456",
     * new "abc123", confirm "abc124" passes the first two and stops at the mismatch message.
     */
    private void onConfirm() {
        String oldPwd = et_old_pwd.getText().toString().trim();
        // All three fields are trimmed, so leading and trailing spaces are dropped before checking
        // and sending.
        String newPwd = et_new_pwd.getText().toString().trim();
        String confirmPwd = et_confirm_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            toast("旧密码不能为空");
        } else if (!FormatUtils.isPayPwd(newPwd)) {
            toast("密码必须位6位数字或字母");
        } else if (!newPwd.equals(confirmPwd)) {
            toast("两次输入的密码不一致");
        } else {
            //上传服务器修改密码
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/paypasswordEdit");
            // user comes from BaseActivity; confirmPwd is only compared locally and is never sent.
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("password", oldPwd);
            params.addBodyParameter("new_password", newPwd);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        toast("修改成功");
                        // The dialog is reused, and the dismiss listener is set again on each
                        // success, replacing the earlier one.
                        if (updataPayPasswordSuccessDialog == null) {
                            updataPayPasswordSuccessDialog = new UpdataPayPasswordSuccessDialog(context);
                        }
                        // Any dismissal of the dialog finishes the activity, so acknowledging
                        // success returns the user to the previous screen.
                        updataPayPasswordSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        updataPayPasswordSuccessDialog.show();

                    } else {
                        toast(errMsg);
                    }
                }

                // Network errors give no feedback; the form stays filled in.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window.
        if (updataPayPasswordSuccessDialog != null) {
            updataPayPasswordSuccessDialog.dismiss();
        }
        // Matches the registerReceiver call in onCreate; each registration is undone once here.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check compares the intent's
            // action with the same string.
            if (intent.getAction().equals("com.gallevan.communityapp.action.update.pay.pwd")) {
                finish();
            }
        }
    };
}
