/*
 * Tests medicine checkout from the seeded cart of user 1 through to each payment way, with the
 * stub server as backend. `createOrder` and `confirm` walk the cart, create-order and confirm
 * screens. `order` reads the newest order row. `result` checks the pay toast and the order screen
 * that opens after it. Card payment checks the pay password and the balance. Cash sets its own
 * status. Alipay and WeChat go through test doubles of their SDKs, whose last request and answer
 * the tests inspect and set. Some tests stop and restart the stub server to check failure toasts,
 * and they must restart it on the proxy port the app uses.
 */
package com.gallevan.communityapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.view.InputLeifengCardPwdDialog;
import com.gallevan.communityapp.view.PayPwdSettingNoticeDialog;
import com.gallevan.communityapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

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

/** J39: a medicine order made from the cart, and paid by card, cash on delivery, Alipay or WeChat. */
public class HealthCareConfirmOrderActivityTest extends AppTest {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The create-order screen for the whole seeded cart of 张三. */
    static HealthCareCreateOrderActivity createOrder() {
        // Reuses the cart test's helper, which opens the cart with every seeded item in it.
        HealthCareShoppingCarActivity cart = HealthCareShoppingCarActivityTest.openCart();
        cart.findViewById(R.id.tv_create_order).performClick();
        return next(cart, HealthCareCreateOrderActivity.class);
    }

    /** Delivery now by 雷锋专送, paid with the radio button `pay`: the confirm screen of the new order. */
    static HealthCareConfirmOrderActivity confirm(int pay) {
        HealthCareCreateOrderActivity create = createOrder();
        create.findViewById(R.id.tv_delivery_time).performClick();
        settle();
        // Accepts the time picker's preset time, which fills the delivery time the create screen
        // requires.
        DialogFragment picker = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("hour_minute");
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // `pay` is the id of one of the create screen's payment radio buttons.
        create.findViewById(pay).performClick();
        create.findViewById(R.id.tv_create_order).performClick();
        settle();
        return next(create, HealthCareConfirmOrderActivity.class);
    }

    static Row order() {
        List<Row> orders = StubServer.store().table("med_orders"); // the new one follows the seeded ones
        // Takes the last row of the table as the order this test just created.
        return orders.get(orders.size() - 1);
    }

