/*
 * Tests the medicine detail screen reached from the storefront's hot-goods grid or from a search
 * result. It checks the shown name, price, description and images. It also checks that adding to
 * the cart raises the stored quantity while the badge keeps counting cart rows, and that a
 * medicine off the shelf can't be added.
 */
package com.gallevan.communityapp.activity;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J37: a medicine's detail, and adding it to the medicine cart. */
public class HealthCareGoodsActivityTest extends AppTest {

    /**
     * Reads a text view's current text.
     */
    static String text(HealthCareGoodsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aChosenMedicineShowsItsDetailAndGoesIntoTheCartOnceMore() throws Exception {
        loginAs("13800000001", "123456");
        HealthCareActivity store = HealthCareActivityTest.open(R.id.iv_home_page, R.id.tv_health_care);
        GridView grid = store.findViewById(R.id.gv_hot_sell_goods);
        // Grid item 0 is 感冒灵颗粒. The click opens its detail screen.
        grid.performItemClick(null, 0, 0);
        HealthCareGoodsActivity goods = next(store, HealthCareGoodsActivity.class);

        assertEquals("感冒灵颗粒", text(goods, R.id.tv_goods_name));
        assertEquals("¥ 12.50", text(goods, R.id.tv_goods_price));
        assertEquals("感冒灵颗粒，规格10g*9袋，请按说明书或在药师指导下使用。", text(goods, R.id.tv_goods_content));
        RollPagerView roll = goods.findViewById(R.id.roll_pager_view);
        assertEquals(2, ((LoopPagerAdapter) ((ViewPager) roll.getChildAt(0)).getAdapter()).getRealCount());
        goods.findViewById(R.id.tv_add_to_cart).performClick();
        settle();
        // Waits in real time for the add-to-cart dialog's delayed close, then settles.
        Thread.sleep(1300);
        settle();
        // The medicine is already in the cart, so its row's `number` goes up instead of a new row
        // being added.
        assertEquals("3", StubServer.store().find("med_cart", "goods_id", "1").s("number"));
        // The badge still shows 2, because it counts cart rows, not quantities.
        assertEquals("2", HealthCareActivityTest.badge(goods.findViewById(R.id.iv_shopping_car)));
        goods.findViewById(R.id.iv_shopping_car).performClick();
        next(goods, HealthCareShoppingCarActivity.class);
    }

    @Test
    public void aMedicineOffTheShelfCannotBeAdded() {
        loginAs("13800000001", "123456");
        HealthCareActivity store = HealthCareActivityTest.open(R.id.iv_home_page, R.id.tv_health_care);
        ((EditText) store.findViewById(R.id.et_search)).setText("银翘");
        store.findViewById(R.id.tv_search).performClick();
        HealthCareSearchResultActivity result = next(store, HealthCareSearchResultActivity.class);
        // Waits for the search results to arrive before the grid is clicked.
        HealthCareItemActivityTest.waitFor();
        ((GridView) result.findViewById(R.id.gv_goods)).performItemClick(null, 0, 0);
        HealthCareGoodsActivity goods = next(result, HealthCareGoodsActivity.class);

        // For an off-shelf medicine, the button reads "已下架" and takes no clicks.
        assertEquals("已下架", text(goods, R.id.tv_add_to_cart));
        assertFalse(goods.findViewById(R.id.tv_add_to_cart).isClickable());
    }
}
