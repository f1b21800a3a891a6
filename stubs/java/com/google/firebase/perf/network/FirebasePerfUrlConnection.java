// Stand-in for Firebase Performance's URL instrumentation (the SDK can't be had here): hands back
// the connection unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
