// Stand-in for Google Play services (obfuscated name `a` = OnCompleteListener): told when a task ends.
package com.google.android.gms.b;

public interface a<T> {

    void a(e<T> task);
}
