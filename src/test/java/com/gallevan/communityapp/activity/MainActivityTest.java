/*
 * Starts MainActivity under Robolectric and checks the startup version check and the four bottom
 * tabs. The stub server's latest version decides which dialog appears: none when the version is
 * current, UpdateMustDialog for a required update, and UpdateConfirmCancelDialog for an optional
 * one that can be dismissed. Confirming the required update starts UpdateService. A tab counts as
 * shown when its fragment, found by tag, is added and not hidden. The last test recreates the
 * activity and checks that fragments are not duplicated and that the old home tab stops loading.
 */
package com.gallevan.communityapp.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.MyApplication;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.service.UpdateService;
import com.gallevan.communityapp.view.UpdateConfirmCancelDialog;
import com.gallevan.communityapp.view.UpdateMustDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 (start and the version check, the update download) and J2 (the four tabs). */
public class MainActivityTest extends AppTest {

    /**
     * settle() after setup lets startup requests such as the version check be answered before the
     * test asserts anything.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static boolean shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A null fragment means the tab was never created; an added but hidden one exists behind
        // the current tab.
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void startsWithTheHomeTabAndNoUpdateWhenTheVersionIsCurrent() {
        MainActivity activity = start(new Intent());

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(shown(activity, "HomePageFragment"));
        // Other dialogs may show at startup; only the two update dialog types must not have
        // appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof UpdateMustDialog || dialog instanceof UpdateConfirmCancelDialog);
        }
    }

    @Test
    public void aMustUpdateOffersOnlyTheDownloadWhichInstallsTheNewVersion() throws Exception {
        // The third argument true leads to the must-update dialog; false, in the next test, leads
        // to the optional one.
        StubServer.setLatestVersion(2, "2.0", true);
        MainActivity activity = start(new Intent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateMustDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm).performClick();

        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records startService, so the service is created and given its start
        // command by hand.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        Intent install = null;
        // The download finishes on another thread, so the loop sleeps 20 ms and idles the main
        // looper up to 500 times (about 10 s) until an ACTION_VIEW intent appears.
        for (int i = 0; i < 500 && (install == null || !Intent.ACTION_VIEW.equals(install.getAction())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent must point at a non-empty file on disk, which shows that bytes were
        // really written.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void anOptionalUpdateCanBePutOff() {
        StubServer.setLatestVersion(2, "2.0", false);
        MainActivity activity = start(new Intent());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateConfirmCancelDialog);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // No service was started, so putting off the update downloads nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theBottomBarSwitchesBetweenTheFourTabs() {
        MainActivity activity = start(new Intent());
        String[] tags = {"SupermarketFragment", "LocalLifeFragment", "PersonalFragment", "HomePageFragment"};
        int[] tabs = {R.id.iv_supermarket, R.id.iv_local_life, R.id.iv_personal, R.id.iv_home_page};
        // After each tap exactly one tag may be shown, namely the tab just tapped. The sequence
        // ends on home, so a home fragment that is already added but hidden has to be shown again.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            settle();
            for (String tag : tags) {
                assertEquals(tag, tag.equals(tags[i]), shown(activity, tag));
            }
        }
    }

    @Test
    public void extraIdOneOpensTheSupermarket() {
        // Extra "id" of "1" opens the supermarket tab directly, and the home fragment is never
        // even created.
        MainActivity activity = start(new Intent().putExtra("id", "1"));

        assertTrue(shown(activity, "SupermarketFragment"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("HomePageFragment"));
    }

    @Test
    public void aRecreatedScreenShowsItsTabOnceAndOnlyLiveTabsHearTheLocation() {
        // Location permission is granted so the home tab's location-based loading is not skipped
        // for lack of it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // The first instance's grid and adapter are kept so the left-behind view can be checked
        // after recreate.
        GridView left = controller.get().findViewById(R.id.gv_worth_going);
        ListAdapter shops = left.getAdapter();
        controller.recreate();
        settle();

        MainActivity activity = controller.get();
        // One fragment after recreate means the restored home tab was not added a second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(activity, "HomePageFragment"));
        assertSame(shops, left.getAdapter()); // the home tab left behind loads no nearby shops any more
    }
}
