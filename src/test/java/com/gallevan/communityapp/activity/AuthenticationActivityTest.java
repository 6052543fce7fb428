/*
 * Tests identity authentication end to end from the settings screen. form opens the status screen
 * for a seed user who is not authenticated and picks owner or household member. fill chooses
 * community, building, unit and house from picker popups and types the name and id number. Each
 * test then checks the toast, whether the form closed, and the user's row in the stub server.
 * settings and status stay in fields so later assertions can read screens opened earlier.
 */
package com.gallevan.communityapp.activity;

import android.view.View;

import com.gallevan.communityapp.AccountSteps;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12 authentication as owner or household member through community, building, unit and house; unbinding. */
public class AuthenticationActivityTest extends AccountSteps {

    private PersonalSettingActivity settings;
    private AuthenticationMainActivity status;

    /** 李四 (not authenticated) opens 身份认证 from the settings and chooses owner or household member. */
    private AuthenticationActivity form(int kind) {
        settings = settings("13800000002");
        tap(settings, R.id.ll_authentication);
        status = next(settings, AuthenticationMainActivity.class);
        // The visible not-authenticated panel confirms the starting state that the later
        // assertions depend on.
        assertEquals(View.VISIBLE, status.findViewById(R.id.rl_not_authenticate).getVisibility());
        tap(status, kind);
        return next(status, AuthenticationActivity.class);
    }

    /** 阳光花园, the building and the house at these positions, 1单元; then the owner's name and id number. */
    private static void fill(AuthenticationActivity form, int building, int house, String name, String idNumber) {
        pick(form, R.id.tv_community, 0);
        pick(form, R.id.tv_building, building);
        pick(form, R.id.tv_unit, 0);
        pick(form, R.id.tv_house, house);
        type(form, R.id.et_name, name);
        type(form, R.id.et_id_number, idNumber);
    }

    private static Row user() {
        // Called again for every check rather than kept, so each assertion reads the store after
        // the latest tap.
        return StubServer.store().user("2");
    }

    @Test
    public void authenticatesAsOwnerAndUnbinds() {
        AuthenticationActivity form = form(R.id.iv_owner);
        // Building 0 and house 1 lead to house id 1112 and the address ending in 102 asserted
        // below.
        fill(form, 0, 1, "李四", "110101199002023456");
        tap(form, R.id.tv_confirm);

        assertEquals("认证成功", toast());
        assertTrue(form.isFinishing());
        // authentication is 1 after owner authentication and 2 after household authentication, and
        // it returns to 0 after unbinding.
        assertEquals("1", user().s("authentication"));
        assertEquals("1112", user().s("house_id"));
        assertEquals("阳光花园1号楼1单元102", text(status, R.id.tv_address));
        assertEquals("阳光花园", text(settings, R.id.tv_authentication));
        assertEquals("阳光花园", shown(R.id.tv_community));

        tap(status, R.id.btn_unbinding);
        // The unbind button opens a confirmation dialog, and only its confirm text sends the
        // unbind.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals("解除认证成功", toast());
        assertEquals(View.VISIBLE, status.findViewById(R.id.rl_not_authenticate).getVisibility());
        assertEquals("未认证", text(settings, R.id.tv_authentication));
        assertEquals("0", user().s("authentication"));
    }

    @Test
    public void aHouseholdMemberNeedsTheOwnersRegisteredNameAndIdNumber() {
        AuthenticationActivity form = form(R.id.iv_household);
        // The first id number differs from the registered owner's, so the form stays open. The
        // retry changes only the id number.
        fill(form, 0, 0, "张三", "110101198001019999");
        tap(form, R.id.tv_confirm);
        assertEquals("业主姓名或身份证号与登记信息不符", toast());
        assertFalse(form.isFinishing());

        type(form, R.id.et_id_number, "110101198001011234");
        tap(form, R.id.tv_confirm);
        assertTrue(form.isFinishing());
        assertEquals("2", user().s("authentication"));
        assertEquals("1111", user().s("house_id"));
    }

    @Test
    public void choosingAnotherBuildingClearsTheUnitAndHouse() {
        AuthenticationActivity form = form(R.id.iv_owner);
        fill(form, 0, 1, "李四", "110101199002023456");
        // Choosing another building must blank unit and house, so a house from the old building
        // cannot be submitted.
        pick(form, R.id.tv_building, 1);
        assertEquals("", text(form, R.id.tv_unit));
        assertEquals("", text(form, R.id.tv_house));
        pick(form, R.id.tv_unit, 0);
        pick(form, R.id.tv_house, 0);
        pick(form, R.id.tv_community, 1); // another community: its building, unit and house are chosen anew
        assertEquals("", text(form, R.id.tv_building) + text(form, R.id.tv_unit) + text(form, R.id.tv_house));
        // With no house chosen the submit is refused, and the stored authentication stays 0.
        tap(form, R.id.tv_confirm);

        assertEquals("请选择门牌号", toast());
        assertEquals("0", user().s("authentication"));
    }
}
