/*
 * Evaluates the first order of the to-evaluate tab. evaluate() opens that order's detail and then
 * its evaluation form, keeping the orders screen and the detail in fields. This lets the tests
 * check afterwards that both screens finish and that the tab empties. The checks read back the
 * order status and the evaluation rows saved in the stub server's store.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.gallevan.communityapp.OrderTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J55: evaluating a received order (order 4: 赣南脐橙 and 云南蓝莓) with stars and words. */
public class OrderEvaluateActivityTest extends OrderTest {

    private OrderActivity orders;
    private OrderToEvaluateActivity received;

    /**
     * Must run first in each test, because it fills the fields the later assertions read.
     */
    private OrderEvaluateActivity evaluate() {
        orders = orders();
        received = open(orders, list(orders, 2), 0, OrderToEvaluateActivity.class);
        click(received, R.id.tv_to_evaluate);
        return next(received, OrderEvaluateActivity.class);
    }

    @Test
    public void anEvaluationReviewsEachGoodsAndFinishesTheOrder() {
        OrderEvaluateActivity evaluate = evaluate();
        assertEquals("202405201105000004", text(evaluate, R.id.tv_order_number));
        assertEquals(2, ((ListView) evaluate.findViewById(R.id.lv_goods)).getCount());
        ((RatingBar) evaluate.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_content)).setText("橙子很甜");
        click(evaluate, R.id.tv_submit);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // A successful submit finishes the detail screen underneath as well as the form.
        assertTrue(evaluate.isFinishing() && received.isFinishing());
        assertEquals("14", saved("orders", "4").s("status"));
        StringBuilder reviews = new StringBuilder();
        for (Row r : StubServer.store().where("sup_evaluations", "content", "橙子很甜")) {
            reviews.append(r.s("goods_id")).append(':').append(r.s("score")).append(' ');
        }
        // One evaluation row is saved per goods of the order, each with the same score. Goods 3
        // and 9 are both rated 4, and each entry is followed by a space, which gives "3:4 9:4 ".
        assertEquals("3:4 9:4 ", reviews.toString());
        // With its only order evaluated, the tab's list is expected to be hidden rather than shown
        // empty.
        assertEquals(View.GONE, list(orders, 2).getVisibility());
    }

    @Test
    public void anEvaluationNeedsStarsAndWords() {
        OrderEvaluateActivity evaluate = evaluate();
        RatingBar stars = evaluate.findViewById(R.id.rating_bar);
        // Stars are checked before words, so with both missing only the star message appears. The
        // second click has stars but no words.
        stars.setRating(0);
        click(evaluate, R.id.tv_submit);
        assertEquals("请选择评价星级", ShadowToast.getTextOfLatestToast());
        stars.setRating(5);
        click(evaluate, R.id.tv_submit);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        // Neither refused submit changes the stored status, which stays at 8, the value the
        // received order starts with.
        assertEquals("8", saved("orders", "4").s("status"));
    }
}
