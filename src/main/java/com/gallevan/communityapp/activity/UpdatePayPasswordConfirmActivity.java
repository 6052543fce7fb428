/*
 * Lets the user create or change a wallet pay password. initView first asks the server whether one
 * already exists, and the answer sets havePwd and shows or hides the old-password row. The confirm
 * button then routes to doSubmit, which changes the password and needs the old one, or to addPwd,
 * which creates one. Both check the input locally and then post it. On errCode 0 they show a
 * success dialog whose dismissal finishes the activity, and otherwise they toast the server's
 * errMsg.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.FormatUtils;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.UpdataPayPasswordSuccessDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdatePayPasswordConfirmActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private EditText et_oldPassword;
    private EditText et_newPassword;
    private EditText et_newPasswordConfim;

    private TextView tv_loseAccount;


    /**
     * Stays false until the existence check answers with errCode 0, so before that, or after an
     * error, confirm goes to addPwd.
     */
    private boolean havePwd = false;

    private Context context;
    private UpdataPayPasswordSuccessDialog updataPayPasswordSuccessDialog;//提示支付密码设置成功

    private LinearLayout ll_old_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pay_password_confim);

        context = this;
        initView();
    }

    private void initView() {
        // View lookups and click listeners are set up only when connected. Offline, a toast
        // appears and nothing on the screen responds to clicks.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            tv_loseAccount = (TextView) findViewById(R.id.tv_loseAccount);
            tv_loseAccount.setText("确定");
            tv_loseAccount.setOnClickListener(this);

            iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
            iv_top_back.setOnClickListener(this);

            tv_top_center = (TextView) findViewById(R.id.tv_top_center);
            tv_top_center.setText("更改支付密码");

            et_newPasswordConfim = (EditText) findViewById(R.id.et_newPasswordConfim);
            et_newPassword = (EditText) findViewById(R.id.et_newPassword);
            ll_old_pwd = (LinearLayout) findViewById(R.id.ll_old_pwd);
            et_oldPassword = (EditText) findViewById(R.id.et_oldPassword);

            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/isPayPassword");
            requestParams.addBodyParameter("userid", user.getUserid());
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    // errCode 0 from this check means a pay password already exists, so the
                    // old-password row is shown.
                    if (errCode == 0) {
                        havePwd = true;
                        ll_old_pwd.setVisibility(View.VISIBLE);
                    } else {
                        havePwd = false;
                        ll_old_pwd.setVisibility(View.GONE);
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
                    // Runs after success, error or cancel, so the loading bar from above is always
                    // cleared.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_loseAccount://确认

                // havePwd reflects the last check, so the same button either edits or creates the
                // password.
                if (havePwd) {
                    doSubmit();
                } else {
                    addPwd();
                }

                break;
        }
    }

    /**
     * 设置支付密码
     */
    private void addPwd() {
        // Both fields are trimmed, so surrounding spaces neither count toward the format nor break
        // the match.
        String newPassword = et_newPassword.getText().toString().trim();
        String confimPassword = et_newPasswordConfim.getText().toString().trim();

        // The checks run in order, format first and then the match, and only the first failure is
        // toasted. The format rule itself lives in FormatUtils.isPayPwd.
        if (!FormatUtils.isPayPwd(newPassword)) {
            toast("密码必须位6位数字或字母");
        } else if (!newPassword.equals(confimPassword)) {
            toast("两次输入的密码不一致");
        } else {
            // When offline this branch does nothing, with no request and no toast.
            if (NetUtils.isConnected(context)) {
                RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/paypasswordAdd");
                requestParams.addBodyParameter("userid", user.getUserid());
                requestParams.addBodyParameter("password", newPassword);
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        int errCode = JsonUtils.getErrCode(result);
                        String errMsg = JsonUtils.getErrMsg(result);
                        if (errCode == 0) {
                            // One dialog is created lazily and reused, and each success replaces
                            // its dismiss listener, so closing it always ends the activity.
                            if (updataPayPasswordSuccessDialog == null) {
                                updataPayPasswordSuccessDialog = new UpdataPayPasswordSuccessDialog(context);
                            }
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

    /**
     * 确认修改支付密码
     */
    private void doSubmit() {
        String oldPassword = et_oldPassword.getText().toString().trim();
        String newPassword = et_newPassword.getText().toString().trim();
        String confimPassword = et_newPasswordConfim.getText().toString().trim();
        // An empty old password is rejected before the new-password checks, and then the same
        // format and match rules as addPwd apply.
        if (TextUtils.isEmpty(oldPassword)) {
            toast("旧密码不能为空");
        } else if (!FormatUtils.isPayPwd(newPassword)) {
            toast("密码必须位6位数字或字母");
        } else if (!newPassword.equals(confimPassword)) {
            toast("两次输入的密码不一致");
        } else {
            RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/paypasswordEdit");
            requestParams.addBodyParameter("userid", user.getUserid());
            // The old password goes under "password" and the new one under "new_password".
            requestParams.addBodyParameter("password", oldPassword);
            requestParams.addBodyParameter("new_password", newPassword);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);

                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        toast("修改成功");
                        if (updataPayPasswordSuccessDialog == null) {
                            updataPayPasswordSuccessDialog = new UpdataPayPasswordSuccessDialog(context);
                        }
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
        // Dismisses the dialog if it was ever created, so it is not left showing on a destroyed
        // activity.
        if (updataPayPasswordSuccessDialog != null) {
            updataPayPasswordSuccessDialog.dismiss();
        }
    }
}
