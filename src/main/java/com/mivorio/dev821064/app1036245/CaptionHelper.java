/*
 * Fades a caption view in or out, or switches its visibility at once, with the fade length read
 * once from the platform's short animation time.
 */
package com.mivorio.dev821064.app1036245;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the captions of the photo pages, at once or with a fade.
 */
public final class CaptionHelper {
    private final long duration;

    private CaptionHelper(long duration) {
        this.duration = duration;
    }

    public static CaptionHelper create(Activity activity) {
        return new CaptionHelper(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    void setVisible(final View caption, final boolean visible, boolean animate) {
        // The old listener is dropped before cancel because cancel ends the animation, and a
        // hide's end callback would otherwise set GONE on a caption that is now being shown.
        caption.animate().setListener(null).cancel();
        if (!animate) {
            caption.setAlpha(1f);
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        // Both fades run on a VISIBLE view and start from the opposite alpha; GONE is set only
        // when a hide ends.
        caption.setAlpha(visible ? 0f : 1f);
        caption.setVisibility(View.VISIBLE);
        caption.animate().alpha(visible ? 1f : 0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible) {
                    caption.setVisibility(View.GONE);
                }
            }
        });
    }
}
