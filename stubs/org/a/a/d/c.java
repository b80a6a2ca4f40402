// Stand-in for the ID3 tag library the app calls under obfuscated names (`org.a.a.d.c`): the tag set
// read from a file. The reading is done by jaudiotagger; this holds the file it read.
package org.a.a.d;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class c {

    private final AudioFile audioFile;

    public c(AudioFile audioFile) {
        this.audioFile = audioFile;
    }

    /** Puts the values set in {@code values} into the file's tag (created if the file has none). */
    public AudioFile apply(b values) throws FieldDataInvalidException {
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        put(tag, FieldKey.TITLE, values.title);
        put(tag, FieldKey.ARTIST, values.artist);
        put(tag, FieldKey.ALBUM, values.album);
        return audioFile;
    }

    private static void put(Tag tag, FieldKey key, String value) throws FieldDataInvalidException {
        if (value == null) {
            return;
        }
        if (value.isEmpty()) {
            tag.deleteField(key);
        } else {
            tag.setField(key, value);
        }
    }
}
