package com.gallevan.communityapp.listener;

public interface OnWorthBuyingListener {
	void add2ShoppingCart(int position);
}
