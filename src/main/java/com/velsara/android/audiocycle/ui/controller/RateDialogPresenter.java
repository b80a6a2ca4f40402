/*
 * Shows a rate-the-app card on the music library screen and handles its two buttons. The card
 * appears only when RatingHelper returns rating info and neither the done flag nor the later flag
 * has been saved. Either button saves its flag and animates the card away, so the card stays
 * hidden on later launches.
 */
package com.velsara.android.audiocycle.ui.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.RatingHelper;

public class RateDialogPresenter {

  public RateDialogPresenter(MusicLibraryActivity activity) {
    setupRateButtons(activity);
  }

  /**
   * Fades the card to transparent while sliding it 30 px down, then sets it GONE at the end so it
   * no longer takes layout space.
   */
  private void hideRateCard(final CardView rateCard) {
    AnimatorSet alphaSet = new AnimatorSet();

    ObjectAnimator progressAlpha = ObjectAnimator.ofFloat(rateCard, View.ALPHA, 0);
    ObjectAnimator progressTranslationY = ObjectAnimator.ofFloat(rateCard, View.TRANSLATION_Y, 30);

    alphaSet.playTogether(progressAlpha, progressTranslationY);

    alphaSet.setInterpolator(new AccelerateDecelerateInterpolator());
    alphaSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        if (rateCard != null) {
          rateCard.setVisibility(View.GONE);
        }
      }
    });
    alphaSet.start();
  }

  private void setupRateButtons(final MusicLibraryActivity activity) {
    Button rateIt = (Button) activity.findViewById(R.id.rate_it);
    Button laterIt = (Button) activity.findViewById(R.id.later);
    final CardView rateCard = (CardView) activity.findViewById(R.id.rate_dialog);
    if (RatingHelper.getRatingInfo(activity) != null && !Prefs.getBoolean("rate_done_key", false, activity)
        && !Prefs.getBoolean("rate_later_key", false, activity)) {
      rateCard.setVisibility(View.VISIBLE);
    }

    rateIt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The market URI opens the store app; if no activity can handle it, the same listing opens
        // through its web address instead.
        try {
          activity.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("market://details?id=com.velsara.android.audiocycle")));
        } catch (ActivityNotFoundException anfe) {
          activity.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=com.velsara.android.audiocycle")));
        }
        // The flag is written only after one of the two launches succeeds; if the web fallback
        // also throws, neither this line nor the hide is reached.
        Prefs.putBoolean("rate_done_key", true, activity);
        hideRateCard(rateCard);
      }
    });

    laterIt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Later is stored as a separate flag, but it blocks the card in the same way that rating
        // does.
        Prefs.putBoolean("rate_later_key", true, activity);
        hideRateCard(rateCard);
      }
    });
  }
}
