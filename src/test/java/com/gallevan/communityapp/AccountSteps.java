/*
 * Drives the app the way the account tests need. personalTab builds MainActivity, switches to the
 * personal tab and keeps the activity in main, which shown and personal read afterwards.
 * loginScreen, login and settings chain onto it to reach the login and settings screens. The
 * static helpers tap and pick settle after each tap, so the app's requests have answered before a
 * test checks toast, text, popup or saved. settings saves a logged-in user through loginAs first,
 * so the tab starts logged in.
 */
package com.gallevan.communityapp;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.activity.LoginActivity;
import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.PersonalSettingActivity;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.UserSaveUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: the personal tab, typing, tapping, what the app shows and keeps. */
public abstract class AccountSteps extends AppTest {

    /** The app as personalTab() started it. */
    protected MainActivity main;

    /** The app started as a user starts it, switched to the personal tab. */
    protected MainActivity personalTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(main.findViewById(R.id.iv_personal));
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue.
        // Otherwise next(main, ...) would find that earlier intent before the screen the test
        // opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the home tab's location permission request: not a screen of these tests
        }
        return main;
    }

    /** The login screen, reached by tapping the head on the personal tab while logged out. */
    protected LoginActivity loginScreen() {
        personalTab();
        tap(personal(R.id.iv_head));
        return next(main, LoginActivity.class);
    }

    /** Logs in on the login screen with this phone and password. */
    protected LoginActivity login(String phone, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_telephone, phone);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.btn_login);
        return login;
    }

    /** The settings screen of this user (password 123456), opened from the personal tab. */
    protected PersonalSettingActivity settings(String phone) {
        loginAs(phone, "123456");
        personalTab();
        tap(personal(R.id.ll_personal_setting));
        return next(main, PersonalSettingActivity.class);
    }

    /** What the personal tab shows in this text view. */
    protected String shown(int id) {
        return ((TextView) personal(id)).getText().toString();
    }

    /** A view of the personal tab. */
    protected <V extends View> V personal(int id) {
        // Searches only inside the fragment tagged PersonalFragment, not the whole activity. main
        // must already be set by personalTab.
        return main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView().findViewById(id);
    }

    protected static void tap(View view) {
        view.performClick();
        settle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types the phone, asks for a code and types the code from the server's outbox. */
    protected static void typeCode(Activity screen, int phoneId, String phone) {
        type(screen, phoneId, phone);
        tap(screen, R.id.tv_send_auth_code);
        // The code comes from the stub server's outbox for this phone. The send tap fills it, and
        // the settle inside tap makes sure that request finished first.
        type(screen, R.id.et_auth_code, StubServer.outbox(phone));
    }

    /** Taps the field that opens a picker popup, then the picker's row at this position. */
    protected static void pick(Activity activity, int field, int position) {
        tap(activity, field);
        ListView list = popup().findViewById(R.id.lv_popup);
        // performItemClick needs a row view, and getView builds one from the adapter, so rows not
        // yet laid out can be clicked too. For example, position 1 clicks the second entry.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user the app keeps as logged in, or null. */
    protected static User saved() {
        // Reads the same store that loginAs writes through UserSaveUtil.
        return (User) UserSaveUtil.readUser(RuntimeEnvironment.getApplication());
    }
}
