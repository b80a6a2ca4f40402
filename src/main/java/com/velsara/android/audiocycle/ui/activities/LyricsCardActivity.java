package com.velsara.android.audiocycle.ui.activities;

import android.content.Context;
import android.content.Intent;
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
import com.velsara.android.audiocycle.tasks.ThemeHelper;
import com.velsara.android.audiocycle.utils.DeviceUtils;
import com.velsara.android.audiocycle.utils.IconTinter;
import com.velsara.android.audiocycle.utils.ThemeUtils;
import com.velsara.android.audiocycle.utils.ViewBitmapUtils;
import com.velsara.android.audiocycle.utils.ViewColorHelper;

public class LyricsCardActivity extends BaseActivity2 implements ThemeHelper.ThemeListener {
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    private FrameLayout lyricsCard;
    View cardBack;
    ImageView songImage;
    private String songTitle;
    private String lyricsId;
    String albumId;
    private FloatingActionButton shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics_card);
        ThemeHelper.init(this);
        ThemeHelper.addListener(this);
        ThemeHelper.setStatusBarEnabled(true);
        ThemeHelper.setThemeColor(android.graphics.Color.WHITE);

        Intent intent = getIntent();
        if (intent != null) {
            albumId = intent.getStringExtra("lyrics_card_album_id");
            lyricsId = intent.getStringExtra("lyrics_id");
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
            lyricsText.setText(lyricsId);
        }

        if (titleText != null) {
            titleText.setText(getString(R.string.lyrics_append, songTitle));
        }

        if(shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
            shareButton.setImageDrawable(IconTinter.tint(this, R.drawable.ic_share_white_24dp, android.graphics.Color.WHITE));
            shareButton.setOnClickListener(new ShareClickListener(this));
        }

        if (innerCard != null) {
            ViewGroup.LayoutParams params = innerCard.getLayoutParams();
            params.width = (int) (DeviceUtils.getScreenWidth(LyricsCardActivity.this) * 0.75f);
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
        ViewColorHelper.applyTheme(shareButton, context);
    }

    @Override
    public void applyCardColor(int primaryColor) {
        if (primaryColor == Color.WHITE) {
            primaryColor = ThemeUtils.getDefaultCardColor(this);
        }

        cardBack.setBackgroundColor(primaryColor);
        cardBack.addOnLayoutChangeListener(layoutChangeListener);

        if (DeviceUtils.isLollipop()) {
            Window window = getWindow();

            if (window != null) {
                ViewColorHelper.animateStatusBar(this, window.getStatusBarColor(), primaryColor);
            }
        }
    }

    final void shareLyricsCard() {
        Bitmap bitmapToShare = ViewBitmapUtils.captureView(lyricsCard);

        if (bitmapToShare != null) {
            String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapToShare, "title", null);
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
}
