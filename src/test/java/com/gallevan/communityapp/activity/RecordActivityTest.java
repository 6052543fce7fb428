/*
 * Drives the records screens in Robolectric against the stub server: each test signs in through
 * the home screen, opens the personal tab and the records screen, then a sub-screen, and checks
 * rows built by calling the list adapter's getView directly. Rows are built either into a fresh
 * view or into the view of an earlier row, so the adapter's reuse of a convertView is exercised as
 * well. The stub store is seeded before and read after the clicks, to check what the server
 * recorded. Each click is followed by settle() before toasts, views or stored rows are read.
 */
package com.gallevan.communityapp.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.chanven.lib.cptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.gallevan.communityapp.activity.PropertyActivityTest.home;
import static com.gallevan.communityapp.activity.PropertyActivityTest.open;
import static com.gallevan.communityapp.activity.PropertyActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

/** J21: the records reached from the personal tab. */
public class RecordActivityTest extends AppTest {

    /**
     * Signs in with the given number and reaches RecordActivity through the personal tab, then
     * tv_record; settle() sits between the two clicks so the tab click has run its effects before
     * open looks for tv_record.
     */
    private static RecordActivity records() {
        MainActivity main = home("13800000001");
        main.findViewById(R.id.iv_personal).performClick();
        settle();
        return open(main, R.id.tv_record, RecordActivity.class);
    }

    /** A new record made like a seeded one, with one field changed. */
    private static Row copy(String table, String id, String field, String value) {
        Row row = new Row();
        // Starts from every field of the seeded row with the given id.
        row.putAll(StubServer.store().byId(table, id));
        // Without this the copy would carry the seeded row's id.
        row.remove("id");
        // Returns the inserted row, so a caller can change more fields on it, as the complaints
        // test does with put.
        return StubServer.store().insert(table, row.set(field, value));
    }

    /**
     * Builds the row at position at straight from the lv_record adapter instead of reading the
     * ListView's children; passing an earlier row's view as recycled makes the adapter rebind a
     * used view, which checks that the new data replaces what the earlier row set.
     */
    private static View row(View parent, int at, View recycled) {
        ListView list = parent.findViewById(R.id.lv_record);
        return list.getAdapter().getView(at, recycled, list);
    }

