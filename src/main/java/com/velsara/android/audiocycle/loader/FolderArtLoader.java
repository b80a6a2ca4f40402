package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.util.MusicUtils;

import java.io.File;

/**
 * Video folder icons by folder path (the video folders page): the thumbnail of the first of the folder's
 * videos (by title) that yields one, as {@link MediaArtLoader} makes it; else the loading image stays.
 */
public class FolderArtLoader extends MediaArtLoader {

    private final Context context;

    public FolderArtLoader(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    protected Bitmap fetch(String folder) {
        Cursor cursor = MusicUtils.query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{folder + "/%"}, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && folder.equals(new File(path).getParent())) {
                    Bitmap bitmap = super.fetch(path);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
