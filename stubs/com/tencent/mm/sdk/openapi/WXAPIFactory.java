// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served under these names. Its
// IWXAPI hands a message (title, description, link) to the WeChat app with an ACTION_SEND intent
// to WeChat's package: its chat share screen or its moments share screen, by the request's scene.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(WECHAT, req.scene == SendMessageToWX.Req.WXSceneTimeline
                        ? WECHAT + ".ui.tools.ShareToTimeLineUI" : WECHAT + ".ui.tools.ShareImgUI");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, req.message.title);
                // The message's thumbData and the request's transaction are never sent, so no
                // thumbnail goes with the share as it does with the SDK.
                intent.putExtra(Intent.EXTRA_TEXT, req.message.description + "\n"
                        + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
