package com.gallevan.communityapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.OpenDoorActivity;
import com.gallevan.communityapp.activity.PropertyActivity;
import com.gallevan.communityapp.activity.SpecialPageGoodsActivity;
import com.gallevan.communityapp.activity.SpecialPageIntroduceActivity;
import com.gallevan.communityapp.activity.SupermarketGoodsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the home tab. */
public class HomePageFragmentTest extends AppTest {

    private MainActivity start(boolean located) {
        if (located) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        settle();
        return activity;
    }

    private static int count(Activity activity, int id) {
        return ((GridView) activity.findViewById(id)).getAdapter().getCount();
    }

    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theHomeTabShowsItsSectionsAndOpensWhatTheyName() {
        loginAs("13800000001", "123456");
        MainActivity home = start(true);

        // the carousel leaves out the topic taken off line; the nearby shops are the ones within reach, nearest first
        RecyclerView topics = home.findViewById(R.id.rv_special_page);
        assertEquals(3, topics.getAdapter().getItemCount());
        assertEquals(4, count(home, R.id.gv_worth_buying));
        assertEquals(3, count(home, R.id.gv_worth_going));
        GridView going = home.findViewById(R.id.gv_worth_going);
        assertEquals("老长治面馆", ((TextView) going.getAdapter().getView(0, null, going).findViewById(R.id.tv_name)).getText().toString());

        // a banner of a goods topic opens the topic's goods
        home.findViewById(R.id.roll_pager_view).performClick();
        SpecialPageGoodsActivity goods = next(home, SpecialPageGoodsActivity.class);
        assertEquals(3, count(goods, R.id.gv_goods));

        // an introduction topic shows its pictures
        topics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_picture).performClick();
        SpecialPageIntroduceActivity intro = next(home, SpecialPageIntroduceActivity.class);
        assertEquals(3, ((ListView) intro.findViewById(R.id.lv_special)).getAdapter().getCount());

        GridView buying = home.findViewById(R.id.gv_worth_buying);
        buying.performItemClick(null, 1, 0);
        assertEquals("4", started(home, SupermarketGoodsActivity.class).getStringExtra("goods_id"));
        going.performItemClick(null, 0, 0);
        assertEquals("1", started(home, LocalLifeShopDetailActivity.class).getStringExtra("seller_id"));

        home.findViewById(R.id.tv_property).performClick();
        started(home, PropertyActivity.class);
        home.findViewById(R.id.tv_open_door).performClick();
        started(home, OpenDoorActivity.class);
        home.findViewById(R.id.tv_local_life).performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LocalLifeFragment").isVisible());
    }

    @Test
    public void aVisitorIsAskedToLogInBeforeBuyingVisitingOrUsingTheServices() {
        MainActivity home = start(true);

        GridView buying = home.findViewById(R.id.gv_worth_buying);
        buying.getAdapter().getView(0, null, buying).findViewById(R.id.iv_add_to_cart).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tv_property, R.id.tv_open_door}) {
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        ((GridView) home.findViewById(R.id.gv_worth_going)).performItemClick(null, 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anUnauthenticatedUserCannotOpenTheDoors() {
        loginAs("13800000002", "123456");
        MainActivity home = start(true);

        home.findViewById(R.id.tv_open_door).performClick();
        assertEquals("请先去个人设置中认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theNearbyShopsLoadOnceTheUserAllowsTheLocation() {
        MainActivity home = start(false);
        assertEquals(android.view.View.GONE, home.findViewById(R.id.ll_worth_going).getVisibility());

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(3, count(home, R.id.gv_worth_going));
    }
}
