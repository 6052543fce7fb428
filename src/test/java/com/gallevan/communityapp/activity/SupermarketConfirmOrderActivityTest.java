package com.gallevan.communityapp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
import com.gallevan.communityapp.view.InputLeifengCardPwdDialog;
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
import static org.robolectric.Shadows.shadowOf;

/** J32: paying an order by card, cash on delivery, Alipay and WeChat, then the orders screen. */
public class SupermarketConfirmOrderActivityTest extends SupermarketTest {

    private static String payResult() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    private static void password(String pwd) {
        InputLeifengCardPwdDialog dialog = (InputLeifengCardPwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText(pwd);
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
    }

    /** After the result, the orders screen opens on the tab of paid ("2") or unpaid ("1") orders; the order's status. */
    private static void ends(SupermarketConfirmOrderActivity confirm, String result, String tab, String status) {
        assertEquals(result, payResult());
        sleep(2200);
        assertEquals(tab, next(confirm, OrderActivity.class).getIntent().getStringExtra("tag"));
        assertEquals(status, StubServer.store().byId("orders", confirm.getIntent().getStringExtra("order_id")).s("status"));
    }

    @Test
    public void aCardPaymentTakesTheRightPayPasswordAndTheMoney() {
        SupermarketConfirmOrderActivity confirm = order(R.id.rb_card);
        assertEquals("线上支付 ¥ 50.50", text(confirm, R.id.tv_pay_method) + " " + text(confirm, R.id.tv_total));

        click(confirm, R.id.tv_create_order);
        password("111111");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        click(confirm, R.id.tv_create_order);
        password("123456");
        ends(confirm, "支付成功!", "2", "3");
        Row user = StubServer.store().user("1");
        assertEquals("449.50", user.s("balance"));
    }

    @Test
    public void aShortBalanceIsRefused() {
        SupermarketConfirmOrderActivity confirm = order(R.id.rb_card);
        StubServer.store().user("1").put("balance", "50.00");

        click(confirm, R.id.tv_create_order);
        password("123456");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("1", StubServer.store().byId("orders", confirm.getIntent().getStringExtra("order_id")).s("status"));
    }

    @Test
    public void cashOnDeliveryConfirmsTheOrderWithoutTakingMoney() {
        SupermarketConfirmOrderActivity confirm = order(R.id.rb_cash);
        assertEquals("货到付款", text(confirm, R.id.tv_pay_method));

        click(confirm, R.id.tv_create_order);
        ends(confirm, "支付成功!", "2", "4");
        assertEquals("500.00", StubServer.store().user("1").s("balance"));
    }

    @Test
    public void anUnpaidAlipayPaymentLeavesTheOrderToPay() {
        SupermarketConfirmOrderActivity confirm = order(R.id.rb_alipay);

        click(confirm, R.id.tv_create_order);
        sleep(300);
        String name = StubServer.store().byId("orders", confirm.getIntent().getStringExtra("order_id")).s("name");
        assertEquals(true, PayTask.getLastOrderInfo().contains("\"out_trade_no\":\"" + name + "\",\"total_amount\":\"50.50\""));
        ends(confirm, "支付失败!", "1", "1");
    }

    @Test
    public void anUnpaidWeChatPaymentLeavesTheOrderToPay() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        SupermarketConfirmOrderActivity confirm = order(R.id.rb_wxpay);

        click(confirm, R.id.tv_create_order);
        Row saved = StubServer.store().byId("orders", confirm.getIntent().getStringExtra("order_id"));
        assertEquals(saved.s("prepay_id"), ((PayReq) WXAPIFactory.getLastReq()).prepayId);
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        Bundle answer = new Bundle();
        cancelled.toBundle(answer);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();
        ends(confirm, "支付失败!", "1", "1");
    }
}
