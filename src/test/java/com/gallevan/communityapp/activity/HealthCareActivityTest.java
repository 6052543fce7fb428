/*
 * Opens the health-care storefront from a main-activity tab and checks its carousel, hot goods
 * grid and cart badge. It also checks the add-to-cart flow for a logged-in user and the refusals a
 * guest gets. `open` and `badge` are package-visible so other health-care tests reuse them to
 * reach the store and read the cart count.
 */
package com.gallevan.communityapp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J34: the health-care storefront, from the home page and from the local-life tab. */
public class HealthCareActivityTest extends AppTest {

    /**
     * Builds the main activity, taps the tab and then the entry on that tab, settling in between
     * so each page has loaded, and returns the started storefront.
     */
    static HealthCareActivity open(int tab, int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(tab).performClick();
        settle();
        main.findViewById(entry).performClick();
        return next(main, HealthCareActivity.class);
    }

    /** The count the cart icon's badge shows, null while it is hidden. */
    static String badge(View cart) {
        // Looks at the cart icon's siblings for a visible `BadgeView`, so a badge that exists but
        // is hidden counts as no badge.
        ViewGroup frame = (ViewGroup) cart.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View v = frame.getChildAt(i);
            if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE) {
                return ((TextView) v).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theHomePageOpensTheStorefrontWithItsCarouselChosenGoodsAndCartCount() throws Exception {
        // Logs in before the main activity is built, so the store loads this user's cart count.
        loginAs("13800000001", "123456");
        HealthCareActivity store = open(R.id.iv_home_page, R.id.tv_health_care);

        RollPagerView roll = store.findViewById(R.id.roll_pager_view);
        // `getRealCount` counts the carousel's own images, without the extra pages a looping
        // adapter adds.
        assertEquals(3, ((LoopPagerAdapter) ((ViewPager) roll.getChildAt(0)).getAdapter()).getRealCount());
        GridView grid = store.findViewById(R.id.gv_hot_sell_goods);
        assertEquals(6, grid.getAdapter().getCount());
        // The badge shows the user's 2 seeded cart rows.
        assertEquals("2", badge(store.findViewById(R.id.iv_shopping_car)));

        grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_add_to_cart).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddCartSuccessDialog);
        // Real time must pass for the success dialog to close itself before the looper runs its
        // delayed work.
        Thread.sleep(1300);
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", badge(store.findViewById(R.id.iv_shopping_car)));
        // Adding item 2 made a third cart row for user 1, so the badge and the table both read 3.
        assertEquals(3, StubServer.store().where("med_cart", "userid", "1").size());
    }

    @Test
    public void theLocalLifeTabOpensItForAGuestWhoMustLogInToBuy() {
        // Nobody is logged in here, so no badge is shown.
        HealthCareActivity store = open(R.id.iv_local_life, R.id.iv_health_care);
        assertNull(badge(store.findViewById(R.id.iv_shopping_car)));
        GridView grid = store.findViewById(R.id.gv_hot_sell_goods);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_add_to_cart).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.iv_shopping_car).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.tv_search).performClick();
        // Searching with an empty box is refused before any request is sent.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }
}
