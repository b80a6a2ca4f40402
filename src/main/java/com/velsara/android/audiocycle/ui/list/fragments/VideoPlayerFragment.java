/*
 * Plays a list of device videos, identified by parallel arrays of media ids, file paths and
 * titles, inside a full-screen video view whose on-screen controls fade out after a delay. Loading
 * goes through prepareCurrentVideo. Once the view reports it is prepared, the prepared listener
 * reads the duration, restores a saved position, starts playback and carries out any pending
 * deletion. A single handler drives the progress refresh loop, control hiding and tap timing; its
 * progress loop stops in onPause and all its messages are cleared in onDestroy. Drags change
 * volume, window brightness or position, while the seek bar, held skip buttons and taps lead into
 * the same seek and skip methods.
 */
package com.velsara.android.audiocycle.ui.list.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ads.InterstitialLoader;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.loader.VideoFrameTask;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.view.CircleProgress;
import com.velsara.android.audiocycle.ui.view.CircularIcon;
import com.velsara.android.audiocycle.ui.view.FullScreenVideoView;
import com.velsara.android.audiocycle.ui.view.RepeatingImageView;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.ListUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment to control the video playback
 */

public class VideoPlayerFragment extends Fragment {
    /**
     * Message codes understood by uiHandler. removeMessages with a code drops every queued message
     * of that kind, which is how pending hides, progress ticks and tap timeouts are cancelled or
     * restarted.
     */
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_UPDATE_PROGRESS = 3;
    private static final int MSG_HIDE_SEEK_PREVIEW = 4;
    private static final int MSG_NEXT_VIDEO = 5;
    private static final int MSG_TAP_TIMEOUT = 6;

    /**
     * Static, so it outlives this fragment. removeCurrentVideo sets it to true once a deletion
     * task finishes, and nothing in this class sets it back to false.
     */
    public static boolean sVideoDeleted = false;
    /**
     * Paths, titles and the ids below are parallel arrays indexed by currentIndex.
     * onActivityResult shrinks all three together so the indices stay aligned.
     */
    private String[] videoPaths;
    private String[] videoTitles;

    private FullScreenVideoView videoView;
    private ImageView playPauseButton;
    private RepeatingImageView nextButton;
    private RepeatingImageView prevButton;
    private TextView currentTimeView;
    private TextView currentTimeLargeView;
    private TextView totalTimeView;
    private AppCompatSeekBar seekBar;
    private MediaMetadataRetriever metadataRetriever;
    private long[] videoIds;
    private LinearLayout adContainer = null;
    private InterstitialLoader adLoader = null;
    private View decorView;
    private CircleProgress volumeProgress;
    private CircleProgress brightnessProgress;
    private AudioManager audioManager;
    private View portraitControls;
    private ImageView rotationButton;
    private ProgressBar loadingProgress;
    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView scaleButton;
    private int currentIndex;
    private FrameLayout adView = null;
    /**
     * Maps a media id to its last playback position in milliseconds. The whole map is written to
     * storage on every save, and at creation it is replaced by the stored copy when resuming is
     * enabled.
     */
    private HashMap<Long, Integer> savedPositions = new HashMap<Long, Integer>();
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Position in milliseconds that updateVideoInfo seeks to; zero means no seek. playNext and
     * playPrevious reset it, so a newly chosen video does not inherit the old one's position.
     */
    private int resumePosition = 0;
    private boolean isSeeking = false;
    /**
     * True while a freshly loaded video waits for the prepared callback to start it. While it is
     * set, audio focus changes are ignored.
     */
    private boolean autoStartPending = true;
    /**
     * State for held skip buttons. seekBase is the position when the hold began and lastSeekTime
     * the jump last sent to the view. The seek bar listener reuses lastSeekTime as a clock time in
     * milliseconds.
     */
    private long seekBase = 0;
    private long lastSeekTime;
    /**
     * Target position previewed during a seek bar drag or a button hold, or -1 when none is
     * pending.
     */
    private long seekPreview = -1;
    /**
     * Window brightness from 0 to 1, clamped in applyBrightness and stored in preferences on
     * pause.
     */
    private float brightness = 0.5f;
    /**
     * Delay before the controls hide, in milliseconds. onResume reloads it from a preference given
     * in seconds.
     */
    private int hideDelayMs = 2000;
    /**
     * Whether playback should run. The prepared listener starts a newly loaded video only when
     * this is true, and the value survives recreation through the saved state.
     */
    private boolean wasPlaying = true;
    /**
     * Set in onPause and cleared in onResume. While it is set, scheduleProgressUpdate queues
     * nothing, which ends the progress loop.
     */
    private boolean isStopped;
    /**
     * Set by the rotation button and carried through the saved state. While set, the next load
     * skips the frame task and onPause skips saving the position.
     */
    private boolean userRotated = false;
    /**
     * Id of a video the user chose to delete, or -1. While it is set, playNext saves no position
     * and the next prepared callback performs the deletion.
     */
    private long deletedVideoId = -1;
    /**
     * Duration in milliseconds of the current video, read in updateVideoInfo. Seek bar progress is
     * expressed on a 0 to 1000 scale of this value.
     */
    private long videoDuration;
    /**
     * Clock time of the last seek or label update during a horizontal drag. It is zeroed at finger
     * down so the first move seeks at once.
     */
    private long lastSeekUpdate = 0;
    private float lastTouchY;
    /**
     * Taps counted within the 300 ms double-tap window. It is cleared whenever a drag passes the
     * touch slop.
     */
    private int tapCount = 0;
    /**
     * Whether the current touch became a vertical or a horizontal drag. When set, the lift that
     * ends the drag does not toggle the controls.
     */
    private boolean verticalGesture = false;
    private boolean horizontalGesture = false;
    private int screenWidth;
    /**
     * Drag length in pixels, beyond the touch slop, that maps to the full volume range or to a
     * full 0 to 1 brightness change.
     */
    private int gestureRange;
    private int touchSlop;
    /**
     * Kept as a float so fractional steps build up during a drag. applyVolume truncates it to a
     * whole stream step.
     */
    private float currentVolume;
    private int maxVolume;
    /**
     * Position in milliseconds chosen by a horizontal drag. hideSeekPreview seeks to it when the
     * finger lifts.
     */
    private long seekTarget;
    private float lastTouchX;
    private LinearLayout playbackContainer;
    private RelativeLayout seekContainer;
    /**
     * Seek container fade started by hideSeekPreview. animateControls cancels it before showing
     * the controls, so the pending fade does not hide them again.
     */
    private ObjectAnimator controlsAnimator;
    /**
     * Last toast shown. It is cancelled before a new one appears, so rapid scale changes do not
     * queue messages.
     */
    private Toast toast;

