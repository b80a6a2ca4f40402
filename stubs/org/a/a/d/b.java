// Stand-in for the ID3 tag library the app calls under obfuscated names (`org.a.a.d.b`): the new tag
// values to write. A value left unset keeps the file's current one.
package org.a.a.d;

public class b {

    final String name;
    String title;
    String artist;
    String album;

    public b(String name) {
        this.name = name;
    }

    /** title */
    public void a(String title) {
        this.title = title;
    }

    /** artist */
    public void b(String artist) {
        this.artist = artist;
    }

    /** album */
    public void c(String album) {
        this.album = album;
    }
}
