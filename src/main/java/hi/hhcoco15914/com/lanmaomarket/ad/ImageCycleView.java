/*
 * Shows a banner as a full-size ViewPager that moves one page every three seconds and wraps from
 * the last page to the first. setImageResources supplies the entries and the listener, resets the
 * pager and restarts the timer. The listener both fills each page's picture and receives taps. The
 * timer is a Handler post that is removed when the view leaves the window.
 */
package hi.hhcoco15914.com.lanmaomarket.ad;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 广告轮播：一页一张图片，每3秒自动翻到下一页，点击交给监听器
 */
public class ImageCycleView extends FrameLayout {

    private static final int CYCLE_DELAY = 3000;

    private ViewPager viewPager;
    private ArrayList<ADInfo> infos = new ArrayList<>();
    private ImageCycleViewListener listener;
    private Handler handler = new Handler();
    /**
     * The runnable always reposts itself, so it keeps running until removeCallbacks. With 3
     * entries the pages go 0,1,2,0; with one entry or none it only reschedules.
     */
    private Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (infos.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % infos.size());
            }
            handler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the given ads from the first page on; the list is copied, so the caller may refill its
     * own list afterwards.
     */
    public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener imageCycleViewListener) {
        infos = new ArrayList<>(infoList);
        listener = imageCycleViewListener;
        // A new adapter drops the old pages and starts the new list at page 0.
        viewPager.setAdapter(new CycleAdapter());
        // Removing before posting leaves a single pending tick, even when this method is called
        // repeatedly.
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, CYCLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating post so a detached view is no longer scrolled.
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the page is built, so a tap reports that page's entry
                    // and index.
                    listener.onImageClick(infos.get(position), position, imageView);
                }
            });
            listener.displayImage(infos.get(position).getUrl(), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(ADInfo info, int position, View imageView);
    }
}
