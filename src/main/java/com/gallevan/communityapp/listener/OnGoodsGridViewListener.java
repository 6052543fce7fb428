/*
 * Callback that passes a grid position for adding to the shopping cart.
 */
package com.gallevan.communityapp.listener;

public interface OnGoodsGridViewListener {
	void add2ShoppingCart(int position);
}
