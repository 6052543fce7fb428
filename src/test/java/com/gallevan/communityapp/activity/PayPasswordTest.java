/*
 * Drives the pay-password screens reached from the wallet's card management entry, reading SMS
 * codes from the stub server's outbox instead of a phone. What the entry opens depends on the
 * logged-in user: the second user is first offered a dialog to set a password, while the first
 * user goes straight to the change screen. Setting and changing end on a dialog that must be
 * confirmed before the screen finishes, and the forgotten-password path finishes all three of its
 * screens. Every test ends by reading the stored pay password back from the server.
 */
package com.gallevan.communityapp.activity;

import android.app.Activity;
import android.view.View;

import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J49 the pay password: set one with an SMS code, change it, reset a forgotten one in two steps. */
public class PayPasswordTest extends WalletTestBase {

    /** The cards screen's "change pay password" entry, from the wallet. */
    private static LeifengCardManagementActivity payPasswordEntry(String phone) {
        WalletActivity wallet = wallet(phone);
        click(wallet, R.id.ll_leifeng_card);
        LeifengCardManagementActivity cards = next(wallet, LeifengCardManagementActivity.class);
        click(cards, R.id.ll_update_pay_pwd);
        // Returns the card screen rather than the screen it opened, because the next screen
        // differs by user and each caller asks next() for the one it expects.
        return cards;
    }

    /** Sends the code to the phone and types it in (a wrong one when asked). */
    private static void code(Activity screen, String phone, boolean right) {
        type(screen, R.id.et_telPhone, phone);
        click(screen, R.id.tv_send_auth_code);
        String code = StubServer.outbox(phone);
        assertNotNull(code);
        // The wrong code always differs from the sent one. 000000 is typed unless the sent code is
        // itself 000000, in which case 111111 is typed.
        type(screen, R.id.et_confimCode, right ? code : code.equals("000000") ? "111111" : "000000");
    }

    /**
     * Types the same password into a field and its confirmation, so the mismatch check never
     * decides these tests.
     */
    private static void twice(Activity screen, int first, int second, String password) {
        type(screen, first, password);
        type(screen, second, password);
    }

    /** Reaches the second step of setting a pay password for 李四, with the code of this phone. */
    private static UpdatePayPasswordConfirmActivity setStep(String phone) {
        // Always logs in as the second user. Only the phone that receives the code varies, which
        // the own-phone test relies on.
        LeifengCardManagementActivity cards = payPasswordEntry("13800000002");
        tapDialog(R.id.tv_confirm); // 立即设置
        UpdatePayPasswordTelphoneActivity telephone = next(cards, UpdatePayPasswordTelphoneActivity.class);
        code(telephone, phone, true);
        click(telephone, R.id.tv_loseAccount);
        return next(telephone, UpdatePayPasswordConfirmActivity.class);
    }

    @Test
    public void setsAPayPasswordAfterTheSmsCode() {
        UpdatePayPasswordConfirmActivity confirm = setStep("13800000002");
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_old_pwd).getVisibility());
        twice(confirm, R.id.et_newPassword, R.id.et_newPasswordConfim, "654321");
        click(confirm, R.id.tv_loseAccount);

        // Submitting shows a dialog and leaves the screen open. Only confirming the dialog
        // finishes the screen, and the stored password is checked after that.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(confirm.isFinishing());
        tapDialog(R.id.tv_confirm);
        assertTrue(confirm.isFinishing());
        assertEquals("654321", serverUser("2", "pay_password"));
    }

    @Test
    public void changesThePayPassword() {
        LeifengCardManagementActivity cards = payPasswordEntry("13800000001");
        UpdatePayPwdActivity update = next(cards, UpdatePayPwdActivity.class);
        type(update, R.id.et_old_pwd, "123456");
        twice(update, R.id.et_new_pwd, R.id.et_confirm_pwd, "246810");
        click(update, R.id.tv_confirm);

        assertEquals("修改成功", toast());
        // A change keeps the screen open behind its success dialog until the dialog is confirmed.
        assertFalse(update.isFinishing());
        tapDialog(R.id.tv_confirm);
        assertTrue(update.isFinishing());
        assertEquals("246810", serverUser("1", "pay_password"));
    }

    @Test
    public void resetsAForgottenPayPasswordInTwoSteps() {
        LeifengCardManagementActivity cards = payPasswordEntry("13800000001");
        UpdatePayPwdActivity update = next(cards, UpdatePayPwdActivity.class);
        click(update, R.id.tv_forget_pwd);
        ForgetPayPwdStepOneActivity one = next(update, ForgetPayPwdStepOneActivity.class);
        code(one, "13800000001", true);
        click(one, R.id.tv_confirm);
        ForgetPayPwdStepTwoActivity two = next(one, ForgetPayPwdStepTwoActivity.class);
        twice(two, R.id.et_new_pwd, R.id.et_confirm_pwd, "135790");
        click(two, R.id.tv_confirm);

        assertEquals("修改成功", toast());
        // A reset finishes the whole chain back to the change screen.
        assertTrue(two.isFinishing() && one.isFinishing() && update.isFinishing());
        assertEquals("135790", serverUser("1", "pay_password"));
    }

    @Test
    public void aWrongOldPasswordOrSmsCodeIsRefused() {
        LeifengCardManagementActivity cards = payPasswordEntry("13800000001");
        UpdatePayPwdActivity update = next(cards, UpdatePayPwdActivity.class);
        type(update, R.id.et_old_pwd, "999999");
        twice(update, R.id.et_new_pwd, R.id.et_confirm_pwd, "246810");
        click(update, R.id.tv_confirm);
        assertEquals("原支付密码错误", toast());
        assertFalse(update.isFinishing());

        click(update, R.id.tv_forget_pwd);
        ForgetPayPwdStepOneActivity one = next(update, ForgetPayPwdStepOneActivity.class);
        // First the wrong old password is refused, then the reset path with a wrong code. User 1's
        // stored password stays 123456 throughout.
        code(one, "13800000001", false);
        click(one, R.id.tv_confirm);
        assertEquals("验证码错误", toast());
        assertEquals("123456", serverUser("1", "pay_password"));
    }

    @Test
    public void onlyTheUsersOwnPhoneLetsHimSetIt() {
        UpdatePayPasswordConfirmActivity confirm = setStep("13800000001"); // 张三's phone, while 李四 is logged in
        twice(confirm, R.id.et_newPassword, R.id.et_newPasswordConfim, "654321");
        click(confirm, R.id.tv_loseAccount);
        // The code was sent to another user's phone, so the second step refuses, keeps the screen
        // open and saves no new pay password for user 2.
        assertEquals("请先验证本人手机号", toast());
        assertFalse(confirm.isFinishing());
        assertEquals("", serverUser("2", "pay_password"));
    }
}
