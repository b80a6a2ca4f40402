/*
 * Home-screen widget provider that mirrors the playback service: track, artist and album text,
 * play or pause icon, repeat and shuffle state, and album art, with its buttons wired to service
 * actions. onUpdate first pushes a placeholder layout, then broadcasts a command asking for a real
 * refresh with the widget ids. onPlaybackChanged and refresh read everything from the service
 * passed in. Each call builds a complete RemoteViews and pushes it either to the given ids or to
 * every widget of this provider.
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

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;

public class MusicPlaybackWidget extends AppWidgetProvider {

    /**
     * Shared instance that getInstance creates on first use under the class lock.
     */
    private static MusicPlaybackWidget instance;

    public static synchronized MusicPlaybackWidget getInstance() {
        if (instance == null) {
            instance = new MusicPlaybackWidget();
        }
        return instance;
    }

    /**
     * Every RemoteViews built here needs these click intents again, because each push replaces the
     * whole widget layout. The cover opens the library activity, and each control sends its action
     * to the playback service by explicit component.
     */
    private void bindControls(Context context, RemoteViews views) {
        ComponentName serviceName = new ComponentName(context, MusicPlaybackService.class);
        // Link actions buttons to intents
        views.setOnClickPendingIntent(R.id.album_appwidget,
                PendingIntent.getActivity(context, 0, new Intent(context, MusicLibraryActivity.class), 0));

        // The service intents all use request code 0 but differ in action, so each yields its own
        // PendingIntent.
        Intent intent = new Intent(MusicPlaybackService.TOGGLEPAUSE_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_play, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.NEXT_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_next, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.PREVIOUS_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_prev, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.SHUFFLE_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_shuffle, PendingIntent.getService(context, 0, intent, 0));

        intent = new Intent(MusicPlaybackService.REPEAT_ACTION);
        intent.setComponent(serviceName);
        views.setOnClickPendingIntent(R.id.control_repeat, PendingIntent.getService(context, 0, intent, 0));
    }

    /**
     * Placeholder state: the title is hidden and the artist line shows the initial prompt, with
     * the buttons already active.
     */
    private void showDefault(Context context, int[] appWidgetIds) {

        Resources res = context.getResources();
        RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.widget_playback);

        appWidgetView.setViewVisibility(R.id.title, View.GONE);
        appWidgetView.setTextViewText(R.id.artist_album, res.getText(R.string.widget_initial_text));
        bindControls(context, appWidgetView);
        pushUpdate(context, appWidgetIds, appWidgetView);

    }

    /**
     * @param context      the context
     * @param appWidgetIds the widgets to update, or null for all widgets of this provider
     * @param views        the views to update
     */
    private void pushUpdate(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            ComponentName thisWidget = new ComponentName(context, getClass());
            gm.updateAppWidget(thisWidget, views);
        }
    }

    /**
     * Lets callers skip building views when no widget of this provider is placed; a null manager
     * counts as none.
     */
    private boolean hasWidgets(Context context) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        if (gm != null) {
            int[] appWidgetIds = gm.getAppWidgetIds(new ComponentName(context, getClass()));
            return (appWidgetIds.length > 0);
        }
        return false;
    }

    public void onPlaybackChanged(MusicPlaybackService service, String action, Bitmap bitmap) {

        if (!hasWidgets(service)) {
            return;
        }

        boolean change = false;

        // Only metadata, play state, repeat and shuffle changes redraw the widget; any other
        // action is ignored.
        if (MusicPlaybackService.META_CHANGED.equals(action) ||
                MusicPlaybackService.PLAYSTATE_CHANGED.equals(action) ||
                MusicPlaybackService.REPEATMODE_CHANGED.equals(action) ||
                MusicPlaybackService.SHUFFLEMODE_CHANGED.equals(action)) {
            change = true;
        }

        if (change) {
            // Null ids send the update to every widget of this provider.
            refresh(service, null, bitmap);
        }
    }

    public void refresh(MusicPlaybackService context, int[] appWidgetIds, Bitmap bitmap) {
        // Update the app-widget
        Resources res = context.getResources();
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_playback);

        String trackName = context.getTrackName();
        String artistName = context.getArtistName();
        String albumName = context.getAlbumName();

        // Empty names and the media store's unknown marker are both replaced with localized
        // placeholders.
        if (TextUtils.isEmpty(artistName) || artistName.equals(MediaStore.UNKNOWN_STRING)) {
            artistName = context.getString(R.string.unknown_artist_name);
        }
        if (TextUtils.isEmpty(albumName) || albumName.equals(MediaStore.UNKNOWN_STRING)) {
            albumName = context.getString(R.string.unknown_album_name);
        }

        // The a_a format string receives the artist first, then the album.
        String artistAlbum = String.format(context.getString(R.string.a_a), artistName, albumName);
        CharSequence errorState = null;

        // A null track name is treated as an empty playlist: the title shows that message and the
        // artist line is hidden but keeps its space.
        if (trackName == null) {
            errorState = res.getText(R.string.emptyplaylist);
        }

        if (errorState != null) {
            // Show error state to user
            views.setTextViewText(R.id.title, errorState);
            views.setViewVisibility(R.id.artist_album, View.INVISIBLE);
        } else {

            // No error, so visible widget fields
            views.setViewVisibility(R.id.title, View.VISIBLE);
            views.setViewVisibility(R.id.artist_album, View.VISIBLE);

            views.setTextViewText(R.id.title, trackName);
            views.setTextViewText(R.id.artist_album, artistAlbum);

        }

        if (context.isPlaying()) {
            views.setImageViewResource(R.id.control_play, R.drawable.ic_pause_white_48dp);
        } else {
            views.setImageViewResource(R.id.control_play, R.drawable.ic_play_arrow_white_48dp);
        }

        // A recycled bitmap is skipped, and any failure while attaching it is swallowed so the
        // rest of the widget still updates; a null bitmap leaves the image unset in this update.
        if (bitmap != null) {
            try {
                if (!bitmap.isRecycled()) {
                    views.setImageViewBitmap(R.id.widget_image, bitmap);
                }
            } catch (Throwable ignored) {

            }
        }

        views.setImageViewResource(R.id.control_shuffle, R.drawable.ic_btn_playback_shuffle);

        // Repeat one and repeat all show distinct icons at full opacity; any other mode shows the
        // repeat-all icon dimmed to alpha 100 of 255.
        switch (context.getRepeatMode()) {
            case MusicPlaybackService.REPEAT_CURRENT:
                views.setImageViewResource(R.id.control_repeat, R.drawable.ic_repeat_one);
                views.setInt(R.id.control_repeat, "setImageAlpha", 255);
                break;
            case MusicPlaybackService.REPEAT_ALL:
                views.setImageViewResource(R.id.control_repeat, R.drawable.ic_btn_playback_repeat);
                views.setInt(R.id.control_repeat, "setImageAlpha", 255);
                break;
            default:
                views.setImageViewResource(R.id.control_repeat, R.drawable.ic_btn_playback_repeat);
                views.setInt(R.id.control_repeat, "setImageAlpha", 100);
                break;
        }
        // The shuffle icon is dimmed only when shuffling is off.
        switch (context.getShuffleMode()) {
            case MusicPlaybackService.SHUFFLE_NONE:
                views.setInt(R.id.control_shuffle, "setImageAlpha", 100);
                break;
            default:
                views.setInt(R.id.control_shuffle, "setImageAlpha", 255);
                break;
        }

        bindControls(context, views);
        pushUpdate(context, appWidgetIds, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The placeholder goes out first, so new widgets show something even if nobody answers the
        // broadcast.
        showDefault(context, appWidgetIds);

        // Broadcast a widget update command carrying the widget ids
        Intent updateIntent = new Intent(MusicPlaybackService.SERVICECMD);
        updateIntent.putExtra(MusicPlaybackService.CMDNAME, MusicPlaybackService.APPWIDGETUPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Only receivers registered at runtime get this broadcast, so no component is launched
        // just to handle it.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
    }
}
