package com.gallevan.communityapp.locallife;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.HealthCareActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J40: the local-life tab shows the located position and the nearby shops by category; a shop, health care. */
public class LocalLifeFragmentTest extends LocalLifeTest {

    private static AdapterView<?> group(View tab, int index) {
        return (AdapterView<?>) ((ViewGroup) tab.findViewById(R.id.ll_content)).getChildAt(index).findViewById(R.id.lv_item_list);
    }

    @Test
    public void showsNearbyShopsByCategoryAndOpensTheTappedOne() {
        loginAs("13800000001", "123456");
        View tab = localLifeTab();

        assertEquals("中国山西省长治市城区英雄中路", text(tab, R.id.tv_top_left));
        ViewGroup content = tab.findViewById(R.id.ll_content);
        assertEquals(7, content.getChildCount());
        assertEquals("美食", text(content.getChildAt(0), R.id.tv_item_name));
        assertEquals(Arrays.asList("蜀香火锅", "金色自助餐厅", "老街火锅", "川味火锅城"), shops(group(tab, 0)));
        assertEquals("电影", text(content.getChildAt(1), R.id.tv_item_name));

        tap(group(tab, 1), 0);
        LocalLifeShopDetailActivity detail = next(main, LocalLifeShopDetailActivity.class);
        assertEquals("11", detail.getIntent().getStringExtra("seller_id"));
        assertEquals("太行影城", text(detail.getWindow().getDecorView(), R.id.tv_shop_name));

        tab.findViewById(R.id.iv_health_care).performClick();
        assertEquals(HealthCareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopsAreNearestFirstFromThePositionSentAndFarOnesAreLeftOut() {
        System.setProperty("location.latitude", "36.2150");
        System.setProperty("location.longitude", "113.1400");
        View tab = localLifeTab();
        assertEquals(Arrays.asList("川味火锅城", "老街火锅", "蜀香火锅", "金色自助餐厅"), shops(group(tab, 0)));

        System.setProperty("location.latitude", "37.8701");
        System.setProperty("location.longitude", "112.5501");
        tab.findViewById(R.id.tv_top_left).performClick();
        settle();
        ViewGroup content = tab.findViewById(R.id.ll_content);
        assertEquals(1, content.getChildCount());
        assertEquals(Arrays.asList("并州火锅"), shops(group(tab, 0)));
    }

    @Test
    public void aGuestIsAskedToLogInBeforeAShopOpens() {
        View tab = localLifeTab();
        tap(group(tab, 0), 0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
