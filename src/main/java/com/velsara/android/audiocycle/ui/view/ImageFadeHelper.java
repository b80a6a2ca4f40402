package com.velsara.android.audiocycle.ui.view;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Fades a header image out as it scrolls out of sight: its alpha follows the
 * visible share of its height.
 */
public class ImageFadeHelper implements ViewTreeObserver.OnScrollChangedListener {
    private final Rect visibleRect = new Rect();
    private ImageView imageView;

    public void attach(ImageView view) {
        if (imageView != null) {
            imageView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        imageView = view;
        view.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public void onScrollChanged() {
        int height = imageView.getHeight();
        if (height == 0) {
            return;
        }
        float visible = imageView.getGlobalVisibleRect(visibleRect) ? visibleRect.height() : 0;
        imageView.setAlpha(Math.min(1f, visible / height));
    }
}
