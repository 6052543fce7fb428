// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a web page to share.
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
