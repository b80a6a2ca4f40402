/*
 * Static helpers between the screens, the media store and the playback service. Library calls
 * query the content resolver or the app's song loaders and turn the results into id arrays,
 * counts, labels and edits such as playlists, deletes, ringtone and album art. Playback calls go
 * through one shared IMusicPlaybackService reference. The connection made by bindService sets it
 * when the service connects, and it is cleared on disconnect or when the last binding is released,
 * so playback calls only act once some client has bound and the connection has arrived. Every
 * remote call checks for a missing service and swallows RemoteException; the getters then return
 * -1, null, false or an empty array.
 */
package com.velsara.android.audiocycle.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.media.MediaMetadataRetriever;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velsara.android.IMusicPlaybackService;
import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.favorites.FavoritesManager;
import com.velsara.android.audiocycle.loader.FavoriteSongsLoader;
import com.velsara.android.audiocycle.loader.FolderSongsLoader;
import com.velsara.android.audiocycle.loader.PlaylistSongsLoader;
import com.velsara.android.audiocycle.loader.RecentSongsLoader;
import com.velsara.android.audiocycle.loader.MostPlayedSongsLoader;
import com.velsara.android.audiocycle.loader.TrackLoader;
import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.services.MusicPlaybackService;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class MusicUtils {

    /**
     * Content URI of the external audio table; track ids in this class are row ids under it.
     */
    private static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private MusicUtils() {
    }

    // # Library: queries

    /** Queries the content resolver; null when the provider is missing or refuses. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        // Every query in this class goes through here, so a missing resolver, an unsupported URI
        // or a denied permission all surface as a null cursor, which callers turn into -1, 0, null
        // or an empty array.
        try {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException | SecurityException ex) {
            return null;
        }
    }

    private static long[] queryIds(Context context, Uri uri, String column, String selection,
                                   String[] selectionArgs, String sortOrder) {
        // Reads one long column of every row into an array sized by the cursor's count; with no
        // cursor the result is empty, and the cursor is closed in the finally block on every path.
        final Cursor cursor = query(context, uri, new String[]{column}, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return new long[0];
        }
        try {
            final long[] ids = new long[cursor.getCount()];
            // moveToNext starts from before the first row, so the first pass reads row 0 into
            // ids[0].
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    /** The ids of the listed songs, in list order. */
    private static long[] ids(List<Song> songs) {
        // Duplicates are kept, so a song listed twice appears twice in the array handed to playAll
        // and the other callers.
        final long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    /** Distinct album ids of the listed songs, in list order (for artwork: the first found is shown). */
    private static long[] artworkIds(List<Song> songs) {
        // LinkedHashSet keeps the first occurrence of each album id in list order: songs from
        // albums 7, 3, 7, 9 give [7, 3, 9].
        final Set<Long> ordered = new LinkedHashSet<>();
        for (Song song : songs) {
            ordered.add(song.albumId);
        }
        final long[] ids = new long[ordered.size()];
        int i = 0;
        for (long albumId : ordered) {
            ids[i++] = albumId;
        }
        return ids;
    }

    public static long getAlbumIdForTrack(Context context, long trackId) {
        // The track id is bound as a selection argument; the result is -1 when no row matches or
        // the query fails.
        final Cursor cursor = query(context, AUDIO_URI, new String[]{MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(trackId)}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public static String getAlbumYear(Context context, long albumId) {
        // FIRST_YEAR is read as a string; null when no album has that id or the query fails.
        final Cursor cursor = query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.FIRST_YEAR},
                MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static int getAlbumSongCount(Context context, long albumId) {
        return queryInt(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums._ID, albumId);
    }

    public static int getArtistSongCount(Context context, long artistId) {
        return queryInt(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS, MediaStore.Audio.Artists._ID, artistId);
    }

    /**
     * Shared by the album and artist count lookups: reads one int column of the row whose id
     * column equals id, and gives 0 when there is no row or no cursor.
     */
    private static int queryInt(Context context, Uri uri, String column, String idColumn, long id) {
        final Cursor cursor = query(context, uri, new String[]{column}, idColumn + "=?",
                new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public static String getPlaylistName(Context context, long playlistId) {
        // null when no playlist has that id or the query fails.
        final Cursor cursor = query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                new String[]{String.valueOf(playlistId)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    // # Library: track id lists (the tracks the matching list screen shows, in its order)

    public static long[] getAlbumTrackIds(Context context, long albumId) {
        // TrackLoader takes the list kind by argument position: a genre id goes in the first slot,
        // "recentlyadded" in the second, an album id in the third and an artist id in the fourth,
        // with null elsewhere. loadInBackground is called directly here, so each of these calls
        // blocks the calling thread until the list is loaded.
        return ids(new TrackLoader(context, null, null, String.valueOf(albumId), null).loadInBackground());
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        return getAlbumTrackIds(context, albumId);
    }

    public static long[] getArtistTrackIds(Context context, long artistId) {
        return ids(new TrackLoader(context, null, null, null, String.valueOf(artistId)).loadInBackground());
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        return getArtistTrackIds(context, artistId);
    }

    public static long[] getGenreTrackIds(Context context, long genreId) {
        return ids(new TrackLoader(context, String.valueOf(genreId), null, null, null).loadInBackground());
    }

    public static long[] getSongIdsForGenre(Context context, long genreId) {
        return getGenreTrackIds(context, genreId);
    }

    public static long[] getFolderTrackIds(Context context, String path) {
        // Folder lists come from FolderSongsLoader for the given path, reduced to track ids in the
        // loader's order.
        return ids(new FolderSongsLoader(context, path).loadInBackground());
    }

    public static long[] getSongIdsForFolder(Context context, String path) {
        return getFolderTrackIds(context, path);
    }

    public static long[] getPlaylistTrackIds(Context context, long playlistId) {
        // Playlist ids are read straight from the playlist's members table, one AUDIO_ID per row,
        // sorted by PLAY_ORDER, rather than through a loader.
        return queryIds(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    public static long[] getSongListForPlaylist(Context context, long playlistId) {
        return getPlaylistTrackIds(context, playlistId);
    }

    public static long[] getRecentlyAddedIds(Context context) {
        return ids(new TrackLoader(context, null, "recentlyadded", null, null).loadInBackground());
    }

    public static long[] getRecentlyAddedTrackIds(Context context) {
        return getRecentlyAddedIds(context);
    }

    /** Favourite tracks still in the library, in the order they were added. */
    public static long[] getFavoriteTracks(Context context) {
        return ids(new FavoriteSongsLoader(context).loadInBackground());
    }

    public static long[] getFavouriteIds(Context context) {
        return getFavoriteTracks(context);
    }

    public static int getFavoritesCount(Context context) {
        // Counts by loading the whole favourites list, so it costs as much as getFavoriteTracks.
        return getFavoriteTracks(context).length;
    }

    /** Played tracks still in the library, the most recent first. */
    public static long[] getRecentlyPlayedTrackIds(Context context) {
        return ids(new RecentSongsLoader(context).loadInBackground());
    }

    public static long[] getRecentlyPlayedIds(Context context) {
        return getRecentlyPlayedTrackIds(context);
    }

    /** Played tracks still in the library, the most played first. */
    public static long[] getMostPlayedTracks(Context context) {
        return ids(new MostPlayedSongsLoader(context).loadInBackground());
    }

    public static long[] getMostPlayedIds(Context context) {
        return getMostPlayedTracks(context);
    }

    // # Library: artwork (distinct album ids of a list's tracks)

    public static long[] getArtistArtworkIds(Context context, long artistId) {
        // Same loaders and arguments as the id lists above, reduced to distinct album ids instead
        // of track ids.
        return artworkIds(new TrackLoader(context, null, null, null, String.valueOf(artistId)).loadInBackground());
    }

    public static long[] getGenreArtworkIds(Context context, long genreId) {
        return artworkIds(new TrackLoader(context, String.valueOf(genreId), null, null, null).loadInBackground());
    }

    public static long[] getFolderArtworkIds(Context context, String path) {
        return artworkIds(new FolderSongsLoader(context, path).loadInBackground());
    }

    public static long[] getPlaylistArtworkIds(Context context, long playlistId) {
        // Playlist artwork goes through PlaylistSongsLoader with the id passed as a string, while
        // getPlaylistTrackIds reads the members table directly.
        return artworkIds(new PlaylistSongsLoader(context, String.valueOf(playlistId)).loadInBackground());
    }

    public static long[] getRecentlyAddedArtworkIds(Context context) {
        return artworkIds(new TrackLoader(context, null, "recentlyadded", null, null).loadInBackground());
    }

    public static long[] getRecentlyPlayedArtworkIds(Context context) {
        return artworkIds(new RecentSongsLoader(context).loadInBackground());
    }

    /** Album ids of the favourites: the favourites header passes them to the artwork loader. */
    public static long[] getFavoriteArtworkIds(Context context) {
        return artworkIds(new FavoriteSongsLoader(context).loadInBackground());
    }

    /** Album ids of the most played tracks: the most-played header passes them to the artwork loader. */
    public static long[] getMostPlayedArtworkIds(Context context) {
        return artworkIds(new MostPlayedSongsLoader(context).loadInBackground());
    }

    // # Library: edits

    public static long createPlaylist(Context context, String name) {
        // Inserts a playlist row holding only its name; the new id is parsed from the returned
        // URI, or -1 when the insert returns none.
        final ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        final Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    public static void clearPlaylist(Context context, long playlistId) {
        // Deletes every member row of the playlist; the playlist row itself remains, so the
        // playlist stays and is empty.
        context.getContentResolver().delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null);
    }

    /** Appends the tracks to the end of the playlist. */
    public static void addToPlaylist(Context context, long[] trackIds, long playlistId) {
        if (trackIds == null || trackIds.length == 0) {
            return;
        }
        // Members URI of the playlist on the external volume; both the lookup of the last order
        // and the insert use it.
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int base = 0;
        // Sorting PLAY_ORDER descending puts the highest order first, so the first row gives the
        // last position in the playlist.
        final Cursor cursor = query(context, uri, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // New tracks continue after the highest order: with orders 0 to 4, base is 5 and
                // three new tracks get 5, 6 and 7. An empty playlist or a null cursor leaves base
                // at 0.
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        final ContentValues[] rows = new ContentValues[trackIds.length];
        for (int i = 0; i < trackIds.length; i++) {
            rows[i] = new ContentValues(2);
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, trackIds[i]);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        // The toast reports the number of rows bulkInsert says it added, which can differ from the
        // number requested.
        final int added = context.getContentResolver().bulkInsert(uri, rows);
        Toast.makeText(context, context.getResources().getQuantityString(
                R.plurals.library_tracks_added, added, added), Toast.LENGTH_SHORT).show();
    }

    /** Deletes the tracks' files and media store rows, and forgets them in favourites and history. */
    public static void deleteTracks(Context context, long[] trackIds) {
        final ContentResolver resolver = context.getContentResolver();
        for (long id : trackIds) {
            final Uri uri = ContentUris.withAppendedId(AUDIO_URI, id);
            String path = null;
            // The path is read before the row is deleted, since a deleted row can no longer be
            // queried; the file is then removed only when a path was found.
            final Cursor cursor = query(context, uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            resolver.delete(uri, null, null);
            if (path != null) {
                new File(path).delete();
            }
        }
        // All the ids are dropped from favourites in one call after the loop, whether or not each
        // delete succeeded.
        FavoritesManager.getInstance(context).removeTracks(trackIds);
    }

    public static void setRingtone(Context context, long trackId) {
        final Uri uri = ContentUris.withAppendedId(AUDIO_URI, trackId);
        // Points the system's default ringtone at the track's content URI, then confirms with a
        // toast.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(context, R.string.library_ringtone_set, Toast.LENGTH_SHORT).show();
    }

    /** Sends the tracks' content URIs to another app. */
    public static void shareTracks(Context context, long[] trackIds) {
        if (trackIds == null || trackIds.length == 0) {
            return;
        }
        final Intent intent;
        // One track is sent as a single EXTRA_STREAM with ACTION_SEND, more as a list with
        // ACTION_SEND_MULTIPLE; null or empty input has already returned.
        if (trackIds.length == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(AUDIO_URI, trackIds[0]));
        } else {
            final ArrayList<Uri> uris = new ArrayList<>(trackIds.length);
            for (long id : trackIds) {
                uris.add(ContentUris.withAppendedId(AUDIO_URI, id));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final Intent chooser = Intent.createChooser(intent, context.getString(R.string.library_share_tracks));
        // Starting an activity from a context that is not an Activity needs NEW_TASK, so the flag
        // is added only in that case.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Deletes the app's cached files (album art and other caches); {@code notify} shows a toast when done. */
    public static void clearCache(Context context, boolean notify) {
        // Both cache dirs are emptied but kept; getExternalCacheDir may return null when external
        // storage is not available, which deleteContents treats as nothing to do.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        if (notify) {
            Toast.makeText(context, R.string.library_cache_cleared, Toast.LENGTH_SHORT).show();
        }
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a missing or unreadable directory, and the recursion stops
        // there.
        final File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory is emptied before its own delete, since File.delete does not remove
                // a directory that still has entries.
                deleteContents(file);
            }
            file.delete();
        }
    }

    // # Library: formatting

    /** m:ss, or h:mm:ss from one hour on. */
    public static String formatTime(Context context, int secs) {
        // Integer division splits the seconds. For 3725, hours is 1, minutes 3725 / 60 % 60 = 2
        // and seconds 5, for the long format. For 125, the short format gets minutes 2 and seconds
        // 5; its minutes are not reduced modulo 60, because hours is 0 there.
        final int hours = secs / 3600;
        if (hours > 0) {
            return context.getString(R.string.library_time_long, hours, secs / 60 % 60, secs % 60);
        }
        return context.getString(R.string.library_time_short, secs / 60, secs % 60);
    }

    public static String makeTimeString(Context context, int secs) {
        return formatTime(context, secs);
    }

    public static String formatDuration(Context context, int secs) {
        return formatTime(context, secs);
    }

    public static String formatSongCount(Context context, int count) {
        // count is passed both to choose the plural form and as the format argument.
        return context.getResources().getQuantityString(R.plurals.library_songs, count, count);
    }

    public static String getSongCountLabel(Context context, int count) {
        return formatSongCount(context, count);
    }

    public static String makeCountLabel(Context context, int count) {
        return formatSongCount(context, count);
    }

    public static String formatAlbumCount(Context context, int count) {
        return context.getResources().getQuantityString(R.plurals.library_albums, count, count);
    }

    // # Playback: binding to MusicPlaybackService

    private static IMusicPlaybackService sService;
    /**
     * One entry per live binding, keyed by the wrapper that bindService made. Weak keys let an
     * entry go once no MusicServiceBinding holds its wrapper, and unbindService checks whether the
     * map is empty to clear the shared service.
     */
    private static final WeakHashMap<Context, ServiceBinder> sConnectionMap = new WeakHashMap<>();

    /** One client's binding to the playback service; pass it back to unbindService. */
    public static final class MusicServiceBinding {
        /**
         * The wrapper is both the map key and the context that unbindService unbinds with, so it
         * must be the same instance bindService registered.
         */
        private final ContextWrapper wrappedContext;

        private MusicServiceBinding(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    /**
     * Connection handed to the system: it sets or clears the shared service and passes each event
     * on to the caller's callback when there is one.
     */
    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        private ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The shared service is set before the callback runs, so the callback can already use
            // the playback calls.
            sService = IMusicPlaybackService.Stub.asInterface(service);
            if (callback != null) {
                callback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            // Cleared after the callback, so the callback still sees the old reference while it
            // handles the disconnect.
            sService = null;
        }
    }

    /** Starts the playback service and binds the caller to it; null when it cannot be bound. */
    public static MusicServiceBinding bindService(Context context, ServiceConnection callback) {
        // A new wrapper per call gives each binding its own map key, even when several bindings
        // come from the same context.
        final ContextWrapper wrapper = new ContextWrapper(context);
        try {
            wrapper.startService(new Intent(wrapper, MusicPlaybackService.class));
        } catch (IllegalStateException ignored) {
            // not allowed from the background: the binding below creates it
        }
        final ServiceBinder binder = new ServiceBinder(callback);
        // The binder is recorded only when bindService returns true; on false nothing is kept and
        // null is returned.
        if (wrapper.bindService(new Intent(wrapper, MusicPlaybackService.class), binder, Context.BIND_AUTO_CREATE)) {
            sConnectionMap.put(wrapper, binder);
            return new MusicServiceBinding(wrapper);
        }
        return null;
    }

    public static MusicServiceBinding bindToService(Context context, ServiceConnection callback) {
        return bindService(context, callback);
    }

    public static void unbindService(MusicServiceBinding binding) {
        if (binding == null) {
            return;
        }
        // Removing by the binding's wrapper makes a second unbind of the same binding a no-op,
        // since its entry is already gone.
        final ServiceBinder binder = sConnectionMap.remove(binding.wrappedContext);
        if (binder == null) {
            return;
        }
        binding.wrappedContext.unbindService(binder);
        // The shared service is cleared only when no binding remains, so the other clients keep
        // working after one of them unbinds.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    public static void unbindFromService(MusicServiceBinding binding) {
        unbindService(binding);
    }

    /** Unregisters a receiver registered on the application context; one not registered is ignored. */
    public static void unregisterReceiver(BroadcastReceiver receiver, Context context) {
        try {
            // Unregisters from the application context, so the receiver must have been registered
            // there; the IllegalArgumentException thrown for an unknown receiver is swallowed.
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    // # Playback: transport

    public static boolean isPlaying() {
        try {
            // Pattern of all the playback calls below: no service or a RemoteException gives the
            // neutral answer, here false.
            return sService != null && sService.isPlaying();
        } catch (RemoteException ignored) {
            return false;
        }
    }

    public static void togglePlayback() {
        try {
            if (sService != null) {
                // Reads the state and then acts on it in two separate remote calls; the pause
                // argument is the same true that pause passes.
                if (sService.isPlaying()) {
                    sService.pause(true);
                } else {
                    sService.play();
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void pause() {
        try {
            if (sService != null) {
                sService.pause(true);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Holding the album art stops the music until it is let go (then togglePlayback resumes it). */
    public static void stopScrubbing() {
        // Same call as pause, under the name used while the art is held.
        pause();
    }

    public static void next() {
        try {
            if (sService != null) {
                sService.next();
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Previous track, or the start of this one when past its first 3 s. */
    public static void previous() {
        try {
            if (sService != null) {
                sService.prev();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void seek(long ms) {
        try {
            if (sService != null) {
                sService.seek(ms);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Position in ms; -1 when nothing is open. */
    public static long position() {
        try {
            // -1 also when no service is bound or the call fails.
            return sService != null ? sService.position() : -1;
        } catch (RemoteException ignored) {
            return -1;
        }
    }

    /** Duration in ms; -1 when nothing is open. */
    public static long getDuration() {
        try {
            return sService != null ? sService.duration() : -1;
        } catch (RemoteException ignored) {
            return -1;
        }
    }

    /** Left/right volume of the player (balance), 0..1 each. */
    public static void setPlayerVolume(float left, float right) {
        try {
            if (sService != null) {
                // Both channel values are passed on unchanged; nothing here clamps them to 0..1.
                sService.setVolume(left, right);
            }
        } catch (RemoteException ignored) {
        }
    }

    // # Playback: current track

    public static String getTrackName() {
        try {
            return sService != null ? sService.getTrackName() : null;
        } catch (RemoteException ignored) {
            return null;
        }
    }

    public static String getTitle() {
        return getTrackName();
    }

    public static String getTrackTitle() {
        return getTrackName();
    }

    public static String getCurrentTitle() {
        return getTrackName();
    }

    public static String getArtistName() {
        try {
            return sService != null ? sService.getArtistName() : null;
        } catch (RemoteException ignored) {
            return null;
        }
    }

    public static String getArtist() {
        return getArtistName();
    }

    public static String getCurrentArtist() {
        return getArtistName();
    }

    public static String getCurrentArtistName() {
        return getArtistName();
    }

    public static String getAlbumName() {
        try {
            return sService != null ? sService.getAlbumName() : null;
        } catch (RemoteException ignored) {
            return null;
        }
    }

    public static String getAlbum() {
        return getAlbumName();
    }

    public static String getCurrentAlbum() {
        return getAlbumName();
    }

    public static String getCurrentAlbumName() {
        return getAlbumName();
    }

    public static long getCurrentAlbumId() {
        try {
            return sService != null ? sService.getAlbumId() : -1;
        } catch (RemoteException ignored) {
            return -1;
        }
    }

    public static long getAlbumId() {
        return getCurrentAlbumId();
    }

    public static long getCurrentArtistId() {
        try {
            return sService != null ? sService.getArtistId() : -1;
        } catch (RemoteException ignored) {
            return -1;
        }
    }

    public static long getCurrentAudioId() {
        try {
            return sService != null ? sService.getAudioId() : -1;
        } catch (RemoteException ignored) {
            return -1;
        }
    }

    public static long getCurrentSongId() {
        return getCurrentAudioId();
    }

    // # Playback: queue

    public static long[] getQueue() {
        try {
            if (sService != null) {
                // The service's array is returned when bound; with no service or on failure a new
                // empty array is returned instead.
                return sService.getQueue();
            }
        } catch (RemoteException ignored) {
        }
        return new long[0];
    }

    public static long[] getTrackIds() {
        return getQueue();
    }

    public static int getQueuePosition() {
        try {
            // -1 when no service is bound or the call fails, so callers must handle a negative
            // position.
            return sService != null ? sService.getQueuePosition() : -1;
        } catch (RemoteException ignored) {
            return -1;
        }
    }

    /** Plays the queue entry; notifyPager moves the player's art pager to it (queue taps; the pager itself passes false). */
    public static void setQueuePosition(int position, boolean notifyPager) {
        try {
            if (sService != null) {
                sService.setQueuePosition(position, notifyPager);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void moveQueueItem(int from, int to) {
        try {
            if (sService != null) {
                sService.moveQueueItem(from, to);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Removes the queue entries first..last (inclusive). */
    public static void removeTracks(int first, int last) {
        try {
            if (sService != null) {
                sService.removeTracks(first, last);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Tells the players that the queue order changed (after a drag in the queue). */
    public static void notifyQueueChanged() {
        try {
            if (sService != null) {
                sService.notifyQueueChanged();
            }
        } catch (RemoteException ignored) {
        }
    }

    // # Playback: play lists

    /** Replaces the queue with the list and plays from position. */
    public static void playAll(long[] list, int position) {
        try {
            // Null or empty lists do nothing, so playing an empty favourites, history or playlist
            // leaves the current queue as it is.
            if (sService != null && list != null && list.length > 0) {
                sService.open(list, position);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void play(long[] list, int position) {
        playAll(list, position);
    }

    public static void playTracks(int position, List<Song> songs) {
        // Builds the same id array as ids(songs) and hands it to playAll with the tapped position.
        final long[] list = new long[songs.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = songs.get(i).id;
        }
        playAll(list, position);
    }

    /** Puts the tracks right after the current one. */
    public static void playNext(long[] list) {
        try {
            if (sService != null && list != null && list.length > 0) {
                // The second enqueue argument picks the spot: true here, false in addToQueue.
                sService.enqueue(list, true);
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Appends the tracks to the queue. */
    public static void addToQueue(Context context, long[] list) {
        try {
            if (sService != null && list != null && list.length > 0) {
                sService.enqueue(list, false);
                // The toast is shown only after enqueue returned without throwing, and it counts
                // the tracks requested.
                Toast.makeText(context, context.getResources().getQuantityString(
                        R.plurals.queue_tracks_added, list.length, list.length), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void playPlaylist(Context context, long playlistId) {
        // The playlist, favourites, recently played and most-played shortcuts all start playback
        // at position 0 of the loaded list.
        playAll(getPlaylistTrackIds(context, playlistId), 0);
    }

    public static void playFavorites(Context context) {
        playAll(getFavoriteTracks(context), 0);
    }

    public static void playFavourites(Context context) {
        playFavorites(context);
    }

    public static void playRecentlyPlayed(Context context) {
        playAll(getRecentlyPlayedTrackIds(context), 0);
    }

    public static void playMostPlayed(Context context) {
        playAll(getMostPlayedTracks(context), 0);
    }

    // # Playback: favourite, sleep timer, sensors

    /** Adds the current track to the favourites or takes it out. */
    public static void toggleFavorite() {
        try {
            if (sService != null) {
                sService.toggleFavorite();
            }
        } catch (RemoteException ignored) {
        }
    }

    /** Pauses the music after the given minutes; 0 turns the timer off. */
    public static void setSleepTimer(int minutes) {
        try {
            if (sService != null) {
                // minutes is passed on unchanged; isSleepTimerActive asks the service whether a
                // timer is running.
                sService.setSleepTimer(minutes);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static boolean isSleepTimerActive() {
        try {
            return sService != null && sService.isSleepTimerActive();
        } catch (RemoteException ignored) {
            return false;
        }
    }

    /** The service starts or stops listening to shakes as Prefs.isShakeListenerEnabled now says. */
    public static void updateShakeListener() {
        try {
            if (sService != null) {
                sService.updateShakeListener();
            }
        } catch (RemoteException ignored) {
        }
    }

    /** The service starts or stops listening to the proximity sensor as Prefs.isProximityListenerEnabled now says. */
    public static void updateProximityListener() {
        try {
            if (sService != null) {
                sService.updateProximityListener();
            }
        } catch (RemoteException ignored) {
        }
    }

    /** The service moves its effects onto the engine Prefs.isUseAudioEngine now chooses. */
    public static void updateAudioEngine() {
        try {
            if (sService != null) {
                sService.updateAudioEngine();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Media store album art table; its rows map an album id to an image path.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /** Keeps the picture as the album's art: a JPEG in the app's files, registered with the media store. */
    public static void setAlbumArt(long albumId, Context context, BitmapDrawable drawable) {
        // Nothing is written when there is no drawable or it holds no bitmap.
        if (drawable == null || drawable.getBitmap() == null) {
            return;
        }
        final File dir = new File(context.getFilesDir(), "albumart");
        dir.mkdirs();
        // One file per album, named by its id (album 42 gives albumart/42.jpg), so a new picture
        // overwrites the old one.
        final File file = new File(dir, albumId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; an IOException while writing returns before the media store is
            // touched.
            drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        // The old art row is deleted before the insert, so the album keeps a single row, pointing
        // at the new file.
        resolver.delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
        final ContentValues values = new ContentValues(2);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        resolver.insert(ALBUM_ART_URI, values);
    }

    public static void saveAlbumArt(long albumId, Context context, BitmapDrawable drawable) {
        setAlbumArt(albumId, context, drawable);
    }

    /** Goes back to the picture embedded in the album's tracks; without one the album has no art. */
    public static void useEmbeddedArt(Context context, long albumId) {
        // Tracks are tried in album list order, and the first embedded picture that decodes
        // becomes the art.
        for (long id : getAlbumTrackIds(context, albumId)) {
            String path = null;
            final Cursor cursor = query(context, ContentUris.withAppendedId(AUDIO_URI, id),
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            byte[] picture = null;
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Any RuntimeException from setting the source or reading the picture is caught,
                // so one bad track does not stop the loop; release runs every time and its own
                // failure is ignored.
                retriever.setDataSource(path);
                picture = retriever.getEmbeddedPicture();
            } catch (RuntimeException e) {
                // unreadable file: try the next track
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // decodeByteArray gives null for data it cannot decode, which also moves on to the
            // next track.
            final Bitmap bitmap = picture != null ? BitmapFactory.decodeByteArray(picture, 0, picture.length) : null;
            if (bitmap != null) {
                setAlbumArt(albumId, context, new BitmapDrawable(context.getResources(), bitmap));
                return;
            }
        }
        // Reached only when no track gave a bitmap: both the saved JPEG and the media store row
        // for the album are deleted.
        new File(new File(context.getFilesDir(), "albumart"), albumId + ".jpg").delete();
        context.getContentResolver().delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
    }
}
