package com.velsara.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the online album catalogue that art.AlbumArtFinder searches (a GET of
 * {@code <search url>?media=music&entity=album&limit=N&term=<artist album>}); the real service cannot be reached
 * here. A tiny HTTP server on 127.0.0.1 (a free port) that answers that request from the album covers it holds:
 * the albums whose "artist album" holds every word of {@code term} (any case), at most {@code limit}, as
 * {@code {"resultCount":n,"results":[{"artistName":..,"collectionName":..,"artworkUrl100":..}]}}; the artwork
 * URLs ({@code /image/<n>/<W>x<H>bb.jpg}, any size) answer with the cover's bytes as held. A search without
 * {@code term} is answered 400, any other path 404. Point the app at {@link #getSearchUrl()} through the
 * {@code album_art_search_url} setting.
 */
public class AlbumArtSearchServer {

    private static final String PATH = "/search";
    private static final String IMAGES = "/image/";

    private final List<Object[]> albums = new ArrayList<>();
    private ServerSocket socket;

    /** Adds an album the search can find, with its cover image (PNG or JPEG bytes). */
    public synchronized AlbumArtSearchServer addAlbum(String artist, String album, byte[] cover) {
        albums.add(new Object[]{artist, album, cover});
        return this;
    }

    public void start() throws IOException {
        socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        answer(client);
                    } catch (IOException ignored) {
                        // closed, or the client went away
                    }
                }
            }
        }, "album-art-search-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The address to use as the search URL. */
    public String getSearchUrl() {
        return base() + PATH;
    }

    private String base() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private void answer(Socket client) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String path = parts.length < 2 ? "" : parts[1].split("\\?")[0];
        int status = 404;
        String type = "application/json; charset=utf-8";
        byte[] body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        if (parts.length >= 2 && parts[0].equals("GET") && path.equals(PATH)) {
            String query = parts[1].contains("?") ? parts[1].substring(parts[1].indexOf('?') + 1) : "";
            String term = param(query, "term");
            if (term == null || term.trim().isEmpty()) {
                status = 400;
                body = "{\"error\":\"no term\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                String limit = param(query, "limit");
                status = 200;
                body = search(term, limit == null ? 50 : Integer.parseInt(limit)).getBytes(StandardCharsets.UTF_8);
            }
        } else if (parts.length >= 2 && parts[0].equals("GET") && path.startsWith(IMAGES)) {
            byte[] cover = cover(path.substring(IMAGES.length()).split("/")[0]);
            if (cover != null) {
                status = 200;
                type = cover.length > 1 && cover[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                body = cover;
            }
        }
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private synchronized byte[] cover(String index) {
        try {
            int i = Integer.parseInt(index);
            return i >= 0 && i < albums.size() ? (byte[]) albums.get(i)[2] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private synchronized String search(String term, int limit) {
        String[] words = term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONArray results = new JSONArray();
        try {
            for (int i = 0; i < albums.size() && results.length() < limit; i++) {
                Object[] album = albums.get(i);
                String text = (album[0] + " " + album[1]).toLowerCase(Locale.ROOT);
                boolean found = true;
                for (String word : words) {
                    found &= text.contains(word);
                }
                if (found) {
                    results.put(new JSONObject()
                            .put("wrapperType", "collection")
                            .put("artistName", album[0])
                            .put("collectionName", album[1])
                            .put("artworkUrl100", base() + IMAGES + i + "/100x100bb.jpg"));
                }
            }
            return new JSONObject().put("resultCount", results.length()).put("results", results).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
