/*
 * Drives the now-playing screen of a sliding panel: it binds to the playback service on resume,
 * keeps title, artist, times, seek bar, album art and mode buttons in step with it, and turns
 * button presses into service calls. State reaches the views by three routes: direct reads in
 * onServiceConnected, broadcast actions handled by playbackReceiver, and a self-rescheduling
 * FETCH_TIME message on handler that calls updateProgress. Seeking is shared between the repeating
 * skip buttons and the seek bar through pendingSeekPosition, seekBasePosition and lastSeekTime,
 * and updateProgress shows the pending position instead of the service's while one is set.
 * Package-private has*, can*, uses* and getLayoutId methods let a subclass swap the layout and
 * drop optional controls. Lifecycle order matters: findViews before listeners, bind and register
 * in onResume, unbind, unregister and null the service in onPause, release views and listeners in
 * onDestroy.
 */
package com.velsara.android.audiocycle.ui.player;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.IMusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.adapter.pager.AlbumArtPagerAdapter;
import com.velsara.android.audiocycle.transformer.FadePageTransformer;
import com.velsara.android.audiocycle.transformer.ZoomPageTransformer;
import com.velsara.android.audiocycle.loader.BitmapLoader;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.activities.base.SlidingPanelActivity;
import com.velsara.android.audiocycle.ui.activities.music.LyricsDisplayActivity;
import com.velsara.android.audiocycle.ui.sheet.ActionSheet;
import com.velsara.android.audiocycle.ui.view.MyViewPager;
import com.velsara.android.audiocycle.ui.view.RepeatingImageView;
import com.velsara.android.audiocycle.util.AnimationUtils2;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.DrawableUtils;
import com.velsara.android.audiocycle.util.LyricsUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Navigator;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

/**
 * Also receives choices from the options sheet through onItemSelected, where indices 0 to 8 each
 * map to one action.
 */
public class MusicPlayerFragment extends Fragment implements ActionSheet.ItemListener {
    /**
     * Values of Message.what that handler reacts to; REFRESH_VIEWS, unlike the others, is
     * package-visible, and handler answers it by calling onPlayerTick.
     */
    private final static int FETCH_TIME = 1;
    private final static int BIND_SERVICE_ERROR = 2;
    private final static int SET_DRAG_VIEW = 4;
    private final static int COLLAPSE_PANEL = 7;
    private final static int EXPAND_PANEL = 8;
    final static int REFRESH_VIEWS = 9;

    /**
     * Created by createArtRotator only while the rotation preference is on; while it is null,
     * startArtRotation and stopArtRotation do nothing.
     */
    private ObjectAnimator artRotator = null;

    //Album Art Pager
    AlbumArtPagerAdapter pagerAdapter;
    MyViewPager nowPlayingPager;

    //Details of song being played
    ImageView shuffleButton, repeatButton;
    RepeatingImageView skipPreviousButton, skipNextButton, nextOnTabButton, prevOnTabButton;
    RelativeLayout slidingBar;
    TextView titleText, artistText, durationText, currentDurationText;
    ImageView optionsButton, equalizerButton, favouriteButton, queueButton, timerIcon;
    ImageView songToggleButton, musicToggleButton;
    ImageView albumArt;
    SeekBar seekBar;

    /**
     * Set true in onPause and false in onResume; while true, scheduleProgressUpdate posts nothing,
     * which is what stops the FETCH_TIME loop between pause and resume.
     */
    private boolean paused;

    //Related to seekBar
    IMusicPlaybackService service = null;
    /**
     * Position the repeating skip buttons measure from; captured when a hold starts (repeatCount
     * 0) and shifted by one track length when a seek crosses a track boundary.
     */
    private long seekBasePosition = 0;
    /**
     * Position in milliseconds to display instead of the service's while a drag or a held-button
     * seek is under way; -1 means none, and updateProgress then reads service.position().
     */
    protected long pendingSeekPosition = -1;
    /**
     * Throttle stamp shared by two seek paths: held-button seeks store the last offset they sent,
     * the seek bar stores an elapsedRealtime reading; each path resets it to 0 when a new gesture
     * starts.
     */
    private long lastSeekTime;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; updateSeekPreview drops its
     * pending position when a change arrives outside a drag.
     */
    private boolean trackingTouch = false;

    BitmapLoader artLoader;
    private MusicUtils.MusicServiceBinding playerBinding;

    /**
     * Length of the current track in milliseconds, cached by updateTrackInfo; updateProgress and
     * updateSeekPreview scale seek-bar progress by it, and a value of zero or less makes
     * updateProgress show placeholders.
     */
    protected long duration;

    /**
     * Runs on the looper of the thread that built the fragment, so posted work touches views on
     * that thread; the panel cases re-fetch getActivity when the message runs and skip the work if
     * the fragment is detached.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress loop: updateProgress returns the delay until the next redraw and that
                // delay is fed straight back, so ticks continue until paused is set or the
                // messages are removed.
                case FETCH_TIME: {
                    long next = updateProgress();
                    scheduleProgressUpdate(next);
                    break;
                }
                // Posted by onResume when binding fails; setCancelable(false) means the dialog
                // closes only through its button.
                case BIND_SERVICE_ERROR:
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.service_start_error_title)
                            .setMessage(R.string.service_start_error_msg)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .show();
                    break;
                // msg.obj must be the View to hand to the activity as the panel's drag view.
                case SET_DRAG_VIEW:
                    SlidingPanelActivity activity = (SlidingPanelActivity) getActivity();
                    if (activity != null) {
                        activity.setDragView((View) msg.obj);
                    }
                    break;
                case COLLAPSE_PANEL:
                    SlidingPanelActivity slidingPanelActivity = (SlidingPanelActivity) getActivity();
                    if (slidingPanelActivity != null) {
                        slidingPanelActivity.collapsePanel();
                    }
                    break;
                case EXPAND_PANEL:
                    SlidingPanelActivity expandSlidingPanelActivity = (SlidingPanelActivity) getActivity();
                    if (expandSlidingPanelActivity != null) {
                        expandSlidingPanelActivity.expandPanel();
                    }
                    break;

                case REFRESH_VIEWS:
                    onPlayerTick();
                    break;
            }
        }
    };

    /**
     * Called for every REFRESH_VIEWS message; the base class does nothing here.
     */
    void onPlayerTick() {
        // Hook for subclasses
    }

