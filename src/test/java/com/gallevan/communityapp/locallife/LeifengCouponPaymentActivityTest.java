package com.gallevan.communityapp.locallife;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.LeifengCouponActivity;
import com.gallevan.communityapp.activity.LeifengCouponCreateOrderActivity;
import com.gallevan.communityapp.activity.LeifengCouponManagementActivity;
import com.gallevan.communityapp.activity.LeifengCouponPaymentActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.view.PayPwdSettingNoticeDialog;
import com.gallevan.communityapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J43: view a group-buy package, create its order and pay it by card, Alipay or WeChat. */
public class LeifengCouponPaymentActivityTest extends LocalLifeTest {

    @After
    public void unpaid() {
        PayTask.setTestResultStatus(null);
    }

    /** The payment screen of a new order of the first package of the nearest food shop. */
    private LeifengCouponPaymentActivity payment(String phone) {
        LocalLifeShopDetailActivity detail = shop(phone, 0);
        tap((AdapterView<?>) detail.findViewById(R.id.lv_leifeng_coupon), 0);
        LeifengCouponActivity coupon = next(detail, LeifengCouponActivity.class);
        click(coupon, R.id.tv_buy);
        LeifengCouponCreateOrderActivity create = next(coupon, LeifengCouponCreateOrderActivity.class);
        click(create, R.id.tv_create_order);
        return next(create, LeifengCouponPaymentActivity.class);
    }

    private static JSONObject order(String userid, String number) {
        for (Object o : JSON.parseObject(post("Submarket/Order/orderList", "user", userid, "state", "1")).getJSONArray("data")) {
            if (number.equals(((JSONObject) o).getString("name"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String balance(String userid) {
        return StubServer.store().user(userid).str("balance");
    }

    private static void pay(LeifengCouponPaymentActivity payment, int method) {
        click(payment, method);
        click(payment, R.id.tv_pay);
    }

    private static void password(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
    }

    /** What the payment result toast says, once one is shown (Alipay answers from its own thread). */
    private static String payResult() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            settle();
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void buysAPackageByCardAndFindsItAmongTheUnusedCoupons() throws Exception {
        LocalLifeShopDetailActivity detail = shop(0);
        tap((AdapterView<?>) detail.findViewById(R.id.lv_leifeng_coupon), 0);
        LeifengCouponActivity coupon = next(detail, LeifengCouponActivity.class);
        assertEquals("双人火锅套餐", text(coupon.getWindow().getDecorView(), R.id.tv_package_name));
        assertEquals("蜀香火锅", text(coupon.getWindow().getDecorView(), R.id.tv_shop_name));
        assertEquals("￥: 98.00", text(coupon.getWindow().getDecorView(), R.id.tv_price));
        assertEquals(3, ((AdapterView<?>) coupon.findViewById(R.id.lv_goods)).getCount());
        assertEquals(5, ((AdapterView<?>) coupon.findViewById(R.id.lv_evaluation)).getCount());

        click(coupon, R.id.tv_buy);
        LeifengCouponCreateOrderActivity create = next(coupon, LeifengCouponCreateOrderActivity.class);
        assertEquals("98.0", text(create.getWindow().getDecorView(), R.id.tv_total));
        click(create, R.id.tv_create_order);
        LeifengCouponPaymentActivity payment = next(create, LeifengCouponPaymentActivity.class);
        String number = text(payment.getWindow().getDecorView(), R.id.tv_order_name);
        assertEquals("¥ 98.00", text(payment.getWindow().getDecorView(), R.id.tv_total));

        pay(payment, R.id.rb_card);
        password("123456");
        assertEquals("支付成功!", payResult());
        assertEquals("402.00", balance("1"));
        later(2000);
        LeifengCouponManagementActivity coupons = next(payment, LeifengCouponManagementActivity.class);
        later(700);
        AdapterView<?> unused = coupons.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_leifeng_coupon);
        assertEquals(2, unused.getCount());
        assertEquals("双人火锅套餐", text(unused.getAdapter().getView(0, null, unused), R.id.tv_package_name));
        assertEquals("2", order("1", number).getString("pay_state"));
    }

    @Test
    public void aWrongPayPasswordIsRefusedAndAUserWithoutOneIsSentToSetIt() throws Exception {
        LeifengCouponPaymentActivity payment = payment("13800000001");
        String number = text(payment.getWindow().getDecorView(), R.id.tv_order_name);
        pay(payment, R.id.rb_card);
        password("654321");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", balance("1"));
        assertNull(order("1", number));

        payment = payment("13800000002");
        pay(payment, R.id.rb_card);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayPwdSettingNoticeDialog);
    }

    @Test
    public void alipayIsAskedForTheOrdersTotalAndItsAnswerIsShown() throws Exception {
        LeifengCouponPaymentActivity payment = payment("13800000001");
        String number = text(payment.getWindow().getDecorView(), R.id.tv_order_name);
        pay(payment, R.id.rb_alipay);
        assertEquals("支付失败!", payResult());

        ShadowToast.reset();
        PayTask.setTestResultStatus("9000");
        click(payment, R.id.tv_pay);
        assertEquals("支付成功!", payResult());
        assertTrue(PayTask.getLastOrderInfo().contains("out_trade_no=\"" + number + "\""));
        assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"98.00\""));
    }

    @Test
    public void weChatPayIsAskedForTheOrderAndItsAnswerIsShown() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LeifengCouponPaymentActivity payment = payment("13800000001");
        String number = text(payment.getWindow().getDecorView(), R.id.tv_order_name);
        pay(payment, R.id.rb_weixin);
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        assertEquals("wx" + number, req.prepayId);

        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();
        assertEquals("支付成功!", payResult());
    }

    @Test
    public void aPackageTakenOffSaleMeanwhileCannotBeBought() throws Exception {
        LocalLifeShopDetailActivity detail = shop(0);
        StubServer.store().byId("ll_groups", "101").put("end_time", "2026-01-31");
        tap((AdapterView<?>) detail.findViewById(R.id.lv_leifeng_coupon), 0);
        LeifengCouponActivity coupon = next(detail, LeifengCouponActivity.class);
        click(coupon, R.id.tv_buy);
        assertNull(shadowOf(coupon).getNextStartedActivity());
    }
}
