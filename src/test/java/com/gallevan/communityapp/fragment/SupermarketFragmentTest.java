/*
 * Robolectric tests of the supermarket tab, built on SupermarketTest's tab, shop, badge, click and
 * next. They count the cart badge and the shelves and check the extras each tap hands on: a
 * category id, the search text, a goods id. They also check that a sold-out goods and a visitor
 * get no cart.
 */
package com.gallevan.communityapp.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.SupermarketGoodsActivity;
import com.gallevan.communityapp.activity.SupermarketItem2Activity;
import com.gallevan.communityapp.activity.SupermarketSearchResultActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J25: the supermarket tab. */
public class SupermarketFragmentTest extends SupermarketTest {

    @Test
    public void theTabShowsTheShelvesAndLeadsToCategoriesSearchAndGoods() {
        MainActivity main = tab("13800000001");
        View shop = shop(main);
        // User 1's cart holds three goods, shown in the badge.
        assertEquals("3", badge(shop));
        assertEquals(4, ((GridView) shop.findViewById(R.id.gv_special_zone)).getCount());
        GridView hot = shop.findViewById(R.id.gv_hot_sell_goods);
        assertEquals(5, hot.getCount());
        // ll_content holds two child views.
        assertEquals(2, ((ViewGroup) shop.findViewById(R.id.ll_content)).getChildCount());

        click(shop, R.id.tv_import_food);
        // The imported-food shortcut opens the category list with class_id 88.
        assertEquals("88", next(main, SupermarketItem2Activity.class).getIntent().getStringExtra("class_id"));
        ((EditText) shop.findViewById(R.id.et_search)).setText("苹果");
        click(shop, R.id.tv_search);
        assertEquals("苹果", next(main, SupermarketSearchResultActivity.class).getIntent().getStringExtra("search"));
        // performItemClick needs the cell view, so the first hot goods must already be laid out.
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        assertEquals("1", next(main, SupermarketGoodsActivity.class).getIntent().getStringExtra("goods_id"));
    }

    @Test
    public void aSoldOutGoodsHasNoCartButtonAndAVisitorHasNoCart() {
        // tab(null) starts the tab with no user logged in.
        View shop = shop(tab(null));
        GridView hot = shop.findViewById(R.id.gv_hot_sell_goods);
        // performClick returns false when no click listener ran, so the sold-out cell's cart
        // button has none.
        assertFalse(hot.getChildAt(1).findViewById(R.id.iv_add_to_cart).performClick()); // 智利车厘子
        // A visitor has no cart, so no badge is shown.
        assertNull(badge(shop));
    }
}
