package com.velsara.android.audiocycle.loader;

import android.content.Context;

/** The videos that lie directly in a folder, by title. */
public class FolderVideoLoader extends VideoLoader {

    public FolderVideoLoader(Context context, String path) {
        super(context, null, path);
    }
}
