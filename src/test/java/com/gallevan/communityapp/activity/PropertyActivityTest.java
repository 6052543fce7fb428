/*
 * Drives the property hub and the screens it opens, starting from the home screen of a logged-in
 * user, against the stub server. home(), open() and text() are public helpers shared with other
 * tests: they start the app, follow a click to the screen it opens and read a TextView. Payments
 * go through pay(), which reads the result from the app's custom toast; Alipay's result arrives
 * from another thread, so pay() polls for it. Bookings share book(), which walks the community
 * picker, a failed submit and a retried one. Outcomes are checked by posting list queries to the
 * server or reading its store.
 */
package com.gallevan.communityapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.view.SubmitConfirmDialog;
import com.gallevan.communityapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14–J20 and J22–J24: the property hub and the services it opens. */
public class PropertyActivityTest extends AppTest {

    /** The app started by a user who has logged in (and allowed the location). */
    public static MainActivity home(String phone) {
        loginAs(phone, "123456");
        // The permission is granted before the activity is built, so setup() already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        settle();
        return home;
    }

    /**
     * Clicks the view and returns the activity that click started, taken as the expected class by
     * next().
     */
    public static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    public static String text(Activity a, int id) {
        // Goes through the window's decor view, so both overloads share one lookup by id.
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static PropertyActivity hub(String phone) {
        return open(home(phone), R.id.tv_property, PropertyActivity.class);
    }

    /** The bill of a fee type, as the fee index opens it. */
    private static PropertyPaymentActivity bill(int type) {
        // type is the id of a fee's tile on the fee index, such as R.id.iv_pay_property or
        // R.id.iv_pay_water, not a fee code.
        return open(open(hub("13800000001"), R.id.iv_property_payment, PropertyPaymentIndexActivity.class), type, PropertyPaymentActivity.class);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Pays by this method; gives the result shown (Alipay's comes from a thread of its own). */
    private static String pay(Activity screen, int method) throws InterruptedException {
        // Toasts are cleared first so that a toast from an earlier step is never read as this
        // payment's result.
        ShadowToast.reset();
        ((RadioButton) screen.findViewById(method)).setChecked(true);
        screen.findViewById(R.id.tv_payConfim).performClick();
        settle();
        // Runs only for Alipay: up to 250 waits of 20 ms, about 5 seconds in all, idling the main
        // looper each time so a result posted from the payment thread gets shown. Other methods
        // skip the loop.
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null && method == R.id.rb_alipay; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The result is the tv_content text of the toast's custom view. null means no toast came,
        // as with WeChat, whose answer arrives later through its entry activity.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tv_content);
    }

    private static int unpaid(String type) {
        // Posts the charge query for user 1 and a fee type. The tests read 0 as a bill still owed
        // and 4013 as one that has been paid.
        return JsonUtils.getErrCode(post("Api/Charg/charg", "userid", "1", "leixing", type));
    }

    @Test
    public void anUnauthenticatedUserOnlyReachesTheBookings() {
        // The second user is logged in but not authenticated, so the door and every hub entry
        // except the bookings are refused.
        MainActivity home = home("13800000002");
        home.findViewById(R.id.tv_open_door).performClick();
        assertEquals("请先去个人设置中认证", ShadowToast.getTextOfLatestToast());
        PropertyActivity hub = open(home, R.id.tv_property, PropertyActivity.class);
        for (int id : new int[]{R.id.iv_property_payment, R.id.iv_want_to_repair, R.id.iv_want_to_complaint,
                R.id.iv_community_bulletin, R.id.iv_express_collection}) {
            // Toasts are reset each round so the toast asserted is the one from this click.
            ShadowToast.reset();
            hub.findViewById(id).performClick();
            assertEquals("请先去个人设置中认证", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
        open(hub, R.id.iv_home_service, HomeServiceActivity.class);
    }

    @Test
    public void payAPropertyBillWithAlipay() throws Exception {
        PropertyPaymentActivity bill = bill(R.id.iv_pay_property);
        // The bill's total and community come from the server's data for user 1.
        assertEquals("354.60", text(bill, R.id.tv_total));
        assertEquals("阳光花园", text(bill, R.id.tv_community_name));
        PropertyConfimActivity confirm = open(bill, R.id.btn_payment, PropertyConfimActivity.class);
        assertEquals("WY20240101111", text(confirm, R.id.tv_payment_ID));
        confirm.findViewById(R.id.tv_payConfim).performClick();
        // Submitting with no method chosen is refused before any payment starts.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // the stand-in answers unpaid first: the bill stays unpaid
        assertEquals("支付失败", pay(confirm, R.id.rb_alipay));
        assertEquals(0, unpaid("1"));
        // After this status is set, the next Alipay payment succeeds and the bill is then paid on
        // the server.
        PayTask.setTestResultStatus("9000");
        assertEquals("支付成功!", pay(confirm, R.id.rb_alipay));
        assertEquals(4013, unpaid("1"));
        // The paid bill appears in the user's charge list with its fee type and total.
        assertTrue(post("Api/Charg/chargList", "userid", "1").contains("\"template_id\":\"物业费\",\"total\":\"354.60\""));
    }

    @Test
    public void payAWaterBillWithWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a WeChat package makes the app take the WeChat path. pay() returns null
        // because no result toast appears yet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        PropertyConfimActivity confirm = open(bill(R.id.iv_pay_water), R.id.btn_payment, PropertyConfimActivity.class);
        assertNull(pay(confirm, R.id.rb_weixin));

        // WeChat answers the app, and WeChat's server the notify URL
        PayResp resp = new PayResp();
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // A default PayResp is packed into a bundle and delivered to the entry activity, which
        // shows the success toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();
        assertEquals("支付成功!", text(ShadowToast.getLatestToast().getView(), R.id.tv_content));
        // The server side of the payment is a separate request to the notify endpoint naming the
        // bill's trade number. Only after it answers 200 does the water bill count as paid.
        HttpURLConnection notify = (HttpURLConnection) new URL("http://203.0.113.10/chang_zhi/api/Application/Api/Controller/Org/wxpay/notify.php"
                + "?out_trade_no=SF20240201111&result_code=SUCCESS&total_fee=9000").openConnection();
        assertEquals(200, notify.getResponseCode());
        assertEquals(4013, unpaid("2"));
    }

    @Test
    public void prePayAPropertyFee() throws Exception {
        // Prepaying starts from the water bill's subscribe button and carries the fee type to the
        // form.
        PropertyPredictActivity predict = open(bill(R.id.iv_pay_water), R.id.btn_subscribe, PropertyPredictActivity.class);
        assertEquals("水费", text(predict, R.id.tv_propertyType));
        type(predict, R.id.et_predict_money, "200");
        assertEquals("支付失败", pay(predict, R.id.rb_alipay));
        // The Alipay order info of the failed try is kept to compare with the retry.
        String first = PayTask.getLastOrderInfo();
        // paid on a second try, under an order number of its own
        PayTask.setTestResultStatus("9000");
        assertEquals("支付成功!", pay(predict, R.id.rb_alipay));
        assertNotEquals(first, PayTask.getLastOrderInfo());
        // The 200 typed is stored as 200.00 under the prepaid water fee type.
        assertTrue(post("Api/Charg/chargList", "userid", "1").contains("\"template_id\":\"水费预存\",\"total\":\"200.00\""));
    }

    /**
     * entry is the hub tile and screen the booking activity it opens. grid is the item grid whose
     * first item is chosen, and kind and project are the values the saved appointment must carry.
     */
    private void book(int entry, Class<? extends Activity> screen, int grid, String kind, String project) {
        Activity booking = open(hub("13800000001"), entry, screen);
        booking.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择所在小区", ShadowToast.getTextOfLatestToast());

        // Confirming the dialog that follows the missing-community toast starts the picker for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(booking).getNextStartedActivityForResult();
        // The picker is built by hand from the requested intent and given the booking screen as
        // its caller, so its result can be read and handed back with receiveResult.
        ActivityController<LocationCommunityActivity> controller = Robolectric.buildActivity(LocationCommunityActivity.class, asked.intent);
        shadowOf(controller.get()).setCallingActivity(booking.getComponentName());
        LocationCommunityActivity picker = controller.setup().get();
        settle();
        ((ListView) picker.findViewById(R.id.lv_cell)).performItemClick(null, 0, 0);   // A–Z: 翠湖苑 first
        shadowOf(booking).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The chosen community's name is written on the booking screen once the result is
        // received.
        assertEquals("翠湖苑", text(booking, R.id.tv_location_community));

        ((AdapterView<?>) booking.findViewById(grid)).performItemClick(null, 0, 0);
        type(booking, R.id.et_name, "张三");
        type(booking, R.id.et_telephone, "13800000001");
        type(booking, R.id.et_address, "2号楼3单元501");
        // The first submit runs with the server stopped, to show the network toast. The server is
        // then restarted on the port held in the http.proxyPort system property, and the same
        // filled form is submitted again.
        StubServer.stop();
        booking.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        StubServer.start(Integer.getInteger("http.proxyPort"));
        booking.findViewById(R.id.btn_submit).performClick();
        settle();
        // Success shows a SubmitConfirmDialog, and the new appointment is read from the store as
        // id 5.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitConfirmDialog);
        Row made = StubServer.store().byId("appointments", "5");
        // The four fields are joined into one string so a single assertion checks them all, ending
        // with state 1.
        assertEquals(kind + "翠湖苑" + project + "1", made.s("kind") + made.s("community_id") + made.s("server_id") + made.s("state"));
    }

    @Test
    public void bookApplianceCleaning() {
        book(R.id.iv_appliance_cleaning, ApplianceCleanActivity.class, R.id.gv_clean_item, "clean", "空调");
    }

    @Test
    public void bookApplianceRepair() {
        book(R.id.iv_appliance_repair, ApplianceRepairActivity.class, R.id.gv_repair_item, "service", "空调");
    }

    @Test
    public void bookHousekeeping() {
        book(R.id.iv_home_service, HomeServiceActivity.class, R.id.gv_service_item, "housekeeping", "日常保洁");
    }

    @Test
    public void reportARepairAndFileAComplaint() {
        PropertyActivity hub = hub("13800000001");
        WantToRepairActivity repair = open(hub, R.id.iv_want_to_repair, WantToRepairActivity.class);
        // The name is filled in from the user's profile before anything is typed.
        assertEquals("张三", text(repair, R.id.et_name));
        repair.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择报修类型", ShadowToast.getTextOfLatestToast());
        ((AdapterView<?>) repair.findViewById(R.id.gv_repair_type)).performItemClick(null, 2, 0);
        type(repair, R.id.et_content, "空调不制冷");
        repair.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("报修成功", ShadowToast.getTextOfLatestToast());
        assertTrue(repair.isFinishing());
        assertTrue(post("Api/Repair/repairList", "userid", "1", "state", "1", "page", "1").contains("\"content_id\":\"空调\""));

        WantToComplaintActivity complaint = open(hub, R.id.iv_want_to_complaint, WantToComplaintActivity.class);
        ((RadioButton) ((RadioGroup) complaint.findViewById(R.id.rg_type)).getChildAt(0)).setChecked(true);
        complaint.findViewById(R.id.btn_submit).performClick();
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        type(complaint, R.id.et_content, "夜间施工噪音");
        complaint.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        // The complaint is listed with the first type, the user's phone and the typed content.
        assertTrue(post("Api/Complain/complainList", "userid", "1").contains("\"type\":\"物业服务\",\"telephone\":\"13800000001\",\"content\":\"夜间"));
    }

    @Test
    public void readTheNoticesAndOneNotice() {
        CommunityNoticeActivity notices = open(hub("13800000001"), R.id.iv_community_bulletin, CommunityNoticeActivity.class);
        ListView list = notices.findViewById(R.id.lv_notice);
        // Counted from the adapter, which holds every notice whether or not its row has been laid
        // out.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("小区停水通知", text(first, R.id.tv_title));
        assertEquals(View.GONE, first.findViewById(R.id.iv_picture).getVisibility());
        // a recycled row shows the picture of its own notice
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, first, list).findViewById(R.id.iv_picture).getVisibility());

        // Position 1 opens the second notice's detail with its full title and content.
        list.performItemClick(null, 1, 0);
        CommunityNoticeDetailActivity detail = next(notices, CommunityNoticeDetailActivity.class);
        assertEquals("关于春节期间物业服务安排的通知", text(detail, R.id.tv_title));
        assertTrue(text(detail, R.id.tv_content).startsWith("春节期间物业服务中心正常值班"));
    }

    @Test
    public void lookUpAParcel() {
        ExpressReceiveActivity parcels = open(hub("13800000001"), R.id.iv_express_collection, ExpressReceiveActivity.class);
        type(parcels, R.id.et_order_number, "SF1234567890");
        parcels.findViewById(R.id.btn_search).performClick();
        settle();
        // A known tracking number fills in the recipient and the parcel's state.
        assertEquals("张三", text(parcels, R.id.tv_name));
        assertEquals("您的快递已到达代收地点", text(parcels, R.id.tv_state));

        type(parcels, R.id.et_order_number, "ZT0000000000");
        parcels.findViewById(R.id.btn_search).performClick();
        settle();
        // An unknown number shows the no-info text and hides the result block.
        assertEquals(View.VISIBLE, parcels.findViewById(R.id.tv_no_info).getVisibility());
        assertEquals(View.GONE, parcels.findViewById(R.id.include_express_receive).getVisibility());
    }

    @Test
    public void openTheGateAndTheBuildingDoor() {
        OpenDoorActivity doors = open(home("13800000001"), R.id.tv_open_door, OpenDoorActivity.class);
        doors.findViewById(R.id.iv_open_community).performClick();
        settle();
        // Each door opens with a toast naming the user's community or building and unit.
        assertEquals("阳光花园大门已打开", ShadowToast.getTextOfLatestToast());
        doors.findViewById(R.id.iv_open_residence).performClick();
        settle();
        assertEquals("1号楼1单元单元门已打开", ShadowToast.getTextOfLatestToast());
        // Both openings are logged in the server's door_log. A third opening, after the server
        // stops, fails with the network toast.
        assertEquals(2, StubServer.store().table("door_log").size());
        StubServer.stop();
        doors.findViewById(R.id.iv_open_community).performClick();
        settle();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }
}
