// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request sent to WeChat.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** ConstantsAPI.COMMAND_* */
    public abstract int getType();
}
