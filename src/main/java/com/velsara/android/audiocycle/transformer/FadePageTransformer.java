package com.velsara.android.audiocycle.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cross-fades pages in place: the page stays put while its alpha follows how far it is from the centre.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setTranslationX(0f);
            page.setAlpha(0f);
        } else {
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
