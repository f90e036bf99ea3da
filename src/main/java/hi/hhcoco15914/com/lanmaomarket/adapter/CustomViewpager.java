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
     * flag is always false here, so ViewPager neither intercepts nor handles touch events and
     * swiping between pages is disabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flag =false;
        return flag ? super.onTouchEvent(ev) : flag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return flag ? super.onInterceptTouchEvent(ev) : flag;
    }
}