    private static int drawable(View row, int id) {
        // Reads, through Robolectric's shadow, the resource id the ImageView's drawable was
        // created from, so it can be compared with R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** What a row's button looks like: its picture's bytes. */
    private static byte[] picture(View row, int id) throws IOException {
        // Reading the raw bytes behind the drawable compares the images themselves: two resource
        // ids holding the same picture would compare equal here, which an id check alone would
        // miss.
        try (InputStream in = row.getResources().openRawResource(drawable(row, id))) {
            return in.readAllBytes();
        }
    }

    /** The word on a row's button. */
    private static String word(View row, int frame) {
        // The frame's child at index 1 is read as the TextView that carries the button's word.
        return ((TextView) ((ViewGroup) row.findViewById(frame)).getChildAt(1)).getText().toString();
    }

    @Test
    public void appointmentCountsAndFinishingABooking() throws IOException {
        // Adds a second appointment like appointment 4 but with state 1; the counts asserted next
        // are read with this extra row in the store.
        copy("appointments", "4", "state", "1");
        RecordAppointmentActivity appointments = open(records(), R.id.iv_record_appointment, RecordAppointmentActivity.class);
        assertEquals("2", text(appointments, R.id.tv_appliance_clean_number));
        assertEquals("2", text(appointments, R.id.tv_housekeeping_number));

        RecordApplianceCleaningActivity cleaning = open(appointments, R.id.ll_appliance_clean, RecordApplianceCleaningActivity.class);
        // Row 0 of the appliance-cleaning list is an open booking: its complete button shows
        // ic_complete_record and takes a click.
        View open = row(cleaning.getWindow().getDecorView(), 0, null);
        assertEquals("抽油烟机", text(open, R.id.tv_appliance));
        assertEquals(R.drawable.ic_complete_record, drawable(open, R.id.iv_complete));
        // The click changes the booking on the server; settle() lets the answer arrive before the
        // toast and the list are read.
        open.findViewById(R.id.iv_complete).performClick();
        settle();
        assertEquals("已完成", ShadowToast.getTextOfLatestToast());
        // The row is built again from the adapter after the change, so it shows the refreshed data
        // rather than the old view.
        View finished = row(cleaning.getWindow().getDecorView(), 0, null);
        assertEquals(R.drawable.ic_complete_ready, drawable(finished, R.id.iv_complete));
        // Compares bytes as well, so the two states must differ in image and not only in resource
        // id.
        assertFalse(Arrays.equals(picture(open, R.id.iv_complete), picture(finished, R.id.iv_complete)));
        // A finished booking keeps no listener, so it can't be completed a second time.
        assertFalse(finished.findViewById(R.id.iv_complete).hasOnClickListeners());
        // Appointment 2 is the booking behind row 0; finishing it leaves state 3 in the store.
        assertEquals("3", StubServer.store().byId("appointments", "2").s("state"));

        // a housekeeping row that showed an open booking, recycled for a finished one, can't finish anything
        cleaning.finish();
        View decor = open(appointments, R.id.ll_housekeeping, RecordHomeServiceActivity.class).getWindow().getDecorView();
        // The inner call runs first and its view is handed to the adapter for position 1, so row 1
        // must drop the listener that row 0 set.
        View recycled = row(decor, 1, row(decor, 0, null));
        assertEquals("日常保洁", text(recycled, R.id.tv_appliance));
        assertFalse(recycled.findViewById(R.id.iv_complete).hasOnClickListeners());
    }

    @Test
    public void cancelAnUnsolvedRepairWhichThenShowsAmongTheResolved() throws IOException {
        RecordRepairActivity repairs = open(records(), R.id.iv_record_repair, RecordRepairActivity.class);
        // Idling the main looper for two seconds runs the screen's scheduled work before settle()
        // is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // Fragment 0 holds the unsolved list and fragment 1 the resolved one, in the order the
        // fragment manager keeps them.
        Fragment unsolved = repairs.getSupportFragmentManager().getFragments().get(0);
        Fragment resolved = repairs.getSupportFragmentManager().getFragments().get(1);
        View open = row(unsolved.getView(), 0, null);
        assertEquals(View.VISIBLE, open.findViewById(R.id.ll_images).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.iv_pic_c).getVisibility());   // two photos of four
        // Both words are joined so that a single assertion checks the pair.
        assertEquals("撤销 完成", word(open, R.id.fl_cancel) + " " + word(open, R.id.fl_complete));
        // The cancel picture is kept so it can later be checked that the cancelled row shows a
        // different one.
        byte[] cancel = picture(open, R.id.iv_cancel);
        assertFalse(Arrays.equals(cancel, picture(open, R.id.iv_complete)));
        open.findViewById(R.id.iv_cancel).performClick();
        settle();
        assertEquals("已撤销报修", ShadowToast.getTextOfLatestToast());
        // Once its open repair is cancelled, the unsolved list is empty and shows tv_no_info.
        assertEquals(View.VISIBLE, unsolved.getView().findViewById(R.id.tv_no_info).getVisibility());

        // the resolved tab, pulled down to refresh
        repairs.findViewById(R.id.tv_resolved).performClick();
        ((PtrFrameLayout) resolved.getView().findViewById(R.id.ptr_list)).autoRefresh();
        // autoRefresh starts the pull-to-refresh; two seconds of idling let its load fire before
        // settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // Two resolved rows: the repair just cancelled, at position 0, and one that was resolved
        // before.
        assertEquals(2, ((ListView) resolved.getView().findViewById(R.id.lv_record)).getAdapter().getCount());
        View cancelled = row(resolved.getView(), 0, null);
        // A cancelled repair hides its complete button, and its cancel button shows a picture
        // other than the live cancel picture.
        assertEquals(View.GONE, cancelled.findViewById(R.id.fl_complete).getVisibility());
        assertFalse(Arrays.equals(cancel, picture(cancelled, R.id.iv_cancel)));
        // the repair resolved, without photos, shows no photo strip and no 撤销
        View done = row(resolved.getView(), 1, null);
        assertEquals(View.GONE, done.findViewById(R.id.ll_images).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.fl_cancel).getVisibility());
    }

    @Test
    public void complaintsShowTheirOwnPhotosAndPaidFeesTheirItems() {
        // Copies complaint 1 with pic_a emptied, then empties pic_b on the returned row, so that
        // one complaint has fewer photos than the other.
        copy("complaints", "1", "pic_a", "").put("pic_b", "");
        RecordActivity records = records();
        View complaints = open(records, R.id.iv_record_complain, RecordComplainActivity.class).getWindow().getDecorView();
        // Row 1 is built into row 0's view, so the visibility of its photos must come from its own
        // data and not from what row 0 left.
        View withPhotos = row(complaints, 1, row(complaints, 0, null));
        // pic_2 is shown and pic_3 hidden: the strip shows only as many images as this complaint
        // has.
        assertEquals(View.VISIBLE, withPhotos.findViewById(R.id.iv_pic_2).getVisibility());
        assertEquals(View.GONE, withPhotos.findViewById(R.id.iv_pic_3).getVisibility());

        // The same RecordActivity opens the fee records; the list holds two paid items.
        View fees = open(records, R.id.iv_record_pay_fee, RecordPayFeeActivity.class).getWindow().getDecorView();
        assertEquals(2, ((ListView) fees.findViewById(R.id.lv_record)).getAdapter().getCount());
        assertEquals("电费", text(row(fees, 0, null), R.id.tv_pay_item));
        assertEquals("张三", text(row(fees, 0, null), R.id.tv_owner_name));
    }
}
