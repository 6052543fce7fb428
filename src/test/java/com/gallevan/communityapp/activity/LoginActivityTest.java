package com.gallevan.communityapp.activity;

import android.widget.TextView;

import com.gallevan.communityapp.AccountSteps;
import com.gallevan.communityapp.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J4 log in by phone and password, J5 by QQ (a new account binds a phone), J6 register with an SMS code. */
public class LoginActivityTest extends AccountSteps {

    private MainActivity main;

    /** The login screen, reached by tapping the head on the personal tab while logged out. */
    private LoginActivity loginScreen() {
        main = personalTab();
        tap(personal(main, R.id.iv_head));
        return next(main, LoginActivity.class);
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_telephone, phone);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.btn_login);
        return login;
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        LoginActivity login = login("13800000001", "123456");

        assertTrue(login.isFinishing());
        assertEquals("1", saved().getUserid());
        assertEquals("张三", ((TextView) personal(main, R.id.tv_nickname)).getText().toString());
        assertEquals("阳光花园", ((TextView) personal(main, R.id.tv_community)).getText().toString());
    }

    @Test
    public void aWrongPasswordOrAMalformedPhoneIsRefused() {
        LoginActivity login = login("13800000001", "654321");
        assertEquals("密码错误", toast());
        login = login("1380000000", "123456");
        assertEquals("手机格式不正确", toast());
        type(login, R.id.et_telephone, "13800000001");
        type(login, R.id.et_pwd, "");
        tap(login, R.id.btn_login);
        assertEquals("请输入密码", toast());

        assertFalse(login.isFinishing());
        assertNull(saved());
    }

    @Test
    public void aUserWithoutACommunityGoesOnToChooseOne() {
        LoginActivity login = login("13800000002", "123456");

        assertTrue(login.isFinishing());
        assertEquals("2", next(login, LocationCommunityActivity.class).getIntent().getStringExtra("user_id"));
    }
}
