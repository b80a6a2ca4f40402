/*
 * Plain mutable holder for a playlist's id, name and number of songs.
 */
package com.velsara.android.audiocycle.model;

public class Playlist {
    public long id;
    public String name;
    public int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
