/*
 * A player screen built on MusicPlayerFragment that adds its own title and artist labels, a system
 * volume slider and round action icons, all colored from the theme accent and a light or dark
 * background preference. onCreate must run before onCreateView, because it caches the audio
 * manager, the accent color, the maximum music volume and the screen width that the view setup
 * reads. onCreateView binds the views, wires the listeners and applies either the light style
 * (background value 0) or the dark style (values 1 and 2), storing the matching alpha in
 * shadowAlpha. The update methods then redraw the play, repeat, shuffle and favourite icons from
 * the playback service's state, reusing that alpha and accent color.
 */
package com.velsara.android.audiocycle.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;
import com.velsara.android.audiocycle.ui.view.CircularIcon;

public class MusicPlayerFragment2 extends MusicPlayerFragment {

    private TextView titleView;
    private TextView artistView;
    private SeekBar volumeSeekBar;
    private CircularIcon songToggleIcon;
    private CircularIcon favouritesButton;
    private CircularIcon equalizerIcon;
    private CircularIcon musicToggleIcon;
    private CircularIcon queueIcon;
    private int accentColor;
    private int screenWidth;
    private boolean isWideLayout;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Alpha on a 0–255 scale, reset by the theme switch in onCreateView to 40 for light or 100 for
     * dark. It sets the skip icon opacity and the tint of inactive repeat and shuffle icons, so it
     * keeps 40 if those update methods run before any view is built.
     */
    private int shadowAlpha = 40;

