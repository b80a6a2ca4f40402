/*
 * Immutable folder entry holding a display name, a full path and a single count. getSongCount and
 * getCount both return that count unchanged.
 */
package com.velsara.android.audiocycle.model;

public class Folder {
    private final String name;
    private final String path;
    private final int count;

    public Folder(String name, String path, int count) {
        this.name = name;
        this.path = path;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSongCount() {
        return count;
    }

    public int getCount() {
        return count;
    }
}
