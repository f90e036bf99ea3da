/*
 * Shows a three-page swipeable introduction built from the drawables in pics, then hands the
 * location extras it received on to LoginActivity. onCreate reads addr, latitude and longitude
 * from the launching intent. It builds one RelativeLayout page per image into views, and myAdapter
 * serves the pager straight from that list. A page-change listener keeps one indicator image in ll
 * selected, using last to know which child to clear. The screen is left through a skip image on
 * the first page or an image at the bottom of the third page, and both start LoginActivity with
 * the same three extras and finish this activity.
 */
package hi.hhcoco15914.com.lanmaomarket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hi.hhcoco15914.com.lanmaomarket.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity {

    /**
     * Page images in display order. The index also decides the extra buttons: 0 gets the top-right
     * one and 2 the bottom one, so reordering or shortening this array moves or drops them.
     */
    private static final int pics[] = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3};
    private List<View> views;
    private ViewPager viewPager;
    /**
     * Index of the indicator child currently marked selected. It starts at 0 to match the first
     * page shown.
     */
    private int last = 0;
    /**
     * Holds the indicator images, and its child at index n is treated as the dot for page n, so it
     * needs at least as many ImageView children as pics has entries.
     */
    private LinearLayout ll;
    /**
     * Location extras from the launching intent, passed unchanged to LoginActivity. Each is null
     * if that extra was absent.
     */
    private String addr,latitude,longitude;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        context = this;
        Intent intent = getIntent();
        addr = intent.getStringExtra("addr");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        ll = (LinearLayout) findViewById(R.id.id_guide_ll);
        viewPager = (ViewPager) findViewById(R.id.id_guide_viewpager);
        views = new ArrayList<>();
        // One instance is shared by every full-page image.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // Each page is a RelativeLayout holding a full-size image. FIT_XY stretches the image to
        // fill the page whatever its aspect ratio. The pages are built once here and kept in views
        // for the adapter.
        for (int i = 0; i < pics.length; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            ImageView imgview = new ImageView(this);
            imgview.setLayoutParams(params);
            imgview.setScaleType(ImageView.ScaleType.FIT_XY);
            imgview.setImageResource(pics[i]);
            rl.addView(imgview);
            //第一张图片
            if(i == 0){
                ImageView img_tiaoguo = new ImageView(this);
                // The rules below pin the button to the top-right corner.
                RelativeLayout.LayoutParams params1 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                img_tiaoguo.setImageResource(R.drawable.img_tiaoguo);
                // The 30 px top and 20 px right padding keeps the image off the corner edges.
                // These values are raw pixels, not dp.
                img_tiaoguo.setPadding(0,30,20,0);
                img_tiaoguo.setClickable(true);
                img_tiaoguo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forwards the three location extras so LoginActivity receives what this
                        // screen received. The finish call then removes the guide from the back
                        // stack.
                        Intent i = new Intent();
                        i.putExtra("addr",addr);
                        i.putExtra("latitude",latitude);
                        i.putExtra("longitude",longitude);
                        i.setClass(GuideActivity.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                // Here the params go in through addView, while the third-page image sets them on
                // itself first; either way the placement rules apply.
                rl.addView(img_tiaoguo,params1);
            }
            if(i == 2){
                ImageView img_tiyan = new ImageView(this);
                RelativeLayout.LayoutParams params1 =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                img_tiyan.setLayoutParams(params1);
                // The 100 px bottom padding lifts the image above the bottom edge. Its params are
                // set on the view itself, so the plain addView below keeps them.
                img_tiyan.setPadding(0,0,0,100);
                img_tiyan.setClickable(true);
                img_tiyan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent();
                        i.putExtra("addr",addr);
                        i.putExtra("latitude",latitude);
                        i.putExtra("longitude",longitude);
                        i.setClass(GuideActivity.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                img_tiyan.setImageResource(R.drawable.img_tiyan);
                rl.addView(img_tiyan);
            }
            views.add(rl);
        }
        //使第一个指示点设置为选中
        ImageView img = (ImageView) ll.getChildAt(0);
        img.setSelected(true);
        img.setEnabled(true);
        myAdapter adapter = new myAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                //恢复上一个强置未选中
                ImageView img_pre = (ImageView) ll.getChildAt(last);
                img_pre.setSelected(false);
                img_pre.setEnabled(false);
                //设置当前为选中
                ImageView img_cur = (ImageView) ll.getChildAt(position);
                img_cur.setSelected(true);
                img_cur.setEnabled(true);

                last = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    /**
     * Serves the prebuilt pages. instantiateItem adds the stored view for a position to the pager
     * and returns that same view as the key, so isViewFromObject can compare by identity.
     * destroyItem removes the view from the pager, while views keeps it so it can be added again
     * later.
     */
    class myAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return views.size();
        }
        //移除不再显示的view
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }
        //加载一个view
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position),0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
