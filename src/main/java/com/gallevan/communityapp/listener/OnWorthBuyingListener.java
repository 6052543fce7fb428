/*
 * Redeclares the parent's add2ShoppingCart, so implementers still write one method.
 */
package com.gallevan.communityapp.listener;

public interface OnWorthBuyingListener extends OnGoodsGridViewListener {
	void add2ShoppingCart(int position);
}
