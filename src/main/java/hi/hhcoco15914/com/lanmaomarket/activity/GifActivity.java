/*
 * Swaps a GIF view between two animated drawables on each tap, with flag recording which one was
 * set last.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import hi.hhcoco15914.com.lanmaomarket.R;

import pl.droidsonroids.gif.GifImageView;

public class GifActivity extends AppCompatActivity {

    private GifImageView gifImageView;
    int flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif);
        flag=0;
        gifImageView=(GifImageView)findViewById(R.id.id_gif_img);
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With flag 0 the tap shows cat and sets 1, and with flag 1 it shows bird and sets
                // 0, so the first tap after launch always shows cat.
                if(flag==1){
                    Log.v("outt","点击切换动态图");
                    gifImageView.setImageResource(R.drawable.bird);
                    flag=0;
                }
                else if(flag==0){
                    gifImageView.setImageResource(R.drawable.cat);
                    flag=1;
                }
            }
        });
    }
}
