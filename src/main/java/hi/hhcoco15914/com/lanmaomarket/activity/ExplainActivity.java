/*
 * Shows the fixed rules text from its layout and holds no data; tapping the left title text
 * finishes the activity and returns to the caller.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import hi.hhcoco15914.com.lanmaomarket.R;

/**
 * 抢话费券的规则说明
 */
public class ExplainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain);
        findViewById(R.id.id_explain_txt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
