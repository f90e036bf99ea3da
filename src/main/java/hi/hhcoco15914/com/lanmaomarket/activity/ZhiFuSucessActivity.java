/*
 * Shows the payment-success screen, whose button opens MainActivity and closes this one.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import hi.hhcoco15914.com.lanmaomarket.R;

public class ZhiFuSucessActivity extends AppCompatActivity {
    private Button btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu_sucess);

        btn = (Button) findViewById(R.id.id_zhifusucess_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start takes this screen off the back stack, so Back from
                // MainActivity does not return here.
                startActivity(new Intent(ZhiFuSucessActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
