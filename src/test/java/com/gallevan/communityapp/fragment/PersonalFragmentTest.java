/*
 * Robolectric tests of the personal tab, built on AccountSteps, which supplies main, loginAs,
 * personalTab, tap, personal, popup, shown and toast. They check the profile header, which screen
 * each entry opens with and without a login, sharing through WeChat and QQ with and without the
 * apps installed, and the update check against the version StubServer reports.
 */
package com.gallevan.communityapp.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.gallevan.communityapp.AccountSteps;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.CouponManagementActivity;
import com.gallevan.communityapp.activity.LoginActivity;
import com.gallevan.communityapp.activity.OrderActivity;
import com.gallevan.communityapp.activity.PersonalSettingActivity;
import com.gallevan.communityapp.activity.RecordActivity;
import com.gallevan.communityapp.activity.SupermarketShoppingCarActivity;
import com.gallevan.communityapp.activity.WalletActivity;
import com.gallevan.communityapp.view.UpdateConfirmCancelDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 the personal tab: the profile header, the entries, sharing the app, the update check. */
public class PersonalFragmentTest extends AccountSteps {

    /**
     * ENTRIES and SCREENS are parallel arrays, and the settings entry must stay last because the
     * logged-out test skips the final element.
     */
    private static final int[] ENTRIES = {R.id.tv_order, R.id.tv_record, R.id.tv_wallet, R.id.ll_shopping_cart,
            R.id.ll_personal_coupon, R.id.ll_personal_setting};
    private static final Class<?>[] SCREENS = {OrderActivity.class, RecordActivity.class, WalletActivity.class,
            SupermarketShoppingCarActivity.class, CouponManagementActivity.class, PersonalSettingActivity.class};

    /**
     * Taps an entry and takes the next started intent off the queue. It returns null when the tap
     * started nothing, such as when a login toast appears instead.
     */
    private String opened(int entry) {
        tap(personal(entry));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Registers a package with the shadow package manager, which is how the app finds WeChat or QQ
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Opens the share popup from the recommend-friends entry, then taps one of its targets.
     */
    private void share(int item) {
        tap(personal(R.id.ll_recommend_friends));
        tap(popup().findViewById(item));
    }

    @Test
    public void showsTheProfileAndOpensEachEntry() {
        loginAs("13800000001", "123456");
        personalTab();

        assertEquals("张三", shown(R.id.tv_nickname));
        assertEquals("阳光花园", shown(R.id.tv_community));
        assertEquals("1.0", shown(R.id.tv_version));
        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(SCREENS[i].getName(), opened(ENTRIES[i]));
        }
    }

    @Test
    public void loggedOutTheEntriesAskToLogIn() {
        personalTab();

        assertEquals("未登录", shown(R.id.tv_nickname));
        // Every entry but the last is refused with a login toast, while settings leads to the
        // login screen.
        for (int i = 0; i < ENTRIES.length - 1; i++) {
            assertNull(opened(ENTRIES[i]));
            assertEquals("请先登录", toast());
        }
        assertEquals(LoginActivity.class.getName(), opened(R.id.ll_personal_setting));
    }

    @Test
    public void sharesTheAppThroughWeChatAndQQ() {
        personalTab();
        share(R.id.tv_weixin_friends);
        assertEquals("未安装微信或版本过低", toast());
        share(R.id.tv_qq);
        assertEquals("亲，您尚未安装QQ程序", toast());

        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        share(R.id.tv_circle_of_friends);
        // The moments target sends a WeChat request with the timeline scene and the app's page as
        // a webpage object.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://app.example/appWexin/app.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        share(R.id.tv_qq);
        assertEquals("http://app.example/appWexin/app.html", Tencent.getLastShareParams().getString("targetUrl"));
        // After the QQ share, the toast shown is 分享取消.
        assertEquals("分享取消", toast());
    }

    @Test
    public void theUpdateCheckSaysCurrentOrOffersTheNewVersion() {
        personalTab();
        tap(personal(R.id.ll_version));
        // With the default server data, the installed 1.0 counts as current.
        assertEquals("已是最新版本", toast());

        // The server now reports version 2, named 2.0, so the same tap offers the update dialog
        // instead of a toast.
        StubServer.setLatestVersion(2, "2.0", false);
        tap(personal(R.id.ll_version));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateConfirmCancelDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
