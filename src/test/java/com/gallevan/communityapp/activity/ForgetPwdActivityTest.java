/*
 * Tests password reset by SMS code against the stub server. The tests type into the form, request
 * a code and submit. They then check the result by posting straight to the login API, so the
 * outcome is read from the server rather than from the screen. The stub server's outbox supplies
 * the code that was sent.
 */
package com.gallevan.communityapp.activity;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J7: reset a forgotten login password with an SMS code. */
public class ForgetPwdActivityTest extends AppTest {

    /**
     * The seeded account whose password the tests reset.
     */
    private static final String PHONE = "13800000001";
    private static final String OLD_PWD = "123456";

    private ForgetPwdActivity open() {
        // `setup()` runs the activity through create, start and resume so its views and click
        // handlers exist.
        ActivityController<ForgetPwdActivity> controller = Robolectric.buildActivity(ForgetPwdActivity.class).setup();
        return controller.get();
    }

    private static void type(ForgetPwdActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Posts a login straight to the stub server. An `errCode` of 0 means the password was
     * accepted.
     */
    private static int login(String password) {
        return JSON.parseObject(post("Api/Login/login", "phone", PHONE, "password", password)).getIntValue("errCode");
    }

    @Test
    public void resetsThePasswordWithTheCodeFromTheOutbox() {
        ForgetPwdActivity activity = open();
        type(activity, R.id.et_account, PHONE);
        activity.findViewById(R.id.tv_send_auth_code).performClick();
        settle();
        // The outbox holds the last code the stub server sent to this phone. A null code means
        // none was sent.
        String code = StubServer.outbox(PHONE);
        assertNotNull(code);

        type(activity, R.id.et_auth_code, code);
        type(activity, R.id.et_pwd_new, "newpw99");
        type(activity, R.id.et_pwd_confirm, "newpw99");
        activity.findViewById(R.id.btn_submit).performClick();
        settle();

        assertTrue(activity.isFinishing());
        assertEquals(0, login("newpw99"));
        // After the reset, the old password must no longer log in.
        assertFalse(login(OLD_PWD) == 0);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        ForgetPwdActivity activity = open();
        type(activity, R.id.et_account, "13912345678");
        activity.findViewById(R.id.tv_send_auth_code).performClick();
        settle();
        // An unregistered number gets the server's refusal as a toast, and no code is sent.
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_account, PHONE);
        activity.findViewById(R.id.tv_send_auth_code).performClick();
        settle();
        // Picks whichever of two codes differs from the one sent, so the submitted code is always
        // wrong.
        String wrong = "000000".equals(StubServer.outbox(PHONE)) ? "111111" : "000000";

        type(activity, R.id.et_auth_code, wrong);
        type(activity, R.id.et_pwd_new, "newpw99");
        type(activity, R.id.et_pwd_confirm, "newpw99");
        activity.findViewById(R.id.btn_submit).performClick();
        settle();

        assertFalse(activity.isFinishing());
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        // Repeats the same wrong request directly to learn the server's message. The toast must
        // show that text unchanged.
        assertEquals(JSON.parseObject(post("Api/Modify/forget", "phone", PHONE, "code", wrong, "password", "newpw99")).getString("errMsg"), toast);
        // The password is untouched, so the old one still logs in.
        assertEquals(0, login(OLD_PWD));
    }
}
