package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Lyrics kept as text files, one per track, in "lyrics" under the app's files dir; and a small
 * object store (Java serialization, one file per key, in "objects" under the files dir) for EQ
 * presets and video positions.
 */
public final class LyricsUtils {

    private static final String TAG = "LyricsUtils";
    private static final String LYRICS_DIR = "lyrics";
    private static final String OBJECTS_DIR = "objects";

    private LyricsUtils() {
    }

    /** The file name a track's lyrics are kept under: title, artist and album, made safe for a file name. */
    public static String getLyricsKey(String title, String artist, String album) {
        final String name = part(title) + " - " + part(artist) + " - " + part(album);
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_") + ".txt";
    }

    public static String getLyrics(String title, String artist, String album) {
        return getLyricsKey(title, artist, album);
    }

    public static String getLyricsFileName(String title, String artist, String album) {
        return getLyricsKey(title, artist, album);
    }

    /** The same key as getLyricsKey, with its arguments in the reverse order. */
    public static String getLyricsPath(String album, String artist, String title) {
        return getLyricsKey(title, artist, album);
    }

    private static String part(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * The lyrics kept under the key, or null if there are none. {@code trim} drops the leading and
     * trailing blank space (for showing); without it the text comes back as it was saved (for editing).
     */
    public static String loadLyrics(Context context, String key, boolean trim) {
        final File file = new File(new File(context.getFilesDir(), LYRICS_DIR), key);
        if (!file.isFile()) {
            return null;
        }
        try {
            final String text = new String(readAll(file), StandardCharsets.UTF_8);
            return trim ? text.trim() : text;
        } catch (IOException e) {
            Log.w(TAG, "cannot read lyrics " + key, e);
            return null;
        }
    }

    public static String readLyrics(Context context, String key, boolean trim) {
        return loadLyrics(context, key, trim);
    }

    public static String getLyricsFromFile(Context context, String key, boolean trim) {
        return loadLyrics(context, key, trim);
    }

    public static void saveLyrics(Context context, String lyrics, String key) {
        final File dir = new File(context.getFilesDir(), LYRICS_DIR);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(lyrics.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot save lyrics " + key, e);
        }
    }

    /** True if lyrics were kept under the key and are now gone. */
    public static boolean deleteLyrics(Context context, String key) {
        return new File(new File(context.getFilesDir(), LYRICS_DIR), key).delete();
    }

    /** Keeps a Serializable object under the key, replacing what was there. */
    public static void saveObject(Context context, Object object, String key) {
        final File dir = new File(context.getFilesDir(), OBJECTS_DIR);
        dir.mkdirs();
        final File file = new File(dir, key);
        final File temp = new File(dir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.w(TAG, "cannot save " + key, e);
            temp.delete();
            return;
        }
        if (!temp.renameTo(file)) {
            Log.w(TAG, "cannot save " + key);
            temp.delete();
        }
    }

    /** The object kept under the key, or null if there is none or it cannot be read. */
    public static Object loadObject(Context context, String key) {
        final File file = new File(new File(context.getFilesDir(), OBJECTS_DIR), key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, "cannot read " + key, e);
            return null;
        }
    }

    private static byte[] readAll(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            final byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                final int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return read == data.length ? data : java.util.Arrays.copyOf(data, read);
        }
    }
}
