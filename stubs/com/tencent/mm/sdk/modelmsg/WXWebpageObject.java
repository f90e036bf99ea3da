// Stand-in for the WeChat SDK, which is not served under these names: see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
