package hi.hhcoco15914.com.lanmaomarket.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewpager extends ViewPager {

    private boolean flag ;
    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * flag is always false here, so touch events never reach ViewPager and swiping between pages
     * is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flag =false;
        return flag ? super.onTouchEvent(ev) : flag;
    }
}