    /**
     * Once bound, everything that depends on the service is refreshed in one pass; setupPager runs
     * before refreshQueue so the adapter is attached to the pager before tracks are reloaded and
     * the position is synced.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IMusicPlaybackService.Stub.asInterface(binder);
            updateTrackInfo();
            scheduleProgressUpdate(updateProgress());
            setupPager();
            updateRepeatButton();
            updateShuffleButton();
            updatePlayPauseButtons();
            refreshQueue();
            updateFavouriteButton();

            //Expand the sliding panel
            handler.sendEmptyMessage(EXPAND_PANEL);


            //Decides if the album art should be spinning or not
            if (MusicUtils.isPlaying())
                startArtRotation();
            else
                stopArtRotation();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calls made after this see null and return early, as the service-using methods all
            // guard on it.
            service = null;
        }
    };


    /**
     * The seek methods read repcnt 0 as the start of a hold, a negative value as its end, and
     * howlong as milliseconds held.
     */
    RepeatingImageView.OnRepeatListener rewindListener = new RepeatingImageView.OnRepeatListener() {
        @Override
        public void onRepeat(View v, long howlong, int repcnt) {
            seekBackward(repcnt, howlong);
        }
    };

    RepeatingImageView.OnRepeatListener forwardListener = new RepeatingImageView.OnRepeatListener() {
        @Override
        public void onRepeat(View v, long howlong, int repcnt) {
            seekForward(repcnt, howlong);
        }
    };

