/*
 * Covers signing in through LoginActivity by phone and password, by QQ and by WeChat, and
 * registering a new account with an SMS code, using the steps from AccountSteps. A success is
 * judged by the screens finishing and the user saved on the device. Where relevant it is also
 * judged by the stub server's third_accounts table or its login endpoint. A refusal is judged by
 * the latest toast, the screen staying open and nothing being saved. The QQ cases hand
 * Tencent.setTestLogin the openid to sign in with. The WeChat case registers an installed package
 * and then builds the callback activity with a hand-made response.
 */
package com.gallevan.communityapp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.gallevan.communityapp.AccountSteps;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 log in by phone and password, J5 by QQ (a new account binds a phone), J6 register with an SMS code. */
public class LoginActivityTest extends AccountSteps {

    @Test
    public void logsInWithPhoneAndPassword() {
        LoginActivity login = login("13800000001", "123456");

        assertTrue(login.isFinishing());
        assertEquals("1", saved().getUserid());
        assertEquals("张三", shown(R.id.tv_nickname));
        assertEquals("阳光花园", shown(R.id.tv_community));
    }

    @Test
    public void aWrongPasswordOrAMalformedPhoneIsRefused() {
        LoginActivity login = login("13800000001", "654321");
        assertEquals("密码错误", toast());
        // A ten-digit phone is refused by the format check, even though the password is still the
        // wrong one.
        type(login, R.id.et_telephone, "1380000000");
        tap(login, R.id.btn_login);
        assertEquals("手机格式不正确", toast());
        type(login, R.id.et_telephone, "13800000001");
        // An empty password with a valid phone gives its own toast; none of the three attempts
        // closes the screen or saves a user.
        type(login, R.id.et_pwd, "");
        tap(login, R.id.btn_login);
        assertEquals("请输入密码", toast());

        assertFalse(login.isFinishing());
        assertNull(saved());
    }

    @Test
    public void aNewQQAccountBindsAPhone() {
        // An openid with no bound account leads to BindingPhoneActivity; after binding, the saved
        // user and the new third_accounts row share one userid.
        Tencent.setTestLogin("QQ_OPENID_NEW");
        LoginActivity login = loginScreen();
        tap(login, R.id.tv_login_qq);
        BindingPhoneActivity binding = next(login, BindingPhoneActivity.class);
        typeCode(binding, R.id.et_phone, "13912345678");
        tap(binding, R.id.tv_binding);

        assertTrue(binding.isFinishing());
        assertTrue(login.isFinishing());
        User user = saved();
        assertEquals("13912345678", user.getPhone());
        assertEquals(user.getUserid(), StubServer.store().find("third_accounts", "openid", "QQ_OPENID_NEW").s("userid"));
    }

    @Test
    public void aBoundQQAccountLogsStraightIn() {
        // A bound openid logs in as user 3 without a binding step, and the app goes on to
        // LocationCommunityActivity.
        Tencent.setTestLogin("QQ_OPENID_WANGWU");
        LoginActivity login = loginScreen();
        tap(login, R.id.tv_login_qq);

        assertTrue(login.isFinishing());
        assertEquals("3", saved().getUserid());
        next(login, LocationCommunityActivity.class);
    }

    @Test
    public void aBoundWeChatAccountLogsInWithWeChatsAnswer() {
        // Recording a package named com.tencent.mm as installed lets the WeChat tap reach the
        // SendAuth request that the next line checks.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity login = loginScreen();
        tap(login, R.id.tv_login_weixin);
        assertTrue(WXAPIFactory.getLastReq() instanceof SendAuth.Req);

        // WeChat's part: it answers the app's callback screen with the authorization
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks the answer as a success; the code value is what the stub server links to
        // user 3.
        resp.errCode = 0;
        resp.code = "WX_OPENID_WANGWU";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();

        assertTrue(login.isFinishing());
        assertEquals("3", saved().getUserid());
    }

    @Test
    public void registersWithAnSmsCode() {
        LoginActivity login = loginScreen();
        tap(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        typeCode(register, R.id.et_telephone, "13912345678");
        type(register, R.id.et_pwd, "pass99");
        tap(register, R.id.btn_register);

        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("13912345678", saved().getPhone());
        // A later login through the API with the new password returns error code 0, so the server
        // stored the account.
        assertEquals(0, JsonUtils.getErrCode(post("Api/Login/login", "phone", "13912345678", "password", "pass99")));
    }

    @Test
    public void registeringATakenPhoneOrAShortPasswordIsRefused() {
        // RegisterActivity is built on its own; none of the refusals here involve the login
        // screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        typeCode(register, R.id.et_telephone, "13800000002");
        // A four-character password fails the length rule first. A valid password then meets the
        // already registered phone, and with the server stopped the same form gets the network
        // toast.
        type(register, R.id.et_pwd, "pass");
        tap(register, R.id.btn_register);
        assertEquals("密码为6~12数字字母", toast());
        type(register, R.id.et_pwd, "pass99");
        tap(register, R.id.btn_register);
        assertEquals("该手机号已注册", toast());
        StubServer.stop();
        tap(register, R.id.btn_register);
        assertEquals("网络连接失败", toast());

        assertFalse(register.isFinishing());
        assertNull(saved());
    }
}
