/*
 * Home-screen widget that shows the current track, album art and playback controls. onUpdate first
 * draws a placeholder, then broadcasts an APPWIDGETUPDATE command with the widget ids.
 * refreshWidget builds the full view from the state of a MusicPlaybackService passed in, and
 * onPlaybackStateChanged decides which events need that refresh. Each render creates a fresh
 * RemoteViews, attaches click intents and pushes it through updateAppWidget.
 */
package com.velsara.android.audiocycle.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;

public class PlaybackAppWidget extends AppWidgetProvider {
    /**
     * Created lazily. The synchronized getInstance ensures only one such instance is made even if
     * called from several threads.
     */
    private static PlaybackAppWidget instance;

    public static synchronized PlaybackAppWidget getInstance() {
        if (instance == null) {
            instance = new PlaybackAppWidget();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        pushUpdate(context, appWidgetIds);
        // FLAG_RECEIVER_REGISTERED_ONLY delivers this only to receivers registered at runtime, so
        // nothing is started if none is listening.
        Intent updateIntent = new Intent(MusicPlaybackService.SERVICECMD);
        updateIntent.putExtra(MusicPlaybackService.CMDNAME, MusicPlaybackService.APPWIDGETUPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }

    private void pushUpdate(Context context, int[] appWidgetIds) {
        // Update specific list of appWidgetIds if given, otherwise default to all
        final Resources res = context.getResources();
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_playback);

        // The placeholder hides the title and puts the initial text in the artist view until real
        // state arrives.
        views.setViewVisibility(R.id.title, View.GONE);
        views.setTextViewText(R.id.artist, res.getText(R.string.widget_initial_text));
        setClickIntents(context, views);
        updateAppWidget(context, appWidgetIds, views);
    }

    private void updateAppWidget(Context context, int[] appWidgetIds, RemoteViews views) {
        // Update specific list of appWidgetIds if given, otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // Null ids push the views to every widget of this provider class. Otherwise only the
        // listed widgets are updated.
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
        }
    }

    private boolean hasWidgets(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        ComponentName cn = new ComponentName(ctx, this.getClass());
        int[] ids = mgr.getAppWidgetIds(cn);
        // True when at least one widget of this class is on a home screen.
        return (ids.length > 0);
    }

    public void onPlaybackStateChanged(MusicPlaybackService context, String what) {
        // Skips all work when no widget exists. Meta, play-state, repeat and shuffle changes each
        // trigger a refresh of every widget; any other event is ignored.
        if (hasWidgets(context)) {
            if (MusicPlaybackService.META_CHANGED.equals(what)
                    || MusicPlaybackService.PLAYSTATE_CHANGED.equals(what)) {
                refreshWidget(context, null);
            } else if (MusicPlaybackService.REPEATMODE_CHANGED.equals(what)) {
                refreshWidget(context, null);
            } else if (MusicPlaybackService.SHUFFLEMODE_CHANGED.equals(what)) {
                refreshWidget(context, null);
            }
        }
    }

    public void refreshWidget(MusicPlaybackService context, int[] widgetIds) {
        final Resources res = context.getResources();
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_playback);

        final String trackName = context.getTrackTitle();
        final String artistName = context.getArtistName();
        final String albumName = context.getAlbumName();
        // Builds the artist/album line from the a_a format string. An empty value or
        // MediaStore.UNKNOWN_STRING ("<unknown>") is replaced by the localized unknown-artist or
        // unknown-album text.
        final String playingFrom = String.format(context.getString(R.string.a_a),
                TextUtils.isEmpty(artistName) || artistName.equals(MediaStore.UNKNOWN_STRING) ? context
                        .getString(R.string.unknown_artist_name) : artistName,
                TextUtils.isEmpty(albumName) || albumName.equals(MediaStore.UNKNOWN_STRING) ? context
                        .getString(R.string.unknown_album_name) : albumName);
        CharSequence errorState = null;
        // Only a null title counts as an empty queue. An empty title is shown as a normal track.
        if (trackName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }
        if (errorState != null) {
            // Show error state to user
            views.setTextViewText(R.id.artist, errorState);
            views.setViewVisibility(R.id.artist_album, View.INVISIBLE);
        } else {
            // No error, so show normal titles
            views.setViewVisibility(R.id.title, View.VISIBLE);
            views.setViewVisibility(R.id.artist_album, View.VISIBLE);
            views.setTextViewText(R.id.title, trackName);
            views.setTextViewText(R.id.artist_album, playingFrom);
        }

