/*
 * Exercises the first user's personal settings screen and the screens it opens: changing the login
 * password, the avatar, the nickname and sex, and the bound phone, and logging out.
 * changePassword() fills and submits the password form. login() posts to the login API to prove
 * which password the server now holds. Results are read back from the stub server's user row and
 * from the locally saved user, and the settings screen's own text is checked to have been updated.
 */
package com.gallevan.communityapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gallevan.communityapp.AccountSteps;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.util.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 change the login password, J9 personal info (avatar, nickname, sex), J10 settings: profile, phone, log out. */
public class PersonalSettingActivityTest extends AccountSteps {

    /**
     * Always works as the first user, whose current password is 123456. The form is submitted and
     * the screen is returned for the caller to inspect.
     */
    private ModifyPwdActivity changePassword(String old, String password, String confirm) {
        PersonalSettingActivity settings = settings("13800000001");
        tap(settings, R.id.ll_modify_password);
        ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
        type(modify, R.id.et_old_pwd, old);
        type(modify, R.id.et_new_pwd, password);
        type(modify, R.id.et_confirm_pwd, confirm);
        tap(modify, R.id.tv_confirm);
        return modify;
    }

    /**
     * Returns the login API's error code for user 1's phone. The tests take 0 as a successful
     * login.
     */
    private static int login(String password) {
        return JsonUtils.getErrCode(post("Api/Login/login", "phone", "13800000001", "password", password));
    }

    private static Row user() {
        return StubServer.store().user("1");
    }

    @Test
    public void changesTheLoginPassword() {
        ModifyPwdActivity modify = changePassword("123456", "newpw99", "newpw99");

        assertEquals("修改成功", toast());
        assertTrue(modify.isFinishing());
        assertEquals(0, login("newpw99"));
    }

    @Test
    public void aWrongOldPasswordOrAMismatchedConfirmationIsRefused() {
        // The mismatch is reported even though the old password is right. Correcting the
        // confirmation while typing a wrong old password then gives the second refusal.
        ModifyPwdActivity modify = changePassword("123456", "newpw99", "newpw98");
        assertEquals("两次输入的密码不一致", toast());
        type(modify, R.id.et_old_pwd, "654321");
        type(modify, R.id.et_confirm_pwd, "newpw99");
        tap(modify, R.id.tv_confirm);
        assertEquals("原密码错误", toast());

        assertFalse(modify.isFinishing());
        // The old password still logs in, so neither refused attempt changed it.
        assertEquals(0, login("123456"));
    }

    @Test
    public void changesTheAvatarNicknameAndSex() throws Exception {
        PersonalSettingActivity settings = settings("13800000001");
        tap(settings, R.id.ll_personal_info);
        PersonalInfoActivity info = next(settings, PersonalInfoActivity.class);

        tap(info, R.id.ll_head);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture is written into the cache dir from bytes already in the server's
        // upload store, so the upload can be compared byte for byte.
        File picture = new File(info.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), StubServer.store().uploads.bytes("head/wangwu.png"));
        // Delivers the gallery's answer to the pending pick request. settle() then runs before the
        // toast is read.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        assertEquals("头像修改成功", toast());
        // The bytes stored under the user's new head path must equal the picked file, and the
        // locally saved user must point at that same path.
        assertTrue(Arrays.equals(Files.readAllBytes(picture.toPath()), StubServer.store().uploads.bytes(user().s("head"))));
        assertEquals(user().s("head"), saved().getHead());

        type(info, R.id.et_nickname, "张小三");
        tap(info, R.id.tv_save_nickname);
        assertEquals("张小三", user().s("nickname"));
        // The settings screen, still open under the info screen, shows the new nickname too.
        assertEquals("张小三", text(settings, R.id.tv_nickname));

        // Choosing female saves at once, with no save button. It is stored as 2 both on the server
        // and locally.
        info.findViewById(R.id.rb_female).performClick();
        settle();
        assertEquals("性别修改成功", toast());
        assertEquals("2", user().s("sex"));
        assertEquals("2", saved().getSex());
    }

    @Test
    public void changesTheBoundPhoneAndLogsOut() {
        PersonalSettingActivity settings = settings("13800000001");
        assertEquals("张三", text(settings, R.id.tv_nickname));
        assertEquals("阳光花园", text(settings, R.id.tv_authentication));
        // The phone is masked, keeping the first three and last four digits: 13800000001 shows as
        // 138****0001.
        assertEquals("138****0001", text(settings, R.id.tv_phone));

        tap(settings, R.id.ll_binding_phone);
        tap(popup().findViewById(R.id.btn_update));
        ModifyPhoneActivity modify = next(settings, ModifyPhoneActivity.class);
        typeCode(modify, R.id.et_phone, "13912345678");
        tap(modify, R.id.tv_binding);
        assertTrue(modify.isFinishing());
        assertEquals("13912345678", user().s("phone"));
        // The same mask is applied to the new number: 13912345678 becomes 139****5678.
        assertEquals("139****5678", text(settings, R.id.tv_phone));

        tap(settings, R.id.ll_logout);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertTrue(settings.isFinishing());
        // Logging out clears the locally saved user, and the screen shown afterwards reads the
        // not-logged-in nickname.
        assertNull(saved());
        assertEquals("未登录", shown(R.id.tv_nickname));
    }

    @Test
    public void aPhoneBoundToAnotherAccountOrALostConnectionIsTold() {
        PersonalSettingActivity settings = settings("13800000001");
        tap(settings, R.id.ll_binding_phone);
        tap(popup().findViewById(R.id.btn_update));
        ModifyPhoneActivity modify = next(settings, ModifyPhoneActivity.class);
        type(modify, R.id.et_phone, "13800000002");
        tap(modify, R.id.tv_send_auth_code);
        // The number already belongs to the second user, so sending the code is refused.
        assertEquals("该手机号已被绑定", toast());

        type(modify, R.id.et_auth_code, "123456");
        // With a code typed, the server is stopped so the bind request itself fails, and the
        // screen stays open.
        StubServer.stop();
        tap(modify, R.id.tv_binding);
        assertEquals("网络连接失败", toast());
        assertFalse(modify.isFinishing());
    }
}
