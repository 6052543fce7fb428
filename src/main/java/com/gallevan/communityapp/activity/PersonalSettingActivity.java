/*
 * Shows and edits the signed-in user's settings: verification status, masked phone, avatar and
 * nickname, plus links to the related edit screens and logout. onCreate finds the views, attaches
 * click handlers, fills the views from the inherited `user`, and then registers a receiver. That
 * receiver keeps the same views current when other screens broadcast changes. The change-phone
 * popup, the call-permission flow and the logout dialog all run from the click handlers. The
 * receiver is unregistered in onDestroy.
 */
package com.gallevan.communityapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.CallConfirmDialog;
import com.gallevan.communityapp.view.CircleImageView;
import com.gallevan.communityapp.view.CommonConfirmCancelDialog;
import com.gallevan.communityapp.view.UpdatePhonePopupWindow;

import org.xutils.x;

/*个人设置*/
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    /**
     * Set to this activity in onCreate, so registerReceiver on it and the later unregisterReceiver
     * on the activity refer to the same registration.
     */
    private Context context;
    private LinearLayout ll_logout;
    private LinearLayout ll_authentication;
    private LinearLayout ll_binding_phone;
    private LinearLayout ll_modify_password;
    private LinearLayout ll_delivery_address;
    private LinearLayout ll_personal_info;
    private TextView tv_authentication, tv_phone;
    private CommonConfirmCancelDialog commonConfirmCancelDialog;
    private CircleImageView iv_head;
    private TextView tv_nickname;
    /**
     * Relative avatar path from the User; it is appended to a fixed upload base URL before
     * loading.
     */
    private String head_url = "";
    private String nickname;
    /**
     * Created once in initListener and reused for every tap on the change-phone row.
     */
    private UpdatePhonePopupWindow updatePhonePopupWindow;
    private String userPhone;
    /**
     * Tags the CALL_PHONE request so onRequestPermissionsResult can tell its own result apart.
     */
    private final static int REQUEST_CODE_PERMISSION_CALL = 123;

    /**
     * 接收认证、头像、昵称、手机号变更的广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action updates only the view it concerns, so one broadcast never refreshes the
            // whole screen.
            String action = intent.getAction();
            switch (action) {
                case "com.gallevan.communityapp.action.authentication":
                    // Verification re-reads the persisted user through UserSaveUtil instead of
                    // using extras, then shows the community id in place of the "未认证" label.
                    user = (User) UserSaveUtil.readUser(context);
                    tv_authentication.setText(user.getCommunity_id());
                    break;

                case "com.gallevan.communityapp.action.photo.modify":
                    // Avatar and nickname changes carry the updated User in the intent extras
                    // under "user", and it replaces the inherited `user`.
                    user = (User) intent.getExtras().get("user");
                    head_url = user.getHead();
                    x.image().bind(iv_head, "http://203.0.113.10/app/Public/uploads/" + head_url);
                    break;

                case "com.gallevan.communityapp.action.nickname.modify":
                    user = (User) intent.getExtras().get("user");
                    nickname = user.getNickname();
                    tv_nickname.setText(nickname);
                    break;

                case "com.gallevan.communityapp.action.update.phone":
                    user = (User) UserSaveUtil.readUser(context);
                    userPhone = user.getPhone();
                    if (!TextUtils.isEmpty(userPhone)) {
                        // Keeps the first three characters and everything from index 7 onward. For
                        // example, 13812345678 becomes 138****5678. An empty phone leaves the old
                        // text in place.
                        String phone = userPhone.substring(0, 3) + "****" + userPhone.substring(7, userPhone.length());
                        tv_phone.setText(phone);
                    }
                    break;

                case "com.gallevan.communityapp.action.authentication.unbinding":
                    // Unbinding only resets the label; the inherited `user` is not reloaded here.
                    tv_authentication.setText("未认证");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_setting);
        context = this;

        // The order matters: initListener and initData use the views that initView looks up.
        initView();
        initListener();
        initData();

        // Registered last so that no broadcast can reach the receiver before the views it writes
        // to exist.
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.authentication");
        intentFilter.addAction("com.gallevan.communityapp.action.photo.modify");
        intentFilter.addAction("com.gallevan.communityapp.action.nickname.modify");
        intentFilter.addAction("com.gallevan.communityapp.action.update.phone");
        intentFilter.addAction("com.gallevan.communityapp.action.authentication.unbinding");
        context.registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);

        tv_top_center.setText("个人设置");

        ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
        ll_authentication = (LinearLayout) findViewById(R.id.ll_authentication);
        ll_delivery_address = (LinearLayout) findViewById(R.id.ll_delivery_address);
        tv_authentication = (TextView) findViewById(R.id.tv_authentication);//认证信息
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        ll_binding_phone = (LinearLayout) findViewById(R.id.ll_binding_phone);//修改手机号
        ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);//修改密码
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        ll_personal_info = (LinearLayout) findViewById(R.id.ll_personal_info);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        ll_logout.setOnClickListener(this);
        ll_authentication.setOnClickListener(this);
        ll_binding_phone.setOnClickListener(this);
        ll_delivery_address.setOnClickListener(this);
        ll_modify_password.setOnClickListener(this);
        ll_personal_info.setOnClickListener(this);

        // Button taps inside the popup go to updatePhoneItemsOnClick, not to this activity's
        // onClick.
        updatePhonePopupWindow = new UpdatePhonePopupWindow(this, updatePhoneItemsOnClick);
        //添加pop窗口关闭事件
        updatePhonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied when the popup is shown, whether the popup closes
                // by a button or by tapping outside.
                updatePhonePopupWindow.backgroundAlpha(1f);
            }
        });
    }

    //为弹出窗口实现监听类
    View.OnClickListener updatePhoneItemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every handled button dismisses the popup after acting, so the dismiss listener
            // always restores the background.
            switch (v.getId()) {
                case R.id.btn_cancel:
                    updatePhonePopupWindow.dismiss();
                    break;
                case R.id.btn_update:
                    //重绑手机号
                    overlay(ModifyPhoneActivity.class);
                    updatePhonePopupWindow.dismiss();
                    break;
                case R.id.btn_call:
                    //联系客服
                    contactCustomerService();
                    updatePhonePopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void contactCustomerService() {
        // The call dialog is shown at once only if CALL_PHONE is already granted; otherwise the
        // flow continues in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            //如果没有则申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The runtime request is made only on API 23 and above; below that, an ungranted
                // permission means the tap shows nothing.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_PERMISSION_CALL);
            }
        } else {
            // Builds a confirmation dialog around the fixed customer-service number; the call
            // itself is left to CallConfirmDialog.
            CallConfirmDialog callConfirmDialog = new CallConfirmDialog(context, "4000000000");
            callConfirmDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes skip this block and go straight to the super call.
        if (requestCode == REQUEST_CODE_PERMISSION_CALL) {
            // Shows the same dialog contactCustomerService would have shown, so a grant completes
            // the original tap.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CallConfirmDialog callConfirmDialog = new CallConfirmDialog(this, "4000000000");
                callConfirmDialog.show();
            } else {// Permission Denied
                toast("请在设置中打开拨打电话的权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initData() {
        // Only the exact string "0" counts as unverified; any other value, null included, shows
        // the community id instead.
        if ("0".equals(user.getAuthentication())) {
            tv_authentication.setText("未认证");
        } else {
            tv_authentication.setText(user.getCommunity_id());
        }

        userPhone = user.getPhone();
        // Uses the same three-plus-four masking as the phone-update broadcast case.
        if (!TextUtils.isEmpty(userPhone)) {
            String phone = userPhone.substring(0, 3) + "****" + userPhone.substring(7, userPhone.length());
            tv_phone.setText(phone);
        }

        //设置头像
        head_url = user.getHead();
        // Without a stored avatar path, the bundled default head image is used instead of a
        // network load.
        if (!TextUtils.isEmpty(head_url)) {
            x.image().bind(iv_head, "http://203.0.113.10/app/Public/uploads/" + head_url);
        } else {
            iv_head.setImageResource(R.drawable.ic_head_login_default);
        }
        //设置昵称
        nickname = user.getNickname();
        tv_nickname.setText(nickname);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_personal_info://个人信息
                overlay(PersonalInfoActivity.class);
                break;

            case R.id.ll_authentication://认证信息
                overlay(AuthenticationMainActivity.class);
                break;

            case R.id.ll_binding_phone://修改手机号
                // Anchored to the root layout at the bottom edge, and the window is dimmed to half
                // opacity until the dismiss listener resets it.
                updatePhonePopupWindow.showAtLocation((View) findViewById(R.id.activity_personal_setting), Gravity.BOTTOM, 0, 0);
                updatePhonePopupWindow.backgroundAlpha(0.5f);
                break;

            case R.id.ll_modify_password://修改密码
                overlay(ModifyPwdActivity.class);
                break;

            case R.id.ll_delivery_address://收货地址
                overlay(DeliveryAddressActivity.class);
                break;

            case R.id.ll_logout://退出
                doLogout();
                break;

            case R.id.iv_top_back://返回按钮
                finish();
                break;
        }
    }

    private void doLogout() {
        // Built lazily on first use and then reused, so repeated taps show the same dialog.
        if (commonConfirmCancelDialog == null) {
            commonConfirmCancelDialog = new CommonConfirmCancelDialog(context, "您确定要退出?", new OnCommonConfirmListener() {
                @Override
                public void onConfirm() {
                    // Saving null clears the persisted user before the logout broadcast goes out,
                    // so receivers that reread storage see no user.
                    UserSaveUtil.saveUser(context, null);
                    //发送退出登录广播
                    Intent intent = new Intent("com.gallevan.communityapp.action.logout.success");
                    sendBroadcast(intent);

                    finish();
                }
            });
        }
        commonConfirmCancelDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so that a showing window does not outlive the activity.
        if (commonConfirmCancelDialog != null) {
            commonConfirmCancelDialog.dismiss();
        }
        if (receiver != null) {
            // Matches the registration made in registerBroadcastReceiver through `context`, which
            // is this activity.
            unregisterReceiver(receiver);
        }
    }
}
