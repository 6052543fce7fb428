/*
 * Shows whether the current user has verified their identity, and lets them start verification or
 * remove it. onCreate binds the views and click handlers. initData then chooses one of two panels
 * from the inherited user's authentication flag. A broadcast receiver re-reads the saved user and
 * calls initData again whenever another screen announces a change. Unbinding goes through a
 * confirm dialog and a POST; on success the user is marked unverified, saved, reloaded, redrawn
 * and announced to other listeners. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two must stay paired.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.CommonConfirmCancelDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AuthenticationMainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private RelativeLayout rl_not_authenticate;
    private ImageView iv_owner;
    private ImageView iv_household;
    private RelativeLayout rl_authenticated;
    private TextView tv_address;
    private Button btn_unbinding;
    private Context context;
    /**
     * Kept as a field only so onDestroy can dismiss a dialog that is still showing when the
     * activity goes away; it stays null until the first unbind tap.
     */
    private CommonConfirmCancelDialog commonConfirmCancelDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_main);
        this.context = this;
        initView();
        initListener();
        initData();
        // Registered after initView because the receiver calls initData, which touches the panel
        // views.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.authentication");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("身份认证");

        rl_not_authenticate = (RelativeLayout) findViewById(R.id.rl_not_authenticate);
        iv_owner = (ImageView) findViewById(R.id.iv_owner);
        iv_household = (ImageView) findViewById(R.id.iv_household);

        rl_authenticated = (RelativeLayout) findViewById(R.id.rl_authenticated);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_unbinding = (Button) findViewById(R.id.btn_unbinding);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);

        iv_owner.setOnClickListener(this);
        iv_household.setOnClickListener(this);

        btn_unbinding.setOnClickListener(this);
    }

    private void initData() {
        // Only the exact string "0" counts as unverified; any other value, including null, takes
        // the verified branch. Comparing from the literal avoids a NullPointerException when the
        // flag is null.
        if ("0".equals(user.getAuthentication())) {
            rl_authenticated.setVisibility(View.GONE);
            rl_not_authenticate.setVisibility(View.VISIBLE);
        } else {
            rl_authenticated.setVisibility(View.VISIBLE);
            rl_not_authenticate.setVisibility(View.GONE);
            // The four ids are joined with no separator, e.g. "3", "12", "2" and "501" give
            // "3122501".
            String address = user.getCommunity_id() + user.getBuilding_id() + user.getUnit_id() + user.getResidence_id();
            tv_address.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Owner and household taps open the same AuthenticationActivity, told apart only by
            // the "tag" extra: "1" for iv_owner and "2" for iv_household.
            case R.id.iv_owner:
                Bundle bundle1 = new Bundle();
                bundle1.putString("tag", "1");
                overlay(AuthenticationActivity.class, bundle1);
                break;
            case R.id.iv_household:
                Bundle bundle2 = new Bundle();
                bundle2.putString("tag", "2");
                overlay(AuthenticationActivity.class, bundle2);
                break;
            case R.id.btn_unbinding:
                showConfirmDialog();
                break;

            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    private void showConfirmDialog() {
        String content = "解绑后将无法使用电子物业服务,您确定要解绑?";
        // unbindingAuthentication runs only from onConfirm, so cancelling the dialog leaves the
        // verification state untouched.
        commonConfirmCancelDialog = new CommonConfirmCancelDialog(context, content, new OnCommonConfirmListener() {
            @Override
            public void onConfirm() {
                unbindingAuthentication();
            }
        });
        commonConfirmCancelDialog.show();
    }


    private void unbindingAuthentication() {
        Dlog.e(user.getUserid());
        // Only the user id is sent, as a form field. Only the errCode 0 branch changes anything,
        // so a non-zero code, a network error or a cancel leaves both the screen and the stored
        // user as they were.
        RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Authentication/authenticationRemove");
        params.addBodyParameter("userid",user.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                if (errCode == 0) {
                    toast(errMsg);
                    // The flag is set, saved, then read back, so the in-memory user matches
                    // exactly what UserSaveUtil stored before initData redraws the panels.
                    user.setAuthentication("0");
                    UserSaveUtil.saveUser(context, user);
                    user = (User) UserSaveUtil.readUser(context);
                    initData();
                    // This broadcast uses a different action from the one registered in
                    // registerUpdateReceiver, so this activity does not receive it; it refreshes
                    // itself through the direct initData call above.
                    Intent intent = new Intent("com.gallevan.communityapp.action.authentication.unbinding");
                    intent.putExtra("authentication", "0");
                    sendBroadcast(intent);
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

    // 认证状态变化后重新读取用户并刷新界面
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The user is read from storage, not from the intent, so the sender must save the user
            // before broadcasting for this refresh to show the new state.
            if (intent.getAction().equals("com.gallevan.communityapp.action.authentication")) {
                user = (User) UserSaveUtil.readUser(context);
                initData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after the first unbind tap, hence the null check.
        if (commonConfirmCancelDialog != null) {
            commonConfirmCancelDialog.dismiss();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
