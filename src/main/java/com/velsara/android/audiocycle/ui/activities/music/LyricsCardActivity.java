package com.velsara.android.audiocycle.ui.activities.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.image.AlbumArtCache;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.loader.ThemeHelper;
import com.velsara.android.audiocycle.ui.activities.base.ThemedActivity;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.BitmapUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class LyricsCardActivity extends ThemedActivity implements ThemeHelper.ThemeListener {
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    private FrameLayout lyricsCard;
    View cardBack;
    ImageView songImage;
    private String songTitle;
    private String lyrics;
    String albumId;
    private FloatingActionButton shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_card);
        ThemeHelper.init(this);
        ThemeHelper.addListener(this);
        ThemeHelper.setThemeColor(Color.WHITE);

        Intent intent = getIntent();
        if (intent != null) {
            albumId = intent.getStringExtra("lyrics_card_album_id");
            lyrics = intent.getStringExtra("lyrics_id");
            songTitle = intent.getStringExtra("song_title_id");
        }

        shareButton = (FloatingActionButton) findViewById(R.id.share_card);
        lyricsCard = (FrameLayout) findViewById(R.id.lyrics_card);
        songImage = (ImageView) findViewById(R.id.song_image);

        cardBack = findViewById(R.id.card_back);
        if(cardBack != null)
            cardBack.setVisibility(View.INVISIBLE);

        CardView innerCard = (CardView) findViewById(R.id.inner_card);

        TextView lyricsText = (TextView) findViewById(R.id.song_lyrics);
        TextView titleText = (TextView) findViewById(R.id.song_title);

        if (lyricsText != null) {
            lyricsText.setText(lyrics);
        }

        if (titleText != null) {
            titleText.setText(getString(R.string.lyrics_append, songTitle));
        }

        if(shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
            shareButton.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.ic_share_white_24dp, Color.WHITE));
            shareButton.setOnClickListener(new ShareClickListener(this));
        }

        if (innerCard != null) {
            ViewGroup.LayoutParams params = innerCard.getLayoutParams();
            params.width = (int) (DisplayUtils.getScreenWidth(LyricsCardActivity.this) * 0.75f);
            innerCard.requestLayout();
        }

        if (songImage != null) {
            songImage.post(new LyricsPostRunnable(this));
        }

        ImageView navBackButton = (ImageView) findViewById(R.id.nav_back);

        if (navBackButton != null) {
            navBackButton.setOnClickListener(new NavBackClickListener(this));
        }
    }

    @Override
    public void applyShareButtonTheme(Context context) {
        shareButton.setBackgroundTintList(ColorStateList.valueOf(ThemeUtils.getAccentThemeColor(context)));
    }

    @Override
    public void applyCardColor(int primaryColor) {
        if (primaryColor == Color.WHITE) {
            primaryColor = ThemeUtils.getColorPrimary(this);
        }

        cardBack.setBackgroundColor(primaryColor);
        cardBack.addOnLayoutChangeListener(layoutChangeListener);

        if (DisplayUtils.isLollipop()) {
            Window window = getWindow();

            if (window != null) {
                AnimationUtils2.animateStatusBarColor(this, window.getStatusBarColor(), primaryColor);
            }
        }
    }

    final void shareLyricsCard() {
        Bitmap bitmapToShare = BitmapUtils.captureView(lyricsCard);

        if (bitmapToShare != null) {
            String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapToShare, "title", null);
            if (bitmapPath == null) {
                return;
            }
            Uri bitmapUri = Uri.parse(bitmapPath);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            shareIntent.setType("image/png");
            startActivity(shareIntent);
        }
    }

    @Override
    protected void onDestroy() {
        songImage = null;
        lyricsCard = null;
        shareButton = null;
        super.onDestroy();
    }

    /** Reveals the coloured card back once it is laid out in its new colour, then shows the share button. */
    private static class LayoutChangeListener implements View.OnLayoutChangeListener {
        private final LyricsCardActivity activity;

        LayoutChangeListener(LyricsCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            AnimationUtils2.revealView(v, activity, 600);
            if (activity.shareButton != null) {
                activity.shareButton.show();
            }
        }
    }

    /** Loads the album art into the card, then themes the card from it. */
    private static class LyricsPostRunnable implements Runnable {
        private final LyricsCardActivity activity;

        LyricsPostRunnable(LyricsCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            new CallbackTask(new CallbackTask.TaskCallback() {
                @Override
                public Object doInBackground(Object... params) {
                    try {
                        AlbumArtCache art = new AlbumArtCache(activity);
                        art.init(activity);
                        return art.getAlbumArt(Long.parseLong(activity.albumId), activity);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }

                @Override
                public void onResult(Object result) {
                    if (activity.songImage == null) {
                        return;
                    }
                    Bitmap artwork = (Bitmap) result;
                    if (artwork != null) {
                        activity.songImage.setImageBitmap(artwork);
                    }
                    ThemeHelper.applyArtwork(artwork);
                    // lays the card back out in its new colour: its layout listener reveals it
                    activity.cardBack.requestLayout();
                }
            }).start();
        }
    }

    private static class ShareClickListener implements View.OnClickListener {
        private final LyricsCardActivity activity;

        ShareClickListener(LyricsCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.shareLyricsCard();
        }
    }

    private static class NavBackClickListener implements View.OnClickListener {
        private final LyricsCardActivity activity;

        NavBackClickListener(LyricsCardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
