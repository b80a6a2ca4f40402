package com.velsara.android.audiocycle.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.velsara.android.audiocycle.image.ImageLoader;

/**
 * Video thumbnails by video file path (the video list rows): a frame of the video, made in the background
 * and kept in the memory cache by path; the loading image stays when no frame can be read.
 */
public class MediaArtLoader extends ImageLoader {

    public MediaArtLoader(Context context) {
        super(context);
    }

    public void addImageCache(Context context) {
        initCache(context);
    }

    public void init() {
        start();
    }

    public void setExitTasksEarly(boolean exit) {
        setExitEarly(exit);
    }

    @Override
    protected Bitmap fetch(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
