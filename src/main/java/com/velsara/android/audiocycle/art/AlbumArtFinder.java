package com.velsara.android.audiocycle.art;

import com.velsara.android.audiocycle.loader.CallbackTask;
import com.velsara.android.audiocycle.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches an online music catalogue for an album's cover art and hands the image URLs to its callback on the
 * main thread (null when the search failed).
 */
public class AlbumArtFinder {

    public interface Callback {
        void onAlbumArtFound(ArrayList<String> urls);
    }

    /** The catalogue's album search; the terms are appended. */
    static String searchUrl = "https://itunes.apple.com/search?media=music&entity=album&limit=20&term=";

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void search(final String album, final String artist) {
        new CallbackTask(new CallbackTask.TaskCallback() {
            @Override
            public Object doInBackground(Object... params) {
                try {
                    String json = NetworkUtils.fetchText(searchUrl + URLEncoder.encode(artist + " " + album, "UTF-8"));
                    JSONArray results = new JSONObject(json).getJSONArray("results");
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        // the catalogue names a 100 px thumbnail; the same path serves larger sizes
                        String url = results.getJSONObject(i).optString("artworkUrl100", "").replace("100x100", "600x600");
                        if (!url.isEmpty() && !urls.contains(url)) {
                            urls.add(url);
                        }
                    }
                    return urls;
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result) {
                if (callback != null) {
                    callback.onAlbumArtFound((ArrayList<String>) result);
                }
            }
        }).execute();
    }
}
