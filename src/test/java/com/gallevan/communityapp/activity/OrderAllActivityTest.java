/*
 * Drives the all-orders screen, opened from the orders screen, against the stub server's order
 * data. The first test scrolls the list to its end, then checks each row's state text in order and
 * clicks it, reading which screen was started from Robolectric's queue. The second test makes only
 * the all-orders load fail and checks the network toast.
 */
package com.gallevan.communityapp.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.OrderTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The orders' states: each of all orders shows its state and opens the screen of the actions that state offers. */
public class OrderAllActivityTest extends OrderTest {

    @Test
    public void eachOrderOpensTheScreenOfTheActionsItsStateOffers() {
        OrderAllActivity all = all(orders());
        ListView list = all.findViewById(R.id.lv_order);
        toEnd(list);
        String[] states = {"订单已生成", "订单已生成", "买家已付款", "货到付款", "买家已付款", "买家已签收", "订单已评价", "退货成功", "订单已取消"};
        Class<?>[] screens = {OrderForThePaymentActivity.class, OrderForThePaymentActivity.class, OrderToBeConfirmedActivity.class,
                OrderToBeConfirmedActivity.class, OrderToBeConfirmedActivity.class, OrderToEvaluateActivity.class,
                OrderCompleteActivity.class, OrderCompleteActivity.class, OrderCompleteActivity.class};
        assertEquals(states.length, list.getCount());
        for (int i = 0; i < states.length; i++) {
            assertEquals(states[i], row(list, i, R.id.tv_state));
            // Each click queues one started activity and getNextStartedActivity takes it off, so
            // every row is checked against the screen its own click started.
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 6 is the evaluated order. It is clicked again because the loop already took its
        // started activity off the queue, and next() needs a fresh one.
        list.performItemClick(null, 6, 6);
        TextView refund = next(all, OrderCompleteActivity.class).findViewById(R.id.tv_refund_state);
        assertEquals("an evaluated order had no refund", "", refund.getText().toString());
    }

    @Test
    public void allOrdersSayWhenTheyCannotBeLoaded() {
        OrderActivity orders = orders();
        // The server is stopped only after orders() has built the orders screen, so the failure
        // comes from loading all orders.
        StubServer.stop();
        all(orders);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
