package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
import com.gallevan.communityapp.adapter.DeliveryAddressListViewAdapter;
import com.gallevan.communityapp.listener.OnDeliveryAddressTextListener;
import com.gallevan.communityapp.model.DeliveryAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J33: delivery addresses: list, add, edit, make default, delete (choosing one: SupermarketCreateOrderActivityTest). */
public class DeliveryAddressActivityTest extends SupermarketTest {

    private static void fill(android.app.Activity a, String address) {
        ((EditText) a.findViewById(R.id.et_delivery_name)).setText("李雷");
        ((EditText) a.findViewById(R.id.et_delivery_phone)).setText("13700000000");
        ((EditText) a.findViewById(R.id.et_delivery_address)).setText(address);
        click(a, R.id.tv_top_right);
    }

    @Test
    public void addressesAreAddedEditedMadeTheDefaultAndDeleted() {
        MainActivity main = tab("13800000001");
        click(main, R.id.iv_personal);
        click(main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView(), R.id.ll_personal_setting);
        PersonalSettingActivity setting = next(main, PersonalSettingActivity.class);
        click(setting, R.id.ll_delivery_address);
        DeliveryAddressActivity addresses = next(setting, DeliveryAddressActivity.class);
        ListView list = addresses.findViewById(R.id.lv_address);
        assertEquals(2, list.getAdapter().getCount());

        click(addresses, R.id.tv_add_address);
        fill(next(addresses, DeliveryAddressAddActivity.class), "金桂小区1号楼");
        assertEquals(3, list.getAdapter().getCount());
        click(list.getChildAt(2), R.id.iv_edit);
        fill(next(addresses, DeliveryAddressEditActivity.class), "金桂小区2号楼");
        assertEquals("金桂小区2号楼", StubServer.store().byId("sup_addresses", "3").s("address"));
        click(list.getChildAt(2), R.id.iv_default_address);
        assertEquals("1 2", StubServer.store().byId("sup_addresses", "1").s("state") + " " + StubServer.store().byId("sup_addresses", "3").s("state"));

        click(list.getChildAt(2), R.id.iv_delete);
        assertEquals(2, list.getAdapter().getCount());
        assertNull(StubServer.store().byId("sup_addresses", "3"));
        assertEquals("2", StubServer.store().byId("sup_addresses", "1").s("state"));
    }

    @Test
    public void aRecycledRowOfTheDefaultAddressDoesNotSetAnotherOneAsTheDefault() {
        DeliveryAddress other = new DeliveryAddress();
        other.setState("1");
        DeliveryAddress byDefault = new DeliveryAddress();
        byDefault.setState("2");
        final List<Integer> set = new ArrayList<>();
        DeliveryAddressListViewAdapter adapter = new DeliveryAddressListViewAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(other, byDefault), new OnDeliveryAddressTextListener() {
            public void onSetDefaultAddress(int position) {
                set.add(position);
            }

            public void onEditAddress(int position) {
            }

            public void onDeleteAddress(int position) {
            }
        });
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);

        row.findViewById(R.id.iv_default_address).performClick();
        assertTrue(set.isEmpty());
    }
}
