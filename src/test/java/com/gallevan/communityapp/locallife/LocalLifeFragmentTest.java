/*
 * Robolectric tests that walk MainActivity's local-life tab and the food, sub-category and shop
 * pages it opens, reading each screen through LocalLifeTest's helpers. Every test starts its own
 * MainActivity through localLifeTab() or subCategory(), and tests that need a user call loginAs
 * before that. The address on the tab comes from the location stub, which reads JVM-wide system
 * properties. The shops come from the stub server's store, and the last test adds a seller to that
 * store.
 */
package com.gallevan.communityapp.locallife;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.HealthCareActivity;
import com.gallevan.communityapp.activity.LocalLifeItemActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.activity.LocalLifeShopListActivity;
import com.gallevan.communityapp.activity.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J40: the local-life tab shows the located position and the nearby shops by category; a shop, health care.
 * J41: a category page with its sub-categories and grouped shops; a sub-category's shops, sorted.
 */
public class LocalLifeFragmentTest extends LocalLifeTest {

    /**
     * Returns the shop list inside the index-th block of ll_content; block 0 is also the list that
     * LocalLifeTest.shop() taps.
     */
    private static AdapterView<?> group(View tab, int index) {
        return (AdapterView<?>) ((ViewGroup) tab.findViewById(R.id.ll_content)).getChildAt(index).findViewById(R.id.lv_item_list);
    }

    @Test
    public void showsNearbyShopsByCategoryAndOpensTheTappedOne() {
        loginAs("13800000001", "123456");
        View tab = localLifeTab();

        // No location.address property is set here, so this is the default address that the
        // LocationClient stub reports.
        assertEquals("中国山西省长治市城区英雄中路", text(tab, R.id.tv_top_left));
        ViewGroup content = tab.findViewById(R.id.ll_content);
        assertEquals(7, content.getChildCount());
        assertEquals(Arrays.asList("蜀香火锅", "金色自助餐厅", "老街火锅", "川味火锅城"), shops(group(tab, 0)));
        assertEquals("电影", text(content.getChildAt(1), R.id.tv_item_name));

        // Row 0 of block 1 must open the shop whose seller_id is 11.
        tap(group(tab, 1), 0);
        LocalLifeShopDetailActivity detail = next(main, LocalLifeShopDetailActivity.class);
        assertEquals("11", detail.getIntent().getStringExtra("seller_id"));
        assertEquals("太行影城", text(detail, R.id.tv_shop_name));

        tab.findViewById(R.id.iv_health_care).performClick();
        assertEquals(HealthCareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabLeftWithTheAppNoLongerHearsTheLocation() {
        // Built directly rather than through start(), so main does not refer to it; localLifeTab()
        // below builds a second activity.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        first.get().findViewById(R.id.iv_local_life).performClick();
        settle();
        View left = first.get().getSupportFragmentManager().findFragmentByTag("LocalLifeFragment").getView();
        first.pause().stop().destroy(); // backed out of the app
        // Set only after the first activity is destroyed, so the new address can reach only
        // listeners that are still registered from this point on.
        System.setProperty("location.address", "中国山西省长治市城区太行东街");
        try {
            assertEquals("中国山西省长治市城区太行东街", text(localLifeTab(), R.id.tv_top_left));
            assertEquals("中国山西省长治市城区英雄中路", text(left, R.id.tv_top_left));
        } finally {
            // Cleared even if an assertion fails, because properties outlive the test and the
            // other tests expect the stub's default address.
            System.clearProperty("location.address");
        }
    }

    @Test
    public void aGuestIsAskedToLogInBeforeAShopOpens() {
        View tab = localLifeTab();
        tap(group(tab, 0), 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Opens the food page from a newly started tab, checks its title and its two groups, clicks
     * the icon with the given id there and returns the list that opens. Callers that need a user
     * log in first.
     */
    private LocalLifeShopListActivity subCategory(int icon) {
        localLifeTab().findViewById(R.id.iv_food).performClick();
        LocalLifeItemActivity food = next(main, LocalLifeItemActivity.class);
        assertEquals("美食", text(food, R.id.tv_top_center));
        ViewGroup groups = food.findViewById(R.id.ll_content);
        assertEquals(2, groups.getChildCount());
        assertEquals("火锅", text(groups.getChildAt(0), R.id.tv_item_name));
        click(food, icon);
        return next(food, LocalLifeShopListActivity.class);
    }

    /**
     * Taps the order-th row of the popup that ll_sort opened, taken as the application's latest
     * popup, and returns lv_shop's names after the tap.
     */
    private static List<String> sortBy(LocalLifeShopListActivity list, int order) {
        click(list, R.id.ll_sort);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap((AdapterView<?>) popup.getContentView().findViewById(R.id.lv_popup), order);
        return shops((AdapterView<?>) list.findViewById(R.id.lv_shop));
    }

    @Test
    public void aSubCategoryListsItsShopsNearestOrBestRatedAndOpensOne() {
        loginAs("13800000001", "123456");
        // Three of the four shops in the tab's first block, leaving out 金色自助餐厅, in the same
        // relative order.
        LocalLifeShopListActivity list = subCategory(R.id.iv_hot_pot);
        assertEquals("火锅", text(list, R.id.tv_top_center));
        AdapterView<?> shops = list.findViewById(R.id.lv_shop);
        assertEquals(Arrays.asList("蜀香火锅", "老街火锅", "川味火锅城"), shops(shops));

        assertEquals(Arrays.asList("老街火锅", "蜀香火锅", "川味火锅城"), sortBy(list, 1));

        // shops is the same lv_shop, now sorted, so row 1 is 蜀香火锅, which was row 0 before the
        // sort.
        tap(shops, 1);
        LocalLifeShopDetailActivity detail = next(list, LocalLifeShopDetailActivity.class);
        assertEquals("蜀香火锅", text(detail, R.id.tv_shop_name));
    }

    @Test
    public void aListLeftEmptyShowsItsShopsOnceOneOpensNearby() {
        LocalLifeShopListActivity list = subCategory(R.id.iv_sweet_drinks);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_info).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lv_shop).getVisibility());

        // Placed a few ten-thousandths of a degree from the stub's default position (36.195386,
        // 113.116255).
        StubServer.store().insert("ll_sellers", Row.of("class", "11", "name", "甜心饮品", "pic_b", "locallife/tianxin.jpg",
                "lat", 36.1955, "lng", 113.1165));
        // The new shop appears only after a sort order is chosen, so choosing one fetches the list
        // again rather than reordering the rows already loaded.
        assertEquals(Arrays.asList("甜心饮品"), sortBy(list, 0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.lv_shop).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_no_info).getVisibility());
    }
}
