/*
 * Signs the user in by phone and password, by QQ, or by WeChat; every successful path ends in
 * loginSuccess, which saves the user and sends a login-success broadcast. The page's own receiver
 * hears that broadcast wherever it was sent. It then finishes the page, first opening community
 * selection when the user has no community. WeChat login takes two hops: loginByWeixin sends the
 * authorization request, and the code returns as a broadcast that triggers doThirdLogin. QQ
 * results arrive through onActivityResult, which forwards them to the listener set in loginByQQ.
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
import com.gallevan.communityapp.util.UserSaveUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录页：手机号密码登录，QQ、微信登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private EditText et_telephone, et_pwd;
    private Button btn_login;
    private TextView tv_register, tv_forget_pwd;
    private TextView tv_login_qq, tv_login_weixin;

    /**
     * Kept as a field because onActivityResult passes it to Tencent.onActivityResultData; it stays
     * null until loginByQQ has run.
     */
    private IUiListener qqLoginListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initView();
        initListener();
        // The receiver must be active before any login request can finish, because closing this
        // page depends on it; it is unregistered in onDestroy.
        registerBroadcastReceiver();
    }

    /**
     * 登录成功（本页、注册页、绑定手机页）后关闭登录页
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.login.success");
        intentFilter.addAction("com.gallevan.communityapp.action.weixin.login");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("登录");

        et_telephone = (EditText) findViewById(R.id.et_telephone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_login_qq = (TextView) findViewById(R.id.tv_login_qq);
        tv_login_weixin = (TextView) findViewById(R.id.tv_login_weixin);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_login_qq.setOnClickListener(this);
        tv_login_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.tv_register://注册
                overlay(RegisterActivity.class);
                break;
            case R.id.tv_forget_pwd://忘记密码
                overlay(ForgetPwdActivity.class);
                break;
            case R.id.tv_login_qq://QQ登录
                loginByQQ();
                break;
            case R.id.tv_login_weixin://微信登录
                loginByWeixin();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 手机号、密码登录
     */
    private void doLogin() {
        String strTelPhone = et_telephone.getText().toString();
        String strPassword = et_pwd.getText().toString();
        // Checks run in order and stop at the first failure: phone format, then a non-empty
        // password, then connectivity. The password is sent untrimmed.
        if (!FormatUtils.isMobileNO(strTelPhone)) {
            toast("手机格式不正确");
        } else if (TextUtils.isEmpty(strPassword)) {
            toast("请输入密码");
        } else if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(
                    "http://203.0.113.10/chang_zhi/api/index.php/Api/Login/login");
            params.addBodyParameter("phone", strTelPhone);
            params.addBodyParameter("password", strPassword);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("登录：" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    // errCode 0 passes the data part of the reply to loginSuccess; any other code
                    // toasts the server's message.
                    if (errCode == 0) {
                        loginSuccess(data);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * QQ登录：授权成功后拿 openid 去服务器登录
     */
    private void loginByQQ() {
        qqLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Dlog.e("QQ授权：" + o);
                // The QQ result is cast to JSONObject, and its openid becomes the id for the QQ
                // login endpoint.
                String openid = ((JSONObject) o).optString("openid");
                doThirdLogin("http://203.0.113.10/chang_zhi/api/index.php/Api/ThirdLogin/qqLogin", openid);
            }

            @Override
            public void onError(UiError uiError) {
                toast("QQ授权失败");
                Dlog.e("code = " + uiError.errorCode
                        + " , msg = " + uiError.errorMessage
                        + " , detail = " + uiError.errorDetail);
            }

            @Override
            public void onCancel() {
                toast("QQ授权取消");
            }
        };
        // Requests the "all" scope; the outcome reaches qqLoginListener through onActivityResult.
        app.getTencent().login(this, "all", qqLoginListener);
    }

    /**
     * 微信登录：向微信发授权请求，授权码由 wxapi.WXEntryActivity 以广播送回
     */
    private void loginByWeixin() {
        // The installation is checked first because the request goes to the WeChat client. The
        // fixed state string travels with the request.
        if (!app.getIwxapi().isWXAppInstalled()) {
            toast("您还未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "communityapp_weixin_login";
            app.getIwxapi().sendReq(req);
        }
    }

    /**
     * 第三方账号登录：已绑定的直接登录，未绑定的去绑定手机号
     */
    private void doThirdLogin(String url, String id) {
        // Shared by QQ (with its openid) and WeChat (with its authorization code); both post the
        // value as id. errCode 0 logs in. errCode 4012 passes the id found in the reply's data to
        // BindingPhoneActivity. Any other code toasts the message.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("id", id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("第三方登录：" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        loginSuccess(data);
                    } else if (errCode == 4012) {//未绑定手机号
                        Bundle bundle = new Bundle();
                        bundle.putString("id", JsonUtils.getInfo(data, "id"));
                        overlay(BindingPhoneActivity.class, bundle);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * 保存用户并发送登录成功广播
     */
    private void loginSuccess(String data) {
        // The user is saved before the broadcast, and the same User object travels in the extra
        // under "user", which this page's receiver casts back.
        User u = JSON.parseObject(data, User.class);
        Dlog.e(u.getUserid());
        UserSaveUtil.saveUser(context, u);
        Intent intent = new Intent("com.gallevan.communityapp.action.login.success");
        intent.putExtra("user", u);
        sendBroadcast(intent);
    }

    /**
     * On login success it reads the user from the extra. A user with an empty community id is
     * first sent to LocationCommunityActivity with its user id, and the page finishes in either
     * case. On the WeChat action, the code extra becomes the id for doThirdLogin.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.gallevan.communityapp.action.login.success"://登录成功
                    User u = (User) intent.getExtras().get("user");
                    //还没有小区的用户先完善信息
                    if (TextUtils.isEmpty(u.getCommunity_id())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", u.getUserid());
                        overlay(LocationCommunityActivity.class, bundle);
                    }
                    finish();
                    break;
                case "com.gallevan.communityapp.action.weixin.login"://微信授权成功
                    doThirdLogin("http://203.0.113.10/chang_zhi/api/index.php/Api/ThirdLogin/wxLogin", intent.getStringExtra("code"));
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Tencent SDK with qqLoginListener so that the QQ
        // authorization outcome reaches loginByQQ's callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
