/*
 * Checks that starting the app asks for the location permission, and that a refusal delivered back
 * to MainActivity is met with a toast sending the user to the settings.
 */
package com.gallevan.communityapp.fragment;

import android.content.pm.PackageManager;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab asks for the location permission at the start and hears the user's answer. */
public class HomePageLocationPermissionTest extends AppTest {

    @Test
    public void aRefusedLocationPermissionIsAnswered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request's own code and permissions are passed back, so the answer matches what the
        // app asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        settle();

        assertEquals("请在设置中打开定位权限", ShadowToast.getTextOfLatestToast());
    }
}
