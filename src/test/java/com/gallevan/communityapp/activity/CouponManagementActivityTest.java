/*
 * Tests the coupon screen reached from the personal tab, whose view pager holds one fragment per
 * coupon state. Index 0 is unused and index 1 is expired. The helpers fetch a page's fragment
 * view, its list and a row's text by building the row through the adapter. The tests check the
 * seeded rows, a pull-to-refresh that reloads from the stub server twice in a row, and the empty
 * picture shown when no coupons exist.
 */
package com.gallevan.communityapp.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.gallevan.communityapp.R;

import org.junit.Test;

import java.time.Duration;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J51 the platform's coupons: unused and expired. */
public class CouponManagementActivityTest extends WalletTestBase {

    /**
     * Opens the personal tab as the given phone, taps the coupon entry and returns the activity it
     * started.
     */
    private static CouponManagementActivity coupons(String phone) {
        MainActivity main = personalTab(phone);
        click(main, R.id.ll_personal_coupon);
        return next(main, CouponManagementActivity.class);
    }

    /** The view of the page's fragment (0 unused, 1 expired). */
    private static View page(CouponManagementActivity activity, int index) {
        // Relies on the fragment manager listing the pager's fragments in page order, so the index
        // matches the tab.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(index);
        return fragment.getView();
    }

    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.lv_coupon);
    }

    /**
     * Builds the row through the adapter with no recycled view, so the text is read even for rows
     * the list hasn't laid out.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUnusedAndTheExpiredCoupons() {
        CouponManagementActivity activity = coupons("13800000002");
        ListView unused = list(page(activity, 0));
        assertEquals(2, unused.getAdapter().getCount());
        assertEquals("未使用", row(unused, 0, R.id.tv_state));
        assertEquals("10", row(unused, 0, R.id.tv_denomination));
        assertEquals("元", row(unused, 0, R.id.tv_deno));

        // Tapping the "expired" label must move the pager to page 1.
        click(activity, R.id.tv_expired);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        ListView expired = list(page(activity, 1));
        assertEquals(1, expired.getAdapter().getCount());
        assertEquals("已过期", row(expired, 0, R.id.tv_state));
        assertEquals("2024-01-31", row(expired, 0, R.id.tv_time));
    }

    @Test
    public void pullingDownReloadsTheListAndEnds() {
        CouponManagementActivity activity = coupons("13800000002");
        PtrClassicFrameLayout ptr = (PtrClassicFrameLayout) page(activity, 0).findViewById(R.id.ptr_frame_layout);
        // User 2 has 2 seeded unused coupons. Each pass inserts one more, so the list must reach 3
        // and then 4.
        for (int count = 3; count <= 4; count++) { // a refresh that didn't end would stop the next
            StubServer.store().insert("coupons", Row.of("deno", "元", "denomination", "8", "condition", "3",
                    "time", "2099-12-31", "userid", "2", "state", "1"));
            ptr.autoRefresh(true);
            // Advances the main looper's clock so the refresh's delayed steps run before the
            // request is settled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
            assertEquals(count, list(page(activity, 0)).getAdapter().getCount());
        }
    }

    @Test
    public void noCouponsShowTheEmptyPicture() {
        // Clearing the whole table leaves both pages empty for any user.
        StubServer.store().table("coupons").clear();
        CouponManagementActivity activity = coupons("13800000001");
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, page(activity, i).findViewById(R.id.iv_no_coupon).getVisibility());
            assertEquals(View.GONE, list(page(activity, i)).getVisibility());
        }
    }
}
