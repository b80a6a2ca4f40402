package com.velsara.android.audiocycle.model;

public class Song {
    public long id;
    public long artistId;
    public long albumId;
    /** Row id of this track in a playlist's members table (PlaylistSongsLoader). */
    public long playlistSongId;
    public String title;
    public String artist;
    public String album;
    /** Already formatted for display. */
    public String duration;

    public Song(long id, long artistId, String title, String artist, long albumId, String duration, String album) {
        this.id = id;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
        this.duration = duration;
        this.album = album;
    }
}
