/*
 * Shows a web page full screen: the address comes from the launching intent's "url" extra and is
 * loaded into the layout's WebView, and tapping the left title text finishes the activity.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import hi.hhcoco15914.com.lanmaomarket.R;

/**
 * 打开活动介绍中的链接
 */
public class AdDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        WebView webView = (WebView) findViewById(R.id.id_addetail_webview);
        // Callers must put the page address under "url", because this is the only source of the
        // page.
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.id_addetail_txt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
