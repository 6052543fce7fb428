/*
 * Tests the detail screen of orders on the to-be-confirmed tab. A confirmed receipt is saved and
 * moves the order to the to-evaluate tab, and a request that can't reach the server shows the
 * network toast. A cash-on-delivery order can't be confirmed from either list, nor by posting to
 * the server directly.
 */
package com.gallevan.communityapp.activity;

import android.widget.ListView;

import com.gallevan.communityapp.OrderTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.util.JsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J54: confirming the receipt of a sent order; a cash-on-delivery order's receipt is not the buyer's to confirm. */
public class OrderToBeConfirmedActivityTest extends OrderTest {

    @Test
    public void aConfirmedOrderMovesToTheTabToEvaluate() {
        OrderActivity orders = orders();
        // Row 0 of this tab is order 2, the order whose status is read below.
        OrderToBeConfirmedActivity detail = open(orders, list(orders, 1), 0, OrderToBeConfirmedActivity.class);
        assertEquals("雷锋专送 18:30 赵师傅", text(detail, R.id.tv_delivery_method) + " " + text(detail, R.id.tv_delivery_name));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_goods)).getCount());
        click(detail, R.id.tv_confirm);
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals("8", saved("orders", "2").s("status"));
        // Both counts are read from the orders screen opened before confirming, which shows the
        // order leaving this tab for the to-evaluate tab.
        assertEquals(2, list(orders, 1).getCount());
        assertEquals(2, list(orders, 2).getCount());
    }

    @Test
    public void aConfirmThatDoesNotReachTheServerSaysSo() {
        OrderActivity orders = orders();
        OrderToBeConfirmedActivity detail = open(orders, list(orders, 1), 0, OrderToBeConfirmedActivity.class);
        // The server is stopped after the detail has loaded, so only the confirm request fails.
        StubServer.stop();
        click(detail, R.id.tv_confirm);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCashOnDeliveryOrderOffersNoConfirmFromItsTabNorFromAllOrders() {
        OrderActivity orders = orders();
        assertFalse(open(orders, list(orders, 1), 1, OrderToBeConfirmedActivity.class).findViewById(R.id.tv_confirm).isClickable());
        OrderAllActivity all = all(orders);
        // Row 3 of all orders is the cash-on-delivery order, the fourth state in the all-orders
        // test's list.
        assertFalse(open(all, all.findViewById(R.id.lv_order), 3, OrderToBeConfirmedActivity.class).findViewById(R.id.tv_confirm).isClickable());
        // Posting the confirm directly checks that the server refuses it too: it returns a nonzero
        // error code and keeps status 4.
        assertEquals(4012, JsonUtils.getErrCode(post("UserCenter/Order/orderConfirm", "order_id", "3")));
        assertEquals("4", saved("orders", "3").s("status"));
    }
}
