package com.gallevan.communityapp.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.SupermarketBannerIntroduceActivity;
import com.gallevan.communityapp.activity.SupermarketGoodsActivity;
import com.gallevan.communityapp.activity.SupermarketItem2Activity;
import com.gallevan.communityapp.activity.SupermarketSearchResultActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the supermarket tab. */
public class SupermarketFragmentTest extends SupermarketTest {

    @Test
    public void theTabShowsTheShelvesAndLeadsToCategoriesSearchGoodsAndTopics() {
        MainActivity main = tab("13800000001");
        View shop = shop(main);

        assertEquals("3", badge(shop).getText().toString());
        GridView hot = shop.findViewById(R.id.gv_hot_sell_goods);
        assertEquals(4, ((GridView) shop.findViewById(R.id.gv_special_zone)).getAdapter().getCount());
        assertEquals(5, hot.getAdapter().getCount());
        ViewGroup categories = shop.findViewById(R.id.ll_content);
        assertEquals(2, categories.getChildCount());

        click(shop, R.id.tv_import_food);
        assertEquals("88", shadowOf(main).getNextStartedActivity().getStringExtra("class_id"));
        ((EditText) shop.findViewById(R.id.et_search)).setText("苹果");
        click(shop, R.id.tv_search);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SupermarketSearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("苹果", search.getStringExtra("search"));
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        assertEquals("1", next(main, SupermarketGoodsActivity.class).getIntent().getStringExtra("goods_id"));
        click(shop, R.id.roll_pager_view);
        assertEquals("1", next(main, SupermarketBannerIntroduceActivity.class).getIntent().getStringExtra("banner_id"));
        click(categories.getChildAt(0), R.id.tv_more);
        assertEquals("1", next(main, SupermarketItem2Activity.class).getIntent().getStringExtra("class_id"));
    }

    @Test
    public void aSoldOutGoodsOffersNoCartButtonAndOneOnSaleGoesIntoTheCart() {
        View shop = shop(tab("13800000001"));
        GridView hot = shop.findViewById(R.id.gv_hot_sell_goods);

        assertFalse(hot.getChildAt(1).findViewById(R.id.iv_add_to_cart).performClick()); // 智利车厘子, sold out
        click(hot.getChildAt(0), R.id.iv_add_to_cart);
        sleep(1100);
        assertEquals("4", badge(shop).getText().toString());
        assertTrue(StubServer.store().where("sup_carts", "userid", "1").stream()
                .anyMatch(c -> c.s("goods_id").equals("1") && c.i("number") == 3));
    }

    @Test
    public void aVisitorIsAskedToLogInBeforeTheCart() {
        View shop = shop(tab(null));

        assertEquals(View.GONE, badge(shop).getVisibility());
        click(shop, R.id.iv_shopping_car);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
