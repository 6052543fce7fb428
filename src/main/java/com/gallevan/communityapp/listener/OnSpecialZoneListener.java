/*
 * Callback that passes a position for adding to the shopping cart.
 */
package com.gallevan.communityapp.listener;

public interface OnSpecialZoneListener {
	void add2ShoppingCart(int position);
}
