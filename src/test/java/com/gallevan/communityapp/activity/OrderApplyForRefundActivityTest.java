/*
 * Walks a refund from the first order of the to-evaluate tab through the refund form, then checks
 * the server store and the refund tab of the same orders screen. The form refuses a submit without
 * a reason. A successful submit finishes both the form and the order detail that opened it.
 */
package com.gallevan.communityapp.activity;

import android.widget.EditText;
import android.widget.ListView;

import com.gallevan.communityapp.OrderTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J56: a refund of a received order (order 4, 69.90 paid by card) into the wallet, then its detail on the refund tab. */
public class OrderApplyForRefundActivityTest extends OrderTest {

    @Test
    public void aRefundPaysBackWhatWasPaidAndShowsOnTheRefundTab() {
        OrderActivity orders = orders();
        OrderToEvaluateActivity received = open(orders, list(orders, 2), 0, OrderToEvaluateActivity.class);
        click(received, R.id.tv_to_refund);
        OrderApplyForRefundActivity refund = next(received, OrderApplyForRefundActivity.class);
        // The amount offered is what was paid for the order, read from the server.
        assertEquals("69.90", text(refund, R.id.tv_money));
        click(refund, R.id.tv_submit);
        assertEquals("请输入退货理由", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.et_content)).setText("蓝莓压坏了");
        click(refund, R.id.tv_submit);
        assertEquals("退款审核成功后会自动退到您的钱包中", ShadowToast.getTextOfLatestToast());
        assertTrue(refund.isFinishing() && received.isFinishing());
        // Worked: 569.90 less the refunded 69.90 gives a starting balance of 500.00. That is the
        // same balance the supermarket payment test pays 24.60 from.
        assertEquals("569.90", StubServer.store().user("1").s("balance"));
        assertEquals("12", saved("orders", "4").s("status"));

        // The orders screen opened at the start is reused, so its refund tab must list the new
        // refund as its first row without reopening the screen.
        ListView refunds = list(orders, 3);
        assertEquals(2, refunds.getCount());
        assertEquals("赣南脐橙 审核通过", row(refunds, 0, R.id.tv_name) + " " + row(refunds, 0, R.id.tv_state));
        OrderCompleteActivity done = open(orders, refunds, 0, OrderCompleteActivity.class);
        assertEquals("退款审核通过 ¥ 69.90", text(done, R.id.tv_refund_state) + " " + text(done, R.id.tv_refund_money));
        assertEquals(2, ((ListView) done.findViewById(R.id.lv_goods)).getCount());
    }
}
