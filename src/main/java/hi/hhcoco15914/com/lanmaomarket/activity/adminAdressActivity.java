/*
 * Collects a contact name, phone number and address from three text fields. Once all three are
 * non-empty, it stores them in the "appinfo" shared preferences under linkName, linkPhone and
 * linkAdress and closes the screen. Tapping the text view closes the screen without saving, and
 * the image acts as the save button.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hi.hhcoco15914.com.lanmaomarket.R;

public class adminAdressActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView txt;
    private ImageView img;
    private EditText edit1,edit2,edit3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_adress);
        txt = (TextView) findViewById(R.id.id_adminadress_txt1);
        txt.setOnClickListener(this);

        img = (ImageView) findViewById(R.id.id_adminadress_img);
        img.setOnClickListener(this);


        edit1 = (EditText) findViewById(R.id.id_adminadress_edit1);
        edit2 = (EditText) findViewById(R.id.id_adminadress_edit2);
        edit3 = (EditText) findViewById(R.id.id_adminadress_edit3);

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_adminadress_txt1:
                finish();
                break;
            case R.id.id_adminadress_img:

                // The values are read at click time rather than in onCreate, so the text the user
                // typed last is what gets checked and saved.
                String name = edit1.getText().toString();
                String tel= edit2.getText().toString();
                String adress = edit3.getText().toString();
                //完整性验证
                if (name.equals("") || tel.equals("") || adress.equals("")){
                    // Only an exactly empty string fails this check. A field that holds only
                    // spaces passes and is saved as typed.
                    Toast.makeText(this, "信息不完整，请重新填写!", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this, "保存成功!", Toast.LENGTH_LONG).show();
                    SharedPreferences sp = getSharedPreferences("appinfo",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("linkName",name);
                    editor.putString("linkPhone",tel);
                    editor.putString("linkAdress",adress);
                    // commit() writes synchronously and returns before finish() runs, so the three
                    // values are already stored when this screen closes.
                    editor.commit();
                    finish();
                }

                break;
        }
    }


}
