// Stand-in for com.jauker.widget.BadgeView, which is not served: a small red count over the top
// right corner of its target view, hidden at 0.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * getResources().getDisplayMetrics().density));
        setVisibility(GONE);
    }

    /** Puts the badge over target: into its FrameLayout parent, or into a new one that takes target's place. */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame;
        if (parent instanceof FrameLayout) {
            frame = (FrameLayout) parent;
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            frame = new FrameLayout(getContext());
            frame.addView(target);
            parent.addView(frame, index, params);
        }
        // The badge is not first removed from an earlier parent, unlike the library's, so a second
        // call throws IllegalStateException here.
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count == 0 ? GONE : VISIBLE);
    }
}
