/*
 * Small HTTP and connectivity helpers: openStream opens a GET connection and returns its body
 * stream, fetchText reads that stream fully into a string, and isNetworkAvailable checks the
 * active network against the album art Wi-Fi-only preference.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {
    /**
     * Waits at most 15 s to connect and 10 s between reads; getInputStream throws IOException for
     * error status codes, and the caller must close the returned stream.
     */
    public static InputStream openStream(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }

    public static boolean isNetworkAvailable(final Context context) {
        boolean networkAvailable = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            boolean wifiOnly = Prefs.isAlbumArtWifiOnly(context);
            boolean isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            // With Wi-Fi-only on, a mobile connection gives false; with it off, any connected
            // network gives true.
            networkAvailable = !wifiOnly || isWifi;
        }

        return networkAvailable;
    }

    public static String fetchText(String link) throws IOException {
        InputStream stream = openStream(link);
        String data;
        try {
            InputStreamReader isr = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line, including the last, ends with a newline, so the lines "a" and "b"
                // yield "a\nb\n"; the reader uses the platform default charset.
                sb.append(line).append("\n");
            }
            data = sb.toString();
        } finally {
            stream.close();
        }
        return data;
    }
}
