/*
 * Lets the user type an order remark. The button stores the text as MyApplication's remark,
 * replacing any earlier one, and closes the screen; leaving by back keeps the old remark.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hi.hhcoco15914.com.lanmaomarket.R;

/**
 * 订单备注
 */
public class RemarkActivity extends AppCompatActivity {

    private EditText edit;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        edit = (EditText) findViewById(R.id.id_remark_edit);
        btn = (Button) findViewById(R.id.id_remark_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyApplication) getApplication()).setRemarks(edit.getText().toString());
                finish();
            }
        });
    }
}