        // Set correct drawable for pause state
        final boolean isPlaying = context.isPlaying();
        if (isPlaying) {
            views.setImageViewResource(R.id.control_play, R.drawable.ic_pause_white_48dp);
        } else {
            views.setImageViewResource(R.id.control_play, R.drawable.ic_play_arrow_white_48dp);
        }
        // Set the album art
        final Bitmap currentAlbumBitmap = context.getAlbumArt(context.getCurrentAudioId());
        // A recycled bitmap cannot be drawn, so it is skipped. Without art this update leaves the
        // image as the layout defines it.
        if (currentAlbumBitmap != null && !currentAlbumBitmap.isRecycled())
            views.setImageViewBitmap(R.id.widget_image, currentAlbumBitmap);

        // Set correct drawable for repeat state
        final int repeatMode = context.getRepeatMode();
        // REPEAT_CURRENT shows the repeat-one icon and REPEAT_ALL the repeat icon, both at full
        // alpha 255. Any other mode shows the repeat icon dimmed to 100 as off.
        switch (repeatMode) {
            case MusicPlaybackService.REPEAT_CURRENT:
                views.setImageViewResource(R.id.control_repeat,
                        R.drawable.ic_repeat_one_white_24dp);
                views.setInt(R.id.control_repeat, "setImageAlpha", 255);
                break;
            case MusicPlaybackService.REPEAT_ALL:
                views.setImageViewResource(R.id.control_repeat,
                        R.drawable.ic_repeat_white_24dp);
                views.setInt(R.id.control_repeat, "setImageAlpha", 255);
                break;
            default:
                views.setImageViewResource(R.id.control_repeat,
                        R.drawable.ic_repeat_white_24dp);
                views.setInt(R.id.control_repeat, "setImageAlpha", 100);
                break;
        }

        // Set correct drawable for shuffle state
        switch (context.getShuffleMode()) {
            case MusicPlaybackService.SHUFFLE_NONE:
                views.setImageViewResource(R.id.control_shuffle,
                        R.drawable.ic_shuffle_white_24dp);
                views.setInt(R.id.control_shuffle, "setImageAlpha", 100);
                break;
            case 2:
                views.setImageViewResource(R.id.control_shuffle,
                        R.drawable.ic_shuffle_white_24dp);
                views.setInt(R.id.control_shuffle, "setImageAlpha", 100);
                break;
            default:
                views.setImageViewResource(R.id.control_shuffle,
                        R.drawable.ic_shuffle_white_24dp);
                views.setInt(R.id.control_shuffle, "setImageAlpha", 255);
                break;
        }
        // Link actions buttons to intents
        setClickIntents(context, views);
        updateAppWidget(context, widgetIds, views);
    }

    private void setClickIntents(Context context, RemoteViews views) {
        ComponentName serviceName = new ComponentName(context, MusicPlaybackService.class);

        // Tapping the album area opens MusicLibraryActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MusicLibraryActivity.class), 0);
        views.setOnClickPendingIntent(R.id.album_appwidget, pendingIntent);

        // Every control uses request code 0, but each intent has a different action. Intent
        // equality compares the action, so each button gets its own PendingIntent, sent to the
        // service by explicit component.
        Intent intent = new Intent(MusicPlaybackService.TOGGLEPAUSE_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_play,
                PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.NEXT_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_next,
                PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.PREVIOUS_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_prev,
                PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.SHUFFLE_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_shuffle,
                PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.REPEAT_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_repeat,
                PendingIntent.getService(context, 0, intent, 0));
    }

}
