// Replacement for the coverflow library's CoverTransformer (me.crosswall.lib.coverflow, not
// served here): a ViewPager page transformer that shrinks the side pages by `scale` per page of
// distance, shifts them by `spaceSize - pagerMargin` per page and turns them by `rotationY` degrees.
package me.crosswall.lib.coverflow.core;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverTransformer implements ViewPager.PageTransformer {
    private final float scale;
    private final float pagerMargin;
    private final float spaceSize;
    private final float rotationY;

    public CoverTransformer(float scale, float pagerMargin, float spaceSize, float rotationY) {
        this.scale = scale;
        this.pagerMargin = pagerMargin;
        this.spaceSize = spaceSize;
        this.rotationY = rotationY;
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float factor = 1f - scale * distance;
        page.setScaleX(factor);
        page.setScaleY(factor);
        page.setTranslationX(position * (spaceSize - pagerMargin));
        page.setRotationY(-rotationY * Math.max(-1f, Math.min(1f, position)));
    }
}
