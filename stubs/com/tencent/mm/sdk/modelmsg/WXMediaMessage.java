// Stand-in for the WeChat SDK, which is not served under these names: see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * Takes only webpage objects, unlike the SDK's IMediaObject.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
