/*
 * Pays a 50.50 order in each of four ways and checks the toast, the orders screen that follows,
 * the order's status and the user's balance in the stub store. Each test gets a confirm screen
 * from order(payment); pay() then presses create order and, for a card, fills the password dialog.
 * ends() reads the result toast, waits past the screen's delay and checks the tab of the
 * OrderActivity started next. The Alipay answer is set through PayTask's test status before
 * paying, and the WeChat answer comes after paying, as a PayResp delivered to WXPayEntryActivity.
 * One test stops and restarts the stub server around each request.
 */
package com.gallevan.communityapp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32: paying an order (50.50) by card, cash on delivery, Alipay or WeChat; then the orders screen. */
public class SupermarketConfirmOrderActivityTest extends SupermarketTest {

    /**
     * Set at the start of each test; pay, ends and order() all read it.
     */
    private SupermarketConfirmOrderActivity confirm;

    private Row order() {
        // The order's id comes from the intent that started the confirm screen.
        return saved("orders", confirm.getIntent().getStringExtra("order_id"));
    }

    private void pay(String password) {
        click(confirm, R.id.tv_create_order);
        // null stands for a payment with no password dialog: cash, Alipay or WeChat.
        if (password != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText(password);
            // Both lookups take the latest dialog, the one that tv_create_order has just opened.
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        }
    }

    /** The result shown, then the orders screen on its tab of paid ("2") or unpaid ("1") orders; the order's status. */
    private void ends(String result, String tab, String status) {
        // The result toast has its own view, so its text is read from tv_content instead of
        // through getTextOfLatestToast.
        assertEquals(result, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText());
        // OrderActivity is started only some time after the toast; 2200 ms covers that wait.
        sleep(2200);
        assertEquals(tab, next(confirm, OrderActivity.class).getIntent().getStringExtra("tag"));
        assertEquals(status, order().s("status"));
    }

    @Test
    public void aCardPaymentNeedsThePayPasswordAndTakesTheMoney() {
        confirm = order(R.id.rb_card);
        // The payment method and the total are read together in a single assertion.
        assertEquals("线上支付 ¥ 50.50", text(confirm, R.id.tv_pay_method) + " " + text(confirm, R.id.tv_total));
        pay("111111");
        // A wrong password leaves the confirm screen open, so pay can be called again with the
        // right one.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        pay("123456");
        ends("支付成功!", "2", "3");
        // 500.00 less 50.50 leaves 449.50; the cash test shows that 500.00 is the balance before
        // any payment.
        assertEquals("449.50", StubServer.store().user("1").s("balance"));
    }

    @Test
    public void aLostConnectionIsToldWhenTheOrderIsMadeAndWhenTheCardPays() {
        SupermarketCreateOrderActivity create = checkOut(cart("13800000001"));
        click(create, R.id.tv_delivery_method);
        // The delivery method opens a popup, and its item 1 is chosen from the popup's list.
        ListView methods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        click(create, R.id.rb_card);
        // With the server stopped, the create-order request fails with the connection toast.
        StubServer.stop();
        click(create, R.id.tv_create_order);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

        // Restarts the server on the port the tests route HTTP through, read from the
        // http.proxyPort system property.
        StubServer.start(Integer.getInteger("http.proxyPort"));
        click(create, R.id.tv_create_order);
        confirm = next(create, SupermarketConfirmOrderActivity.class);
        // Cleared so that the next assertion can't pass on the toast left by the earlier failure.
        ShadowToast.reset();
        StubServer.stop();
        click(confirm, R.id.tv_create_order);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        StubServer.start(Integer.getInteger("http.proxyPort"));
        click(confirm, R.id.tv_create_order);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText("123456");
        ShadowToast.reset();
        // The server is stopped after the password is typed, so only the payment request fails.
        StubServer.stop();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // The failed card payment leaves the order unpaid, with status 1.
        assertEquals("1", order().s("status"));
    }

    @Test
    public void cashOnDeliveryConfirmsTheOrderWithoutMoney() {
        confirm = order(R.id.rb_cash);
        assertEquals("货到付款", text(confirm, R.id.tv_pay_method));
        pay(null);
        // Cash on delivery gives status 4 instead of 3, and the balance stays at 500.00.
        ends("支付成功!", "2", "4");
        assertEquals("500.00", StubServer.store().user("1").s("balance"));
    }

    @Test
    public void anAlipayPaymentAnsweredUnpaidLeavesTheOrderToPay() {
        confirm = order(R.id.rb_alipay);
        pay(null);
        // Waits for the Alipay call to run before reading the order info it was given.
        sleep(300);
        // The order info starts with the order's name as out_trade_no and the 50.50 total.
        assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=\"" + order().s("name") + "\"&subject=\"在线超市订单\"&total_fee=\"50.50\""));
        ends("支付失败!", "1", "1");
    }

    @Test
    public void anAlipayPaymentAnsweredPaidIsPaidOnTheServer() {
        // Set before paying; with this result status the stubbed PayTask answers paid.
        PayTask.setTestResultStatus("9000");
        confirm = order(R.id.rb_alipay);
        pay(null);
        sleep(300);
        ends("支付成功!", "2", "3");
    }

    /** Pays by WeChat, which answers the app through its wxapi screen with this code. */
    private void weChatAnswers(int errCode) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installs a package named com.tencent.mm in the shadow package manager before the order
        // is made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        confirm = order(R.id.rb_wxpay);
        pay(null);
        // The request sent to WeChat carries the prepay id that the server stored on the order.
        assertEquals(order().s("prepay_id"), ((PayReq) WXAPIFactory.getLastReq()).prepayId);

        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The answer reaches the app as WXPayEntryActivity, started with the response's bundle as
        // extras.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();
    }

    @Test
    public void aWeChatPaymentAnsweredUnpaidLeavesTheOrderToPay() {
        // The order stays at status 1 with this error code.
        weChatAnswers(-2);
        ends("支付失败!", "1", "1");
    }

    @Test
    public void aWeChatPaymentIsPaidOnWeChatsNotice() {
        weChatAnswers(0);
        // The client's answer alone doesn't mark the order paid: the server's notify endpoint is
        // posted with the order name and 5050, the 50.50 total in cents, and answers SUCCESS
        // before the order reads as paid.
        assertEquals("SUCCESS", post("Api/Wxpay/notify", "out_trade_no", order().s("name"), "result_code", "SUCCESS", "total_fee", "5050"));
        ends("支付成功!", "2", "3");
    }
}
