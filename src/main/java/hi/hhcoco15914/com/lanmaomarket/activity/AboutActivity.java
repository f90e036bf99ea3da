/*
 * Shows the about screen, and a tap on the top-left back image finishes this activity so the user
 * returns to the screen that opened it. Another image gets a click listener with an empty body.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import hi.hhcoco15914.com.lanmaomarket.R;

public class AboutActivity extends AppCompatActivity{
    private ImageView img_left,img_test;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        img_left = (ImageView) findViewById(R.id.id_about_left);
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() sets no result, so the caller gets no data back from this screen.
                AboutActivity.this.finish();
            }
        });
        img_test = (ImageView) findViewById(R.id.id_about_img_shangbiao);
        img_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
