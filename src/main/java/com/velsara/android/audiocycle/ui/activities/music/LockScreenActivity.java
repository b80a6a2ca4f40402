/*
 * Runs a full-screen music controller over the lock screen, bound to the playback service, with a
 * hold-to-unlock button that closes it. onStart binds the service and registers a broadcast
 * receiver. onServiceConnected and that receiver then fill in title, artist, duration, art and the
 * play, shuffle and repeat icons through the service interface. One main-thread handler drives
 * three loops: the clock and seek bar refresh, the unlock ring filling while held, and the ring
 * draining after release. The seek bar and the held skip buttons share pendingSeekPosition and
 * lastSeekTime, and onStop ends the refresh loop, unbinds and drops the service reference.
 */
package com.velsara.android.audiocycle.ui.activities.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.IMusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.loader.BitmapLoader;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.view.CircleProgress;
import com.velsara.android.audiocycle.ui.view.RepeatingImageView;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

public class LockScreenActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Tension 2 makes the unlock button's scale overshoot its target before settling.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR =
            new OvershootInterpolator(2f);

    /**
     * Fraction from 0 to 1, taken from the color-opacity preference percentage and applied to the
     * palette color behind the album art.
     */
    private float backgroundAlpha;
    /**
     * Set in onStop and cleared in onStart; while true, scheduleProgressUpdate posts nothing, so
     * the refresh loop ends.
     */
    private boolean stopped;
    private int accentColor;
    /**
     * Fill of the unlock ring: it climbs by 5 while held and falls by 1 after release, and
     * reaching 105 dismisses the screen.
     */
    private int unlockProgressValue = 0;
    /**
     * Holds two kinds of value. The held skip buttons store the seek offset in ms last sent, while
     * the seek bar stores an elapsedRealtime timestamp. onStartTrackingTouch and a repeatCount of
     * 0 reset it to 0, so each use starts fresh.
     */
    private long lastSeekTime;
    /**
     * Track length cached by updateTrackInfo; refreshProgress and the seek bar scale positions
     * against it, and 0 means no valid track.
     */
    private long durationMs;
    /**
     * Position when a skip-button hold began; each seek target is this plus or minus an offset
     * that grows with hold time.
     */
    private long seekBasePosition = 0;
    /**
     * Position shown instead of the service's while a seek is under way. -1 means none, and
     * refreshProgress then asks MusicUtils for the live position.
     */
    private long pendingSeekPosition = -1;
    /**
     * True between the seek bar's start and stop tracking callbacks, so a user change made outside
     * a drag drops the pending position at once.
     */
    private boolean seeking = false;

    /**
     * Last x seen in the album-art gesture. updateSwipeDirection compares each move with it, so
     * the direction follows the latest step rather than the total distance.
     */
    private float touchX;

    private RelativeLayout rootContainer;

    private TextView currentTimeText;
    private TextView titleText;
    private TextView artistText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private ImageView albumArt;
    private RepeatingImageView nextButton;
    private RepeatingImageView previousButton;
    private View albumArtBack;
    private FloatingActionButton playPauseButton;
    private CircleProgress unlockProgress;
    private BitmapLoader artLoader;
    private IMusicPlaybackService playbackService = null;
    private MusicUtils.MusicServiceBinding serviceBinding;

    private View.OnSystemUiVisibilityChangeListener systemUiListener =
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Reapplies the hidden bars whenever the flags become anything other than
                    // exactly fullscreen, such as after the system shows the bars.
                    if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                        applySystemUiVisibility();
                    }
                }
            };

    /**
     * Press and hold to unlock: pressing cancels any drain and starts the fill loop, and releasing
     * cancels the fill and starts the drain, so letting go early empties the ring instead of
     * unlocking. Only DOWN and UP are handled, and returning true keeps the gesture's later events
     * coming to this view.
     */
    private View.OnTouchListener unlockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeMessages(MSG_DECREASE_PROGRESS);
                    handler.sendEmptyMessage(MSG_INCREASE_PROGRESS);

                    view.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(200)
                            .setInterpolator(OVERSHOOT_INTERPOLATOR)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.removeMessages(MSG_INCREASE_PROGRESS);
                    handler.sendEmptyMessage(MSG_DECREASE_PROGRESS);

                    view.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200)
                            .setInterpolator(OVERSHOOT_INTERPOLATOR)
                            .start();
                    break;
            }
            return true;
        }
    };

    /**
     * A horizontal swipe on the art skips tracks. Once the finger is more than 20 px from where it
     * went down, each move sets the direction from its own step. On release, a left swipe goes to
     * the next track and a right swipe to the previous one, while a tap sets neither flag and
     * skips nothing.
     */
    private View.OnTouchListener albumArtTouchListener = new View.OnTouchListener() {
        float downX;
        boolean swipedLeft;
        boolean swipedRight;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = motionEvent.getX();
                    touchX = downX;
                    swipedLeft = false;
                    swipedRight = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipedLeft) {
                        skipNext(true, nextButton);
                    } else if (swipedRight) {
                        skipPrevious(true, previousButton);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = motionEvent.getX();
                    if (Math.abs(moveX - downX) > 20) {
                        if (updateSwipeDirection(moveX)) {
                            swipedRight = true;
                            swipedLeft = false;
                        } else {
                            swipedLeft = true;
                            swipedRight = false;
                        }
                    }
            }
            return true;
        }
    };

    /**
     * When art has loaded, derives a tint from its bitmap with Palette asynchronously and fades in
     * a gradient behind the art. A missing or recycled bitmap is skipped, since Palette cannot
     * read it.
     */
    private BitmapLoader.Listener albumArtLoadedListener = new BitmapLoader.Listener() {
        @Override
        public void onLoaded(Context context) {
            if (albumArt != null) {
                BitmapDrawable drawable = (BitmapDrawable) albumArt.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(Palette palette) {
                                        if (palette != null) {
                                            // The accent color is the default, so getting it back
                                            // means no vibrant swatch was found, and the dark
                                            // vibrant swatch is tried with the same default.
                                            int accentColorTmp = palette.getVibrantColor(accentColor);
                                            if (accentColorTmp == accentColor) {
                                                accentColorTmp = palette.getDarkVibrantColor(accentColor);
                                            }
                                            if (albumArtBack != null) {
                                                albumArtBack.setBackground(DrawableUtils.createGradient(
                                                        DisplayUtils.adjustAlpha(
                                                                accentColorTmp, backgroundAlpha))
                                                );
                                                AnimationUtils2.fadeTo(albumArtBack, 1f);
                                            }
                                        }
                                    }
                                }
                        );
                    }
                }
            }
        }
    };

    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_INCREASE_PROGRESS = 2;
    private static final int MSG_DECREASE_PROGRESS = 3;

    /**
     * Built on the main thread without an explicit Looper, so it runs messages on that thread and
     * may touch views. Each of the three loops reposts itself until its stop condition.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INCREASE_PROGRESS:
                    // The limit is 105, one step past the ring's max of 100, so the full ring is
                    // drawn for one 50 ms step before dismissing. From 0, a continuous hold takes
                    // 21 steps, about 1.05 s. Clearing all messages also ends the refresh loop,
                    // since the screen is closing.
                    if (unlockProgressValue >= 100 + (100 / 20)) {
                        removeCallbacksAndMessages(null);
                        unlockProgress.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        dismissWithAnimation();
                    } else {
                        updateUnlockProgress();
                        unlockProgressValue += 5;
                        sendEmptyMessageDelayed(MSG_INCREASE_PROGRESS, 50);
                    }
                    break;
                case MSG_DECREASE_PROGRESS:
                    if (unlockProgressValue > 0) {
                        // Draining 1 every 10 ms empties a full ring in about 1 s, and the loop
                        // stops at 0.
                        unlockProgressValue -= 1;
                        updateUnlockProgress();
                        sendEmptyMessageDelayed(MSG_DECREASE_PROGRESS, 10);
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    // refreshProgress returns the delay until the next useful redraw, which keeps
                    // this loop going.
                    long next = refreshProgress();
                    scheduleProgressUpdate(next);
                    break;
            }
        }
    };

    /**
     * Removing the queued message first keeps a single refresh loop alive when onStart, the
     * service connection and broadcasts all schedule one.
     */
    private void scheduleProgressUpdate(long delay) {
        if (!stopped) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
        }
    }

    private void skipNext(boolean animationEnabled, View view) {
        animateButtonFeedback(animationEnabled, view);
        MusicUtils.next();
    }

    /**
     * Returns true for a move to the right of the last seen x and false otherwise, including no
     * movement, then records this x for the next comparison.
     */
    private boolean updateSwipeDirection(float moveX) {
        boolean swipedRight;
        if (moveX > touchX) {
            swipedRight = true;
            touchX = moveX;
        } else {
            swipedRight = false;
            touchX = moveX;
        }
        return swipedRight;
    }

    private void skipPrevious(boolean animationEnabled, View view) {
        animateButtonFeedback(animationEnabled, view);
        MusicUtils.previous();
    }

    /**
     * With animation on, the view's background is set to a fixed color and handed to
     * AnimationUtils2 to animate over 400 ms; otherwise the ripple drawable is set. The click
     * listeners turn animation on only below Lollipop, while swipes always turn it on.
     */
    private void animateButtonFeedback(boolean animationEnabled, View view) {
        if (animationEnabled) {
            int color = ContextCompat.getColor(this, R.color.light_line_2);
            view.setBackgroundColor(color);
            AnimationUtils2.animateBackgroundColorDuration(view, color, 0, 400);
        } else {
            view.setBackground(ContextCompat.getDrawable(this, R.drawable.draw_ripple));
        }
    }

    /**
     * Below Lollipop the root is simply shown. On Lollipop and later it stays invisible until the
     * first layout pass, because the circular reveal needs real width and height, and the listener
     * removes itself so the reveal plays once.
     */
    private void setupRootVisibility() {
        if (rootContainer != null) {
            if (!DisplayUtils.isLollipop()) {
                rootContainer.setVisibility(View.VISIBLE);
            } else {
                ViewTreeObserver viewTreeObserver = rootContainer.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    revealRootLayout();
                                    ViewTreeObserver observer = rootContainer.getViewTreeObserver();
                                    observer.removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }
    }

    /**
     * Hides the status and navigation bars; on KitKat and later, immersive sticky lets a swipe
     * show them briefly before they hide again. The listener set here reapplies the flags if the
     * system shows them.
     */
    private void applySystemUiVisibility() {
        Window window = getWindow();
        View decorView = null;
        if (window != null) {
            decorView = window.getDecorView();
        }
        if (decorView != null) {
            decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
            if (DisplayUtils.isKitKat()) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * The root starts invisible so the reveal can show it. Its background is black with opacity
     * from a 0 to 100 preference, so 60 gives alpha 0.6.
     */
    private void initRootLayout() {
        rootContainer = (RelativeLayout) findViewById(R.id.root_container);
        rootContainer.setVisibility(View.INVISIBLE);
        int backgroundAlphaInt = Prefs.getLockScreenBackgroundOpacity(this);
        rootContainer.setBackgroundColor(
                DisplayUtils.adjustAlpha(Color.BLACK, backgroundAlphaInt / 100f));
        backgroundAlpha = Prefs.getLockScreenColorOpacity(this) / 100f;
        accentColor = ThemeUtils.getColorAccent(this);
    }

    private void updateUnlockProgress() {
        if (unlockProgress != null) {
            // Values outside 0 to 105 are ignored; 105 is past the max of 100 set in onCreate.
            if (unlockProgressValue >= 0 && unlockProgressValue <= 100 + (100 / 20)) {
                unlockProgress.setProgress(unlockProgressValue);
            }
        }
    }

    /**
     * Draws the clock and seek bar for the pending or live position and returns the delay in ms
     * until the next refresh. The bar runs from 0 to 1000, so position 30000 of a 120000 ms track
     * gives 250. While paused, the clock blinks and the next refresh is 500 ms away.
     */
    private long refreshProgress() {
        long position = pendingSeekPosition < 0 ? MusicUtils.position() : pendingSeekPosition;

        if ((position >= 0) && (durationMs > 0)) {
            currentTimeText.setText(MusicUtils.makeTimeString(LockScreenActivity.this,
                    (int) position / 1000));
            int progress = (int) ((float) position / durationMs * 1000f);
            seekBar.setProgress(progress);
            if (!MusicUtils.isPlaying()) {
                // Blink the current time while paused
                int vis = currentTimeText.getVisibility();
                currentTimeText.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                return 500;
            }
            currentTimeText.setVisibility(View.VISIBLE);
        } else {
            // With no valid position or duration, placeholders are shown and title and artist are
            // hidden until updateTrackInfo shows them again.
            currentTimeText.setText("--:--");
            durationText.setText("--:--");
            seekBar.setProgress(0);
            titleText.setVisibility(View.INVISIBLE);
            artistText.setVisibility(View.INVISIBLE);
        }

        // The delay is the smaller of the time to the next whole second and the time the track
        // needs to move the bar by one pixel, with a floor of 20 ms. A 240000 ms track on an 800
        // px bar gives 300 ms per pixel; at position 30900 the next second is 100 ms away, so 100
        // is returned. Before layout the width is 0 and 320 is used instead of dividing by zero;
        // with no duration the per-pixel time is 0 and the floor applies.
        long remaining = 1000 - (position % 1000);
        int width = seekBar.getWidth();
        if (width == 0) {
            width = 320;
        }
        long smoothRefreshTime = durationMs / width;
        if (smoothRefreshTime > remaining) {
            return remaining;
        }
        if (smoothRefreshTime < 20) {
            return 20;
        }
        return smoothRefreshTime;
    }

    /**
     * Accent-tinted icons mark repeat-one and repeat-all, and any other mode gets a white repeat
     * icon. A remote failure leaves the icon unchanged.
     */
    private void updateRepeatIcon() {
        if (playbackService != null) {
            try {
                switch (playbackService.getRepeatMode()) {
                    case MusicPlaybackService.REPEAT_CURRENT:
                        repeatButton.setImageDrawable(
                                DrawableUtils.tintDrawable(this, R.drawable.ic_btn_playback_repeat_one,
                                        ThemeUtils.getColorAccent(this)));
                        break;
                    case MusicPlaybackService.REPEAT_ALL:
                        repeatButton.setImageDrawable(
                                DrawableUtils.tintDrawable(this, R.drawable.ic_btn_playback_repeat,
                                        ThemeUtils.getColorAccent(this)));
                        break;
                    default:
                        repeatButton.setImageDrawable(
                                DrawableUtils.tintDrawable(this, R.drawable.ic_btn_playback_repeat,
                                        Color.WHITE));
                }
                repeatButton.invalidate();
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Flips only between none and on; any other shuffle mode stays as it is, though the icon is
     * still redrawn.
     */
    private void toggleShuffle() {
        if (playbackService != null) {
            try {
                int shuffle = playbackService.getShuffleMode();
                if (shuffle == MusicPlaybackService.SHUFFLE_NONE) {
                    playbackService.setShuffleMode(MusicPlaybackService.SHUFFLE_ON);
                } else if (shuffle == MusicPlaybackService.SHUFFLE_ON) {
                    playbackService.setShuffleMode(MusicPlaybackService.SHUFFLE_NONE);
                }
                updateShuffleIcon();
            } catch (RemoteException ignored) {
            }
        }
    }

    private void updateShuffleIcon() {
        if (playbackService != null) {
            try {
                if (playbackService.getShuffleMode() == MusicPlaybackService.SHUFFLE_NONE) {
                    shuffleButton.setImageDrawable(
                            DrawableUtils.tintDrawable(this, R.drawable.ic_btn_playback_shuffle,
                                    Color.WHITE));
                } else {
                    shuffleButton.setImageDrawable(
                            DrawableUtils.tintDrawable(this, R.drawable.ic_btn_playback_shuffle,
                                    ThemeUtils.getColorAccent(this)));
                }
                shuffleButton.invalidate();
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Cycles none, all, current, then back to none, and any other mode also goes to none.
     */
    private void toggleRepeat() {
        if (playbackService != null) {
            try {
                int mode = playbackService.getRepeatMode();
                if (mode == MusicPlaybackService.REPEAT_NONE) {
                    playbackService.setRepeatMode(MusicPlaybackService.REPEAT_ALL);
                } else if (mode == MusicPlaybackService.REPEAT_ALL) {
                    playbackService.setRepeatMode(MusicPlaybackService.REPEAT_CURRENT);
                } else {
                    playbackService.setRepeatMode(MusicPlaybackService.REPEAT_NONE);
                }
                updateRepeatIcon();
            } catch (RemoteException ignored) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealRootLayout() {
        if (DisplayUtils.isLollipop()) {
            int cx = rootContainer.getWidth() / 2;
            int cy = rootContainer.getHeight();
            float finalRadius = Math.max(rootContainer.getWidth(), rootContainer.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(rootContainer, cx, cy, 0, finalRadius);
            anim.setDuration(1000L);
            rootContainer.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    /**
     * Called over and over by the held previous button. The first call (repeatCount 0) records the
     * start position, and later calls seek back by an offset that grows with hold time. A negative
     * repeatCount marks the release, which forces a final seek and clears the pending position.
     */
    void rewind(int repeatCount, long delta) {
        if (playbackService != null) {
            try {
                long pos;
                if (repeatCount == 0) {
                    seekBasePosition = playbackService.position();
                    lastSeekTime = 0;
                } else {
                    // Seek faster the longer the button is held
                    long diff;
                    // 10x speed for the first 5 s held, then 40x, meeting at 50000. Held 2000 ms
                    // rewinds 20000 ms; held 7000 ms rewinds 50000 + 40 × 2000 = 130000 ms.
                    if (delta < 5000) {
                        diff = 10 * delta;
                    } else {
                        diff = 50000 + 40 * (delta - 5000);
                    }
                    pos = seekBasePosition - diff;
                    // Going past the start moves to the previous track and counts back from its
                    // end. Base 10000 with offset 20000 gives -10000; with a 180000 ms previous
                    // track, this becomes 170000 and the base becomes 190000.
                    if (pos < 0) {
                        playbackService.prev();
                        long duration = playbackService.duration();
                        seekBasePosition += duration;
                        pos += duration;
                    }
                    // Sends a real seek only when the offset has grown by more than 250 ms since
                    // the last one, or on release; in between, only the display follows
                    // pendingSeekPosition.
                    if ((diff - lastSeekTime) > 250 || repeatCount < 0) {
                        playbackService.seek(pos);
                        lastSeekTime = diff;
                    }
                    if (repeatCount >= 0) {
                        pendingSeekPosition = pos;
                    } else {
                        pendingSeekPosition = -1;
                    }
                    refreshProgress();
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Mirror of rewind for the held next button, with the same speed curve, release handling and
     * seek throttle.
     */
    void fastForward(int repeatCount, long delta) {
        if (playbackService != null) {
            try {
                long pos;
                if (repeatCount == 0) {
                    seekBasePosition = playbackService.position();
                    lastSeekTime = 0;
                } else {
                    // Seek faster the longer the button is held
                    long diff;
                    if (delta < 5000) {
                        diff = 10 * delta;
                    } else {
                        diff = 50000 + 40 * (delta - 5000);
                    }
                    pos = seekBasePosition + diff;
                    // The current track's length is read before any skip, so crossing the end
                    // subtracts it. Base 170000 plus 20000 on a 180000 ms track gives 190000,
                    // which moves to the next track and lands at 10000.
                    long duration = playbackService.duration();
                    if (pos >= duration) {
                        playbackService.next();
                        seekBasePosition -= duration;
                        pos -= duration;
                    }
                    if ((diff - lastSeekTime) > 250 || repeatCount < 0) {
                        playbackService.seek(pos);
                        lastSeekTime = diff;
                    }
                    if (repeatCount >= 0) {
                        pendingSeekPosition = pos;
                    } else {
                        pendingSeekPosition = -1;
                    }
                    refreshProgress();
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // On Lollipop and later the window's exit transition is turned off; dismissWithAnimation
        // has already hidden the root with its own circle.
        if (DisplayUtils.isLollipop()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Shows title and artist again and swaps the media store's unknown-artist marker for a local
     * string. It also caches durationMs for the refresh and seek math and starts loading the
     * current album art into albumArt.
     */
    void updateTrackInfo() {
        if (playbackService != null) {
            try {
                titleText.setVisibility(View.VISIBLE);
                artistText.setVisibility(View.VISIBLE);
                String artistName = playbackService.getArtistName();
                if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
                    artistName = getString(R.string.unknown_artist_name);
                }
                artistText.setText(artistName);
                titleText.setText(playbackService.getTrackName());
                durationMs = playbackService.duration();
                durationText.setText(MusicUtils.makeTimeString(LockScreenActivity.this,
                        (int) durationMs / 1000));
                artLoader.load(playbackService.getAlbumId(), albumArt, 2);
            } catch (RemoteException ignored) {
            }
        }
    }

    void updatePlayPauseIcon() {
        try {
            // With no service, the play icon is shown.
            if (playbackService != null && playbackService.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            }
        } catch (RemoteException ignored) {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void dismissWithAnimation() {
        // Below Lollipop the screen finishes at once. Otherwise the root shrinks in a circle
        // centered at its bottom middle, from the distance to a top corner down to 0 over 500 ms,
        // then is hidden and the activity finishes; with no root, nothing happens.
        if (!DisplayUtils.isLollipop()) {
            finish();
        } else {
            if (rootContainer != null) {
                int cx = rootContainer.getWidth() / 2;
                int cy = rootContainer.getHeight();

                float finalRadius = (float) Math.hypot(cx, cy);

                Animator anim = ViewAnimationUtils.createCircularReveal(rootContainer, cx, cy,
                        finalRadius, 0);
                anim.setDuration(500L);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rootContainer.setVisibility(View.INVISIBLE);
                        finish();
                    }
                });
                anim.start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Volume keys adjust the music stream while this screen is up.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        applySystemUiVisibility();
        if (DisplayUtils.isLollipop()) {
            overridePendingTransition(0, 0);
        }
        // Lets the activity show over the keyguard and wake the screen; preferences may also keep
        // the screen on or dismiss the keyguard.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
        if (Prefs.isKeepLockScreenOn(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (Prefs.isDirectUnlockEnabled(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        setContentView(R.layout.activity_lock_screen);
        initRootLayout();
        artLoader = new BitmapLoader(this);
        titleText = (TextView) findViewById(R.id.title_song);
        artistText = (TextView) findViewById(R.id.artist_song);
        durationText = (TextView) findViewById(R.id.song_duration_music_player);
        currentTimeText = (TextView) findViewById(R.id.song_current_duration_music_player);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        repeatButton = (ImageView) findViewById(R.id.music_repeat);
        shuffleButton = (ImageView) findViewById(R.id.music_shuffle);
        playPauseButton = (FloatingActionButton) findViewById(R.id.song_toggle);
        albumArtBack = findViewById(R.id.album_art_back);
        albumArt = (ImageView) findViewById(R.id.album_art);
        unlockProgress = (CircleProgress) findViewById(R.id.unlock);
        previousButton = (RepeatingImageView) findViewById(R.id.song_skip_previous);
        nextButton = (RepeatingImageView) findViewById(R.id.song_skip_next);

        // Makes the album art square: screen width minus 40 dp on each side.
        int albumSize = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 40);
        albumArt.getLayoutParams().width = albumSize;
        albumArt.getLayoutParams().height = albumSize;

        repeatButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRepeat();
                    }
                }
        );
        shuffleButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleShuffle();
                    }
                }
        );
        playPauseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (playbackService != null) {
                                if (playbackService.isPlaying()) {
                                    playbackService.pause(true);
                                } else {
                                    playbackService.play();
                                }
                                refreshProgress();
                                updatePlayPauseIcon();
                            }
                        } catch (RemoteException ignored) {
                        }
                    }
                }
        );
        previousButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playbackService != null) {
                            try {
                                // Within the first 3 s of a track, the button goes to the previous
                                // track; later, it restarts the current track from 0 and plays it.
                                if (playbackService.position() < 3000) {
                                    skipPrevious(!DisplayUtils.isLollipop(), previousButton);
                                } else {
                                    playbackService.seek(0L);
                                    playbackService.play();
                                }
                            } catch (RemoteException ignored) {
                            }
                        }
                    }
                }
        );
        // Holding a skip button seeks instead. howLong, the hold time, reaches rewind and
        // fastForward as delta.
        previousButton.setRepeatListener(
                new RepeatingImageView.OnRepeatListener() {
                    @Override
                    public void onRepeat(View v, long howLong, int repeatCount) {
                        rewind(repeatCount, howLong);
                    }
                }, 260L
        );
        nextButton.setRepeatListener(
                new RepeatingImageView.OnRepeatListener() {
                    @Override
                    public void onRepeat(View v, long howLong, int repeatCount) {
                        fastForward(repeatCount, howLong);
                    }
                }, 260L
        );
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipNext(!DisplayUtils.isLollipop(), nextButton);
                    }
                }
        );
        // Selection is what lets a TextView marquee scroll, if the layout enables it.
        titleText.setSelected(true);
        artistText.setSelected(true);
        unlockProgress.setOnTouchListener(unlockTouchListener);
        unlockProgress.setMax(100);
        unlockProgress.setImageResource(R.drawable.ic_lock_open_white_24dp);
        unlockProgress.setProgressColor(accentColor);
        unlockProgress.setProgressWidth(DisplayUtils.dpToPx(this, 2));
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playPauseButton.setBackgroundTintList(
                ColorStateList.valueOf(
                        ContextCompat.getColor(this, R.color.material_dark)));
        // Swipe skipping on the art is turned on only by a preference.
        if (Prefs.isSwipeLockScreen(this)) {
            albumArt.setOnTouchListener(albumArtTouchListener);
        }

        setupRootVisibility();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending unlock or refresh messages, so none runs against the views cleared
        // below.
        handler.removeCallbacksAndMessages(null);
        currentTimeText = null;
        durationText = null;
        artistText = null;
        titleText = null;
        playPauseButton = null;
        repeatButton = null;
        shuffleButton = null;
        seekBar = null;
        if (artLoader != null) {
            artLoader.clearCache();
            artLoader.setListener(null);
            artLoader = null;
        }

        albumArtBack = null;
        previousButton = null;
        nextButton = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Loader cache work is paused while the screen is not in the foreground and resumed in
        // onResume.
        if (artLoader != null) {
            artLoader.pauseCache();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (artLoader != null) {
            artLoader.resumeCache();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Runs once the bind started in onStart completes; before that, playbackService is null
        // and the update calls in onStart do little. Fills every view from the service and starts
        // the refresh loop.
        playbackService = IMusicPlaybackService.Stub.asInterface(service);
        updateTrackInfo();
        scheduleProgressUpdate(refreshProgress());
        updateRepeatIcon();
        updateShuffleIcon();
        updatePlayPauseIcon();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is cleared; the refresh loop keeps running on MusicUtils values.
        playbackService = null;
    }

    /**
     * Throttles seeks while dragging. A change more than 250 ms after the last seek is sent to the
     * player; quicker changes only move the clock text through pendingSeekPosition.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener =
            new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    lastSeekTime = 0;
                    seeking = true;
                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                    if (!fromuser) {
                        return;
                    }

                    long now = SystemClock.elapsedRealtime();
                    if ((now - lastSeekTime) > 250) {
                        lastSeekTime = now;
                        // Progress is in thousandths of the track, so 250 on a 240000 ms track
                        // gives 60000 ms.
                        pendingSeekPosition = (long) (durationMs / 1000f * progress);
                        MusicUtils.seek(pendingSeekPosition);
                        // Outside a drag, no stop callback will send a final seek, so the pending
                        // position is dropped right away.
                        if (!seeking) {
                            pendingSeekPosition = -1;
                        }
                    } else if ((now - lastSeekTime) > 5) {
                        lastSeekTime = now;
                        pendingSeekPosition = (long) (durationMs / 1000f * progress);

                        currentTimeText.setText(MusicUtils.makeTimeString(LockScreenActivity.this,
                                (int) pendingSeekPosition / 1000));
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    // Sends the last pending position on release, so the bar's final spot is
                    // reached even when the throttle skipped it.
                    MusicUtils.seek(pendingSeekPosition);
                    pendingSeekPosition = -1;
                    seeking = false;
                }
            };

    @Override
    protected void onStart() {
        // Reapplies fullscreen and clears stopped so the refresh loop may run. It then binds the
        // service asynchronously and listens on the application context for playback broadcasts.
        super.onStart();
        applySystemUiVisibility();

        stopped = false;
        serviceBinding = MusicUtils.bindToService(this, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicPlaybackService.PLAYSTATE_CHANGED);
        filter.addAction(MusicPlaybackService.META_CHANGED);
        filter.addAction(MusicPlaybackService.SHUFFLEMODE_CHANGED);
        filter.addAction(MusicPlaybackService.REPEATMODE_CHANGED);
        getApplicationContext().registerReceiver(broadcastReceiver, filter);
        scheduleProgressUpdate(refreshProgress());
        updateTrackInfo();
        artLoader.setListener(albumArtLoadedListener);
    }

    @Override
    protected void onStop() {
        // Setting stopped keeps any later scheduleProgressUpdate from restarting the loop; the
        // service reference is dropped because the binding ends here.
        stopped = true;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        MusicUtils.unbindFromService(serviceBinding);
        MusicUtils.unregisterReceiver(broadcastReceiver, this);
        playbackService = null;
        super.onStop();
    }

    private BroadcastReceiver broadcastReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // META_CHANGED means a new track, so all track fields refresh and the progress
                    // loop restarts after 1 ms; the other actions only redraw their matching icon.
                    switch (intent.getAction()) {
                        case MusicPlaybackService.META_CHANGED:
                            updateTrackInfo();
                            updatePlayPauseIcon();
                            scheduleProgressUpdate(1);
                            break;
                        case MusicPlaybackService.PLAYSTATE_CHANGED:
                            updatePlayPauseIcon();
                            break;
                        case MusicPlaybackService.SHUFFLEMODE_CHANGED:
                            updateShuffleIcon();
                            break;
                        case MusicPlaybackService.REPEATMODE_CHANGED:
                            updateRepeatIcon();
                            break;
                    }
                }
            };
}
