/*
 * Registers this app with WeChat each time a broadcast arrives, by creating a WeChat API handle
 * and calling registerApp with the app id string; it keeps no state.
 */
package com.gallevan.communityapp.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册类
 * 
 */
public class AppRegister extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// 将该app注册到微信
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("WECHAT_APP_ID");
	}
}
