/*
 * Covers the detail screen of unpaid orders. Paying hands the order to the confirm screen of the
 * shop it came from, and cancelling goes through a popup of reasons. unpaid() opens a row of the
 * to-pay tab and keeps the orders screen in a field, so a test can recount that tab after the
 * action. Results are checked in the stub server's store: order status, coupon state, balance and
 * points.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallevan.communityapp.OrderTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J53: an unpaid order's detail, paid on the confirm screen of its shop, or cancelled with a reason. */
public class OrderForThePaymentActivityTest extends OrderTest {

    /**
     * Set by unpaid(). The tab counts at the end of a test are read from this screen, which was
     * opened before the action.
     */
    private OrderActivity orders;

    /** Row 0 to pay is the health-care order 100901, row 1 the supermarket's order 1. */
    private OrderForThePaymentActivity unpaid(int row) {
        orders = orders();
        return open(orders, list(orders, 0), row, OrderForThePaymentActivity.class);
    }

    private static PopupWindow reasons() {
        // The reasons popup is looked up as the application's latest popup window each time it is
        // needed, since the test holds no reference to it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aSupermarketOrderIsPaidOnTheSupermarketConfirmScreen() {
        OrderForThePaymentActivity detail = unpaid(1);
        assertEquals("在线超市 202406011000000001 储值卡 服务中心自提", text(detail, R.id.tv_from) + " "
                + text(detail, R.id.tv_order_number) + " " + text(detail, R.id.tv_pay_method) + " " + text(detail, R.id.tv_delivery_method));
        click(detail, R.id.tv_confirm);
        SupermarketConfirmOrderActivity confirm = next(detail, SupermarketConfirmOrderActivity.class);
        // Confirming replaces the detail screen rather than stacking the confirm screen on it.
        assertTrue(detail.isFinishing());
        assertEquals("¥ 24.60", text(confirm, R.id.tv_total));
        pay(confirm, "123456");
        assertEquals("3", saved("orders", "1").s("status"));
        // Worked: 475.40 plus the 24.60 total gives the same starting balance of 500.00 that the
        // refund test adds to.
        assertEquals("475.40", StubServer.store().user("1").s("balance"));
        // The new orders screen is only looked for after this wait, so the confirm screen is
        // expected to open it some time after payment, not at once.
        sleep(2200);
        assertEquals(4, list(next(confirm, OrderActivity.class), 1).getCount());
        // The to-pay tab of the earlier screen drops from its two rows to one.
        assertEquals(1, list(orders, 0).getCount());
    }

    @Test
    public void aHealthCareOrderIsPaidOnTheHealthCareConfirmScreen() {
        OrderForThePaymentActivity detail = unpaid(0);
        assertEquals("社区医疗 雷锋专送 09:00", text(detail, R.id.tv_from) + " " + text(detail, R.id.tv_delivery_method));
        click(detail, R.id.tv_confirm);
        HealthCareConfirmOrderActivity confirm = next(detail, HealthCareConfirmOrderActivity.class);
        assertEquals("100901 1", confirm.getIntent().getStringExtra("order_id") + " " + confirm.getIntent().getStringExtra("tag"));
    }

    @Test
    public void aCancelWithAReasonGivesBackTheCouponAndThePoints() {
        OrderForThePaymentActivity detail = unpaid(1);
        click(detail, R.id.tv_cancel);
        ListView list = reasons().getContentView().findViewById(R.id.lv_reason);
        // Position 1 is the second reason, and the assertions below expect it to be saved as
        // cancel_reason 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(reasons().getContentView(), R.id.tv_confirm);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_closed).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_handle).getVisibility());
        Row order = saved("orders", "1");
        assertEquals("2 2", order.s("status") + " " + order.s("cancel_reason"));
        // Cancelling is expected to return coupon 3 to state 1 and set the user's points to 220.
        assertEquals("1", saved("coupons", "3").s("state"));
        assertEquals("220", StubServer.store().user("1").s("integral"));
        // The cancelled order leaves the to-pay tab of the screen opened before the cancel.
        assertEquals(1, list(orders, 0).getCount());
    }

    @Test
    public void aCancelNeedsAReason() {
        OrderForThePaymentActivity detail = unpaid(1);
        click(detail, R.id.tv_cancel);
        click(reasons().getContentView(), R.id.tv_confirm);
        // With no reason picked, confirm keeps the popup open and the order stays at status 1.
        assertTrue(reasons().isShowing());
        assertEquals("1", saved("orders", "1").s("status"));
    }
}
