package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.model.Song;
import com.velsara.android.audiocycle.util.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tracks of a user playlist in play order, each with its member row id ({@link Song#playlistSongId}).
 * No track is left out: list positions are the play order positions that moving an item uses.
 */
public class PlaylistSongsLoader extends ContextLoader<List<Song>> {

    private final String playlistId;

    public PlaylistSongsLoader(Context context, String playlistId) {
        super(context);
        this.playlistId = playlistId;
    }

    @Override
    public List<Song> loadInBackground() {
        final Context context = getContext();
        final int memberColumn = TrackLoader.PROJECTION.length;
        final String[] projection = Arrays.copyOf(TrackLoader.PROJECTION, memberColumn + 1);
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        projection[memberColumn] = MediaStore.Audio.Playlists.Members._ID;
        final List<Song> songs = new ArrayList<>();
        final Cursor cursor = MusicUtils.query(context,
                MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId)),
                projection, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final Song song = TrackLoader.readSong(context, cursor);
                song.playlistSongId = cursor.getLong(memberColumn);
                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }
}
