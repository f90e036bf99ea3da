// Stand-in for the QQ SDK (com.tencent.tauth), which is not served. shareToQQ hands the message
// (title, summary, link) to the QQ app with an ACTION_SEND intent to QQ's package, or to the QQ zone
// app's (com.qzone) when the params' "cflag" is 1, the flag that opens QQ zone; the listener
// hears onError when QQ is not installed, and onComplete or onCancel from onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    static final int REQUEST_SHARE = 10103;
    private IUiListener listener;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        this.listener = listener;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(params.getInt("cflag") == 1 ? "com.qzone" : "com.tencent.mobileqq");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        // Any image in params, such as imageUrl, is not sent, though QQ's SDK shares it with the
        // message.
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + "\n" + params.getString("targetUrl"));
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError("QQ is not installed"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(new JSONObject());
        } else {
            listener.onCancel();
        }
    }
}
