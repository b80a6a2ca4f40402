// Stand-in for Google Play services (obfuscated name `c` = OnSuccessListener): told a task's result.
package com.google.android.gms.b;

public interface c<T> {

    void a(T result);
}
