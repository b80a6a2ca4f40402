/*
 * Plain mutable holder for an album row. title starts as a copy of name, and year is kept as the
 * string passed in.
 */
package com.velsara.android.audiocycle.model;

public class Album {
    public long id;
    public String name;
    public String title;
    public String artist;
    public String year;
    public int songCount;

    public Album(long id, String name, String artist, int songCount, String year) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.artist = artist;
        this.songCount = songCount;
        this.year = year;
    }

}
