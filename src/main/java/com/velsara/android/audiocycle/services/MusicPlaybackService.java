/*
 * Plays a queue of media-store audio ids. Each id is looked up for its path and metadata and
 * prepared on an AudioEngine. The following track is prepared on a second engine chained with
 * setNextPlayer, so it can take over without a gap. Queue, position, shuffle history and mode
 * fields are shared state guarded by the service monitor; public methods change them inside
 * synchronized blocks and call notifyChange after leaving them. All deferred work (fades, the
 * sleep timer, focus changes, headset click counting, the idle stop and player recreation) runs as
 * messages on one main-looper Handler, and the queue is saved to prefs so onCreate can restore it.
 */
package com.velsara.android.audiocycle.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.velsara.android.IMusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.art.AlbumArtFinder;
import com.velsara.android.audiocycle.effects.BassBoostController;
import com.velsara.android.audiocycle.effects.EqualizerController;
import com.velsara.android.audiocycle.effects.LoudnessController;
import com.velsara.android.audiocycle.effects.VirtualizerController;
import com.velsara.android.audiocycle.effects.VolumeBalance;
import com.velsara.android.audiocycle.engine.AudioEngine;
import com.velsara.android.audiocycle.engine.MediaPlayerEngine;
import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.ui.activities.music.LockScreenActivity;
import com.velsara.android.audiocycle.util.DisplayUtils;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.NetworkUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.widgets.MusicPlaybackWidget;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the queue of MediaStore audio ids through the audio engine. Clients bind through
 * MusicUtils (IMusicPlaybackService); the widgets start it with the "msc" intents.
 */
public class MusicPlaybackService extends Service {

    /**
     * Prefix of every broadcast action and command action below; for example, META_CHANGED is
     * PACKAGE + ".metachanged".
     */
    private static final String PACKAGE = "com.velsara.android.audiocycle";
    public static final String META_CHANGED = PACKAGE + ".metachanged";
    /**
     * Sent in addition to META_CHANGED when the track changes through next, prev or a completion.
     * setQueuePosition sends it only when notifyPager is set.
     */
    public static final String META_CHANGED_PAGER = PACKAGE + ".metachanged1";
    public static final String PLAYSTATE_CHANGED = PACKAGE + ".playstatechanged";
    public static final String QUEUE_CHANGED = PACKAGE + ".queuechanged";
    /**
     * removeTracks sends this instead of QUEUE_CHANGED. moveQueueItem sends no broadcast at all.
     */
    public static final String QUEUE_MOVED = PACKAGE + ".queuechanged1";
    public static final String SHUFFLEMODE_CHANGED = PACKAGE + ".shufflemodechanged";
    public static final String REPEATMODE_CHANGED = PACKAGE + ".repeatmodechanged";
    public static final String FAVOURITE_CHANGED = PACKAGE + ".favouritechanged";
    public static final String TIMER_CHANGED = PACKAGE + ".timerchanged";

    /**
     * Action of the broadcasts that commandReceiver listens for, and the prefix of the
     * start-command actions that onStartCommand handles.
     */
    public static final String SERVICECMD = PACKAGE + ".msc";
    public static final String TOGGLEPAUSE_ACTION = SERVICECMD + ".togglepause";
    public static final String NEXT_ACTION = SERVICECMD + ".next";
    public static final String PREVIOUS_ACTION = SERVICECMD + ".previous";
    public static final String SHUFFLE_ACTION = SERVICECMD + ".shuffle";
    public static final String REPEAT_ACTION = SERVICECMD + ".repeat";
    /** The notification's favourite button. */
    public static final String FAVORITE_ACTION = SERVICECMD + ".favorite";
    /**
     * Extra key: a SERVICECMD broadcast whose command extra equals APPWIDGETUPDATE refreshes the
     * widgets listed under EXTRA_APPWIDGET_IDS.
     */
    public static final String CMDNAME = "command";
    public static final String APPWIDGETUPDATE = "playbackappwidgetupdate";

