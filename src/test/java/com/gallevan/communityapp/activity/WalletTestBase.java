/*
 * Helpers shared by the wallet tests on top of AppTest. They cover reaching the wallet from the
 * personal tab, tapping and reading views, working with the last dialog or toast, reading users
 * from StubServer, and polling for work done on other threads. Each tap is followed by settle, so
 * the work it posts has run before the caller asserts.
 */
package com.gallevan.communityapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;

/** What the wallet jobs' tests share: the way to the wallet, typing, tapping, dialogs, the server's users. */
public abstract class WalletTestBase extends AppTest {

    /** Logs in (password 123456), starts the app and opens the personal tab. */
    protected static MainActivity personalTab(String phone) {
        // Every user in these tests logs in with 123456, so a user with another password has to be
        // logged in by the test itself.
        loginAs(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle runs what the start posted, so the tabs exist before iv_personal is tapped.
        settle();
        click(main, R.id.iv_personal);
        return main;
    }

    /** The wallet, opened from the personal tab. */
    protected static WalletActivity wallet(String phone) {
        MainActivity main = personalTab(phone);
        click(main, R.id.tv_wallet);
        return next(main, WalletActivity.class);
    }

    /**
     * Runs the posted work after the tap, so results that load on the main looper can be read at
     * once.
     */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Sets the text without settle, because typing starts no request.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view of the dialog shown last; returns the dialog. */
    protected static Dialog tapDialog(int id) {
        // Only the dialog shown most recently can be reached, so a dialog opened by this tap
        // replaces any earlier one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        settle();
        return dialog;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A field of a user in the server's data. */
    protected static String serverUser(String userid, String field) {
        // Reads a field of the server's user row as a string, so the tests compare amounts such as
        // "1000.00" as text.
        return StubServer.store().user(userid).str(field);
    }

    /** Runs the app until the condition holds: for work on the app's own threads (the Alipay call). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds with 20 ms sleeps give the other thread about five seconds before the test
        // fails.
        for (int i = 0; i < 250; i++) {
            // settle runs first in each round, so an answer posted back from the other thread is
            // applied before the condition is checked.
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not get there");
    }
}
