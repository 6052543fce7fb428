/*
 * Builds orders from a signed-in user's cart and checks both the screen's totals and the rows the
 * stub store saves. The main test goes through address selection, a delivery time, card payment, a
 * coupon and points, then reads the saved order, the coupon, the user's points and the cart. The
 * other two tests check that a coupon ticked on an order that was left with back isn't ticked on
 * the next order, and that a user without an address gets no order.
 */
package com.gallevan.communityapp.activity;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J31: an order from the cart: address, delivery time, payment, coupon, points, remarks. */
public class SupermarketCreateOrderActivityTest extends SupermarketTest {

    private static CheckBox coupon(SupermarketCreateOrderActivity order, int position) {
        // The coupon at this position among rv_coupon's children; ticking its checkbox applies it.
        return ((RecyclerView) order.findViewById(R.id.rv_coupon)).getChildAt(position).findViewById(R.id.checkbox);
    }

    @Test
    public void anOrderIsMadeWithTheChosenAddressTimePaymentCouponPointsAndRemarks() {
        SupermarketCreateOrderActivity order = checkOut(cart("13800000001"));
        assertEquals("阳光花园1号楼1单元101", text(order, R.id.tv_delivery_address));
        // Before any choice: a delivery fee of 5.0, a total of 50.5 and 120 points.
        assertEquals("¥ 5.0 ¥ 50.5 120", text(order, R.id.tv_delivery_fee) + " " + text(order, R.id.tv_total) + " " + text(order, R.id.tv_integral));

        click(order, R.id.ll_select_address);
        DeliveryAddressSelectActivity select = next(order, DeliveryAddressSelectActivity.class);
        ListView addresses = select.findViewById(R.id.lv_address);
        // Picks the second address in the selection list.
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        // The select screen's result is handed back to the order screen by hand, because
        // Robolectric doesn't deliver results between activities itself.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("翠湖苑2号楼1单元201", text(order, R.id.tv_delivery_address));
        click(order, R.id.tv_delivery_time);
        // Confirms the time picker's dialog, which is found through its fragment tag hour_minute.
        tap(((AlertDialog) ((DialogFragment) order.getSupportFragmentManager().findFragmentByTag("hour_minute"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        click(order, R.id.rb_card);
        tap(coupon(order, 0)); // 满40减10
        // 50.50 less the coupon's 10 gives 40.50.
        assertEquals("¥ 40.50", text(order, R.id.tv_total));
        click(order, R.id.cb_use_integral); // 120 points: 1.20
        // 40.50 less 1.20 for the points gives 39.30.
        assertEquals("¥ 39.30", text(order, R.id.tv_total));
        ((EditText) order.findViewById(R.id.et_remarks)).setText("放在门口");
        click(order, R.id.tv_create_order);

        SupermarketConfirmOrderActivity confirm = next(order, SupermarketConfirmOrderActivity.class);
        assertEquals("¥ 39.30", text(confirm, R.id.tv_total));
        Row o = saved("orders", confirm.getIntent().getStringExtra("order_id"));
        // The saved order holds the chosen total, address, time, payment platform and remarks, in
        // that order.
        assertEquals("39.30 翠湖苑2号楼1单元201 " + text(order, R.id.tv_delivery_time) + " 储值卡 放在门口",
                o.s("total") + " " + o.s("address") + " " + o.s("give_time") + " " + o.s("payment_platform") + " " + o.s("remarks"));
        // Coupon 1 is marked with state 2, the points are spent down to 0, and the cart is
        // emptied.
        assertEquals("2 0 0", saved("coupons", "1").s("state") + " " + StubServer.store().user("1").s("integral") + " "
                + StubServer.store().where("sup_carts", "userid", "1").size());
    }

    @Test
    public void aCouponTickedOnALeftOrderIsNotShownTickedOnTheNextOne() {
        SupermarketShoppingCarActivity cart = cart("13800000001");
        SupermarketCreateOrderActivity order = checkOut(cart);
        tap(coupon(order, 0));
        // The coupon is ticked, then the order is left by its back button without being made.
        click(order, R.id.iv_top_back);

        order = checkOut(cart);
        assertFalse(coupon(order, 0).isChecked());
        // The total is back to the full 50.5, with no coupon taken off.
        assertEquals("¥ 50.5", text(order, R.id.tv_total));
    }

    @Test
    public void withoutAnAddressNoOrderIsMade() {
        // User 2 gets a cart item so that checkout can open; this user has no address.
        StubServer.store().insert("sup_carts", Row.of("userid", "2", "goods_id", "2", "number", "1"));
        SupermarketCreateOrderActivity order = checkOut(cart("13800000002"));
        assertEquals("请选择收货地址", text(order, R.id.tv_delivery_name));
        click(order, R.id.tv_create_order);
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
    }
}
