/*
 * Runs short view animations: alpha fades, circular reveals and colour tweens for either the
 * status bar or a view background. Both status-bar and background colour changes go through one
 * private animator, which blends the two colours per frame with blendColors. revealView falls back
 * to fadeInView before Lollipop, so callers get some entrance animation on every API level. Each
 * animation starts as soon as it is built.
 */
package com.velsara.android.audiocycle.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velsara.android.audiocycle.R;

public final class AnimationUtils2 {

    /**
     * Returns the started animator so a caller can cancel it or add listeners.
     */
    public static ObjectAnimator fadeTo(final View view, final float alpha) {
        // A fade-in is restarted from fully transparent, so the view visibly fades in even if it
        // was partly visible already.
        if (alpha == 1) {
            view.setAlpha(0f);
        }
        // Fade to the target alpha
        final ObjectAnimator objAnimator = ObjectAnimator.ofFloat(view,
                View.ALPHA, alpha);
        objAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objAnimator.setDuration(400);
        // The view is made visible before the animation runs, otherwise a fade-in from an
        // invisible view would not be seen.
        view.setVisibility(View.VISIBLE);
        objAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a full fade-out hides the view at the end; any other target, such as 0.5,
                // leaves it visible.
                if (alpha == 0f) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        objAnimator.start();
        return objAnimator;
    }

    public static void animateStatusBarColor(final android.support.v7.app.AppCompatActivity activity, int color1, int color2) {
        animateColorTransition(activity, null, color1, color2);
    }

    /**
     * Exactly one target is updated per frame: a non-null activity wins and its status bar is
     * tinted, otherwise the view background is set.
     */
    private static void animateColorTransition(final android.support.v7.app.AppCompatActivity activity, final View view,
                                               final int colorFrom, final int colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = animator.getAnimatedFraction();
                int blendedColor = blendColors(colorFrom, colorTo, value);
                if (activity != null) {
                    Window window = activity.getWindow();
                    // Status-bar colour can only be set on Lollipop and later, so older devices
                    // just skip the update while the animator still runs.
                    if (DisplayUtils.isLollipopOrLater() && window != null) {
                        window.setStatusBarColor(blendedColor);
                    }
                } else if (view != null) {
                    view.setBackgroundColor(blendedColor);
                }
            }
        });
        colorAnimation.setDuration(500).start();
    }

    public static void animateBackgroundColor(final View view, final int colorFrom, final int colorTo) {
        animateColorTransition(null, view, colorFrom, colorTo);
    }

    public static void animateBackgroundColorDuration(final View view, int colorA, int colorB,
                                                      int duration) {
        // ArgbEvaluator interpolates alpha as well, unlike blendColors, which always yields an
        // opaque colour.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorA, colorB);
        colorAnimation.setDuration(duration);
        colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    public static void revealView(final View view, Context context, int duration) {
        if (DisplayUtils.isLollipopOrLater()) {
            // The reveal starts at the view centre with a radius of the full diagonal, for example
            // 300 by 400 pixels gives a radius of 500, which covers every corner.
            Animator anim = ViewAnimationUtils.createCircularReveal(view,
                    view.getWidth() / 2, view.getHeight() / 2, 0, (float) Math.hypot(view.getWidth(),
                            view.getHeight()));
            anim.setDuration(duration);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            fadeInView(view, context, duration);
        }
    }

    /**
     * Linear blend per channel with alpha dropped; black to white at ratio 0.5 gives 127.5, cast
     * down to 127 for each of red, green and blue.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = Color.red(color2) * ratio + Color.red(color1) * inverseRatio;
        float g = Color.green(color2) * ratio + Color.green(color1) * inverseRatio;
        float b = Color.blue(color2) * ratio + Color.blue(color1) * inverseRatio;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static void fadeInView(View v, Context context, int duration) {
        // The duration given here replaces whatever the fade_in resource declares.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        anim.setDuration(duration);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(anim);
    }
}
