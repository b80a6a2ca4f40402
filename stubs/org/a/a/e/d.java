// Stand-in for the ID3 tag library the app calls under obfuscated names (`org.a.a.e.d`): reads and
// writes title, artist and album of an audio file. The real work is handed to jaudiotagger.
package org.a.a.e;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.TagException;

import java.io.File;
import java.io.IOException;

public class d {

    /** Reads the tag set of {@code file}. */
    public org.a.a.d.c a(File file) throws IOException, org.a.a.b.c {
        try {
            return new org.a.a.d.c(AudioFileIO.read(file));
        } catch (CannotReadException | TagException | ReadOnlyFileException | InvalidAudioFrameException e) {
            throw new org.a.a.b.c(e);
        }
    }

    /** Writes {@code values} into {@code file}, whose tag set {@code tags} was read before. */
    public void a(File file, org.a.a.d.c tags, org.a.a.d.b values) throws IOException, org.a.a.b.c {
        try {
            AudioFileIO.write(tags.apply(values));
        } catch (CannotWriteException | FieldDataInvalidException e) {
            throw new org.a.a.b.c(e);
        }
    }
}
