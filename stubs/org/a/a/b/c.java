// Stand-in for the ID3 tag library the app calls under obfuscated names (`org.a.a.b.c`): the checked
// exception of a tag read or write that fails on the file's content (not on I/O).
package org.a.a.b;

public class c extends Exception {

    public c(Throwable cause) {
        super(cause);
    }
}
