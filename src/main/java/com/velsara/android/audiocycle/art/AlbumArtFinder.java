package com.velsara.android.audiocycle.art;

import android.content.Context;
import android.preference.PreferenceManager;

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
 * main thread (null when the search failed or found nothing).
 */
public class AlbumArtFinder {

    public interface Callback {
        void onAlbumArtFound(ArrayList<String> urls);
    }

    /** Setting that holds the address of the catalogue's album search (a test points it at a local stand-in). */
    public static final String SEARCH_URL_KEY = "album_art_search_url";

    /** The catalogue's album search; the query and the terms are appended. */
    static final String SEARCH_URL = "https://itunes.apple.com/search";

    private Callback callback;
    private Context context;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The context whose default settings name the search address. */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void search(final String album, final String artist) {
        final String searchUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SEARCH_URL_KEY, SEARCH_URL) + "?media=music&entity=album&limit=20&term=";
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
                    return urls.isEmpty() ? null : urls;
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
