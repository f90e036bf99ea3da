/*
 * Lets the user choose how much of the coupon balance to spend on the current order. The screen
 * shows the balance from MyApplication. The button stores the typed amount as the used amount only
 * if it is filled in and not above the balance. The balance itself is not changed here.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hi.hhcoco15914.com.lanmaomarket.R;

/**
 * 使用购物券：输入的数额不能超过余额
 */
public class UseGouwuquanActivity extends AppCompatActivity {

    private TextView txt;
    private EditText edit;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_gouwuquan);
        final MyApplication app = (MyApplication) getApplication();
        txt = (TextView) findViewById(R.id.id_usegouwuquan_txt);
        edit = (EditText) findViewById(R.id.id_usegouwuquan_edit);
        btn = (Button) findViewById(R.id.id_usegouwuquan_btn);
        txt.setText("可用购物券:" + app.getGouWuQuan());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = edit.getText().toString();
                // Example: with a balance of 20, an input of 25 is refused and an input of 20 is
                // accepted, since only a larger amount fails.
                if (amount.equals("") || Double.parseDouble(amount) > app.getGouWuQuan()) {
                    Toast.makeText(UseGouwuquanActivity.this, "购物券不足!", Toast.LENGTH_SHORT).show();
                    return;
                }
                app.setUsedgouwuquan(Double.parseDouble(amount));
                finish();
            }
        });
    }
}