    public static VideoPlayerFragment newInstance(long[] videoIds, int position,
                                                  String[] path, String[] title) {
        // Packs the parallel id, path and title arrays and the starting index. onCreate reads
        // these argument keys back, and after recreation the saved instance state overrides them.
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putLongArray("video_ids_array", videoIds);
        args.putInt("video_position", position);
        args.putStringArray("video_path", path);
        args.putStringArray("video_title", title);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fast forward the video
     */
    private void fastForward(int repeatCount, long duration) {
        // Called repeatedly while the next button is held. A repeat count of zero records where
        // the hold started. Positive counts seek in steps, and a negative count always seeks and
        // clears the preview.
        if (videoView == null) {
            return;
        }

        if (repeatCount == 0) {
            // Holding starts from wherever playback is now, and the seek throttle is reset.
            seekBase = videoView.getCurrentPosition();
            lastSeekTime = 0;
        } else {
            long seekIncrement;
            // The jump grows with hold time. Below 5 s it is ten times the held duration, so 2000
            // ms held skips 20000 ms. Past that it grows forty times as fast, so 6000 ms held
            // gives 50000 + 1000 × 40 = 90000 ms.
            if (duration < 5000) {
                seekIncrement = duration * 10;
            } else {
                seekIncrement = 50000 + (duration - 5000) * 40;
            }

            long seekTarget = seekBase + seekIncrement;
            long totalDuration = videoView.getDuration();

            // Running past the end moves on to the next video. The overshoot is carried into it by
            // subtracting the old video's length, which was read before the switch.
            if (seekTarget >= totalDuration) {
                playNext();
                seekBase -= totalDuration;
                seekTarget -= totalDuration;
            }

            // The view seeks only after the jump has grown by more than 250 ms since the last
            // seek, which limits seeks during a long hold.
            if ((seekIncrement - lastSeekTime) > 250 || repeatCount < 0) {
                videoView.seekTo((int) seekTarget);
                // Stores the jump, not a clock time, so the next comparison measures growth of the
                // jump.
                lastSeekTime = seekIncrement;
            }

            // Positive counts keep the target as a preview; the negative call clears it.
            if (repeatCount >= 0) {
                seekPreview = seekTarget;
            } else {
                seekPreview = -1;
            }

            updateSeekBar();
        }
    }

    /**
     * Rewind the video
     */
    private void rewind(int repeatCount, long duration) {
        if (videoView == null) {
            return;
        }

        // Mirror of fastForward for the previous button, with the same starting point, jump sizes
        // and 250 ms throttle.
        if (repeatCount == 0) {
            seekBase = videoView.getCurrentPosition();
            lastSeekTime = 0;
        } else {
            long seekIncrement;
            if (duration < 5000) {
                seekIncrement = duration * 10;
            } else {
                seekIncrement = 50000 + (duration - 5000) * 40;
            }

            long seekTarget = seekBase - seekIncrement;
            // Going before the start steps to the previous video and adds the length the view
            // reports right after that switch. A jump of 8000 ms from 3000 ms therefore lands 5000
            // ms before that video's end.
            if (seekTarget < 0) {
                playPrevious();
                long totalDuration = videoView.getDuration();
                seekBase += totalDuration;
                seekTarget += totalDuration;
            }

            if ((seekIncrement - lastSeekTime) > 250 || repeatCount < 0) {
                videoView.seekTo((int) seekTarget);
                lastSeekTime = seekIncrement;
            }

            if (repeatCount >= 0) {
                seekPreview = seekTarget;
            } else {
                seekPreview = -1;
            }

            updateSeekBar();
        }
    }

    private void scheduleProgressUpdate(long delayMs) {
        // Continues the progress loop: each handled MSG_UPDATE_PROGRESS calls updateSeekBar and
        // queues the next tick with the delay it returns, until onPause sets isStopped.
        if (!isStopped) {

            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delayMs);
        }
    }

    /**
     * Update vertical gesture direction
     */
    private boolean updateVerticalDirection(float newY) {
        boolean isUp;
        // Returns true when the finger moved up, or stayed level, since the last event, and
        // records the new y so a reversal can be detected on the next move.
        if (newY > lastTouchY) {
            isUp = false;
            lastTouchY = newY;
        } else {
            isUp = true;
            lastTouchY = newY;
        }

        return isUp;
    }

    /**
     * Update progress bar and return update delay
     */
    private long updateSeekBar() {
        int position = videoView.getCurrentPosition();
        // Progress is scaled to 1000 steps, so 30000 ms into a 120000 ms video shows 250. A
        // negative position or unknown duration leaves the bar and label unchanged.
        if (position >= 0 && videoDuration > 0) {
            currentTimeView.setText(MusicUtils.makeTimeString(getActivity(), position / 1000));
            int progress = (int) (((float) position / (float) videoDuration) * 1000.0f);
            seekBar.setProgress(progress);
        }

        // This candidate delay lands on the next whole second of the time label, for example 600
        // ms at position 30400.
        long delay = 1000 - (position % 1000);
        int width = seekBar.getWidth();
        // Before layout the width is zero, so 320 is used to keep the division defined.
        if (width == 0) {
            width = 320;
        }
        // tmpDelay is the playback time covered by one pixel of the bar. For 600000 ms over 600 px
        // it is 1000, longer than the wait to the next second, so that shorter wait is returned.
        // For 5000 ms over 600 px it is 8, which is raised to 20. For 120000 ms over 600 px it is
        // 200, which returns 500.
        long tmpDelay = videoDuration / width;
        if (tmpDelay > delay) {
            return delay;
        }

        if (tmpDelay < 20) {
            return 20;
        }

        return 500;
    }

    /**
     * Load the current video, extracting its frame first unless the user rotated the screen
     */
    private void prepareCurrentVideo() {
        // Unless the user has just rotated the screen, a VideoFrameTask is started with the
        // retriever, the current path and this fragment. After a user rotation the source is set
        // directly, and the flag is cleared so later loads take the task route again.
        if (!userRotated && videoPaths != null && videoPaths.length > 0) {
            VideoFrameTask task =
                    new VideoFrameTask(metadataRetriever, videoPaths[currentIndex], this);
            task.execute();
        } else {
            setVideoSource();
            userRotated = false;
        }
    }

