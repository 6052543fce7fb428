/*
 * Robolectric tests of the home tab. They start MainActivity either as a logged-in user through
 * PropertyActivityTest.home or as a visitor with no login. The tests count what each section's
 * adapter holds, tap banners, grid items and shortcuts, and check the intent each tap starts and
 * its extras. They also check that a visitor is stopped with a login toast, and that the nearby
 * shops load only after the location permission is answered.
 */
package com.gallevan.communityapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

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

import static com.gallevan.communityapp.activity.PropertyActivityTest.home;
import static com.gallevan.communityapp.activity.PropertyActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the home tab. */
public class HomePageFragmentTest extends AppTest {

    /** The app started by a visitor who has not allowed the location yet. */
    private static MainActivity visitor() {
        // An empty intent and no loginAs call start the app as a visitor. settle lets the first
        // loads and the permission request happen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        settle();
        return activity;
    }

    private static GridView grid(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Takes the next started intent off the queue and fails if its class differs. The intent is
     * returned so its extras can be checked.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theHomeTabShowsItsSectionsAndOpensWhatTheyName() {
        MainActivity home = home("13800000001");

        // the topic taken off line is left out; the nearby shops are those within reach, nearest first
        RecyclerView topics = home.findViewById(R.id.rv_special_page);
        // The server holds one more topic that is offline, and it must not appear among the three
        // shown.
        assertEquals(3, topics.getAdapter().getItemCount());
        assertEquals(4, grid(home, R.id.gv_worth_buying).getAdapter().getCount());
        GridView going = grid(home, R.id.gv_worth_going);
        assertEquals(11, going.getAdapter().getCount());
        // The nearest shop comes first, so the first cell of the 11 is the hotpot shop.
        assertEquals("蜀香火锅", text(going.getAdapter().getView(0, null, going), R.id.tv_name));

        // a goods topic's banner opens its goods, an introduction topic its pictures
        home.findViewById(R.id.roll_pager_view).performClick();
        // The banner opens the first topic. It is a goods topic, so the grid shows its three
        // goods.
        assertEquals(3, grid(next(home, SpecialPageGoodsActivity.class), R.id.gv_goods).getAdapter().getCount());
        // The view holder exists only for a laid-out item, so this relies on the topic list having
        // been drawn.
        topics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_picture).performClick();
        SpecialPageIntroduceActivity intro = next(home, SpecialPageIntroduceActivity.class);
        assertEquals(3, ((ListView) intro.findViewById(R.id.lv_special)).getAdapter().getCount());

        grid(home, R.id.gv_worth_buying).performItemClick(null, 1, 0);
        // Item 1 of worth-buying carries the goods_id of the second goods in the list.
        assertEquals("18", started(home, SupermarketGoodsActivity.class).getStringExtra("goods_id"));
        going.performItemClick(null, 0, 0);
        assertEquals("1", started(home, LocalLifeShopDetailActivity.class).getStringExtra("seller_id"));
        home.findViewById(R.id.tv_property).performClick();
        started(home, PropertyActivity.class);
        home.findViewById(R.id.tv_open_door).performClick();
        started(home, OpenDoorActivity.class);
        home.findViewById(R.id.tv_local_life).performClick();
        // settle lets the fragment transaction run before the fragment's visibility is read.
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("LocalLifeFragment").isVisible());
    }

    @Test
    public void aVisitorIsAskedToLogInBeforeBuyingOrUsingTheServices() {
        // The permission is granted before the start, so a visitor still gets the nearby shops to
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity home = visitor();
        GridView buying = grid(home, R.id.gv_worth_buying);
        // The cell is built from the adapter, so its cart button is wired the same way as a cell
        // on screen.
        buying.getAdapter().getView(0, null, buying).findViewById(R.id.iv_add_to_cart).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.tv_property, R.id.tv_open_door}) {
            // The toast is cleared for each shortcut, so an earlier toast cannot satisfy this
            // assertion.
            ShadowToast.reset();
            home.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        grid(home, R.id.gv_worth_going).performItemClick(null, 0, 0);
        // A visitor's tap on a nearby shop starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theNearbyShopsLoadOnceTheUserAllowsTheLocation() {
        MainActivity home = visitor();
        // Without the permission, the nearby-shops section stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.ll_worth_going).getVisibility());

        // The start asks for the location permission by itself, and that request carries the code
        // the answer must return.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is made before the answer is delivered, so a later permission check by the app
        // agrees with the answer.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertEquals(11, grid(home, R.id.gv_worth_going).getAdapter().getCount());
    }
}