    /**
     * Shuffle and repeat mode values. saveQueue stores them as plain ints, and restoreQueue reads
     * them back.
     */
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_ON = 1;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * Whether the effects take the custom audio engine's backends (plain stand-ins that apply nothing
     * to the sound; playback stays on MediaPlayerEngine). Follows Prefs.isUseAudioEngine, read in
     * initEffects; the effects screens read it under all three names.
     */
    public static boolean useCustomEngine = false;
    /**
     * Both of these start from useCustomEngine's initial value, and initEffects reassigns them
     * together with it.
     */
    public static boolean usingAudioEngine = useCustomEngine;
    public static boolean equalizerAvailable = useCustomEngine;

    /** Keys of the saved queue (app-private prefs). */
    private static final String QUEUE_KEY = "music_queue";
    /**
     * Position, seek offset and modes are rewritten on every saveQueue call. The queue under
     * QUEUE_KEY is rewritten only on a full save.
     */
    private static final String QUEUE_POSITION_KEY = "music_queue_position";
    private static final String SEEK_POSITION_KEY = "music_seek_position";
    private static final String REPEAT_MODE_KEY = "music_repeat_mode";
    private static final String SHUFFLE_MODE_KEY = "music_shuffle_mode";

    /** Actions of the headset buttons and sensors (Prefs getHeadset*PressAction, getShakeAction, getProximityAction). */
    private static final int ACTION_TOGGLE_PAUSE = 0;
    private static final int ACTION_PREVIOUS = 1;
    private static final int ACTION_NEXT = 2;
    private static final int ACTION_PAUSE = 3;

    /**
     * Handler message kinds, all handled in handleMessage on the main looper.
     */
    private static final int MSG_FADE = 1;
    private static final int MSG_SLEEP = 2;
    private static final int MSG_FOCUS_CHANGE = 3;
    private static final int MSG_HEADSET_CLICKS = 4;
    private static final int MSG_IDLE_STOP = 5;
    private static final int MSG_SERVER_DIED = 6;

    /**
     * Milliseconds between fade steps. With a 1000 ms fade delay, each step moves the volume by
     * 50/1000 = 0.05, so a full fade takes 20 steps.
     */
    private static final int FADE_INTERVAL = 50;
    /**
     * applyVolume multiplies this into fadeVolume while ducking, so a track at full volume drops
     * to 20%.
     */
    private static final float DUCK_VOLUME = 0.2f;
    /**
     * A press waits this long for another press before the count is acted on. The third press acts
     * at once.
     */
    private static final int HEADSET_CLICK_DELAY = 400;
    /**
     * Five minutes: a service that is neither playing nor bound stops itself this long after
     * scheduleIdleStop.
     */
    private static final int IDLE_DELAY = 5 * 60 * 1000;
    /**
     * Once more than 3000 ms have played, prev restarts the current track instead of going back.
     */
    private static final int RESTART_TRACK_MS = 3000;
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL = "playback";

    /**
     * A single stub serves all bound clients and forwards each call to the matching service
     * method.
     */
    private final IBinder binder = new ServiceStub();

    /**
     * Engine of the current track. It is replaced on a gapless hand-over and in recreatePlayer, so
     * always read the field and never keep your own reference.
     */
    private AudioEngine player;
    /**
     * Engine already prepared with the track at nextPlayPos and chained to player. It is null when
     * there is no next track or that track failed to prepare.
     */
    private AudioEngine nextPlayer;
    /**
     * Queue index the chained engine holds, or -1 when none was chosen.
     */
    private int nextPlayPos = -1;
    /**
     * True only while player holds the current track ready. duration, position, seek, saveQueue
     * and the end of a pause fade check it before touching the engine.
     */
    private boolean prepared;

    /**
     * Media-store audio ids in play order; the same id may appear more than once.
     */
    private final ArrayList<Long> queue = new ArrayList<>();
    /**
     * Index of the current track in queue, or -1 when there is none.
     */
    private int playPos = -1;
    /**
     * Queue indices already played in shuffle mode, most recent last. getNextPosition avoids them
     * and prev pops them. It is cleared whenever indices shift or the shuffle mode changes.
     */
    private final ArrayList<Integer> shuffleHistory = new ArrayList<>();
    private final Random random = new Random();
    private int shuffleMode = SHUFFLE_NONE;
    private int repeatMode = REPEAT_NONE;

    /**
     * Intended play state. pause sets it false before a pause fade finishes, so the engine may
     * still be sounding while this is false.
     */
    private boolean isPlaying;
    /**
     * Keeps recordPlay to one play per opening of a track. Repeats and hand-overs reset it.
     */
    private boolean playRecorded;

    /**
     * Metadata of the current track as loadTrackInfo read it. clearTrackInfo sets the ids to -1
     * and the strings to null.
     */
    private long audioId = -1;
    private long albumId = -1;
    private long artistId = -1;
    private String trackName;
    private String artistName;
    private String albumName;
    private String trackPath;
    private Bitmap albumArt;
    /**
     * Tells a finished art lookup that found nothing (albumArt null, loaded true) apart from a
     * lookup not yet made.
     */
    private boolean albumArtLoaded;

    /**
     * Per-side balance. applyVolume multiplies it by fadeVolume and duckVolume; for example 0.8 ×
     * 0.5 × 0.2 gives 0.08 for that side.
     */
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float fadeVolume = 1f;
    private float duckVolume = 1f;
    /**
     * Volume change per fade tick, set by startFade; fadingIn gives the direction.
     */
    private float fadeStep;
    private boolean fadingIn;

    private boolean sleepTimerActive;

    private AudioManager audioManager;
    /**
     * Set when a transient focus loss paused playback and the resume pref was on. Regaining focus
     * then plays again.
     */
    private boolean pausedByFocusLoss;
    private boolean pausedByCall;
    private MediaSession mediaSession;
    /**
     * Presses of the hook or play/pause key, counted until MSG_HEADSET_CLICKS fires.
     */
    private int headsetClicks;

    private SensorManager sensorManager;
    private boolean shakeListening;
    private boolean proximityListening;
    /**
     * Previous accelerometer sample. The next shake speed is measured against it and
     * lastShakeSample's time.
     */
    private float lastX, lastY, lastZ;
    private long lastShakeSample;
    /**
     * Time of the last shake action. A shake within 1000 ms of it is ignored.
     */
    private long lastShakeAction;
    private boolean proximityNear;

    /**
     * True while a client is bound. The idle stop does nothing while it is set.
     */
    private boolean serviceInUse;
    /**
     * Passed to stopSelf(int), so a start command that arrives after this id keeps the service
     * running.
     */
    private int lastStartId;

    /**
     * Messages are handled one at a time on the main looper. Synchronized methods still guard the
     * state, because binder calls arrive on other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE:
                    stepFade();
                    break;
                case MSG_SLEEP:
                    // The flag drops before the pause, so anyone reading isSleepTimerActive after
                    // TIMER_CHANGED sees the timer off.
                    sleepTimerActive = false;
                    pause(true);
                    notifyChange(TIMER_CHANGED);
                    break;
                case MSG_FOCUS_CHANGE:
                    onAudioFocusChange(msg.arg1);
                    break;
                case MSG_HEADSET_CLICKS:
                    // The count is read and reset before acting. One press runs the single-press
                    // action, two the double-press action, and three or more the triple-press
                    // action.
                    int clicks = headsetClicks;
                    headsetClicks = 0;
                    runAction(clicks == 1 ? Prefs.getHeadsetSinglePressAction(MusicPlaybackService.this)
                            : clicks == 2 ? Prefs.getHeadsetDoublePressAction(MusicPlaybackService.this)
                            : Prefs.getHeadsetTriplePressAction(MusicPlaybackService.this));
                    break;
                case MSG_IDLE_STOP:
                    // If the service was bound or started playing during the delay, it stays.
                    // Otherwise the full queue is saved before it stops.
                    if (!isPlaying && !serviceInUse) {
                        saveQueue(true);
                        stopSelf(lastStartId);
                    }
                    break;
                case MSG_SERVER_DIED:
                    recreatePlayer();
                    break;
            }
        }
    };

    private final AudioEngine.CompletionListener completionListener = new AudioEngine.CompletionListener() {
        @Override
        public void onCompletion(AudioEngine engine) {
            // The completion handler ignores engines that are no longer current.
            onTrackCompleted(engine);
        }
    };

    /**
     * Recreation is posted to the handler instead of being run here, so it always happens on the
     * main looper.
     */
    private final AudioEngine.ErrorListener errorListener = new AudioEngine.ErrorListener() {
        @Override
        public boolean onError(AudioEngine engine, int what, int extra) {
            // MediaPlayerEngine forwards only MEDIA_ERROR_SERVER_DIED: the player must be made anew
            handler.sendEmptyMessage(MSG_SERVER_DIED);
            return true;
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are posted with the change code in arg1, so onAudioFocusChange always
            // runs on the main looper.
            handler.obtainMessage(MSG_FOCUS_CHANGE, focusChange, 0).sendToTarget();
        }
    };

    /** A call ringing or taken pauses (Prefs.isPauseInCall); its end plays again when Prefs.isResumeInCall. */
    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Any state other than idle, ringing or off-hook, counts as a call.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (isPlaying() && Prefs.isPauseInCall(MusicPlaybackService.this)) {
                    pause(false);
                    // Whether the call's end resumes playback is decided now from the pref, not
                    // when the call ends.
                    pausedByCall = Prefs.isResumeInCall(MusicPlaybackService.this);
                }
            } else if (pausedByCall) {
                pausedByCall = false;
                play();
            }
        }
    };

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Audio is about to move to the speaker, for example when headphones are pulled out.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (Prefs.isPauseOnHeadsetDisconnected(context)) {
                    pause(false);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
                // A state of 1 means plugged in. The isInitialStickyBroadcast check above skips
                // the sticky plug intent delivered at registration, so registering alone never
                // starts playback.
                if (intent.getIntExtra("state", 0) == 1 && Prefs.isPlayOnHeadsetConnected(context)) {
                    play();
                }
            }
        }
    };

    /** Screen off while playing: the lock screen player comes up when Prefs.isLockScreenEnabled. */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only while something is playing. The activity is started from the service, which
            // needs NEW_TASK.
            if (Prefs.isLockScreenEnabled(context) && isPlaying()) {
                startActivity(new Intent(context, LockScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }
        }
    };

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other command extras on this action are ignored here.
            if (APPWIDGETUPDATE.equals(intent.getStringExtra(CMDNAME))) {
                int[] appWidgetIds = intent.getIntArrayExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS);
                refreshWidgets(appWidgetIds);
            }
        }
    };

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The accelerometer and proximity sensors share this listener. The sensor type
                // decides which path a sample takes.
                onShakeSample(event.values[0], event.values[1], event.values[2]);
            } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // Near means a reading below the sensor's maximum range. Only the change from far
                // to near runs the action, so keeping a hand over the sensor acts once.
                boolean near = event.values[0] < event.sensor.getMaximumRange();
                if (near && !proximityNear) {
                    runAction(Prefs.getProximityAction(MusicPlaybackService.this));
                }
                proximityNear = near;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Order matters here. The engine must exist before initEffects attaches to its session,
     * restoreQueue opens the saved track on that engine, and the idle stop is armed last so an
     * unbound service stops after IDLE_DELAY.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        player = createEngine();
        initEffects(player.getAudioSessionId());

        IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);
        registerReceiver(commandReceiver, new IntentFilter(SERVICECMD));
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        // The media session is created only from Lollipop on. updateSessionState does nothing
        // while mediaSession is null.
        if (DisplayUtils.isLollipopOrLater()) {
            setupMediaSession();
        }

        restoreQueue();
        updateShakeListener();
        updateProximityListener();
        scheduleIdleStop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding cancels any pending idle stop and marks the service in use until onUnbind.
        handler.removeMessages(MSG_IDLE_STOP);
        serviceInUse = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        handler.removeMessages(MSG_IDLE_STOP);
        serviceInUse = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        // The last client left, so the full queue is saved and the idle countdown starts.
        saveQueue(true);
        scheduleIdleStop();
        // Returning true asks for onRebind on the next bind, and onRebind cancels the idle stop
        // again.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as in a sticky restart, matches no action and only re-arms the idle stop.
        lastStartId = startId;
        handler.removeMessages(MSG_IDLE_STOP);
        String action = intent != null ? intent.getAction() : null;
        if (TOGGLEPAUSE_ACTION.equals(action)) {
            if (isPlaying()) {
                pause(true);
            } else {
                play();
            }
        } else if (NEXT_ACTION.equals(action)) {
            next();
        } else if (PREVIOUS_ACTION.equals(action)) {
            prev();
        } else if (SHUFFLE_ACTION.equals(action)) {
            // Toggles between the two shuffle modes; setShuffleMode sends SHUFFLEMODE_CHANGED.
            setShuffleMode(getShuffleMode() == SHUFFLE_NONE ? SHUFFLE_ON : SHUFFLE_NONE);
        } else if (REPEAT_ACTION.equals(action)) {
            int mode = getRepeatMode();
            // REPEAT_ACTION cycles NONE → ALL → CURRENT → NONE.
            setRepeatMode(mode == REPEAT_NONE ? REPEAT_ALL : mode == REPEAT_ALL ? REPEAT_CURRENT : REPEAT_NONE);
        } else if (FAVORITE_ACTION.equals(action)) {
            toggleFavorite();
        }
        scheduleIdleStop();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The save runs first because saveQueue reads the player's position, and the engine is
        // released only at the end.
        saveQueue(true);
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(commandReceiver);
        unregisterReceiver(screenOffReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
                PhoneStateListener.LISTEN_NONE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        audioManager.abandonAudioFocus(focusListener);
        // Leaves the foreground and removes the notification, since cancel follows.
        stopForeground(true);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        releaseEffects();
        // The chained engine is detached and released before the current engine, so player is
        // never handed over to a released engine.
        clearNextPlayer();
        player.release();
        isPlaying = false;
        super.onDestroy();
    }

    // ---- engine -------------------------------------------------------------------------------------------

    private AudioEngine createEngine() {
        // Every engine, including the chained next one, reports completion and errors to the same
        // two listeners.
        AudioEngine engine = new MediaPlayerEngine(this);
        engine.setCompletionListener(completionListener);
        engine.setErrorListener(errorListener);
        return engine;
    }

    /**
     * Resets first, so an engine that held another track can take a new one. Any IOException or
     * runtime failure becomes false and leaves the engine unprepared.
     */
    private static boolean prepare(AudioEngine engine, String path) {
        try {
            engine.reset();
            engine.setDataSource(path);
            engine.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Opens the track at playPos (not started) and readies the one after it for a gapless start. */
    private boolean openCurrent() {
        // Dropping the chained engine and any running fade first stops a stale follower from
        // starting and keeps a fade from acting on the newly opened track.
        clearNextPlayer();
        handler.removeMessages(MSG_FADE);
        prepared = false;
        playRecorded = false;
        // No valid current index: metadata is cleared and nothing is opened.
        if (playPos < 0 || playPos >= queue.size()) {
            clearTrackInfo();
            return false;
        }
        // A failed lookup or prepare leaves prepared false, so play and the transport methods
        // treat the track as not open.
        if (!loadTrackInfo(queue.get(playPos)) || !prepare(player, trackPath)) {
            return false;
        }
        prepared = true;
        // Applies the current fade, duck and balance levels to the newly prepared source before
        // anything starts it.
        applyVolume();
        setNextTrack();
        return true;
    }

    /**
     * Picks the follower with getNextPosition(false), so it follows repeat and shuffle exactly as
     * a natural end would. In shuffle mode the random pick is made here, ahead of time, and the
     * hand-over uses it.
     */
    private void setNextTrack() {
        clearNextPlayer();
        nextPlayPos = getNextPosition(false);
        // No engine is chained when there is no follower or the follower is the current index
        // (repeat-current, or a one-item queue). The completion handler then deals with it without
        // a second engine.
        if (nextPlayPos < 0 || nextPlayPos == playPos) {
            return;
        }
        String path = queryPath(queue.get(nextPlayPos));
        if (path == null) {
            return;
        }
        AudioEngine engine = createEngine();
        // The next engine shares the current session id, so the effects attached to that session
        // keep applying after the hand-over.
        engine.setAudioSessionId(player.getAudioSessionId());
        if (prepare(engine, path)) {
            nextPlayer = engine;
            player.setNextPlayer(engine);
        } else {
            // A follower that fails to prepare is not chained. Completion then falls back to
            // getNextPosition and moveTo.
            engine.release();
        }
    }

    private void clearNextPlayer() {
        if (nextPlayer != null) {
            // Unchained before release, so the current engine never hands over to a released one.
            player.setNextPlayer(null);
            nextPlayer.release();
            nextPlayer = null;
        }
    }

    /**
     * Completions from engines other than the current one, such as an old engine already replaced,
     * are ignored.
     */
    private synchronized void onTrackCompleted(AudioEngine engine) {
        if (engine != player) {
            return;
        }
        // The chained engine becomes player. playPos moves to nextPlayPos, and that track's
        // metadata is loaded, counted as a play and given its own follower.
        if (nextPlayer != null && nextPlayPos >= 0 && nextPlayPos < queue.size()) {
            // gapless: the next engine has already taken over
            AudioEngine old = player;
            player = nextPlayer;
            nextPlayer = null;
            old.release();
            // The finished index enters shuffle history before playPos moves, so getNextPosition
            // won't pick it again this round.
            addToShuffleHistory(playPos);
            playPos = nextPlayPos;
            playRecorded = false;
            loadTrackInfo(queue.get(playPos));
            applyVolume();
            player.start();
            recordPlay();
            setNextTrack();
            notifyChange(META_CHANGED);
            notifyChange(META_CHANGED_PAGER);
        } else if (repeatMode == REPEAT_CURRENT && prepared) {
            player.seekTo(0);
            player.start();
            playRecorded = false;
            recordPlay();
        } else {
            int next = getNextPosition(false);
            if (next < 0) {
                // end of the queue
                isPlaying = false;
                // The rewind without a start leaves the last track ready to play from the
                // beginning.
                player.seekTo(0);
                notifyChange(PLAYSTATE_CHANGED);
                scheduleIdleStop();
            } else {
                // Reached when no follower was chained, for example after a failed prepare. moveTo
                // opens and starts the track and sends META_CHANGED and PLAYSTATE_CHANGED itself.
                moveTo(next, true);
                notifyChange(META_CHANGED_PAGER);
            }
        }
    }

    /**
     * Rebuilds after the engine died. The position and play state are captured first, the effects
     * move to the new engine's session, and the current track is reopened and sought back to that
     * position.
     */
    private void recreatePlayer() {
        synchronized (this) {
            long pos = prepared ? position() : 0;
            boolean wasPlaying = isPlaying;
            releaseEffects();
            clearNextPlayer();
            player.release();
            player = createEngine();
            initEffects(player.getAudioSessionId());
            if (openCurrent()) {
                player.seekTo((int) pos);
                if (wasPlaying) {
                    player.start();
                }
            } else {
                // If the track cannot be reopened, playback is marked stopped; the
                // PLAYSTATE_CHANGED below reports it.
                isPlaying = false;
            }
        }
        // Sent outside the lock, as notifyChange does more work and sends broadcasts.
        notifyChange(PLAYSTATE_CHANGED);
    }

    // ---- effects ------------------------------------------------------------------------------------------

    /** Attaches the effects to the engine's audio session with their saved settings. */
    private void initEffects(int audioSessionId) {
        // One chained assignment sets all three static engine flags from the pref, so they agree
        // after every call.
        useCustomEngine = usingAudioEngine = equalizerAvailable = Prefs.isUseAudioEngine(this);
        EqualizerController.init(this, audioSessionId);
        EqualizerController.loadState(this);
        EqualizerController.loadPresets(this);
        // Re-applies the stored enabled state, so the effect just created on this session matches
        // it.
        EqualizerController.setEnabled(EqualizerController.isEnabled());
        BassBoostController.init(audioSessionId);
        BassBoostController.loadStrength(this);
        // Bass boost, virtualizer and loudness are each enabled exactly when their stored strength
        // is above 0.
        applyBassBoost();
        // The virtualizer is attached only when the custom engine choice is off.
        if (!usingAudioEngine) {
            VirtualizerController.init(audioSessionId);
            VirtualizerController.loadStrength(this);
            applyVirtualizer();
        }
        if (DisplayUtils.isLoudnessSupported()) {
            LoudnessController.init(audioSessionId);
            LoudnessController.loadStrength(this);
            applyLoudness();
        }
        // Balance comes from VolumeBalance's saved values. applyVolume combines it with the fade
        // and duck levels.
        VolumeBalance.loadVolumes(this);
        leftVolume = VolumeBalance.getLeftVolume();
        rightVolume = VolumeBalance.getRightVolume();
        applyVolume();
    }

    /** The effects move onto the backends of the engine choice as now stored. */
    public void updateAudioEngine() {
        // Tears down every effect and creates it again on the same session id; initEffects reads
        // the engine flag anew.
        releaseEffects();
        initEffects(player.getAudioSessionId());
    }

    private void releaseEffects() {
        // Releases each of the four controllers, including the virtualizer when initEffects never
        // attached it.
        EqualizerController.release();
        BassBoostController.release();
        VirtualizerController.release();
        LoudnessController.release();
    }

    /** The effects screens change a controller's value, then have the service's effect take it. */
    public static void applyBandLevel(int band) {
        EqualizerController.applyBand(band);
    }

    /**
     * Same as applyBandLevel.
     */
    public static void updateEqualizerBand(int band) {
        applyBandLevel(band);
    }

    public static void setEqualizerEnabled(boolean enabled) {
        EqualizerController.setEnabled(enabled);
    }

    /**
     * Static: it touches only the controller's state and never the service instance, so the
     * effects screens can call it directly.
     */
    public static void applyBassBoost() {
        BassBoostController.setEnabled(BassBoostController.getStrength() > 0);
    }

    public static void applyVirtualizer() {
        VirtualizerController.setEnabled(VirtualizerController.getStrength() > 0);
    }

    public static void applyLoudness() {
        LoudnessController.setEnabled(LoudnessController.getStrength() > 0);
    }

    // ---- queue --------------------------------------------------------------------------------------------

    private int getNextPosition(boolean fromUser) {
        // fromUser tells a skip from a natural end. A skip ignores repeat-current and wraps at the
        // end or when shuffle has run out. A natural end stops there unless REPEAT_ALL is set. The
        // result is a queue index, or -1.
        int size = queue.size();
        if (size == 0) {
            return -1;
        }
        if (!fromUser && repeatMode == REPEAT_CURRENT) {
            // Repeat-current plays playPos again, or index 0 when no track is current.
            return Math.max(playPos, 0);
        }
        // The candidates are the indices that are neither current nor in history. For example,
        // with size 4, playPos 2 and history [0], the pick is between 1 and 3.
        if (shuffleMode == SHUFFLE_ON) {
            ArrayList<Integer> left = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                if (i != playPos && !shuffleHistory.contains(i)) {
                    left.add(i);
                }
            }
            // Everything has been played. A natural end without REPEAT_ALL stops here. Otherwise a
            // new round starts with history cleared, leaving out the current index unless it is
            // the only one.
            if (left.isEmpty()) {
                if (repeatMode != REPEAT_ALL && !fromUser) {
                    return -1;
                }
                shuffleHistory.clear();
                for (int i = 0; i < size; i++) {
                    if (i != playPos || size == 1) {
                        left.add(i);
                    }
                }
            }
            return left.get(random.nextInt(left.size()));
        }
        if (playPos + 1 < size) {
            return playPos + 1;
        }
        // Wraps to 0 on REPEAT_ALL or on a skip. Skipping from the last of 5 tracks goes to 0,
        // while finishing it without repeat returns -1.
        return repeatMode == REPEAT_ALL || fromUser ? 0 : -1;
    }

    private void addToShuffleHistory(int pos) {
        // Recorded only in shuffle mode, and never for -1 (no current track).
        if (shuffleMode == SHUFFLE_ON && pos >= 0) {
            shuffleHistory.add(pos);
        }
    }

    /** Makes the track at pos current; it plays if play is set. */
    private void moveTo(int pos, boolean play) {
        synchronized (this) {
            // Moving to a different index records the old one in shuffle history. Reopening the
            // same index, as a repeat does, records nothing.
            if (pos != playPos) {
                addToShuffleHistory(playPos);
            }
            playPos = pos;
            if (openCurrent()) {
                if (play) {
                    startPlayer();
                } else if (isPlaying) {
                    isPlaying = false;
                }
            } else {
                isPlaying = false;
            }
            // Only position and modes are saved here, because a move does not change the queue
            // itself.
            saveQueue(false);
        }
        // Notified outside the lock: META_CHANGED first, so listeners read the new track before
        // the play state.
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void open(long[] list, int position) {
        // Replaces the queue and resets history and position before the first track is chosen. An
        // empty list stops playback, clears metadata and saves the empty queue.
        synchronized (this) {
            queue.clear();
            for (long id : list) {
                queue.add(id);
            }
            shuffleHistory.clear();
            playPos = -1;
            if (queue.isEmpty()) {
                stopPlayer();
                clearTrackInfo();
                saveQueue(true);
            }
        }
        notifyChange(QUEUE_CHANGED);
        if (list.length > 0) {
            // An out-of-range position picks a random index in shuffle mode and 0 otherwise. With
            // -1, 10 tracks and shuffle on, playback starts anywhere in 0..9.
            if (position < 0 || position >= list.length) {
                position = shuffleMode == SHUFFLE_ON ? random.nextInt(list.length) : 0;
            }
            moveTo(position, true);
            // moveTo saved only position and modes, so the full queue is saved here once the
            // position is final.
            saveQueue(true);
        } else {
            notifyChange(META_CHANGED);
        }
    }

    /** Puts the tracks after the current one (next) or at the end of the queue. */
    public void enqueue(long[] list, boolean next) {
        boolean wasEmpty;
        synchronized (this) {
            wasEmpty = queue.isEmpty();
            // With next set, the tracks go right after the current one, in list order; otherwise
            // they go at the end. Example: queue [a,b,c], playPos 0, next with [x,y] gives
            // [a,x,y,b,c].
            int at = next && playPos >= 0 ? playPos + 1 : queue.size();
            for (int i = 0; i < list.length; i++) {
                queue.add(at + i, list[i]);
            }
            // The chained follower may no longer be the next track, so it is chosen again.
            if (!wasEmpty && prepared) {
                setNextTrack();
            }
            saveQueue(true);
        }
        notifyChange(QUEUE_CHANGED);
        // Adding to an empty queue starts the first new track at once.
        if (wasEmpty && list.length > 0) {
            moveTo(0, true);
        }
    }

    /**
     * Copied into a new array under the lock, so callers get a snapshot of the queue.
     */
    public synchronized long[] getQueue() {
        long[] list = new long[queue.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = queue.get(i);
        }
        return list;
    }

    public synchronized int getQueuePosition() {
        return playPos;
    }

    /**
     * Jumping to a chosen index starts a fresh shuffle round and plays the track whatever the
     * state was before.
     */
    public void setQueuePosition(int index, boolean notifyPager) {
        if (index < 0 || index >= queue.size()) {
            return;
        }
        synchronized (this) {
            shuffleHistory.clear();
        }
        moveTo(index, true);
        // With notifyPager set, META_CHANGED_PAGER follows the META_CHANGED and PLAYSTATE_CHANGED
        // that moveTo sent.
        if (notifyPager) {
            notifyChange(META_CHANGED_PAGER);
        }
    }

    public void moveQueueItem(int from, int to) {
        synchronized (this) {
            int size = queue.size();
            // Invalid or identical indices change nothing.
            if (from < 0 || from >= size || to < 0 || to >= size || from == to) {
                return;
            }
            // Remove, then insert: moving 1 to 3 in [a,b,c,d] gives [a,c,d,b].
            queue.add(to, queue.remove(from));
            // The current index follows its track. If the current track itself moved, it becomes
            // to. An item from before it moved to or past it shifts it down one, and an item from
            // after it moved to or before it shifts it up one. Example: playPos 2, move 0→3, and
            // the current track is now at 1.
            if (playPos == from) {
                playPos = to;
            } else if (from < playPos && to >= playPos) {
                playPos--;
            } else if (from > playPos && to <= playPos) {
                playPos++;
            }
            // Indices shifted, so history is dropped and the follower chosen again. No broadcast
            // is sent from this method.
            shuffleHistory.clear();
            if (prepared) {
                setNextTrack();
            }
        }
    }

    /** Removes the queue entries first..last (inclusive). Returns how many went. */
    public int removeTracks(int first, int last) {
        boolean currentRemoved;
        int removed;
        synchronized (this) {
            if (last < first) {
                return 0;
            }
            // Clamped to the queue, so removeTracks(-3, 99) on 10 items removes all 10 and returns
            // 10.
            first = Math.max(first, 0);
            last = Math.min(last, queue.size() - 1);
            if (first > last) {
                return 0;
            }
            removed = last - first + 1;
            currentRemoved = playPos >= first && playPos <= last;
            // Removal runs from the top down so the lower indices stay valid during the loop.
            for (int i = last; i >= first; i--) {
                queue.remove(i);
            }
            shuffleHistory.clear();
            // If the current track was after the range, its index shifts down by the count. If it
            // was inside the range, playPos becomes first, which now holds the track that followed
            // the range.
            if (playPos > last) {
                playPos -= removed;
            } else if (currentRemoved) {
                playPos = first;
            }
            if (queue.isEmpty()) {
                playPos = -1;
                stopPlayer();
                clearTrackInfo();
            } else if (!currentRemoved && prepared) {
                setNextTrack();
            } else if (playPos >= queue.size()) {
                playPos = repeatMode == REPEAT_ALL ? 0 : queue.size() - 1;
            }
            saveQueue(true);
        }
        notifyChange(QUEUE_MOVED);
        if (currentRemoved) {
            // The current track was removed. The track now at playPos opens, and it plays only if
            // playback was on before.
            if (playPos >= 0) {
                moveTo(playPos, isPlaying());
            } else {
                notifyChange(META_CHANGED);
                notifyChange(PLAYSTATE_CHANGED);
            }
        }
        return removed;
    }

    public void notifyQueueChanged() {
        // For callers that changed the queue through other methods: the full queue is saved and
        // QUEUE_CHANGED sent.
        saveQueue(true);
        notifyChange(QUEUE_CHANGED);
    }

    // ---- transport ----------------------------------------------------------------------------------------

    public synchronized boolean isPlaying() {
        return isPlaying;
    }

    public void play() {
        synchronized (this) {
            // If nothing is prepared, playPos is opened first (0 if unset). An empty queue or a
            // failed open returns without a broadcast.
            if (!prepared) {
                if (queue.isEmpty()) {
                    return;
                }
                if (playPos < 0) {
                    playPos = 0;
                }
                if (!openCurrent()) {
                    return;
                }
                startPlayer();
            } else if (!startPlayer()) {
                return;
            }
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    /** Starts the prepared engine after taking audio focus, fading in when the pref says so. */
    private boolean startPlayer() {
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Focus denied: nothing starts and isPlaying keeps its old value.
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        handler.removeMessages(MSG_IDLE_STOP);
        pausedByFocusLoss = false;
        // Resuming during a pause fade: the engine never stopped, so the fade turns back up from
        // its current level instead of dropping to 0 and calling start again.
        boolean wasFadingOut = handler.hasMessages(MSG_FADE) && !fadingIn;
        if (Prefs.isPlayFadeEnabled(this)) {
            if (!wasFadingOut) {
                // A fresh start fades up from silence.
                fadeVolume = 0f;
            }
            startFade(true);
        } else {
            handler.removeMessages(MSG_FADE);
            // No play fade: any running fade is cancelled and the volume goes straight to full.
            fadeVolume = 1f;
        }
        applyVolume();
        if (!wasFadingOut) {
            player.start();
        }
        isPlaying = true;
        // Counts the play once per opened track; recordPlay ignores resumes of the same track.
        recordPlay();
        return true;
    }

    /** Pauses; with fade set (as all callers pass) the volume runs down first when the pref says so. */
    public void pause(boolean fade) {
        synchronized (this) {
            // Already paused: no state change and no broadcast.
            if (!isPlaying) {
                return;
            }
            isPlaying = false;
            // With a fade, the engine keeps sounding until stepFade reaches 0 and pauses it, while
            // isPlaying is already false.
            if (fade && Prefs.isPauseFadeEnabled(this)) {
                startFade(false);
            } else {
                handler.removeMessages(MSG_FADE);
                player.pause();
            }
            // Saves position and modes, not the queue.
            saveQueue(false);
        }
        notifyChange(PLAYSTATE_CHANGED);
        scheduleIdleStop();
    }

    private void stopPlayer() {
        // Callers hold the lock. player stays allocated but empty, and prepared false makes
        // position and duration return -1 afterwards.
        handler.removeMessages(MSG_FADE);
        clearNextPlayer();
        if (prepared) {
            player.reset();
        }
        prepared = false;
        isPlaying = false;
    }

    /** Previous track; past the first 3 s the current track restarts instead. */
    public void prev() {
        int pos;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            // Past 3 s, prev only rewinds. At 4.2 s it seeks to 0, stays on the track and sends no
            // track-change broadcast.
            if (prepared && position() > RESTART_TRACK_MS) {
                seek(0);
                return;
            }
            // In shuffle, prev walks back through history by popping the last played index. An
            // index past the current end of the queue falls back to 0.
            if (shuffleMode == SHUFFLE_ON && !shuffleHistory.isEmpty()) {
                pos = shuffleHistory.remove(shuffleHistory.size() - 1);
                if (pos >= queue.size()) {
                    pos = 0;
                }
                // Setting playPos first makes moveTo see no index change, so going back does not
                // push the track being left onto history.
                playPos = pos;
            } else {
                // Without history, prev steps back one, wrapping from the first track to the last.
                pos = playPos > 0 ? playPos - 1 : queue.size() - 1;
            }
        }
        moveTo(pos, true);
        notifyChange(META_CHANGED_PAGER);
    }

    public void next() {
        int pos;
        synchronized (this) {
            // With fromUser true, next always gets a track for a non-empty queue, either by
            // wrapping or by starting a new shuffle round.
            pos = getNextPosition(true);
        }
        if (pos >= 0) {
            moveTo(pos, true);
            notifyChange(META_CHANGED_PAGER);
        }
    }

    public synchronized long duration() {
        // -1 means no track is prepared. Otherwise the value is milliseconds as the engine reports
        // them.
        return prepared ? player.getDuration() : -1;
    }

    public synchronized long position() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /**
     * Nothing happens when no track is prepared. Negative positions are ignored, and positions
     * past the end are clamped; 500000 on a 180000 ms track seeks to 180000.
     */
    public synchronized void seek(long pos) {
        if (!prepared) {
            return;
        }
        long duration = player.getDuration();
        if (pos < 0) {
            return;
        } else if (pos > duration) {
            pos = duration;
        }
        player.seekTo((int) pos);
        updateSessionState();
    }

    public synchronized int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Setting the current mode again does nothing. A change starts a fresh history and chooses the
     * follower again under the new rule.
     */
    public void setShuffleMode(int mode) {
        synchronized (this) {
            if (mode == shuffleMode) {
                return;
            }
            shuffleMode = mode;
            shuffleHistory.clear();
            if (prepared) {
                setNextTrack();
            }
            saveQueue(false);
        }
        notifyChange(SHUFFLEMODE_CHANGED);
    }

    public synchronized int getRepeatMode() {
        return repeatMode;
    }

    /**
     * A change chooses the follower again, because repeat decides whether getNextPosition(false)
     * returns the current index, the next one or -1.
     */
    public void setRepeatMode(int mode) {
        synchronized (this) {
            if (mode == repeatMode) {
                return;
            }
            repeatMode = mode;
            if (prepared) {
                setNextTrack();
            }
            saveQueue(false);
        }
        notifyChange(REPEATMODE_CHANGED);
    }

    /** Left/right balance (VolumeBalance), 0..1 each. */
    public synchronized void setVolume(float left, float right) {
        // Stored apart from fade and duck, so those can change without losing the balance.
        leftVolume = left;
        rightVolume = right;
        applyVolume();
    }

    // ---- volume and fades ---------------------------------------------------------------------------------

    private void startFade(boolean in) {
        // Any running fade is replaced. The step is 50 / max(delay, 50): a 2000 ms delay gives
        // 0.025 per 50 ms tick (40 ticks), and a delay of 50 or less finishes in one step.
        handler.removeMessages(MSG_FADE);
        int delay = in ? Prefs.getFadePlayDelay(this) : Prefs.getFadePauseDelay(this);
        fadeStep = FADE_INTERVAL / (float) Math.max(delay, FADE_INTERVAL);
        fadingIn = in;
        // The first step runs on the next handler turn, and each step schedules the one after it.
        handler.sendEmptyMessage(MSG_FADE);
    }

    /**
     * Moves fadeVolume one step, held within 0..1, and reschedules until the target is reached. A
     * finished fade-in just stops.
     */
    private synchronized void stepFade() {
        if (fadingIn) {
            fadeVolume = Math.min(1f, fadeVolume + fadeStep);
        } else {
            fadeVolume = Math.max(0f, fadeVolume - fadeStep);
        }
        applyVolume();
        if (fadingIn ? fadeVolume < 1f : fadeVolume > 0f) {
            handler.sendEmptyMessageDelayed(MSG_FADE, FADE_INTERVAL);
        } else if (!fadingIn && prepared) {
            player.pause();
        }
    }

    private void applyVolume() {
        // Each side gets balance × fade × duck. Left 1.0 during a duck at half fade gives 1.0 ×
        // 0.5 × 0.2 = 0.1.
        float level = fadeVolume * duckVolume;
        player.setVolume(leftVolume * level, rightVolume * level);
    }

    // ---- current track ------------------------------------------------------------------------------------

    private boolean loadTrackInfo(long id) {
        // The columns are read by index in the order of this projection: 0 title, 1 artist, 2
        // album, 3 album id, 4 artist id, 5 file path.
        Cursor cursor = query(id, new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATA});
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                clearTrackInfo();
                return false;
            }
            long newAlbumId = cursor.getLong(3);
            // Cached art is dropped only when the album changes, so tracks from one album in a row
            // keep it.
            if (newAlbumId != albumId) {
                albumArt = null;
                albumArtLoaded = false;
            }
            audioId = id;
            trackName = cursor.getString(0);
            artistName = cursor.getString(1);
            albumName = cursor.getString(2);
            albumId = newAlbumId;
            artistId = cursor.getLong(4);
            trackPath = cursor.getString(5);
            // Succeeds only when the row has a file path for openCurrent to prepare.
            return trackPath != null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void clearTrackInfo() {
        audioId = -1;
        albumId = -1;
        artistId = -1;
        trackName = null;
        artistName = null;
        albumName = null;
        trackPath = null;
        albumArt = null;
        albumArtLoaded = false;
    }

    private String queryPath(long id) {
        // Used to choose the follower, which needs only the path and not the full metadata.
        Cursor cursor = query(id, new String[]{MediaStore.Audio.Media.DATA});
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up a single row by audio id. A runtime failure from the provider yields null, which
     * callers treat as not found.
     */
    private Cursor query(long id, String[] projection) {
        try {
            return getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized String getTrackName() {
        return trackName;
    }

    /**
     * Same value as getTrackName.
     */
    public String getTrackTitle() {
        return getTrackName();
    }

    public synchronized String getArtistName() {
        return artistName;
    }

    public synchronized String getAlbumName() {
        return albumName;
    }

    public synchronized long getAlbumId() {
        return albumId;
    }

    public synchronized long getArtistId() {
        return artistId;
    }

    public synchronized long getAudioId() {
        return audioId;
    }

    /**
     * Same value as getAudioId.
     */
    public long getCurrentAudioId() {
        return getAudioId();
    }

    /** Album art of the album the track belongs to, or null. */
    public Bitmap getAlbumArt(long trackId) {
        long album;
        synchronized (this) {
            // Only the current track's answer is cached, and a cached null still counts as loaded.
            if (trackId == audioId && albumArtLoaded) {
                return albumArt;
            }
            // For any other track the album id is read from the media store. The decode runs
            // outside the lock because it reads from a stream.
            album = trackId == audioId ? albumId : -1;
        }
        if (album < 0) {
            Cursor cursor = query(trackId, new String[]{MediaStore.Audio.Media.ALBUM_ID});
            try {
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                album = cursor.getLong(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Bitmap bitmap = decodeAlbumArt(album);
        synchronized (this) {
            // Cached only if the track is still current once the decode finishes.
            if (trackId == audioId) {
                albumArt = bitmap;
                albumArtLoaded = true;
            }
        }
        return bitmap;
    }

    /**
     * Two passes: the first reads only the image bounds, and the second decodes at the chosen
     * sample size. The stream is reopened because the first pass used it up.
     */
    private Bitmap decodeAlbumArt(long album) {
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int size = 300;
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more keeps both sides at 300 or more. For
            // 1200×1000, size 2 gives 600×500; size 4 would give 300×250, and 250 < 300 stops the
            // loop at 2.
            while (options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---- favourites, history ------------------------------------------------------------------------------

    /** Records the first start of the current track for recently played and play counts. */
    private void recordPlay() {
        // Skipped with no current track or when this opening was already counted.
        if (!playRecorded && audioId >= 0) {
            playRecorded = true;
            FavoritesManager.getInstance(this).addPlay(audioId);
        }
    }

    public boolean isFavorite(long trackId) {
        // A negative id returns false without asking the store.
        return trackId >= 0 && FavoritesManager.getInstance(this).isFavorite(trackId);
    }

    public void toggleFavorite() {
        long id = getAudioId();
        // With no current track nothing changes and nothing is sent. FAVOURITE_CHANGED also
        // rebuilds the notification so its star shows the new state.
        if (id < 0) {
            return;
        }
        FavoritesManager favorites = FavoritesManager.getInstance(this);
        if (favorites.isFavorite(id)) {
            favorites.removeFavorite(id);
        } else {
            favorites.addFavorite(id);
        }
        notifyChange(FAVOURITE_CHANGED);
    }

    // ---- sleep timer --------------------------------------------------------------------------------------

    /** Pauses playback after the given minutes; 0 turns the timer off. */
    public void setSleepTimer(int minutes) {
        synchronized (this) {
            // Any earlier timer is cancelled. A new one fires MSG_SLEEP after minutes × 60000 ms,
            // so 30 gives 1800000 ms. Zero or a negative value only cancels.
            handler.removeMessages(MSG_SLEEP);
            sleepTimerActive = minutes > 0;
            if (sleepTimerActive) {
                handler.sendEmptyMessageDelayed(MSG_SLEEP, minutes * 60000L);
            }
        }
        notifyChange(TIMER_CHANGED);
    }

    public synchronized boolean isSleepTimerActive() {
        return sleepTimerActive;
    }

    // ---- audio focus, headset, sensors --------------------------------------------------------------------

    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // Permanent loss: pause and never resume by itself.
                pausedByFocusLoss = false;
                pause(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking lowers the volume to 20% without pausing. With the pref off, the case
                // falls through to the transient-loss pause.
                if (Prefs.isAudioFocusCanDuck(this)) {
                    synchronized (this) {
                        duckVolume = DUCK_VOLUME;
                        applyVolume();
                    }
                    break;
                }
                // no ducking: pause as for a short loss
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (isPlaying()) {
                    pause(false);
                    // Resuming on regain happens only if the pref is on and this loss actually
                    // paused something that was playing.
                    pausedByFocusLoss = Prefs.isResumeOnAudioFocusLoss(this);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                synchronized (this) {
                    // Gain always ends ducking. Playback resumes only after a pause caused by a
                    // transient loss.
                    duckVolume = 1f;
                    applyVolume();
                }
                if (pausedByFocusLoss) {
                    pausedByFocusLoss = false;
                    play();
                }
                break;
        }
    }

    private void runAction(int action) {
        // The codes come from prefs. Any code other than the four handled here does nothing.
        switch (action) {
            case ACTION_TOGGLE_PAUSE:
                if (isPlaying()) {
                    pause(true);
                } else {
                    play();
                }
                break;
            case ACTION_PREVIOUS:
                prev();
                break;
            case ACTION_NEXT:
                next();
                break;
            case ACTION_PAUSE:
                pause(true);
                break;
        }
    }

    /** Media button (headset) keys: a hook / play-pause key counts single, double and triple presses. */
    boolean handleMediaButton(KeyEvent event) {
        // The return value says whether the key was consumed. With the pref off none is. Key-up
        // and auto-repeat events are swallowed, so each press counts once.
        if (event == null || !Prefs.isHeadsetButtonRespond(this)) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                headsetClicks++;
                handler.removeMessages(MSG_HEADSET_CLICKS);
                // Each press restarts the 400 ms wait, and the third fires at once. Two presses
                // 200 ms apart run the double-press action 400 ms after the second.
                handler.sendEmptyMessageDelayed(MSG_HEADSET_CLICKS, headsetClicks >= 3 ? 0 : HEADSET_CLICK_DELAY);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                next();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                prev();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                pause(true);
                return true;
        }
        // Other keys are not consumed and go on to the next handler.
        return false;
    }

    private void setupMediaSession() {
        mediaSession = new MediaSession(this, "MusicPlaybackService");
        // Declares that this session takes media buttons and transport controls.
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                // Button intents go through the same single, double and triple press counting as
                // direct key handling.
                return handleMediaButton(mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onPause() {
                pause(true);
            }

            @Override
            public void onSkipToNext() {
                next();
            }

            @Override
            public void onSkipToPrevious() {
                prev();
            }

            @Override
            public void onSeekTo(long pos) {
                seek(pos);
            }
        });
        mediaSession.setActive(true);
        updateSessionState();
    }

    /**
     * Publishes the whole action set with the current position and speed 1. With no prepared track
     * the position is 0.
     */
    private void updateSessionState() {
        if (mediaSession == null) {
            return;
        }
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_SEEK_TO)
                .setState(isPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        prepared ? player.getCurrentPosition() : 0, 1f)
                .build());
    }

    public void updateShakeListener() {
        // With no sensor manager or no accelerometer, the shake listener is never registered.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        if (Prefs.isShakeListenerEnabled(this) && sensor != null) {
            if (!shakeListening) {
                // Reset so the first sample after registering only sets the baseline.
                lastShakeSample = 0;
                shakeListening = sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        } else if (shakeListening) {
            // Unregisters only the accelerometer, so the proximity sensor, sharing the same
            // listener, keeps reporting.
            sensorManager.unregisterListener(sensorListener, sensor);
            shakeListening = false;
        }
    }

    public void updateProximityListener() {
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        if (Prefs.isProximityListenerEnabled(this) && sensor != null) {
            if (!proximityListening) {
                // Starts as far, so a sensor already covered runs the action on its first reading.
                proximityNear = false;
                proximityListening = sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else if (proximityListening) {
            sensorManager.unregisterListener(sensorListener, sensor);
            proximityListening = false;
        }
    }

    /** A shake is a change of the summed acceleration faster than Prefs.getShakeSpeed. */
    private void onShakeSample(float x, float y, float z) {
        // Samples closer than 100 ms apart are dropped. The speed is |Δ(x+y+z)| / interval ms ×
        // 10000, so a change of 15 in the sum over 100 ms gives 1500. A shake fires when that
        // beats the pref threshold and 1 s has passed since the last shake action.
        long now = SystemClock.elapsedRealtime();
        long interval = now - lastShakeSample;
        if (interval < 100) {
            return;
        }
        // The first sample has nothing to compare with and only sets the baseline.
        if (lastShakeSample > 0) {
            float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / interval * 10000;
            if (speed > Prefs.getShakeSpeed(this) && now - lastShakeAction > 1000) {
                lastShakeAction = now;
                runAction(Prefs.getShakeAction(this));
            }
        }
        lastShakeSample = now;
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    // ---- broadcasts, widgets, persistence -----------------------------------------------------------------

    private void notifyChange(String what) {
        // Every change is broadcast. What else happens depends on its kind: session and
        // notification for play state and track, widgets for those and the modes, art download for
        // a new track.
        sendBroadcast(new Intent(what));
        if (FAVOURITE_CHANGED.equals(what)) {
            updateNotification();
        }
        if (PLAYSTATE_CHANGED.equals(what) || META_CHANGED.equals(what)) {
            updateSessionState();
            updateNotification();
            // With the scrobbling pref on, play-state and track changes also send the scrobble
            // broadcast.
            if (Prefs.isLastFmScrobbling(this)) {
                sendScrobbleState();
            }
        }
        if (PLAYSTATE_CHANGED.equals(what) || META_CHANGED.equals(what)
                || REPEATMODE_CHANGED.equals(what) || SHUFFLEMODE_CHANGED.equals(what)) {
            // getAlbumArt may decode the art here, and the result is cached for the current track.
            MusicPlaybackWidget.getInstance().onPlaybackChanged(this, what, getAlbumArt(getAudioId()));
        }
        // A download starts only for a new track with no local art, with the pref on and a network
        // available.
        if (META_CHANGED.equals(what) && getAudioId() >= 0 && getAlbumArt(getAudioId()) == null
                && Prefs.isAlbumArtDownloadEnabled(this) && NetworkUtils.isNetworkAvailable(this)) {
            downloadAlbumArt();
        }
    }

    /** Fetches the current album's cover through the album art search (first result) and saves it as a picked one. */
    private void downloadAlbumArt() {
        // The album id is captured now. A result arriving after playback moved to another album is
        // saved for the captured album and not announced.
        final long album = getAlbumId();
        AlbumArtFinder finder = new AlbumArtFinder();
        finder.setContext(this);
        finder.setCallback(new AlbumArtFinder.Callback() {
            @Override
            public void onAlbumArtFound(final ArrayList<String> urls) {
                // Null means the search found nothing.
                if (urls == null) {
                    return;
                }
                new CallbackTask(new CallbackTask.TaskCallback() {
                    @Override
                    public Object doInBackground(Object... params) {
                        try {
                            // Only the first URL is tried. An I/O error leaves the album without
                            // art until the next META_CHANGED for it.
                            InputStream is = NetworkUtils.openStream(urls.get(0));
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            MusicUtils.saveAlbumArt(album, MusicPlaybackService.this, new BitmapDrawable(getResources(), bitmap));
                        } catch (IOException e) {
                            // no cover this time
                        }
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        synchronized (MusicPlaybackService.this) {
                            // Clears the cache flag, so the next getAlbumArt reads the saved
                            // cover.
                            albumArtLoaded = false;
                        }
                        // the panel, notification and widget read the saved cover again
                        if (album == getAlbumId() && getAlbumArt(getAudioId()) != null) {
                            notifyChange(META_CHANGED);
                        }
                    }
                }).execute();
            }
        });
        finder.search(getAlbumName(), getArtistName());
    }

    /** The scrobbling app's broadcast (same action and extras as MiscPrefActivity): state 0 playing, 2 paused. */
    private void sendScrobbleState() {
        // Nothing is sent without a current track. The extras are read under the lock, and the
        // duration goes in seconds, so 215000 ms becomes 215.
        Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
        synchronized (this) {
            if (audioId < 0) {
                return;
            }
            intent.putExtra("state", isPlaying ? 0 : 2);
            intent.putExtra("app-name", getString(R.string.app_name));
            intent.putExtra("app-package", getPackageName());
            intent.putExtra("artist", artistName);
            intent.putExtra("album", albumName);
            intent.putExtra("track", trackName);
            intent.putExtra("duration", (prepared ? player.getDuration() : 0) / 1000L);
        }
        sendBroadcast(intent);
    }

    /** While playing, the service runs in the foreground with a notification (title, artist, previous, play/pause, next). */
    private void updateNotification() {
        // Three outcomes: with no track, the notification goes and the service leaves the
        // foreground; while playing, it runs in the foreground with the notification; when paused,
        // it leaves the foreground but keeps the notification posted.
        boolean playing;
        Notification notification;
        synchronized (this) {
            playing = isPlaying;
            // Built under the lock because buildNotification reads the track fields directly.
            notification = audioId >= 0 ? buildNotification() : null;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification == null) {
            stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
        } else if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    private Notification buildNotification() {
        // Callers hold the lock. On O and later the low-importance channel is created on every
        // build; creating a channel that already exists under the same id makes no new one.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.playback_channel_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open, pendingFlags()));
        }
        // While playing, the notification is ongoing, so the user cannot swipe it away.
        builder.setSmallIcon(isPlaying ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(trackName)
                .setContentText(artistName)
                .setOngoing(isPlaying);
        // first button: 0 previous, 1 favourite (Prefs.getNotificationFirstButton)
        if (Prefs.getNotificationFirstButton(this) == 1) {
            builder.addAction(isFavorite(audioId) ? android.R.drawable.star_on : android.R.drawable.star_off,
                    getString(R.string.playback_favourite), serviceIntent(FAVORITE_ACTION));
        } else {
            builder.addAction(android.R.drawable.ic_media_previous, getString(R.string.playback_previous),
                    serviceIntent(PREVIOUS_ACTION));
        }
        // The play/pause button's icon and label follow isPlaying.
        builder.addAction(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                getString(isPlaying ? R.string.playback_pause : R.string.playback_play),
                serviceIntent(TOGGLEPAUSE_ACTION))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.playback_next),
                        serviceIntent(NEXT_ACTION));
        // The shuffle button is added only when its pref is on.
        if (Prefs.isShuffleButtonEnabled(this)) {
            builder.addAction(R.drawable.ic_shuffle_white_24dp, getString(R.string.playback_shuffle),
                    serviceIntent(SHUFFLE_ACTION));
        }
        return builder.build();
    }

    private PendingIntent serviceIntent(String action) {
        // The explicit component sends the action to this service's onStartCommand. All use
        // request code 0 but differ in action, so each PendingIntent stays distinct.
        Intent intent = new Intent(action).setComponent(new ComponentName(this, MusicPlaybackService.class));
        return PendingIntent.getService(this, 0, intent, pendingFlags());
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE exists from M on; earlier versions get no flags.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }

    private void refreshWidgets(int[] appWidgetIds) {
        // Called for the APPWIDGETUPDATE command, passing the current art, which may be decoded
        // and cached here.
        MusicPlaybackWidget.getInstance().refresh(this, appWidgetIds, getAlbumArt(getAudioId()));
    }

    private void scheduleIdleStop() {
        // Any pending stop is replaced. A new one is armed only while the service is neither
        // playing nor bound.
        handler.removeMessages(MSG_IDLE_STOP);
        if (!isPlaying() && !serviceInUse) {
            handler.sendEmptyMessageDelayed(MSG_IDLE_STOP, IDLE_DELAY);
        }
    }

    /**
     * With full set, the id array is removed and written again. Otherwise only position, seek
     * offset and modes are written, and the seek offset is 0 when nothing is prepared.
     */
    private synchronized void saveQueue(boolean full) {
        if (full) {
            Prefs.removeLongArray(QUEUE_KEY, this);
            Prefs.putLongArray(QUEUE_KEY, getQueue(), this);
        }
        Prefs.putInt(QUEUE_POSITION_KEY, playPos, this);
        Prefs.putInt(SEEK_POSITION_KEY, prepared ? player.getCurrentPosition() : 0, this);
        Prefs.putInt(REPEAT_MODE_KEY, repeatMode, this);
        Prefs.putInt(SHUFFLE_MODE_KEY, shuffleMode, this);
    }

    private synchronized void restoreQueue() {
        // Modes are restored even when no queue was saved.
        repeatMode = Prefs.getInt(REPEAT_MODE_KEY, REPEAT_NONE, this);
        shuffleMode = Prefs.getInt(SHUFFLE_MODE_KEY, SHUFFLE_NONE, this);
        long[] saved = Prefs.getLongArray(QUEUE_KEY, this);
        if (saved == null) {
            return;
        }
        for (long id : saved) {
            queue.add(id);
        }
        int pos = Prefs.getInt(QUEUE_POSITION_KEY, 0, this);
        // A saved position in range opens that track without starting it and seeks to the saved
        // offset. An out-of-range one leaves playPos at -1, with the queue still loaded.
        if (pos >= 0 && pos < queue.size()) {
            playPos = pos;
            if (openCurrent()) {
                player.seekTo(Prefs.getInt(SEEK_POSITION_KEY, 0, this));
            }
        }
    }

    // ---- binder -------------------------------------------------------------------------------------------

    private final class ServiceStub extends IMusicPlaybackService.Stub {
        /**
         * Each binder method forwards to the service method of the same purpose, and any locking
         * happens there.
         */
        @Override
        public void open(long[] list, int position) {
            MusicPlaybackService.this.open(list, position);
        }

        @Override
        public void enqueue(long[] list, boolean next) {
            MusicPlaybackService.this.enqueue(list, next);
        }

        @Override
        public long[] getQueue() {
            return MusicPlaybackService.this.getQueue();
        }

        @Override
        public int getQueuePosition() {
            return MusicPlaybackService.this.getQueuePosition();
        }

        @Override
        public void setQueuePosition(int index, boolean notifyPager) {
            MusicPlaybackService.this.setQueuePosition(index, notifyPager);
        }

        @Override
        public void moveQueueItem(int from, int to) {
            MusicPlaybackService.this.moveQueueItem(from, to);
        }

        @Override
        public int removeTracks(int first, int last) {
            return MusicPlaybackService.this.removeTracks(first, last);
        }

        @Override
        public void notifyQueueChanged() {
            MusicPlaybackService.this.notifyQueueChanged();
        }

        @Override
        public boolean isPlaying() {
            return MusicPlaybackService.this.isPlaying();
        }

        @Override
        public void play() {
            MusicPlaybackService.this.play();
        }

        @Override
        public void pause(boolean fade) {
            MusicPlaybackService.this.pause(fade);
        }

        @Override
        public void prev() {
            MusicPlaybackService.this.prev();
        }

        @Override
        public void next() {
            MusicPlaybackService.this.next();
        }

        @Override
        public long duration() {
            return MusicPlaybackService.this.duration();
        }

        @Override
        public long position() {
            return MusicPlaybackService.this.position();
        }

        @Override
        public void seek(long pos) {
            MusicPlaybackService.this.seek(pos);
        }

        @Override
        public int getShuffleMode() {
            return MusicPlaybackService.this.getShuffleMode();
        }

        @Override
        public void setShuffleMode(int shuffleMode) {
            MusicPlaybackService.this.setShuffleMode(shuffleMode);
        }

        @Override
        public int getRepeatMode() {
            return MusicPlaybackService.this.getRepeatMode();
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            MusicPlaybackService.this.setRepeatMode(repeatMode);
        }

        @Override
        public String getTrackName() {
            return MusicPlaybackService.this.getTrackName();
        }

        @Override
        public String getArtistName() {
            return MusicPlaybackService.this.getArtistName();
        }

        @Override
        public String getAlbumName() {
            return MusicPlaybackService.this.getAlbumName();
        }

        @Override
        public long getAlbumId() {
            return MusicPlaybackService.this.getAlbumId();
        }

        @Override
        public long getArtistId() {
            return MusicPlaybackService.this.getArtistId();
        }

        @Override
        public long getAudioId() {
            return MusicPlaybackService.this.getAudioId();
        }

        /**
         * Same value as getAudioId.
         */
        @Override
        public long getCurrentTrackId() {
            return MusicPlaybackService.this.getAudioId();
        }

        @Override
        public boolean isFavorite(long audioId) {
            return MusicPlaybackService.this.isFavorite(audioId);
        }

        /**
         * Same as isFavorite, under the other spelling.
         */
        @Override
        public boolean isFavourite(long audioId) {
            return MusicPlaybackService.this.isFavorite(audioId);
        }

        @Override
        public void toggleFavorite() {
            MusicPlaybackService.this.toggleFavorite();
        }

        @Override
        public void setSleepTimer(int minutes) {
            MusicPlaybackService.this.setSleepTimer(minutes);
        }

        @Override
        public boolean isSleepTimerActive() {
            return MusicPlaybackService.this.isSleepTimerActive();
        }

        @Override
        public void setVolume(float left, float right) {
            MusicPlaybackService.this.setVolume(left, right);
        }

        @Override
        public void updateShakeListener() {
            MusicPlaybackService.this.updateShakeListener();
        }

        @Override
        public void updateProximityListener() {
            MusicPlaybackService.this.updateProximityListener();
        }

        @Override
        public void updateAudioEngine() {
            MusicPlaybackService.this.updateAudioEngine();
        }
    }
}
