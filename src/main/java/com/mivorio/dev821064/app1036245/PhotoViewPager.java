package com.mivorio.dev821064.app1036245;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo screen.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The page that showItem asked for, until the activity clears it when a page is selected.
     */
    Integer pendingTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showItem(int index, boolean smoothScroll) {
        pendingTarget = index;
        setCurrentItem(index, smoothScroll);
    }
}
