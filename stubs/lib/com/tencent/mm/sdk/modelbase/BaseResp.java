// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer, handed to an
// IWXAPIEventHandler by IWXAPI.handleIntent. toBundle writes it into the extras of the Intent WeChat
// would start the app's wxapi activity with (a test can do the same to play WeChat's part).
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    /** ConstantsAPI.COMMAND_* */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wxapi_resp_type", getType());
        bundle.putInt("wxapi_resp_errcode", errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wxapi_resp_errcode");
    }
}
