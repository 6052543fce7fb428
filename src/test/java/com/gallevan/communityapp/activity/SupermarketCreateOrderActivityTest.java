package com.gallevan.communityapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: an order from the cart: address, delivery, payment, coupon, points, remarks. */
public class SupermarketCreateOrderActivityTest extends SupermarketTest {

    private static View coupon(SupermarketCreateOrderActivity order, int position) {
        return ((RecyclerView) order.findViewById(R.id.rv_coupon)).getChildAt(position).findViewById(R.id.checkbox);
    }

    @Test
    public void anOrderIsMadeWithTheChosenAddressDeliveryTimePaymentCouponPointsAndRemarks() {
        SupermarketCreateOrderActivity order = checkOut(cart("13800000001"));
        assertEquals("阳光花园1号楼1单元101", text(order, R.id.tv_delivery_address));
        assertEquals("¥ 5.0", text(order, R.id.tv_delivery_fee));
        assertEquals("¥ 50.5", text(order, R.id.tv_total));
        assertEquals("120", text(order, R.id.tv_integral));

        click(order, R.id.ll_select_address);
        DeliveryAddressSelectActivity select = next(order, DeliveryAddressSelectActivity.class);
        ListView addresses = select.findViewById(R.id.lv_address);
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent,
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("翠湖苑2号楼1单元201", text(order, R.id.tv_delivery_address));
        click(order, R.id.tv_delivery_time);
        DialogFragment picker = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("hour_minute");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(order, R.id.rb_card);
        tap(coupon(order, 0));
        assertEquals("¥ 40.50", text(order, R.id.tv_total));
        click(order, R.id.cb_use_integral);
        assertEquals("¥ 39.30", text(order, R.id.tv_total));
        ((EditText) order.findViewById(R.id.et_remarks)).setText("放在门口");
        click(order, R.id.tv_create_order);

        SupermarketConfirmOrderActivity confirm = next(order, SupermarketConfirmOrderActivity.class);
        assertEquals("¥ 39.30", text(confirm, R.id.tv_total));
        Row saved = StubServer.store().byId("orders", confirm.getIntent().getStringExtra("order_id"));
        assertEquals("39.30", saved.s("total"));
        assertEquals("翠湖苑2号楼1单元201", saved.s("address"));
        assertEquals(text(order, R.id.tv_delivery_time), saved.s("give_time"));
        assertEquals("储值卡 放在门口 120", saved.s("payment_platform") + " " + saved.s("remarks") + " " + saved.s("integral"));
        assertEquals("2", StubServer.store().byId("coupons", "1").s("state"));
        assertEquals("0", StubServer.store().user("1").s("integral"));
        assertTrue(StubServer.store().where("sup_carts", "userid", "1").isEmpty());
    }

    @Test
    public void aCouponTickedOnAnEarlierOrderIsNotShownTickedOnTheNextOne() {
        SupermarketShoppingCarActivity cart = cart("13800000001");
        SupermarketCreateOrderActivity order = checkOut(cart);
        tap(coupon(order, 0));
        assertEquals("¥ 40.50", text(order, R.id.tv_total));
        click(order, R.id.iv_top_back);

        SupermarketCreateOrderActivity again = checkOut(cart);
        assertFalse(((CheckBox) coupon(again, 0)).isChecked());
        assertEquals("¥ 50.5", text(again, R.id.tv_total));
    }

    @Test
    public void anOrderNeedsAnAddressADeliveryTimeAndAPaymentMethod() {
        StubServer.store().insert("sup_carts", Row.of("userid", "2", "goods_id", "2", "number", "1"));
        SupermarketCreateOrderActivity order = checkOut(cart("13800000002"));
        assertEquals("请选择收货地址", text(order, R.id.tv_delivery_name));
        assertEquals(View.GONE, order.findViewById(R.id.ll_coupon).getVisibility());
        click(order, R.id.tv_create_order);
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        order = checkOut(cart("13800000001"));
        click(order, R.id.tv_create_order);
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());
        pickUp(order);
        assertEquals("服务中心自提", text(order, R.id.tv_delivery_method));
        click(order, R.id.tv_create_order);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().table("orders").isEmpty());
    }
}