    /**
     * Only moves drawn by the user reach the audio manager. The setProgress calls in onCreateView
     * and onResume report fromUser as false, so syncing the slider never writes the volume back.
     */
    private SeekBar.OnSeekBarChangeListener volumeListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekbar, int position, boolean fromUser) {

                    if (fromUser) {
                        // Position runs from 0 to maxVolume because the slider's max is set to the
                        // stream maximum. Flags of 0 change the volume without showing the system
                        // volume panel.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, position, 0);
                    }
                }
            };

    /**
     * Android recreates fragments through a public no-argument constructor, so state is loaded in
     * onCreate rather than passed in here.
     */
    public MusicPlayerFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onResume checks audioManager for null, so it stays safe once this reference is dropped.
        audioManager = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // If the parent returns no view, this layout is inflated directly. Either way the view
        // must contain every id looked up below, or the casts and calls that follow fail.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v == null) {
            v = inflater.inflate(getLayoutId(), container, false);
        }

        songToggleIcon = (CircularIcon) v.findViewById(R.id.song_toggle);
        favouritesButton = (CircularIcon) v.findViewById(R.id.favourites);
        equalizerIcon = (CircularIcon) v.findViewById(R.id.equilizer);
        queueIcon = (CircularIcon) v.findViewById(R.id.queue_button);

        // APPLY COLOR TINT
        Drawable drawable = nextOnTabButton.getDrawable();
        // accentColor is already set here only because onCreate runs before onCreateView.
        DrawableUtils.applyTint(drawable, accentColor);
        drawable = prevOnTabButton.getDrawable();
        DrawableUtils.applyTint(drawable, accentColor);
        CircularIcon optionsMenuButton = (CircularIcon) v.findViewById(R.id.options_menu);
        musicToggleIcon = (CircularIcon) v.findViewById(R.id.music_toggle);
        volumeSeekBar = (SeekBar) v.findViewById(R.id.volume_seek);
        titleView = (TextView) v.findViewById(R.id.title_song);
        artistView = (TextView) v.findViewById(R.id.artist_song);
        // Both toggles share one listener, so each starts or pauses playback the same way.
        songToggleIcon.setOnClickListener(playToggleClickListener);
        musicToggleIcon.setOnClickListener(playToggleClickListener);

        // SET CLICK LISTENER
        favouritesButton.setOnClickListener(favouriteClickListener);
        equalizerIcon.setOnClickListener(equalizerClickListener);
        queueIcon.setOnClickListener(queueClickListener);
        // Setting the click listener for the options button
        optionsMenuButton.setOnClickListener(optionsClickListener);
        // Setting the listener for the progress change to change the system volume
        volumeSeekBar.setOnSeekBarChangeListener(volumeListener);
        // The max is set before the progress so the current volume is measured against the
        // stream's own range, not the slider's default maximum.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // SET SHADOW
        favouritesButton.setEnableShadow(false);
        musicToggleIcon.setShadowColor(accentColor);
        songToggleIcon.setShadowColor(accentColor);
        optionsMenuButton.setEnableShadow(false);

        // SET SELECTED CONFIG
        titleView.setSelected(true);
        artistView.setSelected(true);
        int titleColor = ThemeUtils.getLineColor(getContext());
        int artistColor = ThemeUtils.getSecondaryLineColor(getContext());
        titleView.setTextColor(titleColor);
        artistView.setTextColor(artistColor);
        currentDurationText.setTextColor(artistColor);
        durationText.setTextColor(artistColor);
        titleText.setTextColor(titleColor);
        artistText.setTextColor(artistColor);

        // ACCENT COLOR
        drawable = optionsMenuButton.getDrawable();
        DrawableUtils.applyTint(drawable, accentColor);
        drawable = equalizerIcon.getDrawable();
        DrawableUtils.applyTint(drawable, accentColor);
        drawable = queueIcon.getDrawable();
        DrawableUtils.applyTint(drawable, accentColor);


        RelativeLayout rootView = (RelativeLayout) v.findViewById(R.id.root);
        // No default branch: any other value leaves the button background at 0 (fully
        // transparent), sets a null root background and keeps the previous shadowAlpha.
        int backgroundStyle = Prefs.getBackgroundTheme(getContext());
        int actionButtonBackground = 0;
        ColorDrawable rootBackgroundDrawable = null;
        // 0 is the light background, 1 and 2 are dark backgrounds
        switch (backgroundStyle) {
            case 0: {
                actionButtonBackground = Color.WHITE;
                rootBackgroundDrawable = new ColorDrawable(actionButtonBackground);
                // 40 of 255 gives shadows and dim icons about 16% black, which stays faint on
                // white.
                shadowAlpha = 40;
                // ALPHA COLOR
                drawable = songToggleIcon.getDrawable();
                DrawableUtils.applyTint(drawable, Color.WHITE);
                // RESOURCES
                skipNextButton.setImageResource(R.drawable.ic_fast_forward_black_36dp);
                skipPreviousButton.setImageResource(R.drawable.ic_fast_rewind_black_36dp);
                // SHADOW
                equalizerIcon.setShadowColor(Color.argb(shadowAlpha, 0, 0, 0));
                queueIcon.setShadowColor(Color.argb(shadowAlpha, 0, 0, 0));
                // In light mode the song toggle is an accent circle with a white icon, matching
                // the white tint that updatePlayPauseButtons gives its play arrow.
                songToggleIcon.setColor(accentColor);
                // ALPHA
                volumeSeekBar.setAlpha(0.1f);
                favouritesButton.setColor(DisplayUtils.adjustAlpha(accentColor, 0.1f));
                optionsMenuButton.setColor(DisplayUtils.adjustAlpha(accentColor, 0.1f));
                // PROGRESS
                seekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seekbar_style_1));
                break;
            }
            case 1:
            case 2: {
                actionButtonBackground = Color.BLACK;
                rootBackgroundDrawable = new ColorDrawable(actionButtonBackground);
                // Dark mode needs stronger contrast: icon alpha is 100, and the white shadows
                // below use 100 × 2 = 200, still within the 0–255 limit.
                shadowAlpha = 100;
                // RESOURCES
                skipNextButton.setImageResource(R.drawable.ic_fast_forward_white_36dp);
                skipPreviousButton.setImageResource(R.drawable.ic_fast_rewind_white_36dp);
                // SHADOW
                equalizerIcon.setShadowColor(Color.argb(shadowAlpha * 2, 255, 255, 255));
                queueIcon.setShadowColor(Color.argb(shadowAlpha * 2, 255, 255, 255));
                // In dark mode the circle is black and its icon is tinted with the accent instead,
                // again matching updatePlayPauseButtons.
                songToggleIcon.setColor(Color.BLACK);
                // ALPHA
                volumeSeekBar.setAlpha(0.2f);
                favouritesButton.setColor(DisplayUtils.adjustAlpha(accentColor, 0.2f));
                optionsMenuButton.setColor(DisplayUtils.adjustAlpha(accentColor, 0.2f));
                // PROGRESS
                seekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seekbar_style_1_dark));
                break;
            }
        }
        slidingBar.setBackgroundColor(actionButtonBackground);
        rootView.setBackground(rootBackgroundDrawable);
        equalizerIcon.setColor(actionButtonBackground);
        queueIcon.setColor(actionButtonBackground);
        musicToggleIcon.setColor(actionButtonBackground);
        // setImageAlpha uses 0–255, so the skip icons are drawn at 40/255 in light mode and
        // 100/255 in dark mode.
        skipNextButton.setImageAlpha(shadowAlpha);
        skipPreviousButton.setImageAlpha(shadowAlpha);

        // These calls must come after the switch: they tint whatever progress drawable the seek
        // bar holds at that moment, so a drawable swapped in later would be left untinted.
        tintSeekBarProgress();
        tintVolumeProgress();
        setPagerPadding();

        // Consume clicks on this view
        v.findViewById(R.id.disable_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Do nothing
            }
        });

        //ICON COLOR
        drawable = timerIcon.getDrawable();
        DrawableUtils.applyTint(drawable, accentColor);

        return v;
    }


    /**
     * The bar fades as the pager moves: offset 0 gives alpha 1, 0.5 gives 0.5 and 1 gives 0. It is
     * also made visible because onPageShowQueue may have hidden it.
     */
    @Override
    public void applyPageOffset(float positionOffset) {

        slidingBar.setVisibility(View.VISIBLE);
        slidingBar.setAlpha(1 - positionOffset);
    }


    /**
     * The progress drawable must be a LayerDrawable holding a layer with id progressshape.
     * Otherwise the cast throws, or null is passed to the tint call. Only that layer gets the
     * accent, so the track behind it keeps its own color.
     */
    private void tintSeekBarProgress() {

        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        Drawable progress = layerDrawable.findDrawableByLayerId(R.id.progressshape);
        DrawableUtils.applyTint(progress, accentColor);

    }


    /**
     * The volume slider's drawable comes from the layout and is never replaced here, yet it must
     * have the same layer structure as the seek bar's.
     */
    private void tintVolumeProgress() {

        LayerDrawable layerDrawable = (LayerDrawable) volumeSeekBar.getProgressDrawable();
        Drawable progress = layerDrawable.findDrawableByLayerId(R.id.progressshape);
        DrawableUtils.applyTint(progress, accentColor);

    }


    /**
     * Equal side padding narrows each pager page. With a 1080-pixel screen, a wide layout gets
     * 0.27 × 1080 = 291.6, cut to 291 by the int cast, and a narrow one gets 0.08 × 1080 = 86.4,
     * cut to 86.
     */
    private void setPagerPadding() {

        float padding = 0;
        if (isWideLayout) {
            padding = 0.27f * screenWidth;
        } else {
            padding = 0.08f * screenWidth;
        }
        nowPlayingPager.setPadding((int) padding, 0, (int) padding, 0);
    }


    @Override
    boolean hasQueueButton() {

        return false;
    }


    @Override
    boolean hasOptionsButton() {

        return false;
    }


    @Override
    boolean canRotateArt() {

        return false;
    }


    /**
     * A null service takes the paused branch, so the play arrows are shown. A RemoteException is
     * ignored, which leaves the icons from the last successful update.
     */
    @Override
    void updatePlayPauseButtons() {

        try {

            if (service != null && service.isPlaying()) {
                Drawable drawable = DrawableUtils.tintDrawable(getContext(), R.drawable.draw_pause_icon_small, accentColor);
                int backgroundStyle = Prefs.getBackgroundTheme(getContext());
                // On light backgrounds the pause icon is left untinted on the accent circle. On
                // dark backgrounds it is tinted with the accent because its circle is black.
                if (backgroundStyle == 0) {
                    songToggleIcon.setImageResource(R.drawable.draw_pause_icon);
                } else {
                    Drawable pauseDrawable = DrawableUtils.tintDrawable(getContext(), R.drawable.draw_pause_icon, accentColor);
                    songToggleIcon.setImageDrawable(pauseDrawable);
                }
                musicToggleIcon.setImageDrawable(drawable);
            } else {
                songToggleIcon.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                musicToggleIcon.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                int backgroundStyle = Prefs.getBackgroundTheme(getContext());
                if (backgroundStyle == 0) {
                    DrawableUtils.applyTint(songToggleIcon.getDrawable(), Color.WHITE);
                } else {
                    DrawableUtils.applyTint(songToggleIcon.getDrawable(), accentColor);
                }
                DrawableUtils.applyTint(musicToggleIcon.getDrawable(), accentColor);
                // Only this view is invalidated by hand after its drawable is re-tinted in place.
                musicToggleIcon.invalidate();
            }

        } catch (RemoteException ex) {

        }
    }


    @Override
    void updateRepeatButton() {

        // Without a service the repeat icon keeps its current look.
        if (service == null) {
            return;
        }

        try {
            switch (service.getRepeatMode()) {
                case MusicPlaybackService.REPEAT_ALL:
                    repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_repeat, accentColor));
                    break;
                case MusicPlaybackService.REPEAT_CURRENT:
                    repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_repeat_one, accentColor));
                    break;
                // Any mode other than all or current is drawn as a dim repeat icon, black or white
                // depending on the theme, at shadowAlpha.
                default:
                    int backgroundStyle = Prefs.getBackgroundTheme(getContext());
                    if (backgroundStyle == 0) {
                        repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_repeat, Color.argb(shadowAlpha, 0, 0, 0)));
                    } else {
                        repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_repeat, Color.argb(shadowAlpha, 255, 255, 255)));
                    }
                    break;
            }
            repeatButton.invalidate();
        } catch (RemoteException ignored) {
        }
    }


    @Override
    void updateShuffleButton() {

        if (service == null) {
            return;
        }

        try {
            // Only SHUFFLE_NONE is drawn dim. Every other shuffle mode gets the accent.
            if (service.getShuffleMode() == MusicPlaybackService.SHUFFLE_NONE) {
                int backgroundStyle = Prefs.getBackgroundTheme(getContext());
                if (backgroundStyle == 0) {
                    shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_shuffle, Color.argb(shadowAlpha, 0, 0, 0)));
                } else {
                    shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_shuffle, Color.argb(shadowAlpha, 255, 255, 255)));
                }
            } else {
                shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getContext(), R.drawable.ic_btn_playback_shuffle, accentColor));
            }
            shuffleButton.invalidate();
        } catch (RemoteException ignored) {
        }
    }


    @Override
    void updateFavouriteButton() {

        try {

            // Both branches tint with the accent, so the state shows only in the shape of the
            // icon: filled when a favourite, outlined when not. A null service shows the outline.
            if (service != null && service.isFavorite(service.getAudioId())) {
                favouritesButton.setImageResource(R.drawable.ic_favorite_white_24dp);
                DrawableUtils.applyTint(favouritesButton.getDrawable(), accentColor);
                favouritesButton.invalidate();
            } else {
                favouritesButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                DrawableUtils.applyTint(favouritesButton.getDrawable(), accentColor);
                favouritesButton.invalidate();
            }

        } catch (RemoteException ignored) {

        }
    }


    /**
     * Left empty, so the parent's request to show the play toggle has no effect in this layout.
     */
    @Override
    void showPlayToggle() {
    }


    @Override
    void showQueueToggle() {
    }


    /**
     * The parent updates its own views first. Then this layout's labels are filled, with the
     * MediaStore placeholder artist swapped for a localized name. The title is shown as given.
     */
    @Override
    void updateTrackInfo() {

        super.updateTrackInfo();
        String artist = MusicUtils.getArtistName();
        if (MediaStore.UNKNOWN_STRING.equals(artist)) {
            artist = getString(R.string.unknown_artist_name);
        }
        titleView.setText(MusicUtils.getTrackTitle());
        artistView.setText(artist);
    }


    @Override
    public void onPageShowPlay() {

        // The null check lets page callbacks arrive while slidingBar is unset without crashing.
        if (slidingBar != null) {
            slidingBar.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPageShowQueue() {

        if (slidingBar != null) {
            slidingBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns null after onDestroyView has cleared the field.
     */
    @Override
    public View getQueueButton() {
        return queueIcon;
    }


    @Override
    public View getEqualizerButton() {
        return equalizerIcon;
    }


    @Override
    int getLayoutId() {

        return R.layout.fragment_music_player_3;
    }


    @Override
    boolean hasFavouriteButton() {

        return false;
    }


    @Override
    boolean hasSongToggle() {

        return false;
    }


    @Override
    boolean hasMusicToggle() {

        return false;
    }


    @Override
    boolean hasEqualizerButton() {

        return false;
    }


    @Override
    boolean usesPageTransformer() {

        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values are read once for the fragment's lifetime, so a later change to the theme
        // or screen size shows up only after the fragment is recreated.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        accentColor = ThemeUtils.getAccentThemeColor(getContext());
        isWideLayout = DisplayUtils.isWideLayout(getContext());
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        // The volume slider's range comes from this value, from 0 up to the music stream maximum.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * The fragment can outlive its view, so the view references are cleared here to avoid keeping
     * the destroyed view hierarchy alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        songToggleIcon = null;
        favouritesButton = null;
        equalizerIcon = null;
        musicToggleIcon = null;
        queueIcon = null;
        titleView = null;
        artistView = null;
        volumeSeekBar = null;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (audioManager != null) {
            // The volume may have been changed elsewhere, for example with hardware keys, while
            // the screen was paused, so the slider is synced again. This depends on volumeSeekBar
            // being set, that is, on a view existing at resume time.
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

    }
}