    /**
     * Passes this fragment, which implements ActionSheet.ItemListener, so a choice can come back
     * through onItemSelected.
     */
    View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.showSelectionDialog(MusicPlayerFragment.this);
        }
    };

    /**
     * Toggles through MusicUtils, then redraws from the service; a FAVOURITE_CHANGED broadcast
     * redraws the button as well.
     */
    View.OnClickListener favouriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicUtils.toggleFavorite();
            updateFavouriteButton();
        }
    };

    View.OnClickListener equalizerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openEqualizer(getActivity());
        }
    };

    View.OnClickListener queueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Navigator.openQueue(getActivity());
        }
    };

    /**
     * Flashes the button on pre-Lollipop devices, then goes back a track or restarts the current
     * one depending on how far playback has got.
     */
    View.OnClickListener skipPreviousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            highlightView(v);
            previousOrRestart();
        }
    };

    View.OnClickListener skipNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            highlightView(v);
            MusicUtils.next();
        }
    };

    private View.OnClickListener shuffleClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleShuffle();
        }
    };

    private View.OnClickListener repeatClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cycleRepeatMode();
        }
    };

    View.OnClickListener playToggleClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    };

    /**
     * Consumes every touch on the bar by returning true, and collapses the panel when the finger
     * lifts.
     */
    private View.OnTouchListener slidingBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                ((SlidingPanelActivity) getActivity()).collapsePanel();
            }
            return true;
        }
    };

    /**
     * Drag flow: onStartTrackingTouch arms tracking, onProgressChanged updates the preview,
     * onStopTrackingTouch commits pendingSeekPosition as a single seek.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            beginSeekTracking();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            updateSeekPreview(fromUser, progress);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            endSeekTracking();
        }
    };

    /**
     * Seeks back in accelerating steps while a previous button is held; each repeat computes a
     * total offset from the hold time and subtracts it from seekBasePosition, not from the last
     * seek, so steps never compound.
     */
    private void seekBackward(int repeatCount, long clickDelay) {
        if (service == null) return;
        try {
            // The first repeat only records where the hold started and resets the throttle.
            if (repeatCount == 0) {
                seekBasePosition = service.position();
                lastSeekTime = 0;
            } else {
                long delta;
                // Example: held 3000 ms gives 30000 ms back; held 7000 ms gives 50000 + 2000 * 40
                // = 130000 ms back. At 5000 ms both formulas give 50000, so the speed changes
                // without a jump.
                if (clickDelay < 5000) {
                    // seek at 10x speed for the first 5 seconds
                    delta = clickDelay * 10;
                } else {
                    // seek at 40x after that
                    delta = 50000 + (clickDelay - 5000) * 40;
                }
                long newPos = seekBasePosition - delta;
                // Crossing the start of the track steps to the previous one and shifts base and
                // target by that track's length: a target of -20000 ms on a 180000 ms previous
                // track becomes 160000 ms into it.
                if (newPos < 0) {
                    // move to previous track
                    service.prev();
                    long duration = service.duration();
                    seekBasePosition += duration;
                    newPos += duration;
                }
                // A real seek is sent only when the offset has grown more than 250 ms since the
                // last one sent, or on the final event; in between only the displayed position
                // moves.
                if ((delta - lastSeekTime) > 250 || repeatCount < 0) {
                    service.seek(newPos);
                    lastSeekTime = delta;
                }
                // While held, the target is displayed through pendingSeekPosition; on release it
                // is cleared so updateProgress reads the service's position again.
                if (repeatCount >= 0) {
                    pendingSeekPosition = newPos;
                } else {
                    pendingSeekPosition = -1;
                }
                updateProgress();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Converts seek-bar progress on a scale of 1000 per track to milliseconds: with duration
     * 240000 ms, progress 250 gives 240 * 250 = 60000 ms. Only user-made changes with a bound
     * service are handled.
     */
    void updateSeekPreview(boolean fromUser, int progress) {
        if (fromUser && service != null) {
            final long now = SystemClock.elapsedRealtime();
            // More than 250 ms since the last handled change: record the target, keeping it only
            // if a drag is in progress, since endSeekTracking is what commits it.
            if ((now - lastSeekTime) > 250) {
                lastSeekTime = now;
                pendingSeekPosition = (long) (((float) duration / 1000.0f) * progress);
                if (!trackingTouch) {
                    pendingSeekPosition = -1;
                }
            } else if ((now - lastSeekTime) > 5) { //Shows the position being dragged to
                lastSeekTime = now;
                pendingSeekPosition = (long) (((float) duration / 1000.0f) * progress);
                currentDurationText.setText(MusicUtils.formatTime(getActivity(), (int) pendingSeekPosition / 1000));
            }
        }
    }

    /**
     * Mirror of seekBackward: same speed curve and throttle, but the offset is added to the start
     * position.
     */
    private void seekForward(int repeatCount, long clickDelay) {
        if (service == null) return;

        try {
            if (repeatCount == 0) {
                seekBasePosition = service.position();
                lastSeekTime = 0;
            } else {
                long delta;
                if (clickDelay < 5000) {
                    // seek at 10x speed for the first 5 seconds
                    delta = clickDelay * 10;
                } else {
                    // seek at 40x after that
                    delta = 50000 + (clickDelay - 5000) * 40;
                }
                long newPos = seekBasePosition + delta;
                // Reaching or passing the end steps to the next track and shifts base and target
                // back by the length of the track just left, read before next(): 190000 ms on a
                // 180000 ms track becomes 10000 ms into the next.
                long duration = service.duration();
                if (newPos >= duration) {
                    // move to next track
                    service.next();
                    seekBasePosition -= duration;
                    newPos -= duration;
                }
                if (delta - lastSeekTime > 250 || repeatCount < 0) {
                    service.seek(newPos);
                    lastSeekTime = delta;
                }
                if (repeatCount >= 0) {
                    pendingSeekPosition = newPos;
                } else {
                    pendingSeekPosition = -1;
                }
                updateProgress();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Keeps the views in step with service broadcasts for the actions registered in onResume; a
     * null or unlisted action is ignored.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // A new track: refresh text, art and icons, and restart the progress loop
                    // after 1 ms instead of waiting out the old delay.
                    case MusicPlaybackService.META_CHANGED:
                        updateTrackInfo();
                        updatePlayPauseButtons();
                        updateFavouriteButton();
                        scheduleProgressUpdate(1);
                        break;
                    // onPlayStateChanged does nothing in this class; the art spins only while
                    // playing.
                    case MusicPlaybackService.PLAYSTATE_CHANGED:
                        updatePlayPauseButtons();
                        onPlayStateChanged();
                        if (MusicUtils.isPlaying())
                            startArtRotation();
                        else
                            stopArtRotation();
                        break;
                    case MusicPlaybackService.FAVOURITE_CHANGED:
                        updateFavouriteButton();
                        break;
                    case MusicPlaybackService.SHUFFLEMODE_CHANGED:
                        updateShuffleButton();
                        break;
                    case MusicPlaybackService.REPEATMODE_CHANGED:
                        updateRepeatButton();
                        break;
                    case MusicPlaybackService.TIMER_CHANGED:
                        // The sleep-timer icon is visible only while a timer is active.
                        if (MusicUtils.isSleepTimerActive())
                            timerIcon.setVisibility(View.VISIBLE);
                        else
                            timerIcon.setVisibility(View.GONE);
                        break;
                    // Both queue actions reload the pager's tracks and then move it to the current
                    // queue index.
                    case MusicPlaybackService.QUEUE_CHANGED:
                        refreshQueue();
                        break;
                    case MusicPlaybackService.QUEUE_MOVED:
                        refreshQueue();
                        break;
                    // Moves the pager to the current queue index without reloading its tracks.
                    case MusicPlaybackService.META_CHANGED_PAGER: {
                        syncPagerPosition();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Replaces any queued FETCH_TIME so at most one progress tick is pending; posts nothing while
     * paused, which ends the loop.
     */
    private void scheduleProgressUpdate(long delay) {
        if (!paused) {
            handler.removeMessages(FETCH_TIME);
            handler.sendEmptyMessageDelayed(FETCH_TIME, delay);
        }
    }

    /**
     * Without a pager adapter only the pager position is synced.
     */
    private void refreshQueue() {
        if (pagerAdapter != null) {
            pagerAdapter.loadTracks();
        }
        syncPagerPosition();
    }

    /**
     * Animates to the service's queue index; nowPlayingPager is null after releaseViews or when
     * the layout has no view with that id.
     */
    private void syncPagerPosition() {
        if (nowPlayingPager != null) {
            nowPlayingPager.setCurrentItem(MusicUtils.getQueuePosition(), true);
        }
    }

    /**
     * When the host activity is the lyrics screen, collapsing the panel reveals it; otherwise
     * stored lyrics for the current album, artist and title open the lyrics screen, and an empty
     * result opens the search dialog instead.
     */
    private void showLyrics() {
        if (getActivity() instanceof LyricsDisplayActivity) {
            collapsePanel();
        } else {
            String path = LyricsUtils.getLyricsPath(MusicUtils.getAlbumName(), MusicUtils.getArtistName(), MusicUtils.getTrackName());
            String lyrics = LyricsUtils.loadLyrics(getActivity(), path, true);
            if (!TextUtils.isEmpty(lyrics)) {
                Navigator.openLyrics(getActivity());
            } else {
                Navigator.showLyricsSearchDialog(this, MusicUtils.getTrackName(), MusicUtils.getArtistName(), MusicUtils.getAlbumName());
            }
        }
    }

    /**
     * Follows the rotation preference each time: when off, any animator is ended, cancelled and
     * dropped; when on, one is created if needed and started or paused to match the play state.
     */
    private void setupArtRotation() {
        if (!Prefs.isAlbumArtRotateAnim(getActivity())) {
            if (artRotator != null) {
                artRotator.end();
                artRotator.cancel();
                artRotator = null;
            }
        } else {
            createArtRotator();
            if (MusicUtils.isPlaying())
                startArtRotation();
            else
                stopArtRotation();
        }
    }

    /**
     * One full turn every 2000 ms, repeated forever at a linear rate so turns join without easing;
     * nothing is built without an art view, when an animator exists already, or when canRotateArt
     * returns false.
     */
    private void createArtRotator() {
        if (albumArt != null && artRotator == null && canRotateArt()) {
            artRotator = ObjectAnimator.ofFloat(albumArt, View.ROTATION, 360);
            artRotator.setRepeatCount(ObjectAnimator.INFINITE);
            artRotator.setInterpolator(new LinearInterpolator());
            artRotator.setDuration(2000);
        }
    }

    /**
     * From KitKat on, an animator already started is resumed so the art continues from its current
     * angle; before KitKat, Animator has no pause or resume, so it is started again.
     */
    private void startArtRotation() {
        if (artRotator != null) {
            if (DisplayUtils.hasKitKat()) {
                if (!artRotator.isStarted()) {
                    artRotator.start();
                } else {
                    artRotator.resume();
                }
            } else {
                artRotator.start();
            }
        }
    }

    /**
     * KitKat and later pause a running animator, freezing the angle; earlier versions cancel it
     * instead, and startArtRotation later starts it afresh.
     */
    private void stopArtRotation() {
        if (artRotator != null) {
            if (DisplayUtils.hasKitKat()) {
                if (artRotator.isStarted() && !artRotator.isPaused()) {
                    artRotator.pause();
                }
            } else {
                artRotator.cancel();
            }
        }
    }

    /**
     * Flips the play state on the service and redraws at once instead of waiting for the
     * PLAYSTATE_CHANGED broadcast; remote failures are ignored.
     */
    private void togglePlayback() {
        try {
            if (service != null) {
                if (service.isPlaying()) {
                    service.pause(true);
                } else {
                    service.play();
                }
                updateProgress();
                updatePlayPauseButtons();
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Under 3000 ms into the track goes to the previous track, otherwise restarts this one: at
     * 2500 ms it goes back, at 4000 ms it restarts.
     */
    private void previousOrRestart() {
        if (service != null) {
            try {
                if (service.position() < 3000) {
                    service.prev();
                } else {
                    service.seek(0);
                }
            } catch (final RemoteException ignored) {

            }
        }
    }

    /**
     * Flips only between SHUFFLE_NONE and SHUFFLE_ON; any other mode is left unchanged, though the
     * button is still redrawn.
     */
    private void toggleShuffle() {
        if (service != null) {
            try {
                int shuffle = service.getShuffleMode();
                if (shuffle == MusicPlaybackService.SHUFFLE_NONE) {
                    service.setShuffleMode(MusicPlaybackService.SHUFFLE_ON);
                } else if (shuffle == MusicPlaybackService.SHUFFLE_ON) {
                    service.setShuffleMode(MusicPlaybackService.SHUFFLE_NONE);
                }
                updateShuffleButton();
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Cycles REPEAT_NONE to REPEAT_ALL to REPEAT_CURRENT and back to REPEAT_NONE; any unrecognised
     * mode also resets to REPEAT_NONE.
     */
    private void cycleRepeatMode() {
        if (service != null) {
            try {
                int mode = service.getRepeatMode();
                if (mode == MusicPlaybackService.REPEAT_NONE) {
                    service.setRepeatMode(MusicPlaybackService.REPEAT_ALL);
                } else if (mode == MusicPlaybackService.REPEAT_ALL) {
                    service.setRepeatMode(MusicPlaybackService.REPEAT_CURRENT);
                } else {
                    service.setRepeatMode(MusicPlaybackService.REPEAT_NONE);
                }
                updateRepeatButton();
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Runs from onDestroy: queued messages are removed first so no progress tick touches the views
     * nulled below, then listeners are detached, the pager adapter is released, rotation ends and
     * the image cache is cleared.
     */
    private void releaseViews() {
        handler.removeCallbacksAndMessages(null);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(null);
            seekBarListener = null;
            seekBar = null;
        }

        currentDurationText = null;
        titleText = null;
        artistText = null;
        durationText = null;

        if (skipPreviousButton != null) {
            skipPreviousButton.setRepeatListener(null, -1);
            skipPreviousButton.setOnClickListener(null);
            skipPreviousClickListener = null;
            rewindListener = null;
            skipPreviousButton = null;
        }

        if (skipNextButton != null) {
            skipNextButton.setRepeatListener(null, -1);
            skipNextButton.setOnClickListener(null);
            skipNextClickListener = null;
            forwardListener = null;
            skipNextButton = null;
        }

        if (songToggleButton != null) {
            songToggleButton.setOnClickListener(null);
            songToggleButton = null;
        }

        if (repeatButton != null) {
            repeatButton.setOnClickListener(null);
            repeatButton = null;
        }

        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(null);
            shuffleClickListener = null;
            shuffleButton = null;
        }

        if (musicToggleButton != null) {
            musicToggleButton.setOnClickListener(null);
            playToggleClickListener = null;
            musicToggleButton = null;
        }

        if (equalizerButton != null) {
            equalizerButton.setOnClickListener(null);
            equalizerClickListener = null;
            equalizerButton = null;
        }

        if (optionsButton != null) {
            optionsButton.setOnClickListener(null);
            optionsClickListener = null;
            optionsButton = null;
        }

        if (favouriteButton != null) {
            favouriteButton.setOnClickListener(null);
            favouriteClickListener = null;
            favouriteButton = null;
        }

        if (nowPlayingPager != null) {
            nowPlayingPager.setAdapter(null);
            nowPlayingPager = null;
        }

        if (queueButton != null) {
            queueButton.setOnClickListener(null);
            queueClickListener = null;
            queueButton = null;
        }

        timerIcon = null;

        if (slidingBar != null) {
            slidingBarTouchListener = null;
            slidingBar = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }

        if (artRotator != null) {
            artRotator.end();
            artRotator = null;
        }

        if (artLoader != null) {
            artLoader.clearCache();
            artLoader = null;
        }
    }

    /**
     * Zeroing lastSeekTime lets the first change of a drag pass the 250 ms gap in
     * updateSeekPreview.
     */
    void beginSeekTracking() {
        lastSeekTime = 0;
        trackingTouch = true;
    }

    /**
     * Commits the dragged-to position as one seek and returns the display to the service's
     * position.
     */
    void endSeekTracking() {
        MusicUtils.seek(pendingSeekPosition);
        pendingSeekPosition = -1;
        trackingTouch = false;
    }

    /**
     * Cross-fades the play toggle and the queue button as pageOffset goes from 0 to 1: 0.25 gives
     * the play toggle alpha 0.5 (127 of 255), exactly 0.5 hides both, and 0.75 gives the queue
     * button alpha 0.5.
     */
    public void applyPageOffset(float pageOffset) {
        if (pageOffset >= 0 && pageOffset < 0.5) {
            //First half of the slide: fade out the play toggle
            float alpha = 1 - 2 * pageOffset;
            setPlayToggleVisible();
            if (hasMusicToggle()) {
                musicToggleButton.setImageAlpha((int) (alpha * 255));
            }
        } else if (pageOffset == 0.5) {
            if (hasQueueButton())
                queueButton.setVisibility(View.INVISIBLE);
            if (hasMusicToggle()) {
                musicToggleButton.setVisibility(View.INVISIBLE);
            }
        } else {
            //Second half of the slide: fade in the queue button
            float alpha = 2 * pageOffset - 1;
            setQueueToggleVisible();
            if (hasQueueButton())
                queueButton.setImageAlpha((int) (alpha * 255));
        }
    }

    public BitmapLoader getArtLoader() {
        return artLoader;
    }

    /**
     * Request 100 with RESULT_OK sets the sleep timer from the time extra (1 if absent) and a
     * cancel sets it to 0; request 101 opens lyrics only when a non-empty lyrics extra came back;
     * request 102 with RESULT_OK reloads the art.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                int time = data.getIntExtra("time", 1);
                MusicUtils.setSleepTimer(time);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                MusicUtils.setSleepTimer(0);
            }
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("lyrics"))) {
                Navigator.openLyrics(getActivity());
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                updateAlbumArt();
            }
        }
    }

    /**
     * Goes through handler so the activity is looked up when the message runs and the call is
     * skipped if the fragment is detached by then.
     */
    void collapsePanel() {
        handler.sendEmptyMessage(COLLAPSE_PANEL);
    }

    /**
     * Feature switches a subclass may override; while they return true, findViews looks up the
     * matching view and onCreateView wires its listener.
     */
    boolean hasQueueButton() {
        return true;
    }

    boolean hasOptionsButton() {
        return true;
    }

    /**
     * Read by createArtRotator; false keeps the art still whatever the preference says.
     */
    boolean canRotateArt() {
        return true;
    }

    boolean hasMusicToggle() {
        return true;
    }

    /**
     * When false, setupPager keeps the pager's default page transition.
     */
    boolean usesPageTransformer() {
        return true;
    }

    /**
     * Reads isPlaying from the service; with no service both toggles show the play icon.
     */
    void updatePlayPauseButtons() {
        try {
            if (service != null && service.isPlaying()) {
                songToggleButton.setImageResource(R.drawable.draw_pause_icon);
                musicToggleButton.setImageResource(R.drawable.ic_pause_white_48dp);
            } else {
                songToggleButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                musicToggleButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Accent tint marks an active repeat mode, with a separate icon for REPEAT_CURRENT;
     * REPEAT_NONE or any other value shows the plain icon tinted white.
     */
    void updateRepeatButton() {
        if (service == null) {
            return;
        }
        try {
            switch (service.getRepeatMode()) {
                case MusicPlaybackService.REPEAT_ALL:
                    repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
                            R.drawable.ic_btn_playback_repeat, ThemeUtils.getColorAccent(getActivity())));
                    break;
                case MusicPlaybackService.REPEAT_CURRENT:
                    repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
                            R.drawable.ic_btn_playback_repeat_one, ThemeUtils.getColorAccent(getActivity())));
                    break;
                default:
                    repeatButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
                            R.drawable.ic_btn_playback_repeat, Color.WHITE));
                    break;
            }
            repeatButton.invalidate();
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * White when shuffle is off, accent-tinted for any other mode.
     */
    void updateShuffleButton() {
        if (service == null) {
            return;
        }
        try {
            if (service.getShuffleMode() == MusicPlaybackService.SHUFFLE_NONE) {
                shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
                        R.drawable.ic_btn_playback_shuffle, Color.WHITE));
            } else {
                shuffleButton.setImageDrawable(DrawableUtils.tintDrawable(getActivity(),
                        R.drawable.ic_btn_playback_shuffle, ThemeUtils.getColorAccent(getActivity())));
            }
            shuffleButton.invalidate();
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Filled icon tinted a fixed color when the current audio id is a favourite; otherwise, and
     * also when unbound, the outline icon with its color filter cleared.
     */
    void updateFavouriteButton() {
        if (hasFavouriteButton()) {
            try {
                if (service != null && service.isFavorite(service.getAudioId())) {
                    favouriteButton.setImageResource(R.drawable.ic_favorite_white_24dp);
                    DrawableUtils.applyTint(favouriteButton.getDrawable(), Color.parseColor("#F44336"));
                    favouriteButton.invalidate();
                } else {
                    favouriteButton.setImageResource(R.drawable.ic_favorite_border_white_24dp);
                    favouriteButton.getDrawable().clearColorFilter();
                    favouriteButton.invalidate();
                }
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * The cache is refreshed before the image is cleared and reloaded for the current album id,
     * and the pager adapter is told so its pages follow.
     */
    public void updateAlbumArt() {
        if (artLoader != null) {
            artLoader.refreshCache();
        }
        if (albumArt != null) {
            albumArt.setImageDrawable(null);
            if (artLoader != null) {
                artLoader.load(MusicUtils.getCurrentAlbumId(), albumArt, 2);
            }
        }

        if (pagerAdapter != null) {
            pagerAdapter.onArtworkChanged();
        }
    }

    /**
     * Pulls track text, duration and art from the service; MediaStore's unknown-artist marker is
     * replaced by a localised string, and the duration cached here feeds updateProgress and
     * updateSeekPreview.
     */
    void updateTrackInfo() {
        if (service != null) {
            try {
                titleText.setVisibility(View.VISIBLE);
                artistText.setVisibility(View.VISIBLE);
                String artistName = service.getArtistName();
                if (MediaStore.UNKNOWN_STRING.equals(artistName)) {
                    artistName = getString(R.string.unknown_artist_name);
                }
                artistText.setText(artistName);
                titleText.setText(service.getTrackName());
                duration = service.duration();
                // formatTime receives whole seconds.
                durationText.setText(MusicUtils.formatTime(getActivity(), (int) duration / 1000));
                artLoader.load(service.getAlbumId(), albumArt, 2);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Redraws the time label and seek bar and returns the delay in milliseconds until the next
     * call; 500 ms when unbound or while playback is paused.
     */
    long updateProgress() {
        long pos = 500;
        if (service != null) {
            try {
                // A pending seek target overrides the service's position so the label and bar
                // follow the user.
                long position = (pendingSeekPosition < 0) ? service.position() : pendingSeekPosition;
                if ((position >= 0) && (duration > 0)) {
                    currentDurationText.setText(MusicUtils.formatTime(getActivity(), (int) position / 1000));
                    if (hasSeekBar()) {
                        // Per-mille progress: 60000 ms into a 240000 ms track gives 250.
                        int progress = (int) ((float) position / duration * 1000.0f);
                        seekBar.setProgress(progress);
                    }
                    // Paused playback returns early with the 500 ms default, so the label toggles
                    // visibility every half second.
                    if (!service.isPlaying()) {
                        // Blink the current position while paused
                        int vis = currentDurationText.getVisibility();
                        currentDurationText.setVisibility((vis == View.INVISIBLE
                                ? View.VISIBLE : View.INVISIBLE));
                        return pos;
                    }
                    currentDurationText.setVisibility(View.VISIBLE);
                } else {
                    // No valid position or duration: show placeholders and hide the track text and
                    // art.
                    currentDurationText.setText("--:--");
                    durationText.setText("--:--");
                    if (hasSeekBar()) {
                        seekBar.setProgress(0);
                    }
                    albumArt.setImageDrawable(null);
                    titleText.setVisibility(View.INVISIBLE);
                    artistText.setVisibility(View.INVISIBLE);
                }

                if (hasSeekBar()) {
                    // The delay aims at about one pixel per tick without letting the seconds label
                    // change late, remaining being the time to the next whole second. With
                    // duration 240000 ms and width 800 px, 300 is computed; at 12900 ms remaining
                    // is 100, so 100 is used. A width of 0 counts as 320, and a step under 20 ms
                    // is raised to 20 only when it does not exceed remaining.
                    long remaining = 1000 - (position % 1000);
                    int w = seekBar.getWidth();
                    if (w == 0) {
                        w = 320;
                    }
                    pos = duration / w;
                    if (pos > remaining) {
                        pos = remaining;
                    } else if (pos < 20) {
                        pos = 20;
                    }
                }
            } catch (RemoteException ignored) {
            }
        }
        return pos;
    }

    public View getQueueButton() {
        return queueButton;
    }

    public View getEqualizerButton() {
        return equalizerButton;
    }

    /**
     * Ignores every option while the queue is empty; otherwise each index hands the current
     * track's album, artist or ids to one Navigator or MusicUtils call, and 7 goes through
     * showLyrics.
     */
    @Override
    public void onItemSelected(int option) {
        if (MusicUtils.getQueue().length == 0)
            return;

        switch (option) {
            case 0:
                Navigator.showAlbumArtDialog(this,
                        MusicUtils.getAlbumName(),
                        MusicUtils.getArtistName(),
                        MusicUtils.getCurrentAlbumId());
                break;
            case 1:
                Navigator.showPlaylistMenuDialog(this, new long[]{MusicUtils.getCurrentAudioId()});
                break;
            case 2:
                Navigator.openCurrentAlbum(getActivity());
                break;
            case 3:
                Navigator.openCurrentArtist(getActivity());
                break;
            case 4:
                Navigator.showSleepTimerDialog(this);
                break;
            case 5:
                Navigator.showTrackInfoDialog(this,
                        MusicUtils.getAlbumName(),
                        MusicUtils.getArtistName(),
                        MusicUtils.getCurrentAudioId(),
                        MusicUtils.getTrackName());
                break;
            case 6:
                MusicUtils.shareTracks(getActivity(), new long[]{MusicUtils.getCurrentAudioId()});
                break;
            case 7:
                showLyrics();
                break;
            case 8:
                Navigator.showOptionsDialog(this);
                break;
        }
    }

    /**
     * A subclass may return another layout; it must contain every id findViews looks up, at least
     * for the enabled features and the views used unconditionally.
     */
    int getLayoutId() {
        return R.layout.fragment_music_player;
    }

    /**
     * More switches of the same kind; hasArtPager also decides in onCreate whether a pager adapter
     * is built, and hasSeekBar decides whether updateProgress sets progress and computes its delay
     * from the bar width.
     */
    boolean hasSongToggle() {
        return true;
    }

    boolean hasArtPager() {
        return true;
    }

    boolean hasSeekBar() {
        return true;
    }

    boolean hasFavouriteButton() {
        return true;
    }

    boolean hasEqualizerButton() {
        return true;
    }

    /**
     * The art loader is built per fragment instance; the pager adapter is built only once and only
     * when hasArtPager is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        artLoader = new BitmapLoader(getActivity());
        if (hasArtPager()) {
            if (pagerAdapter == null) {
                pagerAdapter = new AlbumArtPagerAdapter(this);
            }
        }
    }

    /**
     * findViews must run before any listener is attached, since the views it sets are dereferenced
     * here; optional views are wired only when their switch is true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        findViews(view);
        setPlayToggleVisible();
        // Selecting the text views lets them scroll long text when the layout sets them to
        // marquee.
        titleText.setSelected(true);
        artistText.setSelected(true);
        repeatButton.setOnClickListener(repeatClickListener);
        shuffleButton.setOnClickListener(shuffleClickListener);
        skipPreviousButton.setOnClickListener(skipPreviousClickListener);
        // A tap skips or restarts, while a hold seeks through seekBackward or seekForward; the tab
        // buttons below get the same listeners, so both pairs behave identically.
        skipPreviousButton.setRepeatListener(rewindListener, 260);
        skipNextButton.setRepeatListener(forwardListener, 260);
        skipNextButton.setOnClickListener(skipNextClickListener);

        //Previous and next buttons on the tab
        prevOnTabButton.setOnClickListener(skipPreviousClickListener);
        prevOnTabButton.setRepeatListener(rewindListener, 260);
        nextOnTabButton.setOnClickListener(skipNextClickListener);
        nextOnTabButton.setRepeatListener(forwardListener, 260);

        if (hasSeekBar()) {
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        if (hasQueueButton()) {
            queueButton.setOnClickListener(queueClickListener);
        }

        if (hasSongToggle()) {
            songToggleButton.setOnClickListener(playToggleClickListener);
        }

        if (hasEqualizerButton()) {
            equalizerButton.setOnClickListener(equalizerClickListener);
        }
        if (hasFavouriteButton()) {
            favouriteButton.setOnClickListener(favouriteClickListener);
        }

        if (hasOptionsButton())
            optionsButton.setOnClickListener(optionsClickListener);

        if (hasMusicToggle()) {
            musicToggleButton.setOnClickListener(playToggleClickListener);
        }

        // slidingBar is wired without a feature switch, so every layout needs a view with that id.
        slidingBar.setOnTouchListener(slidingBarTouchListener);

        return view;
    }

    /**
     * Optional views stay null when their switch is false; releaseViews and the visibility setters
     * check for that.
     */
    void findViews(View view) {
        titleText = (TextView) view.findViewById(R.id.title_song_music_player);
        artistText = (TextView) view.findViewById(R.id.artist_song_music_player);
        durationText = (TextView) view.findViewById(R.id.song_duration_music_player);
        currentDurationText = (TextView) view.findViewById(R.id.song_current_duration_music_player);

        if (hasSeekBar()) {
            seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        }

        skipPreviousButton = (RepeatingImageView) view.findViewById(R.id.song_skip_previous);
        skipNextButton = (RepeatingImageView) view.findViewById(R.id.song_skip_next);

        if (hasSongToggle()) {
            songToggleButton = (ImageView) view.findViewById(R.id.song_toggle);
        }

        repeatButton = (ImageView) view.findViewById(R.id.music_repeat);
        shuffleButton = (ImageView) view.findViewById(R.id.music_shuffle);

        albumArt = (ImageView) view.findViewById(R.id.icon);

        if (hasQueueButton()) {
            queueButton = (ImageView) view.findViewById(R.id.queue_button);
        }

        if (hasMusicToggle())
            musicToggleButton = (ImageView) view.findViewById(R.id.music_toggle);

        nowPlayingPager = (MyViewPager) view.findViewById(R.id.now_playing_viewpager);

        if (hasEqualizerButton())
            equalizerButton = (ImageView) view.findViewById(R.id.equilizer);
        if (hasOptionsButton())
            optionsButton = (ImageView) view.findViewById(R.id.options_menu);
        if (hasFavouriteButton())
            favouriteButton = (ImageView) view.findViewById(R.id.favourites);

        timerIcon = (ImageView) view.findViewById(R.id.timer_sleep);

        slidingBar = (RelativeLayout) view.findViewById(R.id.sliding_bar);

        nextOnTabButton = (RepeatingImageView) view.findViewById(R.id.next_on_tab);
        prevOnTabButton = (RepeatingImageView) view.findViewById(R.id.prev_on_tab);

    }

    /**
     * updateTrackInfo does nothing while service is null; setupArtRotation re-reads the rotation
     * preference on each start, so a changed setting applies when the screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateTrackInfo();
        setupArtRotation();
    }

    void onPlayStateChanged() {
    }

    /**
     * Called after binding; the adapter also serves as the page-change listener. Preference 1
     * selects the fade transformer and 2 the zoom one; other values leave the default transition.
     */
    void setupPager() {
        if (nowPlayingPager != null) {
            nowPlayingPager.setOnPageChangeListener(pagerAdapter);
            nowPlayingPager.setAdapter(pagerAdapter);
            if (usesPageTransformer()) {
                switch (Prefs.getPageTransformer(getActivity())) {
                    case 1:
                        nowPlayingPager.setPageTransformer(true, new FadePageTransformer());
                        break;
                    case 2:
                        nowPlayingPager.setPageTransformer(true, new ZoomPageTransformer());
                        break;
                }
            }
        }
    }

    /**
     * The play toggle and the queue button share a slot: this shows the toggle and hides the queue
     * button, and setQueueToggleVisible does the reverse.
     */
    void setPlayToggleVisible() {
        if (musicToggleButton != null) {
            musicToggleButton.setVisibility(View.VISIBLE);
        }
        if (queueButton != null) {
            queueButton.setVisibility(View.INVISIBLE);
        }
    }

    void setQueueToggleVisible() {
        if (musicToggleButton != null) {
            musicToggleButton.setVisibility(View.INVISIBLE);
        }
        if (queueButton != null) {
            queueButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds, registers for the nine broadcast actions, then primes the UI; if binding returns null
     * an error dialog is posted instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        playerBinding = MusicUtils.bindService(getActivity(), serviceConnection);

        if (playerBinding == null) {
            handler.sendEmptyMessage(BIND_SERVICE_ERROR);
        }

        IntentFilter f = new IntentFilter();
        f.addAction(MusicPlaybackService.PLAYSTATE_CHANGED);
        f.addAction(MusicPlaybackService.META_CHANGED);
        f.addAction(MusicPlaybackService.META_CHANGED_PAGER);
        f.addAction(MusicPlaybackService.TIMER_CHANGED);
        f.addAction(MusicPlaybackService.QUEUE_CHANGED);
        f.addAction(MusicPlaybackService.QUEUE_MOVED);
        f.addAction(MusicPlaybackService.FAVOURITE_CHANGED);
        f.addAction(MusicPlaybackService.SHUFFLEMODE_CHANGED);
        f.addAction(MusicPlaybackService.REPEATMODE_CHANGED);

        // Registered on the application context; onPause removes it again through
        // MusicUtils.unregisterReceiver.
        getActivity().getApplicationContext().registerReceiver(playbackReceiver, f);

        // Binding completes asynchronously, so service may still be null here and these calls draw
        // defaults until onServiceConnected refreshes them.
        scheduleProgressUpdate(updateProgress());
        updateTrackInfo();
        updatePlayPauseButtons();
        updateFavouriteButton();


        if (artLoader != null) {
            artLoader.resumeCache();
        }
    }

    /**
     * Stops the progress loop before unbinding; service is nulled so clicks that arrive after this
     * do nothing.
     */
    @Override
    public void onPause() {
        paused = true;
        handler.removeMessages(FETCH_TIME);

        MusicUtils.unbindService(playerBinding);
        MusicUtils.unregisterReceiver(playbackReceiver, getActivity());
        service = null;

        if (artLoader != null) {
            artLoader.pauseCache();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        releaseViews();
        super.onDestroy();
    }

    /**
     * Reached through onPageShowPlay and onPageShowQueue; subclasses can override these to change
     * what the swap does.
     */
    void showPlayToggle() {
        setPlayToggleVisible();
    }

    void showQueueToggle() {
        setQueueToggleVisible();
    }

    public void onPageShowPlay() {
        showPlayToggle();
    }

    public void onPageShowQueue() {
        showQueueToggle();
    }

    /**
     * Before Lollipop, buttons get a manual flash: the background is set to a line color and
     * animated to 0, which is transparent, over 250 ms.
     */
    private void highlightView(View v) {
        if (!DisplayUtils.hasLollipop()) {
            int colorAccent = ContextCompat.getColor(getActivity(), R.color.light_line_2);
            v.setBackgroundColor(colorAccent);
            AnimationUtils2.animateBackgroundColorDuration(v, colorAccent, 0, 250);
        }
    }

}
