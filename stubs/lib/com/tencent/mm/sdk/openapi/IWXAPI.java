// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** 手机上是否装了微信（包名 com.tencent.mm） */
    boolean isWXAppInstalled();

    /** 装了微信时为它支持的接口版本，没装为 0 */
    int getWXAppSupportAPI();

    /** 发给微信；这里记下请求（WXAPIFactory.getLastReq），返回 true */
    boolean sendReq(BaseReq req);

    /** 把微信启动 wxapi 界面时带来的应答（BaseResp.toBundle 写入的 extras）交给 handler.onResp */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
