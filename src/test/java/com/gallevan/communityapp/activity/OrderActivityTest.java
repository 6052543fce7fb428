/*
 * Checks OrderActivity's state tabs and its all-orders list against the stub server's order data,
 * using OrderTest helpers such as list, all, row, pullDown and toEnd. The first test reads the
 * total count, the per-tab counts and the paging of all orders. The second changes the server
 * behind an open tab and pulls down to refresh. The third places a cash-on-delivery health-care
 * order and follows the app into the orders screen.
 */
package com.gallevan.communityapp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.gallevan.communityapp.OrderTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J52: the orders by state in four tabs with the count, and all orders page by page; the orders after paying. */
public class OrderActivityTest extends OrderTest {

    @Test
    public void theTabsListTheOrdersByStateAndAllOrdersComePageByPage() {
        OrderActivity orders = orders();
        assertEquals("共 9 单", text(orders, R.id.tv_number));
        // Expected counts per tab, in ViewPager order; tab 3 holds the refund whose first row is
        // checked next.
        int[] counts = {2, 3, 1, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], list(orders, i).getCount());
        }
        ListView refunds = list(orders, 3);
        assertEquals("海南香蕉 等3件商品 审核通过", row(refunds, 0, R.id.tv_name) + " " + row(refunds, 0, R.id.tv_number)
                + " " + row(refunds, 0, R.id.tv_state));
        ListView all = all(orders).findViewById(R.id.lv_order);
        assertEquals(6, all.getCount());
        // Scrolling to the end loads the rest: a first page of 6 plus the last 3 makes 9, matching
        // the total in tv_number.
        toEnd(all);
        assertEquals(9, all.getCount());
        assertEquals("社区医疗 感冒灵颗粒 订单已生成", row(all, 0, R.id.tv_from) + " " + row(all, 0, R.id.tv_name) + " " + row(all, 0, R.id.tv_state));
    }

    @Test
    public void aTabPulledDownShowsTheOrdersAsTheServerHasThemOrSaysItCannot() {
        OrderActivity orders = orders();
        ListView toPay = list(orders, 0);
        // Order 1 is cancelled on the server behind the open tab, so the pull-down must drop it
        // and leave 1 of the 2 orders to pay.
        post("UserCenter/Order/orderCancel", "order_id", "1", "reason", "1");
        pullDown((View) toPay.getParent(), toPay);
        assertEquals(1, toPay.getCount());
        StubServer.stop();
        // A pull-down with the server stopped ends in the network-failure toast.
        pullDown((View) toPay.getParent(), toPay);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewHealthCareOrderPaidOnDeliveryIsListedOnTheTabThePaymentOpens() {
        HealthCareConfirmOrderActivity confirm = HealthCareConfirmOrderActivityTest.confirm(R.id.rb_cash);
        pay(confirm, null);
        // The real 2200 ms sleep and then later(700) give the payment's move to OrderActivity and
        // its tab switch time to happen before they are checked.
        sleep(2200);
        OrderActivity orders = next(confirm, OrderActivity.class);
        later(700);
        // Cash on delivery lands on tab 1, whose list grows from 3 to 4 with the new order first,
        // and the total goes from 9 to 10.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.view_pager)).getCurrentItem());
        ListView toConfirm = list(orders, 1);
        assertEquals(4, toConfirm.getCount());
        assertEquals("社区医疗 感冒灵颗粒 等3件商品", row(toConfirm, 0, R.id.tv_from) + " " + row(toConfirm, 0, R.id.tv_name)
                + " " + row(toConfirm, 0, R.id.tv_number));
        assertEquals("共 10 单", text(orders, R.id.tv_number));
    }
}
