package com.gallevan.communityapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Community;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.view.SubmitConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14–J20 and J22–J24: the property hub and the services it opens. */
public class PropertyActivityTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.setTestResultStatus(null);
    }

    /** The hub as a user reaches it: the home tab's property shortcut. */
    private PropertyActivity hub(String phone) {
        return open(home(phone), R.id.tv_property, PropertyActivity.class);
    }

    private static MainActivity home(String phone) {
        loginAs(phone, "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        settle();
        return home;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the payment stand-in's answer (it comes from a thread of its own) and gives the result shown. */
    private static String payResult() throws InterruptedException {
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** Plays Alipay's server: tells the notify URL of the last order string that it was paid. */
    private static void alipayNotifies() {
        Matcher m = Pattern.compile("out_trade_no\":\"([^\"]+)\",\"total_amount\":\"([^\"]+)\".*notify_url=http://[^/]+/chang_zhi/api/index.php/([^&]+)")
                .matcher(PayTask.getLastOrderInfo());
        assertTrue(m.find());
        post(m.group(3), "out_trade_no", m.group(1), "trade_status", "TRADE_SUCCESS", "total_amount", m.group(2));
    }

    private static String paidFees() {
        return post("Api/Charg/chargList", "userid", "1");
    }

    @Test
    public void anUnauthenticatedUserOnlyReachesTheBookings() {
        PropertyActivity hub = hub("13800000002");
        for (int id : new int[]{R.id.iv_property_payment, R.id.iv_want_to_repair, R.id.iv_want_to_complaint,
                R.id.iv_community_bulletin, R.id.iv_express_collection}) {
            ShadowToast.reset();
            hub.findViewById(id).performClick();
            assertEquals("请先去个人设置中认证", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
        hub.findViewById(R.id.iv_home_service).performClick();
        assertEquals(HomeServiceActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payAPropertyBillWithAlipay() throws Exception {
        PropertyActivity hub = hub("13800000001");
        PropertyPaymentIndexActivity index = open(hub, R.id.iv_property_payment, PropertyPaymentIndexActivity.class);
        PropertyPaymentActivity bill = open(index, R.id.iv_pay_property, PropertyPaymentActivity.class);
        assertEquals("354.60", text(bill, R.id.tv_total));
        assertEquals("阳光花园", text(bill, R.id.tv_community_name));
        PropertyConfimActivity confirm = open(bill, R.id.btn_payment, PropertyConfimActivity.class);
        assertEquals("WY20240101111", text(confirm, R.id.tv_payment_ID));

        ((RadioButton) confirm.findViewById(R.id.rb_alipay)).setChecked(true);
        PayTask.setTestResultStatus("9000");
        confirm.findViewById(R.id.tv_payConfim).performClick();
        settle();
        assertEquals("支付成功!", payResult());
        // paid only once Alipay's server says so
        assertEquals(0, JsonUtils.getErrCode(post("Api/Charg/charg", "userid", "1", "leixing", "1")));
        alipayNotifies();

        // the bill left the unpaid ones and shows among the paid fees
        assertEquals(4013, JsonUtils.getErrCode(post("Api/Charg/charg", "userid", "1", "leixing", "1")));
        assertEquals(3, JSON.parseObject(paidFees()).getJSONArray("data").size());
    }

    @Test
    public void anUnpaidBillStaysUnpaid() throws Exception {
        loginAs("13800000001", "123456");
        PropertyConfimActivity confirm = Robolectric.buildActivity(PropertyConfimActivity.class, new Intent()
                .putExtra("rentalType", "2").putExtra("total", "90.00").putExtra("order_number", "SF20240201111")).setup().get();
        confirm.findViewById(R.id.tv_payConfim).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((RadioButton) confirm.findViewById(R.id.rb_alipay)).setChecked(true);
        confirm.findViewById(R.id.tv_payConfim).performClick();
        settle();
        assertEquals("支付失败", payResult());
        assertEquals(0, JsonUtils.getErrCode(post("Api/Charg/charg", "userid", "1", "leixing", "2")));
        assertEquals(2, JSON.parseObject(paidFees()).getJSONArray("data").size());
    }

    @Test
    public void prePayAPropertyFee() throws Exception {
        PropertyActivity hub = hub("13800000001");
        PropertyPaymentActivity bill = open(open(hub, R.id.iv_property_payment, PropertyPaymentIndexActivity.class),
                R.id.iv_pay_water, PropertyPaymentActivity.class);
        PropertyPredictActivity predict = open(bill, R.id.btn_subscribe, PropertyPredictActivity.class);
        assertEquals("水费", text(predict, R.id.tv_propertyType));
        type(predict, R.id.et_predict_money, "200");
        ((RadioButton) predict.findViewById(R.id.rb_alipay)).setChecked(true);
        PayTask.setTestResultStatus("9000");
        predict.findViewById(R.id.tv_payConfim).performClick();
        settle();
        assertEquals("支付成功!", payResult());
        alipayNotifies();
        assertTrue(paidFees().contains("\"template_id\":\"水费预存\",\"total\":\"200.00\""));
    }

    /** Books a service: the community from the picker, the first project, the visitor's details. */
    private void book(int entry, Class<? extends Activity> screen, int grid, String kind, String project) {
        PropertyActivity hub = hub("13800000001");
        Activity booking = open(hub, entry, screen);
        booking.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择所在小区", ShadowToast.getTextOfLatestToast());

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(booking).getNextStartedActivityForResult();
        ActivityController<LocationCommunityActivity> controller = Robolectric.buildActivity(LocationCommunityActivity.class, asked.intent);
        shadowOf(controller.get()).setCallingActivity(booking.getComponentName());
        LocationCommunityActivity picker = controller.setup().get();
        settle();
        ListView communities = picker.findViewById(R.id.lv_cell);
        int at = 0;
        while (!((Community) communities.getAdapter().getItem(at)).getName().equals("翠湖苑")) {
            at++;
        }
        communities.performItemClick(null, at, 0);
        assertTrue(picker.isFinishing());
        shadowOf(booking).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertEquals("翠湖苑", text(booking, R.id.tv_location_community));

        ((AdapterView<?>) booking.findViewById(grid)).performItemClick(null, 0, 0);
        type(booking, R.id.et_name, "张三");
        type(booking, R.id.et_telephone, "13800000001");
        type(booking, R.id.et_address, "2号楼3单元501");
        booking.findViewById(R.id.btn_submit).performClick();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubmitConfirmDialog);
        String list = post("Api/" + kind + "/" + kind.toLowerCase() + "List", "userid", "1");
        assertTrue(list, list.contains("{\"id\":\"5\",\"community_id\":\"翠湖苑\""));
        assertTrue(list.contains("\"server_id\":\"" + project + "\",\"state\":\"1\"}"));
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void bookApplianceCleaning() {
        book(R.id.iv_appliance_cleaning, ApplianceCleanActivity.class, R.id.gv_clean_item, "Clean", "空调");
    }

    @Test
    public void bookApplianceRepair() {
        book(R.id.iv_appliance_repair, ApplianceRepairActivity.class, R.id.gv_repair_item, "Service", "空调");
    }

    @Test
    public void bookHousekeeping() {
        book(R.id.iv_home_service, HomeServiceActivity.class, R.id.gv_service_item, "Housekeeping", "日常保洁");
    }

    @Test
    public void reportARepairAndFileAComplaint() {
        PropertyActivity hub = hub("13800000001");
        WantToRepairActivity repair = open(hub, R.id.iv_want_to_repair, WantToRepairActivity.class);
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
        assertTrue(post("Api/Complain/complainList", "userid", "1").contains("\"type\":\"物业服务\",\"telephone\":\"13800000001\",\"content\":\"夜间施工噪音\""));
    }

    @Test
    public void readTheNoticesAndOneNotice() {
        CommunityNoticeActivity notices = open(hub("13800000001"), R.id.iv_community_bulletin, CommunityNoticeActivity.class);
        ListView list = notices.findViewById(R.id.lv_notice);
        assertEquals(3, list.getAdapter().getCount());
        android.view.View first = list.getAdapter().getView(0, null, list);
        assertEquals("小区停水通知", text(first, R.id.tv_title));
        assertEquals(android.view.View.GONE, first.findViewById(R.id.iv_picture).getVisibility());
        // a recycled row shows the picture of its own notice
        assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(1, first, list).findViewById(R.id.iv_picture).getVisibility());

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
        assertEquals("张三", text(parcels, R.id.tv_name));
        assertEquals("您的快递已到达代收地点", text(parcels, R.id.tv_state));

        type(parcels, R.id.et_order_number, "ZT0000000000");
        parcels.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(android.view.View.VISIBLE, parcels.findViewById(R.id.tv_no_info).getVisibility());
        assertEquals(android.view.View.GONE, parcels.findViewById(R.id.include_express_receive).getVisibility());
    }

    @Test
    public void openTheGateAndTheBuildingDoor() {
        OpenDoorActivity doors = open(home("13800000001"), R.id.tv_open_door, OpenDoorActivity.class);
        doors.findViewById(R.id.iv_open_community).performClick();
        settle();
        assertEquals("阳光花园大门已打开", ShadowToast.getTextOfLatestToast());
        doors.findViewById(R.id.iv_open_residence).performClick();
        settle();
        assertEquals("1号楼1单元单元门已打开", ShadowToast.getTextOfLatestToast());
        assertEquals(2, StubServer.store().table("door_log").size());
    }
}
