/*
 * Immutable video entry as VideoLoader builds it: id, title, file path and a duration already
 * formatted for display. The duration is empty when the store reports less than one second.
 */
package com.velsara.android.audiocycle.model;

public class VideoItem {
    private final long id;
    private final String title;
    private final String path;
    private final String duration;

    public VideoItem(long id, String title, String path, String duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }
}