    /** The pay-result toast's text, then 2 s later the order screen it opens with its tag. */
    static void result(HealthCareConfirmOrderActivity confirm, String toast, String tag) throws Exception {
        settle();
        // The toast uses a custom layout, so its text is read from `tv_content` rather than
        // through `getTextOfLatestToast`.
        TextView content = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
        assertEquals(toast, content.getText().toString());
        // Waits past the 2 s delay in real time, then settles so the delayed start of the order
        // screen runs.
        Thread.sleep(2300);
        settle();
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The tag chooses the order list's tab: "2" after a payment, "1" for unpaid.
        assertEquals(tag, next.getStringExtra("tag"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void anOrderOfTheCartIsPaidByCardWithThePayPassword() throws Exception {
        HealthCareConfirmOrderActivity confirm = confirm(R.id.rb_card);
        assertEquals("张三", text(confirm, R.id.tv_delivery_name));
        assertEquals("青鸟驿站卡支付", text(confirm, R.id.tv_pay_method));
        // The 33.50 total is the whole seeded cart.
        assertEquals("¥ 33.50", text(confirm, R.id.tv_total));
        ListView lv = confirm.findViewById(R.id.lv_goods);
        assertEquals("10g*9袋", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_goods_format)).getText().toString());
        // Creating the order empties the user's cart on the server.
        assertEquals(0, StubServer.store().where("med_cart", "userid", "1").size());

        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        InputLeifengCardPwdDialog dialog = (InputLeifengCardPwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("123456");
        dialog.findViewById(R.id.tv_confirm).performClick();
        result(confirm, "支付成功!", "2");
        // A card payment moves the order to status "3".
        assertEquals("3", order().s("status"));
        // The card balance is 500.00 before payment, and 500.00 − 33.50 = 466.50.
        assertEquals("466.50", StubServer.store().user("1").s("balance"));
    }

    @Test
    public void aWrongPayPasswordPaysNothingAndLeavingShowsTheUnpaidOrder() {
        HealthCareConfirmOrderActivity confirm = confirm(R.id.rb_card);
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        InputLeifengCardPwdDialog dialog = (InputLeifengCardPwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("654321");
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // A refused password leaves the order unpaid (status "1") and the balance at 500.00.
        assertEquals("1", order().s("status"));
        assertEquals("500.00", StubServer.store().user("1").s("balance"));

        confirm.findViewById(R.id.iv_top_back).performClick();
        HealthCareOrderStateActivity state = next(confirm, HealthCareOrderStateActivity.class);
        assertEquals("张三", text(state, R.id.tv_delivery_name));
        // The state screen names the card payment "雷锋卡支付", while the confirm screen showed
        // "青鸟驿站卡支付".
        assertEquals("雷锋卡支付", text(state, R.id.tv_pay_method));
        assertEquals("33.50", text(state, R.id.tv_total));
        assertEquals("待支付:1", text(state, R.id.tv_create_order));
        ListView lv = state.findViewById(R.id.lv_goods);
        assertEquals(2, lv.getAdapter().getCount());
        state.findViewById(R.id.iv_top_back).performClick();
        assertTrue(state.isFinishing());
    }

    @Test
    public void aLostConnectionIsToldWhenTheOrderIsMadeAndWhenTheCardPays() {
        HealthCareCreateOrderActivity create = createOrder();
        create.findViewById(R.id.tv_delivery_method).performClick();
        ListView methods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
        // Method 1 is the service-centre pick-up, which needs no delivery time.
        methods.performItemClick(null, 1, 1);
        create.findViewById(R.id.rb_card).performClick();
        // With the server down, creating the order must fail with a connection toast rather than
        // open the confirm screen.
        StubServer.stop();
        create.findViewById(R.id.tv_create_order).performClick();
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

        // Restarts on the port the tests' proxy setting names, so the app's requests reach the
        // server again.
        StubServer.start(Integer.getInteger("http.proxyPort"));
        create.findViewById(R.id.tv_create_order).performClick();
        settle();
        HealthCareConfirmOrderActivity confirm = next(create, HealthCareConfirmOrderActivity.class);
        // Cleared so the next assertion sees only a toast raised after this point.
        ShadowToast.reset();
        StubServer.stop();
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        StubServer.start(Integer.getInteger("http.proxyPort"));
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        InputLeifengCardPwdDialog dialog = (InputLeifengCardPwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("123456");
        ShadowToast.reset();
        StubServer.stop();
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // None of the failed calls changed the order, which is still unpaid.
        assertEquals("1", order().s("status"));
    }

    @Test
    public void withoutAPayPasswordTheCardAsksToSetOne() {
        // An empty pay password counts as none set, so the card path asks the user to set one.
        StubServer.store().user("1").put("pay_password", "");
        HealthCareConfirmOrderActivity confirm = confirm(R.id.rb_card);
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        PayPwdSettingNoticeDialog dialog = (PayPwdSettingNoticeDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Accepting the notice opens the pay-password setup screen, and the order stays unpaid.
        next(confirm, UpdatePayPasswordTelphoneActivity.class);
        assertEquals("1", order().s("status"));
    }

    @Test
    public void cashOnDeliveryWithPickUpAtTheServiceCentre() throws Exception {
        HealthCareCreateOrderActivity create = createOrder();
        create.findViewById(R.id.tv_create_order).performClick();
        // Delivery now needs a time, so the first attempt is refused before the pick-up method is
        // chosen.
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.tv_delivery_method).performClick();
        ListView methods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
        methods.performItemClick(null, 1, 1);
        create.findViewById(R.id.tv_create_order).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.rb_cash).performClick();
        create.findViewById(R.id.tv_create_order).performClick();
        settle();
        HealthCareConfirmOrderActivity confirm = next(create, HealthCareConfirmOrderActivity.class);
        assertEquals("货到付款", text(confirm, R.id.tv_pay_method));

        confirm.findViewById(R.id.tv_create_order).performClick();
        result(confirm, "支付成功!", "2");
        // Cash on delivery gives the order status "4" and state "2", unlike the card's status "3".
        assertEquals("4", order().s("status"));
        assertEquals("2", order().s("state"));
    }

    @Test
    public void alipayIsSignedForTheOrderWhichStaysUnpaidWhenAlipayIsLeft() throws Exception {
        HealthCareConfirmOrderActivity confirm = confirm(R.id.rb_alipay);
        assertEquals("线上支付", text(confirm, R.id.tv_pay_method));
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        // Gives the payment's background thread time to get the Alipay double's answer before the
        // result is settled.
        Thread.sleep(300);
        result(confirm, "支付失败!", "1");
        // The signed order info starts with the order name as trade number, the subject and the
        // total 33.50.
        assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=\"" + order().s("name") + "\"&subject=\"社区医疗订单\"&total_fee=\"33.50\""));
        // Without a paid answer from Alipay, the order stays unpaid.
        assertEquals("1", order().s("status"));
    }

    @Test
    public void alipayAnsweringPaidPaysTheOrderOnTheServer() throws Exception {
        // "9000" is Alipay's success status, so the double answers paid.
        PayTask.setTestResultStatus("9000");
        HealthCareConfirmOrderActivity confirm = confirm(R.id.rb_alipay);
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        Thread.sleep(300);
        result(confirm, "支付成功!", "2");
        assertEquals("3", order().s("status"));
    }

    @Test
    public void weChatPaysTheOrderWhenWeChatAnswersPaid() throws Exception {
        // Registers the WeChat package so the app finds WeChat installed and offers the WeChat
        // path.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        HealthCareConfirmOrderActivity confirm = confirm(R.id.rb_wxpay);
        confirm.findViewById(R.id.tv_create_order).performClick();
        settle();
        // The stub server's prepay id is "wx" followed by the order name.
        assertEquals("wx" + order().s("name"), ((PayReq) WXAPIFactory.getLastReq()).prepayId);

        // Builds the callback screen with an `errCode` 0 response, the bundle WeChat hands back
        // after a successful payment.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup();
        result(confirm, "支付成功!", "2");
        // The app's success toast alone doesn't pay the order, which waits for the server-side
        // notify.
        assertEquals("1", order().s("status"));
        // WeChat Pay's `total_fee` is in fen, so 3350 matches the 33.50 total.
        assertEquals("SUCCESS", post("Medicine/Wxpay/notify", "out_trade_no", order().s("name"), "result_code", "SUCCESS", "total_fee", "3350"));
        assertEquals("3", order().s("status"));
    }
}
