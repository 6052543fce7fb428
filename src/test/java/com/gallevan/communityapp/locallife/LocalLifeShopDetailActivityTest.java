/*
 * Robolectric tests of a shop's detail page and its review list. Each test reaches the detail
 * through shop(0), which logs in and taps the first shop of the tab's first block. The review
 * pages are fragments read by index, and pull() drives their paging with drag gestures. A count of
 * 5 rows means the first page, and 7 means a second page was appended.
 */
package com.gallevan.communityapp.locallife;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.EvaluationListActivity;
import com.gallevan.communityapp.activity.ImageShowerActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J42: a shop's detail with packages and reviews, calling it, its good and bad reviews, a review picture. */
public class LocalLifeShopDetailActivityTest extends LocalLifeTest {

    /**
     * Relies on the fragments being listed in page order: 0 holds the good reviews, 1 the bad
     * ones.
     */
    private static ListView reviews(EvaluationListActivity list, int page) {
        Fragment fragment = list.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.lv_evaluation);
    }

    /** Swipes a list to its end (up) or top (down) and on, which loads more or refreshes it. */
    private static void pull(ListView list, boolean up) {
        int count = list.getAdapter().getCount();
        for (int i = 0; i < 6; i++) {
            // Measured before the drag: if the list can't scroll further that way, this drag pulls
            // past the edge and the loop ends after it. Five rows that all fit give true at once,
            // so one drag is enough. After six drags with no effect the method returns quietly,
            // and the caller's count check fails.
            boolean atEnd = !list.canScrollVertically(up ? 1 : -1);
            // Sent to the list's parent; an upward pull moves the finger from y 340 to 20, and a
            // downward pull does the reverse.
            drag((View) list.getParent(), up ? 340 : 20, up ? 20 : 340);
            if (atEnd || list.getAdapter().getCount() != count) {
                return;
            }
        }
    }

    @Test
    public void showsTheShopCallsItAndOpensItsReviewsAndAReviewPicture() {
        LocalLifeShopDetailActivity detail = shop(0);
        assertEquals("蜀香火锅", text(detail, R.id.tv_shop_name));
        assertEquals("4.4", text(detail, R.id.tv_rate));
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.lv_leifeng_coupon)).getCount());
        ViewGroup latest = detail.findViewById(R.id.lv_evaluation);
        assertEquals(3, latest.getChildCount());
        assertEquals(2, ((AdapterView<?>) latest.getChildAt(0).findViewById(R.id.gv_picture)).getCount());

        // Granted first; the dial button is then expected to start ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(detail, R.id.iv_call);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("03552021001", text(call.getWindow().getDecorView(), R.id.tv_phone));
        call.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:03552021001", dial.getDataString());

        click(detail, R.id.tv_evaluation);
        EvaluationListActivity list = next(detail, EvaluationListActivity.class);
        // Runs 700 ms of the list's posted work before its adapters are read.
        later(700);
        ListView good = reviews(list, 0);
        assertEquals(5, good.getAdapter().getCount());
        pull(good, true);
        assertEquals(7, good.getAdapter().getCount());
        for (int i = 0; i < good.getChildCount(); i++) { // rows scrolled in reuse rows scrolled out
            assertNull(((AdapterView<?>) good.getChildAt(i).findViewById(R.id.gv_picture)).getAdapter());
        }
        click(list, R.id.iv_evaluation_bad);
        assertEquals(1, reviews(list, 1).getAdapter().getCount());

        // A fresh row for position 0 (null convertView) has a picture adapter, unlike the recycled
        // rows checked above.
        ViewGroup pictures = (ViewGroup) good.getAdapter().getView(0, null, good).findViewById(R.id.gv_picture);
        tap((AdapterView<?>) pictures, 1);
        ImageShowerActivity picture = next(list, ImageShowerActivity.class);
        assertEquals("http://203.0.113.10/chang_zhi/all/Public/uploads/locallife/e1b.jpg", picture.getIntent().getStringExtra("img_path"));
    }

    @Test
    public void aRefreshStartsTheReviewsAgainFromTheFirstPage() {
        LocalLifeShopDetailActivity detail = shop(0);
        click(detail, R.id.tv_evaluation);
        EvaluationListActivity list = next(detail, EvaluationListActivity.class);
        later(700);
        ListView good = reviews(list, 0);
        pull(good, true);
        assertEquals(7, good.getAdapter().getCount());

        pull(good, false);
        assertEquals(5, good.getAdapter().getCount());
        // Reaching 7 again shows that the refresh reset paging to the second page rather than
        // continuing past it.
        pull(good, true);
        assertEquals(7, good.getAdapter().getCount());
    }
}
