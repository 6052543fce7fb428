/*
 * Callback for a confirm action that carries no data.
 */
package com.gallevan.communityapp.listener;

public interface OnCommonConfirmListener {
	void onConfirm();
}
