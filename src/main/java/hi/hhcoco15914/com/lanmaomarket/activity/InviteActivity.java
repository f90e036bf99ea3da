/*
 * Shows a bundled HTML invite page in a WebView with JavaScript on. Tapping the text view opens a
 * SelectInvitePopupWindow at the bottom of the screen, and the image closes the screen. The phone
 * extra from the launching intent is handed to each popup created here. popDialog offers an
 * invite-code prompt that opens the same popup.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hi.hhcoco15914.com.lanmaomarket.R;
import hi.hhcoco15914.com.lanmaomarket.adapter.SelectInvitePopupWindow;

public class InviteActivity extends AppCompatActivity {

    private WebView webView;
    private TextView txt;
    /**
     * Set only by popDialog from the prompt's text, and null until then.
     */
    private String inviteCode = null;
    private Context context;
    /**
     * Null if the launching intent carried no phone extra, and passed as is to each popup.
     */
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        phone = getIntent().getStringExtra("phone");
        context = this;
        webView = (WebView) findViewById(R.id.id_invite_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/invite.html");
        ImageView img = (ImageView) findViewById(R.id.id_invite_img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txt = (TextView) findViewById(R.id.id_invite_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectInvitePopupWindow sipw = new SelectInvitePopupWindow(InviteActivity.this,phone);
                // The popup is anchored to the root layout and placed at the bottom centre with no
                // offset.
                sipw.showAtLocation((View) findViewById(R.id.id_layout_invite), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Asks for an invite code. Empty input only shows a toast. Any other input is kept in
     * inviteCode and opens the same popup as the text click.
     */
    private void popDialog(){
        final EditText editText = new EditText(this);
        editText.setFocusable(true);
        new AlertDialog.Builder(this).setTitle("输入邀请码:").setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        inviteCode = editText.getText().toString();
                        // The input is not trimmed, so whitespace-only text counts as a code and
                        // opens the popup.
                        if (inviteCode == null || inviteCode.equals("")){
                            Toast.makeText(context, "邀请码为空将得不到优惠券!", Toast.LENGTH_LONG).show();
                        }else {
                            SelectInvitePopupWindow sipw = new SelectInvitePopupWindow(InviteActivity.this,phone);
                            sipw.showAtLocation((View) findViewById(R.id.id_layout_invite), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }).show();
    }
}
