/*
 * Drives the first-login complement-info flow against the stub server and checks what the server
 * records. The first test goes through login, the A–Z community list and the building, unit and
 * house pickers, then confirms with the registered phone. The second test opens the screen
 * straight from an intent and checks how the pickers depend on each other and that a wrong phone
 * is refused. Both tests rely on the helpers and the `main` activity that `AccountSteps` provides.
 */
package com.gallevan.communityapp.activity;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.gallevan.communityapp.AccountSteps;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Community;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 complement info after the first login: community from the A–Z list, building, unit, house, phone. */
public class ComplementInfoActivityTest extends AccountSteps {

    /**
     * Reads the stub server's row for user id 2, the account behind 13800000002 and the `user_id`
     * extra below, so the assertions see what the confirm call stored.
     */
    private static Row user() {
        return StubServer.store().user("2");
    }

    @Test
    public void aNewUserChoosesTheHouseAndGivesItsRegisteredPhone() {
        // The login routes a user without a house to the community list. Rows 0 and 2 fix the A–Z
        // order the list must keep.
        LocationCommunityActivity location = next(login("13800000002", "123456"), LocationCommunityActivity.class);
        ListView list = location.findViewById(R.id.lv_cell);
        ListAdapter letters = list.getAdapter();
        assertEquals("翠湖苑", ((Community) letters.getItem(0)).getName());
        assertEquals("阳光花园", ((Community) letters.getItem(2)).getName());
        // `settle()` lets the click's request and the screen switch finish before `next` looks for
        // the started activity.
        shadowOf(list).performItemClick(2);
        settle();
        ComplementInfoActivity info = next(location, ComplementInfoActivity.class);
        assertEquals("阳光花园", text(info, R.id.tv_community));
        pick(info, R.id.tv_building, 1);
        pick(info, R.id.tv_unit, 0);
        pick(info, R.id.tv_house, 0);
        pick(info, R.id.tv_building, 0); // another building: its unit and house are chosen anew
        // Building 0 alone gives "1号楼" only because unit and house were cleared to empty text when
        // the building changed.
        assertEquals("1号楼", text(info, R.id.tv_building) + text(info, R.id.tv_unit) + text(info, R.id.tv_house));
        pick(info, R.id.tv_unit, 0);
        pick(info, R.id.tv_house, 1);
        type(info, R.id.et_telephone, "13800000002");
        tap(info, R.id.tv_confirm);

        assertEquals("认证成功", toast());
        assertTrue(info.isFinishing());
        // The server marks the user as authenticated ("1") and stores the chosen house id only
        // after the phone matched.
        assertEquals("1", user().s("authentication"));
        assertEquals("1112", user().s("house_id"));
        assertEquals("阳光花园", shown(R.id.tv_community));
        tap(main.getSupportFragmentManager().findFragmentByTag("HomePageFragment").getView().findViewById(R.id.tv_open_door));
        next(main, OpenDoorActivity.class); // the home tab knows it too
    }

    @Test
    public void theHousesListedAreThoseOfTheUnitChosenLast() {
        loginAs("13800000002", "123456");
        // The extras stand in for what the community list passes, so this test skips the
        // login-to-list route.
        ComplementInfoActivity info = Robolectric.buildActivity(ComplementInfoActivity.class, new Intent()
                .putExtra("community_name", "阳光花园").putExtra("community_id", "1").putExtra("user_id", "2")).setup().get();
        settle();
        pick(info, R.id.tv_building, 0);
        pick(info, R.id.tv_unit, 0);
        pick(info, R.id.tv_house, 0);
        pick(info, R.id.tv_unit, 1);
        // Choosing another unit empties the house, so the house list must be reloaded for unit 1.
        assertEquals("", text(info, R.id.tv_house));
        pick(info, R.id.tv_house, 0);
        ListAdapter houses = ((ListView) popup().findViewById(R.id.lv_popup)).getAdapter();
        assertEquals("201", houses.getItem(0));
        assertEquals("201", text(info, R.id.tv_house));

        // The phone differs from the user's registered one, so the server refuses it, the screen
        // stays open and authentication keeps "0".
        type(info, R.id.et_telephone, "13900000000");
        tap(info, R.id.tv_confirm);
        assertEquals("认证失败", toast());
        assertFalse(info.isFinishing());
        assertEquals("0", user().s("authentication"));
    }
}
