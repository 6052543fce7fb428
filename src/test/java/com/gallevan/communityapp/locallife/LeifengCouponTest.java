/*
 * Robolectric tests of buying a group-buy package and managing the coupons it gives, built on
 * LocalLifeTest. payment walks from a shop's detail through the package and order screens to
 * payment and keeps the screens in fields for later checks. pay, confirm and payResult then pay by
 * card password, Alipay or WeChat. open reaches the coupon lists through the personal tab and the
 * wallet, and unused and row read their rows. Orders on the server are read through their number,
 * and payState "1" or "2" tells unpaid from paid.
 */
package com.gallevan.communityapp.locallife;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.LeifengCouponActivity;
import com.gallevan.communityapp.activity.LeifengCouponCreateOrderActivity;
import com.gallevan.communityapp.activity.LeifengCouponManagementActivity;
import com.gallevan.communityapp.activity.LeifengCouponNotUsedDetailActivity;
import com.gallevan.communityapp.activity.LeifengCouponPaymentActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.activity.WalletActivity;
import com.gallevan.communityapp.view.PayPwdSettingNoticeDialog;
import com.gallevan.communityapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J43: view a group-buy package, create its order and pay it by card, Alipay or WeChat.
 * J44: my group-buy coupons, unused, used and expired; a coupon's detail with refund and evaluation.
 */
public class LeifengCouponTest extends LocalLifeTest {

    /**
     * payment sets coupon and create; coupons is set by open or after a card payment, and the
     * helpers below read it.
     */
    private LeifengCouponActivity coupon;
    private LeifengCouponCreateOrderActivity create;
    private LeifengCouponManagementActivity coupons;

    /** The payment screen of a new order of the nearest food shop's first package, bought by this user. */
    private LeifengCouponPaymentActivity payment(String phone) {
        // Shop 0 is the nearest food shop, and its first package is the one the tests buy.
        LocalLifeShopDetailActivity detail = shop(phone, 0);
        tap((AdapterView<?>) detail.findViewById(R.id.lv_leifeng_coupon), 0);
        coupon = next(detail, LeifengCouponActivity.class);
        click(coupon, R.id.tv_buy);
        create = next(coupon, LeifengCouponCreateOrderActivity.class);
        click(create, R.id.tv_create_order);
        // Creating the order on the server gives the number shown in tv_order_name, which payState
        // looks up.
        return next(create, LeifengCouponPaymentActivity.class);
    }

    /**
     * pay_state is "1" for an order not yet paid and "2" for a paid one.
     */
    private static String payState(String number) {
        return StubServer.store().find("ll_orders", "name", number).str("pay_state");
    }

    /**
     * Picks the payment method's radio button, then taps pay.
     */
    private static void pay(LeifengCouponPaymentActivity payment, int method) {
        click(payment, method);
        click(payment, R.id.tv_pay);
    }

    /** Confirms the dialog shown, the pay password typed in first when one is given. */
    private static void confirm(String pwd) {
        // The confirm dialog is the last one shown. A null password skips the field for dialogs
        // that have none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (pwd != null) {
            ((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
    }

    /** What the payment result toast says, once one is shown (Alipay answers from its own thread). */
    private static String payResult() throws InterruptedException {
        // Waits up to 100 rounds of 20 ms for a toast, running the main looper each time so an
        // answer from the Alipay thread can post one.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            settle();
        }
        // The result toast uses its own layout, so its text is read from tv_content rather than
        // from the toast's default text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void buysAPackageByCardAndFindsItAmongTheUnusedCoupons() throws Exception {
        LeifengCouponPaymentActivity payment = payment("13800000001");
        assertEquals("双人火锅套餐", text(coupon, R.id.tv_package_name));
        assertEquals("蜀香火锅", text(coupon, R.id.tv_shop_name));
        // The package costs 98.00, and the order screen and payment screen show the same amount in
        // their own formats.
        assertEquals("￥: 98.00", text(coupon, R.id.tv_price));
        assertEquals(3, ((AdapterView<?>) coupon.findViewById(R.id.lv_goods)).getCount());
        assertEquals(5, ((AdapterView<?>) coupon.findViewById(R.id.lv_evaluation)).getCount());
        assertEquals("98.0", text(create, R.id.tv_total));
        assertEquals("¥ 98.00", text(payment, R.id.tv_total));

        pay(payment, R.id.rb_card);
        confirm("123456");
        assertEquals("支付成功!", payResult());
        // The card payment draws the 98.00 from the wallet: 500.00 - 98.00 = 402.00.
        assertEquals("402.00", balance("1"));
        assertEquals("2", payState(text(payment, R.id.tv_order_name)));
        // After later(2000), the payment screen has started the coupon list.
        later(2000);
        coupons = next(payment, LeifengCouponManagementActivity.class);
        later(700);
        // User 1 already had one unused coupon, and the purchase adds one more.
        assertEquals(2, unused().getCount());
        assertEquals("双人火锅套餐", text(unused().getAdapter().getView(0, null, unused()), R.id.tv_package_name));
    }

    @Test
    public void aWrongPayPasswordIsRefusedAndAUserWithoutOneIsSentToSetIt() throws Exception {
        LeifengCouponPaymentActivity payment = payment("13800000001");
        pay(payment, R.id.rb_card);
        confirm("654321");
        // A wrong password is refused before any money moves, so the balance and the pay state
        // stay as they were.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", balance("1"));
        assertEquals("1", payState(text(payment, R.id.tv_order_name)));

        // User 2 has no pay password, so a card payment brings up the notice to set one instead of
        // the password dialog.
        payment = payment("13800000002");
        pay(payment, R.id.rb_card);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayPwdSettingNoticeDialog);
    }

