/*
 * Callbacks to set as default, edit or delete the address at a position.
 */
package com.gallevan.communityapp.listener;

public interface OnDeliveryAddressTextListener {
	void onSetDefaultAddress(int position);

	void onEditAddress(int position);

	void onDeleteAddress(int position);
}
