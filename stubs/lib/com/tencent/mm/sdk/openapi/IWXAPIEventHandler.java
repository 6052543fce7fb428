// Stand-in for the WeChat SDK (com.tencent.mm.sdk): what the app's wxapi activities implement to get
// WeChat's requests and answers from IWXAPI.handleIntent.
// Written for this project; the real SDK isn't served by Maven Central.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