    /**
     * Builds the coupon row through the adapter and taps its checkbox, then settles so the total
     * is redone.
     */
    private static void tick(AdapterView<?> coupons, int position) {
        coupons.getAdapter().getView(position, null, coupons).findViewById(R.id.cb_coupon).performClick();
        settle();
    }

    @Test
    public void aCouponLowersTheTotalAndAlipayPaysIt() throws Exception {
        LeifengCouponPaymentActivity payment = payment("13800000001");
        AdapterView<?> coupons = payment.findViewById(R.id.lv_coupon);
        tick(coupons, 2); // 30 off from 200, and the package costs 98
        assertEquals("该优惠券不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("¥ 98.00", text(payment, R.id.tv_total));
        tick(coupons, 0); // 10 off from 40
        // The 10-off coupon takes the 98.00 package to 88.00.
        assertEquals("¥ 88.00", text(payment, R.id.tv_total));

        ShadowToast.reset();
        PayTask.setTestResultStatus("9000");
        pay(payment, R.id.rb_alipay);
        assertEquals("支付成功!", payResult());
        // The amount sent to Alipay is the discounted 88.00, not the package price.
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"88.00\""));
        assertEquals("2", payState(text(payment, R.id.tv_order_name)));
        // The coupon used is marked state 2 once the order is paid.
        assertEquals("2", StubServer.store().byId("coupons", "1").str("state"));
    }

    @Test
    public void weChatPaysTheOrder() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LeifengCouponPaymentActivity payment = payment("13800000001");
        pay(payment, R.id.rb_weixin);
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        // The prepay id the server hands WeChat is the order number with "wx" before it.
        assertEquals("wx" + text(payment, R.id.tv_order_name), req.prepayId);

        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // Delivering a PayResp with errCode 0 to WXPayEntryActivity plays WeChat's return to the
        // app.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();
        assertEquals("支付成功!", payResult());
        String number = text(payment, R.id.tv_order_name); // WeChat's notice to the server, played here
        // total_fee is in fen, so 9800 is the 98.00 package.
        assertEquals("SUCCESS", post("Submarket/Wxpay/notify", "out_trade_no", number, "result_code", "SUCCESS", "total_fee", "9800"));
        assertEquals("2", payState(number));
    }

    @Test
    public void aPackageThatDidNotLoadCannotBeBought() {
        LocalLifeShopDetailActivity detail = shop(0);
        // The server stops after the shop list has loaded but before the package opens, so the
        // package screen gets no data.
        StubServer.stop();
        tap((AdapterView<?>) detail.findViewById(R.id.lv_leifeng_coupon), 0);
        LeifengCouponActivity coupon = next(detail, LeifengCouponActivity.class);
        click(coupon, R.id.tv_buy);
        // With no package loaded, buy starts no order screen.
        assertNull(shadowOf(coupon).getNextStartedActivity());
    }

    /** My group-buy coupons, reached as user 13800000001 through the personal tab and the wallet. */
    private void open() {
        loginAs("13800000001", "123456");
        start();
        click(main, R.id.iv_personal);
        // The wallet entry is found in the personal fragment's own view, reached by the fragment's
        // tag.
        main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView().findViewById(R.id.tv_wallet).performClick();
        WalletActivity wallet = next(main, WalletActivity.class);
        click(wallet, R.id.ll_leifeng_coupon);
        coupons = next(wallet, LeifengCouponManagementActivity.class);
        // later(700) lets the coupon lists load before they are read.
        later(700);
    }

    private AdapterView<?> unused() {
        // The first fragment of the coupon screen holds the list of unused coupons.
        return coupons.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_leifeng_coupon);
    }

    private View row(int position) {
        // Each call builds a fresh row from the adapter with no view to reuse, so the row reflects
        // the adapter's data at the time of the call.
        AdapterView<?> list = coupons.findViewById(R.id.lv_coupon);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void anUnusedCouponShowsItsCodeAndCanBeRefunded() {
        open();
        assertEquals(1, unused().getCount());
        assertEquals("双人火锅套餐", text(unused().getAdapter().getView(0, null, unused()), R.id.tv_package_name));
        tap(unused(), 0);
        LeifengCouponNotUsedDetailActivity detail = next(coupons, LeifengCouponNotUsedDetailActivity.class);
        // The detail screen shows the coupon's code, its state and the shop it belongs to.
        assertEquals("20261201000003", text(detail, R.id.tv_code));
        assertEquals("未使用", text(detail, R.id.tv_state));
        assertEquals("蜀香火锅", text(detail, R.id.tv_shop_name));

        click(detail, R.id.tv_refund);
        confirm(null);
        assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // After the refund, the unused list is empty and the 98.00 package goes back to the
        // wallet: 500.00 + 98.00 = 598.00.
        assertEquals(0, unused().getCount());
        assertEquals("598.00", balance("1"));
    }

    @Test
    public void aUsedCouponIsEvaluatedOnceAndCanBeBoughtAgain() {
        open();
        click(coupons, R.id.tv_already_used);
        assertEquals("四人欢聚套餐", text(row(0), R.id.tv_package_name));
        row(0).findViewById(R.id.tv_to_evaluate).performClick();
        LeifengCouponNotUsedDetailActivity detail = next(coupons, LeifengCouponNotUsedDetailActivity.class);
        assertEquals("已使用", text(detail, R.id.tv_state));
        ((EditText) detail.findViewById(R.id.et_content)).setText("海鲜很新鲜");
        click(detail, R.id.tv_submit);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Once evaluated, the row's button reads 已评价, and the evaluation is stored against seller
        // 1.
        assertEquals("已评价", text(row(0), R.id.tv_to_evaluate));
        assertEquals("1", StubServer.store().find("ll_evaluates", "content", "海鲜很新鲜").str("seller_id"));

        row(0).findViewById(R.id.tv_buy_again).performClick();
        LeifengCouponActivity again = next(coupons, LeifengCouponActivity.class);
        // Buy-again opens the package of the used coupon.
        assertEquals("四人欢聚套餐", text(again, R.id.tv_package_name));
    }

    @Test
    public void anExpiredCouponCanBeRefundedOnce() {
        // An extra paid order is put on the server before opening, so the expired list has a row
        // to refund.
        StubServer.store().insert("ll_orders", Row.of("name", "20250601000004", "userid", "1", "group_id", "103", "number", "1",
                "total", "50.00", "add_time", "2025-06-01 12:00", "state", "1", "pay_state", "2", "evaluate", "1", "coupon", ""));
        open();
        click(coupons, R.id.tv_expired);
        assertEquals("夏日特惠套餐", text(row(0), R.id.tv_package_name));
        row(0).findViewById(R.id.tv_refund).performClick();
        confirm(null);
        assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
        // After the refund, the row's button reads 已退款 instead of offering the refund again.
        assertEquals("已退款", text(row(0), R.id.tv_refund));
        assertEquals("600.00", balance("1"));
        AdapterView<?> list = coupons.findViewById(R.id.lv_coupon);
        // Row 0's refunded view is handed to getView for row 1, and the text must go back to 申请退款
        // so the refunded label does not carry over.
        assertEquals("申请退款", text(list.getAdapter().getView(1, row(0), list), R.id.tv_refund)); // a row scrolled in reuses one
    }
}
