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
 * Stand-in for the online video search that VideoSheetFragment calls (a GET of
 * {@code <search url>?key=..&q=..&part=snippet,id&maxResults=N}); the real service cannot be reached here.
 * A tiny HTTP server on 127.0.0.1 (a free port) that answers that request from the clips it holds:
 * the clips whose title holds every word of {@code q} (any case), at most {@code maxResults}, as
 * {@code {"items":[{"id":{"videoId":..},"snippet":{"title":..,"thumbnails":{"medium":{"url":..}}}}]}}.
 * A request without {@code key} is answered 403, any other path 404. Point the app at {@link #getSearchUrl()}
 * through the {@code video_search_url} setting.
 */
public class VideoSearchServer {

    private static final String PATH = "/youtube/v3/search";

    private final List<String[]> clips = new ArrayList<>();
    private ServerSocket socket;
    private Thread thread;

    /** Adds a clip the search can find. */
    public synchronized VideoSearchServer addClip(String videoId, String title, String thumbnailUrl) {
        clips.add(new String[]{videoId, title, thumbnailUrl});
        return this;
    }

    public void start() throws IOException {
        socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(new Runnable() {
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
        }, "video-search-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The address to use as the search URL. */
    public String getSearchUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + PATH;
    }

    private void answer(Socket client) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = reader.readLine();
        String line;
        while ((line = reader.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        int status;
        String body;
        if (parts.length < 2 || !parts[0].equals("GET") || !parts[1].split("\\?")[0].equals(PATH)) {
            status = 404;
            body = "{\"error\":\"not found\"}";
        } else {
            String query = parts[1].contains("?") ? parts[1].substring(parts[1].indexOf('?') + 1) : "";
            String key = param(query, "key");
            if (key == null || key.isEmpty()) {
                status = 403;
                body = "{\"error\":\"no key\"}";
            } else {
                status = 200;
                String max = param(query, "maxResults");
                body = search(param(query, "q"), max == null ? 5 : Integer.parseInt(max));
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private synchronized String search(String q, int max) {
        String[] words = q == null ? new String[0] : q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JSONArray items = new JSONArray();
        try {
            for (String[] clip : clips) {
                if (items.length() >= max) {
                    break;
                }
                String title = clip[1].toLowerCase(Locale.ROOT);
                boolean found = true;
                for (String word : words) {
                    found &= title.contains(word);
                }
                if (found) {
                    items.put(new JSONObject()
                            .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", clip[0]))
                            .put("snippet", new JSONObject().put("title", clip[1]).put("thumbnails",
                                    new JSONObject().put("medium", new JSONObject().put("url", clip[2])))));
                }
            }
            return new JSONObject().put("items", items).toString();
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