    /**
     * Pause video playback
     */
    private void pausePlayback() {
        // Only a pausable view is paused. Pausing also shows the ad container at full opacity,
        // which startPlayback hides again.
        if (videoView != null && videoView.canPause()) {
            videoView.pause();
            wasPlaying = false;
            updatePlayButton();
            if (adContainer != null) {
                adContainer.setAlpha(1);
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Start video playback
     */
    private void startPlayback() {
        // Pauses music playback in the app first, so both do not play at once.
        if (MusicUtils.isPlaying()) {
            MusicUtils.pause();
        }

        videoView.start();
        wasPlaying = true;
        updatePlayButton();
        if (adContainer != null) {
            adContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skip to the next video
     */
    private void playNext() {
        // Pausing before switching keeps the old video from running while the next one loads.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // After a deletion the arrays are already shortened and currentIndex has been moved back,
        // so a save here would file the position under another video's id. The save is therefore
        // skipped while a deletion is pending.
        if (deletedVideoId == -1) {
            savePosition();
        }
        // Wraps from the last video to the first. With an empty id list the index returns to 0,
        // and setVideoSource then handles the empty case.
        currentIndex++;
        if (videoIds != null) {
            if (currentIndex >= videoIds.length) {
                currentIndex = 0;
            }
        }

        // Resetting these lets the prepared listener start the new video from its own saved
        // position rather than the old one's.
        resumePosition = 0;
        autoStartPending = true;
        wasPlaying = true;
        userRotated = false;
        prepareCurrentVideo();
    }

    /**
     * Skip to the previous video
     */
    private void playPrevious() {
        // Mirror of playNext, wrapping from the first video to the last.
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        savePosition();
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = videoIds.length - 1;
        }
        resumePosition = 0;
        autoStartPending = true;
        wasPlaying = true;
        userRotated = false;

        prepareCurrentVideo();
    }

    /**
     * Save the current playback position for this video
     */
    private void savePosition() {
        // Nothing is saved for an empty or null list. Otherwise the whole map is persisted after
        // each change, under the key that loadSavedPositions reads.
        if (videoIds != null && videoIds.length > 0) {
            long id = videoIds[currentIndex];
            savedPositions.put(id, videoView.getCurrentPosition());
            LyricsUtils.saveObject(getActivity(), savedPositions, "video_duration");
        }
    }

    /**
     * Load saved positions, if any
     */
    private void loadSavedPositions() {
        // Stored positions are loaded only when the resume preference is on. Otherwise the map
        // starts empty for this fragment.
        if(Prefs.isResumePlaybackVideo(getActivity())) {
            Object object = LyricsUtils.loadObject(getActivity(), "video_duration");
            if (object != null) {
                // The stored object is cast unchecked, so it must have been written by
                // savePosition as this map type.
                savedPositions = (HashMap<Long, Integer>) object;
            }
        }
    }

    /**
     * Restore the playback position, if necessary
     */
    private void restorePosition() {
        // Seeks to the stored position for the current id only when the resume preference is on
        // and an entry exists. A missing entry leaves the view where it is.
        if (videoIds != null && videoIds.length > 0 && Prefs.isResumePlaybackVideo(getActivity())) {
            long id = videoIds[currentIndex];
            Integer pos = savedPositions.get(id);
            if (pos != null && videoView != null) {
                videoView.seekTo(pos);
            }
        }
    }

    /**
     * Update play/pause image
     */
    private void updatePlayButton() {
        // The icon follows the view's actual state, so this is called after each start or pause.
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    /**
     * Hide volume and brightness seek bars
     */
    private void hideVolumeAndBrightness() {
        brightnessProgress.setVisibility(View.INVISIBLE);
        volumeProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Dismiss current ad
     * and load the next one
     */
    private void dismissNativeAd() {
        //Close ad
        ObjectAnimator translateDown =
                ObjectAnimator.ofFloat(adContainer, View.TRANSLATION_Y, 30);
        // Slides the ad 30 px down while fading it out. At the end the ad view is removed, the
        // container is hidden and offset to -30, and a new ad is requested, whose arrival
        // adListener handles.
        ObjectAnimator fadeOutAd = ObjectAnimator.ofFloat(adContainer, View.ALPHA, 0);
        AnimatorSet animateAd = new AnimatorSet();
        animateAd.playTogether(fadeOutAd, translateDown);
        animateAd.setInterpolator(new AccelerateDecelerateInterpolator());
        animateAd.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDestroy may clear the container before the animation ends, so both references
                // are checked.
                if (adContainer != null) {
                    if (adView != null) {
                        adContainer.removeView(adView);
                    }

                    adContainer.setVisibility(View.INVISIBLE);
                    adContainer.setTranslationY(-30);
                }

                if (adLoader != null) {
                    adLoader.reload(getActivity(), adListener);
                }
            }
        });
        animateAd.start();
    }

    /**
     * Switch controls visibility
     */
    private void onSingleTap() {
        // Drags end with a lift too, so the gesture flags keep a drag from also toggling the
        // controls. hideSeekPreview still runs to finish any drag.
        if (!verticalGesture && !horizontalGesture) {
            toggleControls();
        }

        hideSeekPreview();
    }

    /**
     * Show controls, or hide them if they are visible
     */
    private void toggleControls() {
        // An invisible title is taken as the sign that the controls are hidden, since
        // animateControls hides and shows them together. Hiding is sent at once instead of waiting
        // for the countdown.
        if ((titleView != null) && titleView.getVisibility() == View.INVISIBLE) {
            animateControls(1);
        } else {
            //Hide controls
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        }
    }

    /**
     * Hide seek time preview
     */
    private void hideSeekPreview() {
        // Volume and brightness indicators fade out after any tap or drag.
        if (volumeProgress.getVisibility() == View.VISIBLE) {
            AnimationUtils2.fadeTo(volumeProgress, 0);
        }
        if (brightnessProgress.getVisibility() == View.VISIBLE) {
            AnimationUtils2.fadeTo(brightnessProgress, 0);
        }
        // Runs only after a horizontal drag. The progress loop, stopped during the drag, is
        // restarted, and the view seeks to the final target, since applySeekTarget seeks at most
        // every 250 ms and may have skipped the last position.
        if (seekContainer.getVisibility() == View.VISIBLE && horizontalGesture) {
            AnimationUtils2.fadeTo(currentTimeLargeView, 0);
            if (Prefs.isAutoHideUiVideo(getActivity())) {
                // The fade is kept so animateControls can cancel it if the controls are shown
                // meanwhile.
                controlsAnimator = AnimationUtils2.fadeTo(seekContainer, 0);
            }
            uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            videoView.seekTo((int) seekTarget);
            if (portraitControls != null) {
                AnimationUtils2.fadeTo(portraitControls, 0);
                AnimationUtils2.fadeTo(currentTimeLargeView, 0);
            }
        }
    }

    /**
     * Allow double tap actions
     */
    private void registerTap() {
        // Each tap restarts the 300 ms window. The third tap in a row is acted on at once;
        // otherwise MSG_TAP_TIMEOUT resolves the count after the window passes with no further
        // tap.
        uiHandler.removeMessages(MSG_TAP_TIMEOUT);
        tapCount++;
        if (tapCount > 2) {
            handleTapSequence();
        } else {
            uiHandler.sendEmptyMessageDelayed(MSG_TAP_TIMEOUT, 300);
        }
    }

    /**
     * Perform action after tap
     */
    private void handleTapSequence() {
        // One tap toggles the controls. Two or more run the double-tap preference: 0 toggles play
        // and pause, 1 restarts the video or goes back if under 4 s in, and 2 skips ahead. Any
        // other value only hides the controls.
        if (tapCount == 1) {
            onSingleTap();
        } else if (tapCount >= 2) {
            int doubleTapAction = Prefs.getVideoDoubleTapAction(getActivity());
            switch (doubleTapAction) {
                case 0:
                    if (videoView.isPlaying()) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                    break;
                case 1:
                    // Same rule as the previous button: within the first 4000 ms go to the
                    // previous video, otherwise restart this one.
                    if (videoView.getCurrentPosition() < 4000) {
                        playPrevious();
                    } else {
                        videoView.seekTo(0);
                        startPlayback();
                    }
                    break;
                case 2:
                    playNext();
                    break;
            }

            // After a double-tap action the controls hide at once instead of waiting.
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
            uiHandler.sendEmptyMessage(MSG_HIDE_CONTROLS);
            hideSeekPreview();
        }

        // Clears the count and any pending timeout so the next tap starts a new sequence. A count
        // of zero reaches here with no action.
        resetTapCount();
    }

    /**
     * Reset tap count
     */
    private void resetTapCount() {
        tapCount = 0;
        uiHandler.removeMessages(MSG_TAP_TIMEOUT);
    }

    /**
     * Update fullscreen button
     */
    private void updateScaleButton() {
        if (videoView != null && scaleButton != null) {
            // The icon shows the action the button would take: exit when already full screen,
            // enter otherwise.
            if (videoView.isFullScreen()) {
                scaleButton.setImageResource(R.drawable.ic_fullscreen_exit_white_36dp);
            } else {
                scaleButton.setImageResource(R.drawable.ic_fullscreen_white_36dp);
            }
        }
    }

    /**
     * Tint the seek bar with the theme accent color
     */
    private void applyThemeColors() {
        // Expects the progress drawable to be a LayerDrawable with a progressshape layer. Only
        // that layer and the thumb get the accent tint.
        DrawableUtils.applyTint(seekBar.getThumb(), ThemeUtils.getColorAccent(getActivity()));
        DrawableUtils.applyTint(((LayerDrawable) seekBar.getProgressDrawable())
                .findDrawableByLayerId(R.id.progressshape), ThemeUtils.getColorAccent(getActivity()));
    }

    /**
     * Save the video list and the current position
     */
    private void saveSettings() {
        // Stores the current list and index in preferences under fixed keys on every pause.
        Prefs.putStringArray("save_path_array_key", videoPaths, getActivity());
        Prefs.putStringArray("save_title_array_key", videoTitles, getActivity());
        Prefs.putLongArray("save_video_id_array_key", videoIds, getActivity());
        Prefs.putInt("save_pos_key", currentIndex, getActivity());
    }

    /**
     * Update window brightness
     */
    private void applyBrightness() {
        // Clamps to the 0 to 1 range the window takes and shows the result on a 0 to 1000 scale,
        // so 0.5 becomes 500.
        if (brightness > 1) {
            brightness = 1;
        }
        if (brightness < 0) {
            brightness = 0;
        }

        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(params);
        brightnessProgress.setProgress((int) (brightness * 1000));
    }

    /**
     * Update audio stream volume
     */
    private void applyVolume() {
        // Truncates to a whole step and clamps to the range 0 to maxVolume before applying. The
        // indicator uses a 0 to 1000 scale, so 7 of 15 gives 7000 / 15 = 466.
        currentVolume = (int) currentVolume;
        if (currentVolume > maxVolume) {
            currentVolume = maxVolume;
        }
        if (currentVolume < 0) {
            currentVolume = 0;
        }
        setVolume((int) currentVolume);
        volumeProgress.setProgress(((int) (currentVolume * 1000)) / maxVolume);
    }

    /**
     * Show volume progress
     */
    private void showVolumeGesture() {
        // Only one indicator shows at a time. The brightness one is hidden at once rather than
        // faded.
        if (volumeProgress != null) {
            volumeProgress.setVisibility(View.VISIBLE);
            volumeProgress.setAlpha(1);
        }

        if (brightnessProgress != null) {
            if (brightnessProgress.getVisibility() == View.VISIBLE) {
                brightnessProgress.setVisibility(View.INVISIBLE);
                brightnessProgress.setAlpha(0);
            }
        }
    }

    /**
     * Show brightness progress
     */
    private void showBrightnessGesture() {
        // Mirror of showVolumeGesture, showing brightness and hiding volume.
        if (brightnessProgress != null) {
            brightnessProgress.setVisibility(View.VISIBLE);
            brightnessProgress.setAlpha(1);
        }

        if (volumeProgress != null) {
            if (volumeProgress.getVisibility() == View.VISIBLE) {
                volumeProgress.setVisibility(View.INVISIBLE);
                volumeProgress.setAlpha(0);
            }
        }
    }

    /**
     * Show horizontal time
     */
    private void showSeekPreview() {
        if (currentTimeLargeView != null) {
            currentTimeLargeView.setVisibility(View.VISIBLE);
            currentTimeLargeView.setAlpha(1);
        }

        // The large label shows the drag target in whole seconds. A target below zero leaves the
        // previous text.
        if(seekTarget >= 0){
            currentTimeLargeView.setText(MusicUtils.makeTimeString(getActivity(),(int) seekTarget / 1000));
        }
    }

    /**
     * Show seek container
     */
    private void showSeekContainer() {
        if (seekContainer != null) {
            seekContainer.setVisibility(View.VISIBLE);
            seekContainer.setAlpha(1);
        }
    }

    /**
     * Show portrait play/pause and time container
     */
    private void showPortraitControls() {
        if (portraitControls != null) {
            portraitControls.setVisibility(View.VISIBLE);
            portraitControls.setAlpha(1);
        }
    }

    /**
     * Update seek time
     */
    private void applySeekTarget() {

        // Clamps the target to the video's length, then throttles. A real seek happens at most
        // every 250 ms, only the time label changes between 5 and 250 ms, and under 5 ms nothing
        // changes. The bar progress is updated on every call.
        if (seekTarget > videoDuration) {
            seekTarget = videoDuration;
        }

        if (seekTarget < 0) {
            seekTarget = 0;
        }

        long now = SystemClock.elapsedRealtime();
        if ((now - lastSeekUpdate) > 250) {
            lastSeekUpdate = now;
            videoView.seekTo((int) seekTarget);
        } else if ((now - lastSeekUpdate) > 5) {
            lastSeekUpdate = now;
            currentTimeView.setText(MusicUtils.makeTimeString(getActivity(),(int) seekTarget / 1000));
        }

        // A 45000 ms target in a 180000 ms video shows 250.
        int progress = (int) (((float) seekTarget / (float) videoDuration) * 1000.0f);
        seekBar.setProgress(progress);
    }

    /**
     * Update video info
     */
    private void updateVideoInfo() {
        // Called from onResume and from the prepared callback. The duration is only meaningful
        // once the view is prepared.
        if (videoTitles != null) {
            titleView.setText(videoTitles[currentIndex]);
        }

        videoDuration = videoView.getDuration();
        totalTimeView.setText(MusicUtils.makeTimeString(getActivity(),(int) videoDuration / 1000));
        // A position kept by onPause or by the saved state is re-applied here; zero means the view
        // stays where it is.
        if (resumePosition != 0) {
            videoView.seekTo(resumePosition);
        }
    }

    /**
     * Load native ad
     */
    private void loadNativeAd(View view) {
        // Ads load only when neither ad-free check holds. Otherwise adContainer and adLoader stay
        // null, which the pause, start and dismiss code checks.
        if (!DisplayUtils.hasRemovedAds(getActivity()) && !DisplayUtils.isAdFree(getActivity()) ) {
            adContainer = (LinearLayout) view.findViewById(R.id.native_ad_container);
            adLoader = new InterstitialLoader();
            adLoader.load(getActivity(), adListener);
        }
    }

    /**
     * Remove track shown on playback
     */
    private void removeCurrentVideo(final boolean finishActivity) {
        // Does nothing without a pending deletion. The delete runs in CallbackTask's background
        // step. The result clears the pending id, raises the static flag and, when asked, closes
        // the activity: setVideoSource asks for that when the list has become empty, and the
        // prepared callback does not.
        if (deletedVideoId != -1) {
            try {
                final CallbackTask task = new CallbackTask(new CallbackTask.TaskCallback() {

                    @Override
                    public Object doInBackground(Object... args) {
                        ListUtils.deleteVideos(getActivity(), new long[]{
                                deletedVideoId
                        });
                        return null;
                    }

                    @Override
                    public void onResult(Object o) {

                        deletedVideoId = -1;

                        sVideoDeleted = true;

                        if (finishActivity) {
                            AppCompatActivity activity = (AppCompatActivity) getActivity();
                            if (activity != null) {
                                // The activity may already be gone when the task finishes, so it
                                // is checked before finishing.
                                activity.finish();
                            }
                        }
                    }
                });

                // Any exception from starting the task is printed, and the id then stays pending.
                task.start(new Object[0]);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Update horizontal gesture direction
     */
    private boolean updateHorizontalDirection(float newX) {
        boolean isRight;
        // Returns true when the finger moved right since the last event; equal x counts as left.
        if (newX > lastTouchX) {
            lastTouchX = newX;
            isRight = true;
        } else {
            lastTouchX = newX;
            isRight = false;
        }
        return isRight;
    }

    /**
     * Fade in or out controls
     */
    private void animateControls(final float alpha) {

        // Runs only when the auto-hide preference is on; otherwise the controls keep their state.
        // Portrait layouts animate the portrait container, while other layouts animate the back,
        // share and delete buttons instead.
        final Context context = getActivity();
        if (Prefs.isAutoHideUiVideo(getActivity())) {
            AnimatorSet controlsSet = new AnimatorSet();
            ObjectAnimator fadeOutTitle =
                    ObjectAnimator.ofFloat(titleView, View.ALPHA, alpha);
            ObjectAnimator fadeOutPlayback =
                    ObjectAnimator.ofFloat(playbackContainer, View.ALPHA, alpha);
            ObjectAnimator fadeOutSeek =
                    ObjectAnimator.ofFloat(seekContainer, View.ALPHA, alpha);
            ObjectAnimator fadeOutScreenRotation =
                    ObjectAnimator.ofFloat(rotationButton, View.ALPHA, alpha);

            ObjectAnimator fadeOutScale =
                    ObjectAnimator.ofFloat(scaleButton, View.ALPHA, alpha);

            if (portraitControls != null) {
                ObjectAnimator fadeOutPortraitCurrentTime =
                        ObjectAnimator.ofFloat(portraitControls, View.ALPHA, alpha);

                controlsSet.playTogether(fadeOutTitle, fadeOutPlayback,
                        fadeOutSeek, fadeOutScreenRotation,
                        fadeOutPortraitCurrentTime, fadeOutScale);
            } else {

                ObjectAnimator fadeOutBackNavigation =
                        ObjectAnimator.ofFloat(backButton, View.ALPHA, alpha);
                ObjectAnimator fadeOutShare =
                        ObjectAnimator.ofFloat(shareButton, View.ALPHA, alpha);
                ObjectAnimator fadeOutDelete =
                        ObjectAnimator.ofFloat(deleteButton, View.ALPHA, alpha);
                controlsSet.playTogether(fadeOutTitle, fadeOutPlayback,
                        fadeOutSeek, fadeOutScreenRotation,
                        fadeOutBackNavigation, fadeOutShare,
                        fadeOutDelete, fadeOutScale);
            }

            controlsSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    // After a fade to zero each control is made invisible, so it stops receiving
                    // touches and toggleControls sees the title as hidden. After a fade in, the
                    // next hide is scheduled.
                    if (alpha == 0) {
                        if (titleView != null) {
                            titleView.setVisibility(View.INVISIBLE);
                        }
                        if (playbackContainer != null) {
                            playbackContainer.setVisibility(View.INVISIBLE);
                        }
                        if (seekContainer != null) {
                            seekContainer.setVisibility(View.INVISIBLE);
                        }
                        if (context != null && portraitControls != null) {
                            portraitControls.setVisibility(View.INVISIBLE);
                        }
                        if (rotationButton != null) {
                            rotationButton.setVisibility(View.INVISIBLE);
                        }
                        if (backButton != null) {
                            backButton.setVisibility(View.INVISIBLE);
                        }
                        if (shareButton != null) {
                            shareButton.setVisibility(View.INVISIBLE);
                        }
                        if (deleteButton != null) {
                            deleteButton.setVisibility(View.INVISIBLE);
                        }

                        if (scaleButton != null) {
                            scaleButton.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        //Hide controls
                        scheduleHideControls(hideDelayMs);
                    }
                }
            });

            // Controls are made visible before the fade in starts, so they animate up from the
            // alpha they were left at.
            if (alpha == 1) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (playbackContainer != null) {
                    playbackContainer.setVisibility(View.VISIBLE);
                }
                if (controlsAnimator != null) {
                    controlsAnimator.cancel();
                }

                if (seekContainer != null) {
                    seekContainer.setVisibility(View.VISIBLE);
                }
                if (rotationButton != null) {
                    rotationButton.setVisibility(View.VISIBLE);
                }
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (shareButton != null) {
                    shareButton.setVisibility(View.VISIBLE);
                }
                if (deleteButton != null) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                if (portraitControls != null) {
                    portraitControls.setVisibility(View.VISIBLE);
                }
                if (scaleButton != null) {
                    scaleButton.setVisibility(View.VISIBLE);
                }
            }
            // All controls fade together over 400 ms.
            controlsSet.setDuration(400);
            controlsSet.setInterpolator(new AccelerateDecelerateInterpolator());
            controlsSet.start();
        }
    }

    /**
     * Change audio stream volume
     */
    private void setVolume(int volume) {
        // Any exception from the audio service is swallowed, so a refused change leaves the volume
        // as it was.
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    0);
        } catch (Throwable e) {

        }
    }

    private void scheduleHideControls(int delay) {
        // Replaces any pending hide with one after the given delay, so each interaction restarts
        // the countdown.
        uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, delay);
    }

