/*
 * Tests the delivery-address list under personal settings, reached through the main tab and the
 * settings screen. `addresses()` opens the screen and keeps its list in a field for the test to
 * use. `fill` completes the add or edit form and saves it. `states()` reads the stored `state` of
 * addresses 1 and 2, so one string shows which address is the default.
 */
package com.gallevan.communityapp.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J33: the delivery addresses (choosing one for an order: SupermarketCreateOrderActivityTest). */
public class DeliveryAddressActivityTest extends SupermarketTest {

    /**
     * Set by `addresses()`. It is valid only after that call.
     */
    private ListView list;

    private DeliveryAddressActivity addresses() {
        MainActivity main = tab("13800000001");
        click(personal(main), R.id.ll_personal_setting);
        PersonalSettingActivity setting = next(main, PersonalSettingActivity.class);
        click(setting, R.id.ll_delivery_address);
        DeliveryAddressActivity addresses = next(setting, DeliveryAddressActivity.class);
        list = addresses.findViewById(R.id.lv_address);
        return addresses;
    }

    /**
     * Fills name, phone and address, then saves with the top-right button.
     */
    private static void fill(Activity a, String address) {
        ((EditText) a.findViewById(R.id.et_delivery_name)).setText("李雷");
        ((EditText) a.findViewById(R.id.et_delivery_phone)).setText("13700000000");
        ((EditText) a.findViewById(R.id.et_delivery_address)).setText(address);
        click(a, R.id.tv_top_right);
    }

    /**
     * State "2" marks the default address. The seeded value "21" means address 1 is the default
     * and address 2 is not.
     */
    private static String states() {
        return saved("sup_addresses", "1").s("state") + saved("sup_addresses", "2").s("state");
    }

    @Test
    public void addressesAreAddedEditedMadeTheDefaultAndDeleted() {
        DeliveryAddressActivity addresses = addresses();
        assertEquals(2, list.getCount());
        click(addresses, R.id.tv_add_address);
        fill(next(addresses, DeliveryAddressAddActivity.class), "金桂小区1号楼");
        assertEquals(3, list.getCount());
        // Row 2 is the address just added, which the stub server stored with id 3.
        click(list.getChildAt(2), R.id.iv_edit);
        fill(next(addresses, DeliveryAddressEditActivity.class), "金桂小区2号楼");
        assertEquals("金桂小区2号楼", saved("sup_addresses", "3").s("address"));

        // Row 1 is address 2, so making it the default swaps the states to "12".
        click(list.getChildAt(1), R.id.iv_default_address);
        assertEquals("12", states());
        click(list.getChildAt(1), R.id.iv_delete);
        assertEquals(2, list.getCount());
        assertNull(saved("sup_addresses", "2"));
        // Deleting the default address makes the remaining address 1 the default.
        assertEquals("2", saved("sup_addresses", "1").s("state"));
    }

    @Test
    public void aRecycledRowOfTheDefaultAddressSetsNoOtherOneAsTheDefault() {
        addresses();
        // the list draws the default address (row 0) into the view that row 1 had, as it does when scrolling
        tap(list.getAdapter().getView(0, list.getChildAt(1), list).findViewById(R.id.iv_default_address));
        // Tapping the already-default address must leave both states unchanged, even though the
        // view once belonged to row 1.
        assertEquals("21", states());
    }
}
