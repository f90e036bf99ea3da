/*
 * Bottom popup of share targets that sends out an invitation carrying the given phone number as an
 * invite code. The constructor registers the app with the WeChat API and creates the QQ Tencent
 * instance. It then inflates four share buttons and a cancel button and sets up a full-width,
 * focusable, animated popup. A click first dismisses the popup, then sends either a QQ share or a
 * WeChat webpage share. For QQ, cflag chooses friend or Qzone, and for WeChat the scene chooses a
 * chat or the timeline. QQ results reach the listener only if the host passes them on through
 * onActivityResult here.
 */
package hi.hhcoco15914.com.lanmaomarket.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import hi.hhcoco15914.com.lanmaomarket.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class SelectInvitePopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private TextView txt1,txt2,txt3,txt4;
    private Button btn_cancel;
    private View view;
    //QQ分享的相关东西
    private Tencent tencent;
    //微信分享相关的东西
    private IWXAPI api;
    /**
     * The phone number is appended to every share text as the invite code. String concatenation
     * turns a null value into the text "null".
     */
    private String phone;
    public SelectInvitePopupWindow (Activity con,String phone_){
        this.context = con;
        this.phone = phone_;
        //创建微信API
        api = WXAPIFactory.createWXAPI(con, "YOUR_WX_APP_ID", true);
        // Registration happens once here, so it comes before every sendReq made by the share
        // methods.
        api.registerApp("YOUR_WX_APP_ID");  //将应用的appid注册到微信

        //创建QQ分享API对象
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());

        //准备弹窗窗口布局
        view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_invite, null);


        txt1 = (TextView) view.findViewById(R.id.id_invite_txt_qqhaoyou);
        txt2 = (TextView) view.findViewById(R.id.id_invite_txt_qqqzon);
        txt3 = (TextView) view.findViewById(R.id.id_invite_txt_weixin);
        txt4 = (TextView) view.findViewById(R.id.id_invite_txt_weixinquan);
        btn_cancel = (Button) view.findViewById(R.id.id_invite_btn);

        //设置按钮监听
        txt1.setOnClickListener(this);
        txt2.setOnClickListener(this);
        txt3.setOnClickListener(this);
        txt4.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        //设置SelectInvitePopupWindow的View
        this.setContentView(view);
        //设置SelectInvitePopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置SelectInvitePopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SelectInvitePopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectInvitePopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);

        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);

        //设置SelectInvitePopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //view添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框

        view.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // Releasing above the top edge of pop_layout dismisses the popup, for instance at
                // y=100 when that top is 300. Every touch is consumed, so ACTION_UP is always
                // delivered to this check.
                int height =view.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
    /**
     * Builds the QQ share bundle. Going by the callers in onClick, cflag 0 shares to a QQ friend
     * and 1 shares to Qzone. The summary embeds the phone number as the invite code, and the
     * target link points at the app download.
     */
    private void onClickAppShare(int cflag) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putInt("cflag", cflag);  //1为分享到QQ空间
        params.putString("title", "懒猫超市注册送礼");
        params.putString("summary",  "\"一款能赚钱的掌上超市，足不出户，送货上门\n，邀请码为"+phone);
        params.putString("targetUrl", "http://203.0.113.10:8080/market/source/LanMaoMarket.apk");
        params.putString("imageUrl", "http://203.0.113.10:8080/market/source/1010.png");
        // Results go to BaseUiListener, whose handlers have empty bodies, so success, error and
        // cancel all end without any visible response.
        tencent.shareToQQ(context, params, new BaseUiListener());
    }
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
    //分享到朋友圈
    public void shareToWX(){
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://www.vxplo.cn/idea/SarzYXB";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        // The drawable is encoded as PNG to fill thumbData, and PNG ignores the quality value of
        // 100. Only the timeline share sets a thumbnail; the chat share does not.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wxshare);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        msg.thumbData = bytes;
        msg.title = "一款能赚钱的掌上超市\n邀请码为："+phone;
        msg.description = "一款能赚钱的掌上超市，足不出户，送货上门\n邀请码为："+phone;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, so requests made in
        // different milliseconds get distinct ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  //分享到朋友圈标识
        api.sendReq(req);
    }
    //分享到好友对话
    public void shareToWXFriends(){
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://www.vxplo.cn/idea/SarzYXB";
        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        msg.title = "懒猫超市";
        msg.description = "一款能赚钱的掌上超市，足不出户，送货上门\n邀请码为："+phone;


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//分享到对话标识
        api.sendReq(req);
    }



    //分享结果回调
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PopupWindow receives no activity results itself, so this runs only when the owning
        // activity calls it from its own onActivityResult. tencent.onActivityResult then passes
        // the QQ outcome to the listener.
        if (tencent != null) {
            tencent.onActivityResult(requestCode,resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {

        // The popup is dismissed before any share starts, so it is already gone when QQ or WeChat
        // comes to the front.
        dismiss();

        switch (view.getId()){
            case R.id.id_invite_txt_qqhaoyou:
                onClickAppShare(0);
                break;
            case R.id.id_invite_txt_qqqzon:
                onClickAppShare(1);
                break;
            case R.id.id_invite_txt_weixin:
                shareToWXFriends();
                break;
            case R.id.id_invite_txt_weixinquan:
                shareToWX();
                break;
            case R.id.id_invite_btn:
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }
}
