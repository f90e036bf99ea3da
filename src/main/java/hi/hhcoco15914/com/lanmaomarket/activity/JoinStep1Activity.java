/*
 * Shows the bundled join page in a WebView with JavaScript on and network images blocked, so only
 * images the page loads from local files appear. Tapping the text view closes the screen.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import hi.hhcoco15914.com.lanmaomarket.R;

public class JoinStep1Activity extends AppCompatActivity {

    private WebView webView;
    private TextView txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_step1);
        webView = (WebView) findViewById(R.id.id_join_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        webView.loadUrl("file:///android_asset/join.html");
        txt = (TextView) findViewById(R.id.id_join_txt);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