    private void showToast(int resId) {
        // Cancelling the old toast lets the newest message show at once.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isStopped halts the progress loop, and clearing autoStartPending keeps a later prepared
        // callback from starting playback by itself.
        isStopped = true;
        updatePlayButton();
        autoStartPending = false;

        // A zero position is not kept, so an earlier resume point is not overwritten.
        int currentPosition = videoView.getCurrentPosition();
        if (currentPosition != 0) {
            resumePosition = currentPosition;
        }

        uiHandler.removeMessages(MSG_UPDATE_PROGRESS);

        Prefs.putFloat("brightness", brightness, getActivity());
        // Focus and the play state receiver are released here and taken again in onResume.
        audioManager.abandonAudioFocus(audioFocusListener);
        MusicUtils.unregisterReceiver(playStateReceiver, getActivity());

        // After a user rotation the save is skipped; the position travels in the saved state
        // instead.
        if (!userRotated) {
            savePosition();
        }

        saveSettings();
    }

    @Override
    public void onDestroy() {
        // Pending messages are removed first, so none of them runs against the views nulled below.
        uiHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }

        // Release errors are printed rather than thrown, so the rest of the teardown still runs.
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            metadataRetriever = null;
        }

        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }

        seekBar = null;
        playPauseButton = null;
        nextButton = null;
        prevButton = null;
        videoIds = null;
        videoPaths = null;
        seekContainer = null;
        playbackContainer = null;
        titleView = null;
        currentTimeView = null;
        totalTimeView = null;
        decorView = null;
        seekContainer = null;
        volumeProgress = null;
        brightnessProgress = null;
        audioManager = null;
        portraitControls = null;
        savedPositions = null;
        seekContainer = null;
        adContainer = null;
        toast = null;
        scaleButton = null;
        super.onDestroy();
    }

    public double distanceInCm(double fromX, double toX) {

        // Refreshes display metrics while attached. Pixels divided by horizontal dpi give inches,
        // and times 2.54 give centimetres: 160 px at 320 dpi is 0.5 in, or 1.27 cm. The square
        // root of the square is simply the absolute distance.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);
        }

        float xdpi = displayMetrics.xdpi;
        // dpi = pixels per inch
        double distanceX = Math.abs(fromX - toX);
        return 2.54 * Math.sqrt(Math.pow(distanceX / xdpi, 2));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        // The touch listener sits on the root view, so taps and drags that no child consumes feed
        // the gestures.
        view.setOnTouchListener(touchListener);
        videoView = (FullScreenVideoView) view.findViewById(R.id.video_player);
        playPauseButton = (ImageView) view.findViewById(R.id.play_pause);
        nextButton = (RepeatingImageView) view.findViewById(R.id.skip_next);
        prevButton = (RepeatingImageView) view.findViewById(R.id.skip_prev);
        currentTimeView = (TextView) view.findViewById(R.id.current_duration);
        currentTimeLargeView = (TextView) view.findViewById(R.id.current_duration_big);
        totalTimeView = (TextView) view.findViewById(R.id.total_duration);
        seekBar = (AppCompatSeekBar) view.findViewById(R.id.video_seek);
        playbackContainer = (LinearLayout) view.findViewById(R.id.playback_container);
        seekContainer = (RelativeLayout) view.findViewById(R.id.seek_container);
        volumeProgress = (CircleProgress) view.findViewById(R.id.volume_progress);
        brightnessProgress = (CircleProgress) view.findViewById(R.id.brightness_progress);
        volumeProgress.setImageResource(R.drawable.ic_volume_up_white_36dp);
        brightnessProgress.setImageResource(R.drawable.ic_brightness_high_white_36dp);
        portraitControls = view.findViewById(R.id.portrait_play_seek_container);
        rotationButton = (ImageView) view.findViewById(R.id.screen_rotation);
        titleView = (TextView) view.findViewById(R.id.video_title);
        backButton = (ImageView) view.findViewById(R.id.nav_back);
        loadingProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        scaleButton = (ImageView) view.findViewById(R.id.video_scale);
        loadingProgress.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);
        // The scaling mode comes from a preference, full screen by default.
        videoView.setFullScreen(Prefs.getBoolean("video_scale_key", true, getActivity()));

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.hasLollipop()) {
                    // Flash the background on devices without ripple support
                    int pressedColor = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.light_line_2);
                    v.setBackgroundColor(pressedColor);
                    AnimationUtils2.animateBackgroundColorDuration(v, pressedColor, 0, 250);
                }

                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within the first 4000 ms the button goes to the previous video; later it
                // restarts the current one.
                if (videoView.getCurrentPosition() < 4000) {
                    playPrevious();
                } else {
                    videoView.seekTo(0);
                    startPlayback();
                }
            }
        });

        // Holding a skip button calls the repeat listener with an interval argument of 260. The
        // held duration and repeat count then drive fastForward or rewind.
        nextButton.setRepeatListener(new RepeatingImageView.OnRepeatListener() {
            @Override
            public void onRepeat(View v, long duration, int repeatCount) {
                fastForward(repeatCount, duration);
            }
        }, 260);

        prevButton.setRepeatListener(new RepeatingImageView.OnRepeatListener() {
            @Override
            public void onRepeat(View v, long duration, int repeatCount) {
                rewind(repeatCount, duration);
            }
        }, 260);

        rotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between fixed landscape and portrait. userRotated reaches the saved
                // state, so the next load avoids the frame task and the pause avoids a position
                // save.
                if (DisplayUtils.isPortrait(getActivity())) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                userRotated = true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        shareButton = (ImageView) view.findViewById(R.id.share_video);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the id of the video being shown.
                ListUtils.shareVideos(getActivity(), new long[]{videoIds[currentIndex]});
            }
        });

        deleteButton = (ImageView) view.findViewById(R.id.delete_video);
        DrawableUtils.applyTint(deleteButton.getDrawable(), Color.WHITE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then opens a confirmation dialog that targets this fragment.
                // onActivityResult treats request code 1 with RESULT_OK as a confirmed deletion.
                pausePlayback();
                String message = String.format(getString(R.string.delete_track),
                        videoTitles[currentIndex]);
                Navigator.showDeleteVideoDialog(new long[]{videoIds[currentIndex]}, message,
                        VideoPlayerFragment.this, false);
            }
        });

        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the scaling mode, confirms with a toast and stores the choice for later
                // sessions.
                if (videoView.isFullScreen()) {
                    videoView.setFullScreen(false);
                    showToast(R.string.fit_to_screen);
                    Prefs.putBoolean("video_scale_key", false, getActivity());
                } else {
                    videoView.setFullScreen(true);
                    showToast(R.string.full_screen);
                    Prefs.putBoolean("video_scale_key", true, getActivity());
                }

                updateScaleButton();
            }
        });

        // Indicators start hidden, and the seek bar, scale icon and ad are set up once the views
        // exist.
        hideVolumeAndBrightness();
        applyThemeColors();
        updateScaleButton();
        loadNativeAd(view);

        if (DisplayUtils.hasLollipop()) {
            playPauseButton.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.draw_ripple));
        }

        return view;
    }

    //Restart videoPlayback after removing current id
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Removes the current entry from all three arrays and steps currentIndex back, so playNext
        // lands on the entry after the removed one. For ids [a, b, c] at index 1 the arrays become
        // [a, c] at index 0, and playNext picks c. At index 0 they become [b, c] with index 1, and
        // playNext wraps to b.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            long id = videoIds[currentIndex];

            int position = currentIndex;
            currentIndex--;
            if (currentIndex < 0) {
                // With a single video the index becomes -1. playNext then sets 0, and
                // setVideoSource finds the list empty.
                currentIndex = videoIds.length - 2;
            }

            long[] tmpIds = new long[videoIds.length - 1];
            System.arraycopy(videoIds, 0, tmpIds, 0, position);
            if (videoIds.length != position) {
                System.arraycopy(videoIds, position + 1, tmpIds, position,
                        videoIds.length - position - 1);
            }

            videoIds = tmpIds;

            String[] tmpTitles = new String[videoTitles.length - 1];
            System.arraycopy(videoTitles, 0, tmpTitles, 0, position);
            if (videoTitles.length != position) {
                System.arraycopy(videoTitles, position + 1, tmpTitles, position,
                        videoTitles.length - position - 1);
            }

            videoTitles = tmpTitles;

            String[] tmpPaths = new String[videoPaths.length - 1];
            System.arraycopy(videoPaths, 0, tmpPaths, 0, position);
            if (videoPaths.length != position) {
                System.arraycopy(videoPaths, position + 1, tmpPaths, position,
                        videoPaths.length - position - 1);
            }
            videoPaths = tmpPaths;

            // Recording the id before playNext skips the position save. The video is then deleted
            // by removeCurrentVideo once the next video is prepared, or at once with the activity
            // closed when the list is empty.
            deletedVideoId = id;
            playNext();
        }
    }

    public void setUserRotated(boolean rotated) {
        this.userRotated = rotated;
    }

    public void setVideoSource() {
        // Builds a content URI from the external video collection and the current id. An empty id
        // list instead runs the pending deletion and closes the activity.
        if (videoIds != null && videoView != null) {
            if (videoIds.length <= 0) {
                removeCurrentVideo(true);
            } else {
                videoView.setVideoURI(Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"
                        + videoIds[currentIndex]));
                videoView.requestFocus();
            }
        }
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Arguments are read first; saved state below overrides them.
        Bundle extras = getArguments();
        if (extras != null) {
            videoIds = extras.getLongArray("video_ids_array");
            currentIndex = extras.getInt("video_position");
            videoPaths = extras.getStringArray("video_path");
            videoTitles = extras.getStringArray("video_title");
        }

        metadataRetriever = new MediaMetadataRetriever();

        decorView = getActivity().getWindow().getDecorView();
        // Queues an immediate hide of the system bars and the controls.
        scheduleHideControls(0);
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Any system UI change restarts the hide countdown. Before KitKat, where
                        // sticky immersive mode is unavailable, it also brings hidden controls
                        // back.
                        scheduleHideControls(hideDelayMs);
                        if (!DisplayUtils.hasKitKat()) {
                            if (titleView != null && titleView.getVisibility() == View.INVISIBLE) {
                                animateControls(1);
                            }
                        }
                    }
                });

        // After recreation the saved index, position, play state, rotation flag, pending deletion
        // and arrays replace the arguments. autoStartPending is set so the reloaded video can
        // start.
        if (icicle != null) {
            currentIndex = icicle.getInt("position");
            resumePosition = icicle.getInt("duration");
            wasPlaying = icicle.getBoolean("was_playing");
            userRotated = icicle.getBoolean("user_rotated");
            deletedVideoId = icicle.getLong("deleteId");
            videoIds = icicle.getLongArray("id_array");
            videoTitles = icicle.getStringArray("title_array");
            videoPaths = icicle.getStringArray("path_array");
            autoStartPending = true;
        }

        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        // gestureRange is three quarters of the screen height, or of the width in portrait. With a
        // range of 800 px, a 400 px drag past the slop changes brightness by 0.5.
        gestureRange = (DisplayUtils.getScreenHeight(getActivity()) * 3) / 4;
        if (DisplayUtils.isPortrait(getActivity())) {
            gestureRange = (screenWidth * 3) / 4;
        }

        touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Volume is read here and again at each finger down, so changes made elsewhere are picked
        // up.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        loadSavedPositions();
    }

    public ProgressBar getProgressBar() {
        return loadingProgress;
    }

    public FullScreenVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onActivityCreated(final Bundle icicle) {
        super.onActivityCreated(icicle);
        // The first load waits until the activity exists.
        prepareCurrentVideo();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", currentIndex);
        // The current position is saved under "duration" and comes back as resumePosition.
        outState.putInt("duration", videoView.getCurrentPosition());
        outState.putBoolean("was_playing", wasPlaying);
        outState.putBoolean("user_rotated", userRotated);
        outState.putLong("deleteId", deletedVideoId);
        outState.putLongArray("id_array", videoIds);
        outState.putStringArray("title_array", videoTitles);
        outState.putStringArray("path_array", videoPaths);
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
        hideVolumeAndBrightness();
        // Restarts the progress loop stopped in onPause, and updateVideoInfo re-applies the kept
        // position.
        long delay = updateSeekBar();

        scheduleProgressUpdate(delay);
        updatePlayButton();
        updateVideoInfo();
        brightness = Prefs.getFloat("brightness",
                brightness, getActivity());
        // The preference is in seconds, so 2 becomes 2000 ms.
        hideDelayMs = Prefs.getHideUiDelay(getActivity()) * 1000;

        applyBrightness();
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        IntentFilter playStateFilter = new IntentFilter();
        playStateFilter.addAction(MusicPlaybackService.PLAYSTATE_CHANGED);
        // Registered on the application context; onPause unregisters it through MusicUtils.
        getActivity().getApplicationContext().registerReceiver(playStateReceiver,
                playStateFilter);
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(final int focusChange) {
                    // Ignored while a newly loaded video waits to auto-start. Regaining focus
                    // resumes playback, and every kind of loss, including a duckable one, pauses
                    // it.
                    if (!autoStartPending) {
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            pausePlayback();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            startPlayback();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pausePlayback();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            pausePlayback();
                        }
                    }
                }
            };

    /**
     * Carries out the delayed UI work of the fragment on the thread that created it.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    if (decorView != null) {
                        // KitKat and later use sticky immersive mode, so bars swiped into view
                        // hide again by themselves. Earlier versions only hide the navigation and
                        // status bars.
                        if (DisplayUtils.hasKitKat()) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        } else {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }

                        animateControls(0);
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    long delay = updateSeekBar();
                    // Each tick schedules the next, with the delay updateSeekBar returns.
                    scheduleProgressUpdate(delay);
                    break;
                case MSG_NEXT_VIDEO:
                    playNext();
                    break;
                case MSG_HIDE_SEEK_PREVIEW:
                    // The view to fade arrives in msg.obj.
                    View seekPreview = (View) msg.obj;
                    if (seekPreview != null) {
                        AnimationUtils2.fadeTo(seekPreview, 0);
                    }
                    break;
                case MSG_TAP_TIMEOUT:
                    handleTapSequence();
                    break;
                default:
                    break;
            }
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Per-gesture state. The start values are the baselines a drag is measured from, the
        // lastMoved flags detect reversals, and the isActive flags lock a gesture to whichever of
        // volume, brightness or seek it began as.
        float startVolume = 0;
        float startBrightness = 0;
        float startSeekPosition = 0;
        float initialX;
        float initialY;
        boolean lastMovedUp = false;
        boolean lastMovedDown = false;
        boolean lastMovedLeft = false;
        boolean lastMovedRight = false;
        boolean volumeGestureEnabled = true;
        boolean brightnessGestureEnabled = true;
        boolean progressGestureEnabled = true;
        boolean isVolumeActive = false;
        boolean isBrightnessActive = false;
        boolean isSeekActive = false;
        double distance;
        int gestureSpeed = 10;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float tempY;
            float tempX;
            float deltaY;
            float tempDeltaX;
            float deltaX;
            float moveRatio;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialX = event.getX();
                    initialY = event.getY();
                    lastTouchX = initialX;
                    lastTouchY = initialY;
                    verticalGesture = false;
                    horizontalGesture = false;
                    // Baselines are taken at finger down, with volume read from the system so that
                    // hardware key changes are included.
                    seekTarget = videoView.getCurrentPosition();

                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    startVolume = currentVolume;
                    startBrightness = brightness;
                    startSeekPosition = seekTarget;

                    isVolumeActive = false;
                    isBrightnessActive = false;
                    isSeekActive = false;

                    volumeGestureEnabled = Prefs.isVolumeGestureEnabled(getActivity());
                    brightnessGestureEnabled = Prefs.isBrightnessGestureEnabled(getActivity());
                    progressGestureEnabled = Prefs.isProgressGestureEnabled(getActivity());
                    // Zero makes the first seek of a drag happen at once. Settings are read again
                    // for each gesture.
                    lastSeekUpdate = 0;
                    gestureSpeed = Prefs.getProgressGestureSpeed(getActivity());
                    break;
                case MotionEvent.ACTION_UP:
                    // Every lift counts as a tap. For a drag the count was cleared during the
                    // move, so this lift resolves as a single tap that does not toggle the
                    // controls, because the gesture flags are set.
                    if (Prefs.isVideoDoubleTapEnabled(getActivity())) {
                        registerTap();
                    } else {
                        onSingleTap();
                    }
                    startVolume = currentVolume;
                    startBrightness = brightness;
                    startSeekPosition = seekTarget;
                    // The volume is re-applied because a horizontal drag set it to zero.
                    setVolume((int) currentVolume);
                    break;
                case MotionEvent.ACTION_MOVE:
                    tempY = event.getY();
                    tempX = event.getX();
                    tempDeltaX = Math.abs(tempX - initialX);
                    deltaY = Math.abs(tempY - initialY);

                    // The larger axis of travel decides the gesture, and nothing happens until
                    // that travel exceeds the touch slop.
                    if (deltaY > tempDeltaX) {
                        if (deltaY > touchSlop) {
                            verticalGesture = true;
                            // Ratio of travel past the slop to gestureRange. With a range of 800
                            // px and 15 volume steps, 400 px past the slop adds 7.5 steps.
                            moveRatio = (deltaY - touchSlop) / gestureRange;
                            // The right half of the screen controls volume, the left half
                            // brightness.
                            if (tempX > (screenWidth / 2)) {
                                if (volumeGestureEnabled && !isBrightnessActive && !isSeekActive) {
                                    isVolumeActive = true;
                                    showVolumeGesture();
                                    boolean isUp = updateVerticalDirection(tempY);
                                    if (isUp) {
                                        lastMovedUp = true;
                                        // On a reversal the origin moves one slop beyond the
                                        // current point and the baseline becomes the current
                                        // value. The new direction is then measured from here
                                        // instead of from the first touch.
                                        if (lastMovedDown) {
                                            initialY = tempY + touchSlop;
                                            moveRatio = 0;
                                            startVolume = currentVolume;
                                            lastMovedDown = false;
                                        }

                                        currentVolume = startVolume + (moveRatio
                                                * maxVolume);
                                    } else {
                                        lastMovedDown = true;
                                        // Same rebasing for a reversal from up to down.
                                        if (lastMovedUp) {
                                            initialY = tempY - touchSlop;
                                            moveRatio = 0;
                                            startVolume = currentVolume;
                                            lastMovedUp = false;
                                        }

                                        currentVolume = startVolume - (moveRatio
                                                * maxVolume);
                                    }

                                    applyVolume();
                                }
                            } else {
                                // Mirrors the volume branch, but adds the ratio directly, since
                                // brightness already spans 0 to 1.
                                if (brightnessGestureEnabled && !isVolumeActive && !isSeekActive) {
                                    isBrightnessActive = true;
                                    showBrightnessGesture();
                                    boolean isUp = updateVerticalDirection(tempY);
                                    if (isUp) {
                                        lastMovedUp = true;
                                        if (lastMovedDown) {
                                            initialY = tempY + touchSlop;
                                            moveRatio = 0;
                                            startBrightness = brightness;
                                            lastMovedDown = false;
                                        }

                                        brightness = startBrightness + moveRatio;
                                    } else {
                                        lastMovedDown = true;
                                        if (lastMovedUp) {
                                            initialY = tempY - touchSlop;
                                            moveRatio = 0;
                                            startBrightness = brightness;
                                            lastMovedUp = false;
                                        }

                                        brightness = startBrightness - moveRatio;
                                    }

                                    applyBrightness();
                                }
                            }

                            // A drag cancels any pending tap sequence.
                            resetTapCount();
                        }
                    } else {
                        deltaX = Math.abs(tempX - initialX);
                        if (deltaX > touchSlop) {
                            if (progressGestureEnabled && !isVolumeActive && !isBrightnessActive) {
                                // While scrubbing, progress refresh stops and sound is muted. The
                                // lift restores the volume, and hideSeekPreview restarts the
                                // refresh and makes the final seek.
                                uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
                                setVolume(0);
                                isSeekActive = true;
                                showSeekContainer();
                                showPortraitControls();
                                showSeekPreview();
                                horizontalGesture = true;
                                boolean isRight = updateHorizontalDirection(tempX);
                                if (isRight) {
                                    lastMovedRight = true;
                                    // The slop is taken off the distance, which is then converted
                                    // to centimetres. Each centimetre moves gestureSpeed seconds,
                                    // so 1.27 cm at speed 10 is 12700 ms.
                                    distance = distanceInCm(initialX + touchSlop, tempX);
                                    // On a reversal the origin and baseline move to the current
                                    // point, as in the vertical case.
                                    if (lastMovedLeft) {
                                        initialX = tempX - touchSlop;
                                        distance = 0;
                                        startSeekPosition = seekTarget;
                                        lastMovedLeft = false;
                                    }
                                    seekTarget = (long) (startSeekPosition + (distance * gestureSpeed * 1000));
                                } else {
                                    lastMovedLeft = true;
                                    // Mirror for leftward movement, subtracting from the baseline.
                                    distance = distanceInCm(initialX - touchSlop, tempX);

                                    if (lastMovedRight) {
                                        initialX = tempX + touchSlop;
                                        distance = 0;
                                        startSeekPosition = seekTarget;
                                        lastMovedRight = false;
                                    }

                                    seekTarget = (long) (startSeekPosition - (distance * gestureSpeed * 1000));
                                }

                                applySeekTarget();
                            }

                            resetTapCount();
                        }
                    }

                    break;
            }

            // Consuming every event keeps the move and up events of the gesture coming to this
            // listener.
            return true;
        }
    };

    //Pause the video when music playback starts
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // Pauses the video when the music service reports a play state change and music is
            // playing.
            if (action.equals(MusicPlaybackService.PLAYSTATE_CHANGED)) {
                if (MusicUtils.isPlaying()) {
                    pausePlayback();
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(final SeekBar bar) {
            // lastSeekTime serves as a clock time here. It is zeroed so the first change seeks at
            // once, and hiding is held off while the bar is dragged.
            lastSeekTime = 0;
            isSeeking = true;
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }

        @Override
        public void onProgressChanged(final SeekBar bar, final int progress,
                                      final boolean fromuser) {
            // Only user changes count; progress set by updateSeekBar and applySeekTarget is
            // ignored.
            if (!fromuser) {
                return;
            }

            long now = SystemClock.elapsedRealtime();
            if ((now - lastSeekTime) > 250) {
                lastSeekTime = now;
                // Progress is in thousandths of the duration, so 250 of a 180000 ms video is 45000
                // ms. Real seeks happen at most every 250 ms, and in between only the label
                // changes.
                seekPreview = (long) (videoDuration / 1000.0f * progress);
                videoView.seekTo((int) seekPreview);
                // A change outside a drag has already been sought, so no preview is kept for
                // release.
                if (!isSeeking) {
                    seekPreview = -1;
                }
            } else if ((now - lastSeekTime) > 5) {
                lastSeekTime = now;
                seekPreview =
                        (long) (videoDuration / 1000.0f * progress);
                currentTimeView.setText(MusicUtils.makeTimeString(getActivity(),(int) seekPreview / 1000));
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar bar) {
            // On release the last previewed position is sought, which covers changes that only
            // updated the label.
            scheduleHideControls(hideDelayMs);
            if (seekPreview != -1) {
                videoView.seekTo((int) seekPreview);
            }

            seekPreview = -1;
            isSeeking = false;
        }
    };

    private InterstitialLoader.Listener adListener = new InterstitialLoader.Listener() {
        @Override
        public void onAdLoaded(NativeAd ad) {
            // Fills the inflated ad layout, keeping the default text where a field is empty. The
            // close button leads to dismissNativeAd, and the title, button and icon are registered
            // as the clickable parts.
            if (ad != null) {
                final LayoutInflater inflater = getLayoutInflater();
                adView = (FrameLayout) inflater.inflate(R.layout.view_native_ad,
                        adContainer, false);
                // The view is added to the container, which stays hidden until playback pauses.
                adContainer.addView(adView);
                final ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                final TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);

                final TextView adSocialView =
                        (TextView) adView.findViewById(R.id.native_ad_social_context);
                final Button adCallToAction =
                        (Button) adView.findViewById(R.id.native_ad_call_to_action);
                CircularIcon closeAd = (CircularIcon) adView.findViewById(R.id.close_ad);

                final String adTitleText = ad.getAdTitle();

                if (!TextUtils.isEmpty(adTitleText)) {
                    adTitle.setText(adTitleText);
                }

                final String adSocial = ad.getAdSocialContext();
                if (!TextUtils.isEmpty(adSocial)) {
                    adSocialView.setText(adSocial);
                }

                if (!TextUtils.isEmpty(ad.getAdCallToAction())) {
                    adCallToAction.setText(ad.getAdCallToAction());
                }

                NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);
                LinearLayout adChoicesContainer =
                        (LinearLayout) adView.findViewById(R.id.ad_choices_container);

                // The ad library's choices view is placed in its own container inside the ad
                // layout.
                com.facebook.ads.AdChoicesView adChoicesView =
                        new com.facebook.ads.AdChoicesView(getActivity(),
                                ad, true);
                adChoicesContainer.addView(adChoicesView);

                closeAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissNativeAd();
                    }
                });

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);
                clickableViews.add(adIcon);
                ad.registerViewForInteraction(adContainer, clickableViews);
            }
        }
    };

    /**
     * Prepare player and update info when content is ready to start
     */
    private final MediaPlayer.OnPreparedListener preparedListener =
            new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    // Runs each time a source is ready. It restarts the hide countdown, reads the
                    // duration and starts the progress loop. When auto-start is pending and
                    // playback should run, it seeks to the saved position and plays.
                    scheduleHideControls(hideDelayMs);
                    updateVideoInfo();

                    long delay = updateSeekBar();

                    scheduleProgressUpdate(delay);
                    if (autoStartPending) {
                        if (wasPlaying) {
                            restorePosition();
                            startPlayback();
                            autoStartPending = false;
                        }
                    }

                    // Carries out any deletion recorded by onActivityResult now that the following
                    // video is loaded.
                    removeCurrentVideo(false);
                }
            };

    private final MediaPlayer.OnCompletionListener completionListener =
            new MediaPlayer.OnCompletionListener() {
                //Play next video when current one ends
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Reaching the end moves on to the next video, wrapping to the first after the
                    // last.
                    playNext();
                }
            };
}
