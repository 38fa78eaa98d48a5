// Replacement for the coverflow library's PagerContainer (me.crosswall.lib.coverflow, not served
// here): a FrameLayout declared in a layout around one androidx ViewPager child. It lets the side
// pages show outside the pager and passes touches on them to the pager.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

public class PagerContainer extends FrameLayout {
    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public ViewPager getViewPager() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                return (ViewPager) getChildAt(i);
            }
        }
        return null;
    }

    // Touches outside the pager (on the side pages) drive the pager, in its own coordinates.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewPager pager = getViewPager();
        if (pager == null) {
            return super.onTouchEvent(ev);
        }
        ev.offsetLocation(-pager.getLeft(), -pager.getTop());
        return pager.dispatchTouchEvent(ev);
    }
}
