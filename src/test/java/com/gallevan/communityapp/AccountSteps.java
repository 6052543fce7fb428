package com.gallevan.communityapp;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevan.communityapp.activity.LoginActivity;
import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.UserSaveUtil;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account tests share: the personal tab, typing, tapping, what the app shows and keeps. */
public abstract class AccountSteps extends AppTest {

    /** The app started as a user starts it, switched to the personal tab. */
    protected static MainActivity personalTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        tap(main.findViewById(R.id.iv_personal));
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // the home tab's location permission request: not a screen of these tests
        }
        return main;
    }

    /** The app as started by personalTab(). */
    protected MainActivity main;

    /** The login screen, reached by tapping the head on the personal tab while logged out. */
    protected LoginActivity loginScreen() {
        main = personalTab();
        tap(personal(main, R.id.iv_head));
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

    /** What the personal tab shows in this text view. */
    protected String shown(int id) {
        return ((TextView) personal(main, id)).getText().toString();
    }

    /** A view of the personal tab. */
    protected static <V extends android.view.View> V personal(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView().findViewById(id);
    }

    protected static void tap(android.view.View view) {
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
    protected static android.view.View popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Types the phone, asks for a code and types the code from the server's outbox. */
    protected static void typeCode(Activity screen, int phoneId, String phone) {
        type(screen, phoneId, phone);
        tap(screen, R.id.tv_send_auth_code);
        type(screen, R.id.et_auth_code, stubserver.StubServer.outbox(phone));
    }

    /** Taps the field that opens a picker popup, then the picker's row at this position. */
    protected static void pick(Activity activity, int field, int position) {
        tap(activity, field);
        android.widget.ListView list = popup().findViewById(R.id.lv_popup);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user the app keeps as logged in, or null. */
    protected static User saved() {
        return (User) UserSaveUtil.readUser(RuntimeEnvironment.getApplication());
    }
}
