// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served under these names: see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands the message to WeChat; false when WeChat is not installed. */
    boolean sendReq(SendMessageToWX.Req req);
}
