/*
 * Tests the metadata editor screen against a real MP3 file in Robolectric's external storage
 * directory. makeMp3 writes an untagged file, and open starts EditMetaDataActivity on it with old
 * title, artist and album extras. Each test then edits the text fields and clicks save. It checks
 * whether the activity finishes, the result code, the boolean "tags_edit_key" extra and, through
 * jaudiotagger, the tags in the file itself. A save that changes something finishes only after
 * background work, so those tests poll the main looper; a save with no change finishes at once.
 */
package com.velsara.android.audiocycle.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.music.EditMetaDataActivity;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EditMetaDataFragmentTest {

    /** 40 silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), no tag yet. */
    public static File makeMp3() throws IOException {
        // mkdirs makes sure the directory exists before the file is opened; its false result when
        // the directory is already there is ignored.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // Every call uses the same name, and FileOutputStream truncates, so each test starts from
        // a fresh untagged file.
        File file = new File(dir, "song.mp3");
        // 417 bytes is the frame length for this header, 144 × 128000 / 44100 = 417.96 rounded
        // down, so each frame starts where the last one ends; the bytes after the three header
        // bytes stay zero.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        // try-with-resources closes the stream, so all 40 × 417 = 16680 bytes are on disk before
        // the activity or jaudiotagger reads them.
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        return file;
    }

    private static EditMetaDataActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMetaDataActivity.class)
                .putExtra("path_key", file.getPath())
                .putExtra("title_edit_key", "Old title")
                .putExtra("artist_edit_key", "Old artist")
                .putExtra("album_edit_key", "Old album");
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready to find and click.
        return Robolectric.buildActivity(EditMetaDataActivity.class, intent).setup().get();
    }

    @Test
    public void saveWritesTitleArtistAndAlbumIntoTheFile() throws Exception {
        File file = makeMp3();
        EditMetaDataActivity activity = open(file);
        ((EditText) activity.findViewById(R.id.title_editText)).setText("New title");
        ((EditText) activity.findViewById(R.id.artist_editText)).setText("New artist");
        ((EditText) activity.findViewById(R.id.album_editText)).setText("New album");

        activity.findViewById(R.id.save_button).performClick();
        // isBusy must be true right after the click, which shows the write is still running after
        // performClick returns rather than finished inside it.
        assertTrue(activity.isBusy());
        // Polls up to 300 times with 10 ms of real sleep, about 3 seconds, idling the main looper
        // each round so that work posted back from the save runs; the loop stops as soon as the
        // activity is finishing.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertFalse(activity.isBusy());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("tags_edit_key", false));
        // Reads the file back from disk, so the new values must have reached the file itself, not
        // just the screen.
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("New title", tag.getFirst(FieldKey.TITLE));
        assertEquals("New artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("New album", tag.getFirst(FieldKey.ALBUM));
    }

    @Test
    public void saveOfATrackWhoseFileIsGoneReportsNoEdit() throws Exception {
        File file = makeMp3();
        EditMetaDataActivity activity = open(file);
        ((EditText) activity.findViewById(R.id.title_editText)).setText("New title");
        // The file is removed after the activity has opened on its path, so the failure can only
        // show up during the save.
        file.delete();

        activity.findViewById(R.id.save_button).performClick();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The default of true means the assertion fails unless the result intent carries the extra
        // set to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("tags_edit_key", true));
    }

    @Test
    public void saveWithoutChangesLeavesTheFileAndReportsNoEdit() throws Exception {
        File file = makeMp3();
        EditMetaDataActivity activity = open(file);

        activity.findViewById(R.id.save_button).performClick();

        // There is no polling here: with nothing changed, the click itself must finish the
        // activity.
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("tags_edit_key", true));
        // makeMp3 writes no tag, so a null tag shows the save did not write to the file.
        assertEquals(null, AudioFileIO.read(file).getTag());
    }

    @Test
    public void saveWithoutATitleGivenAndNoChangesReportsNoEdit() throws Exception {
        // Only the path is given, so the title, artist and album extras are absent and the fields
        // start with nothing from the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMetaDataActivity.class)
                .putExtra("path_key", makeMp3().getPath());
        EditMetaDataActivity activity = Robolectric.buildActivity(EditMetaDataActivity.class, intent).setup().get();

        activity.findViewById(R.id.save_button).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("tags_edit_key", true));
    }
}
