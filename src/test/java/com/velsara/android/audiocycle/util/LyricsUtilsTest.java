/*
 * Exercises the stores in LyricsUtils. Lyrics text is kept per track under a key built from three
 * names. It is read back raw for editing or trimmed for display, replaced by a later save and
 * removed by delete. A general object store keeps serialised values by key and reads a missing or
 * unreadable entry as null.
 */
package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LyricsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lyricsAreSavedLoadedAndDeletedPerTrack() {
        // Four lookup methods must agree on one key for the same track, and a different title must
        // give a different key.
        String key = LyricsUtils.getLyricsKey("Highway/Road", "AC/DC", "Back in Black");
        // the player asks with album first; every name leads to the same file
        assertEquals(key, LyricsUtils.getLyricsPath("Back in Black", "AC/DC", "Highway/Road"));
        assertEquals(key, LyricsUtils.getLyrics("Highway/Road", "AC/DC", "Back in Black"));
        assertEquals(key, LyricsUtils.getLyricsFileName("Highway/Road", "AC/DC", "Back in Black"));
        assertFalse(key.equals(LyricsUtils.getLyricsKey("Highway/Road", "AC/DC", "Live")));
        assertNull(LyricsUtils.loadLyrics(context, key, true));

        LyricsUtils.saveLyrics(context, "  Living easy\nLoving free\n\n", key);
        // The boolean picks the form: false returns the text exactly as saved, while true drops
        // surrounding blank space and trailing newlines.
        assertEquals("  Living easy\nLoving free\n\n", LyricsUtils.loadLyrics(context, key, false)); // for editing
        assertEquals("Living easy\nLoving free", LyricsUtils.readLyrics(context, key, true)); // for showing
        assertEquals("Living easy\nLoving free", LyricsUtils.getLyricsFromFile(context, key, true));
        LyricsUtils.saveLyrics(context, "Season ticket", key);
        assertEquals("Season ticket", LyricsUtils.loadLyrics(context, key, true));

        // Delete reports true only when there was a file to remove, so the second call gives
        // false.
        assertTrue(LyricsUtils.deleteLyrics(context, key));
        assertNull(LyricsUtils.loadLyrics(context, key, true));
        assertFalse(LyricsUtils.deleteLyrics(context, key));
    }

    @Test
    public void objectsAreKeptUnderTheirKeys() throws Exception {
        assertNull(LyricsUtils.loadObject(context, "video_duration"));
        HashMap<Long, Integer> positions = new HashMap<>();
        positions.put(7L, 61000);
        LyricsUtils.saveObject(context, positions, "video_duration");
        positions.put(9L, 1200);
        // Saving again under the same key replaces the first map, so the load below sees both
        // entries, 7 and 9.
        LyricsUtils.saveObject(context, positions, "video_duration");
        LyricsUtils.saveObject(context, "other", "presets_2");
        assertEquals(positions, LyricsUtils.loadObject(context, "video_duration"));
        assertEquals("other", LyricsUtils.loadObject(context, "presets_2"));

        // a damaged file reads as nothing kept
        File dir = new File(context.getFilesDir(), "objects");
        // Writes three bytes that are not a serialised object straight into the objects folder,
        // under the key used as the file name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "presets_default"))) {
            out.write(new byte[]{1, 2, 3});
        }
        assertNull(LyricsUtils.loadObject(context, "presets_default"));
    }
}
