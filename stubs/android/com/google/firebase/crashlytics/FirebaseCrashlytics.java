/* Stand-in for Firebase Crashlytics (not served by any reachable registry): no crash reports leave
 * the device; recordException writes the exception to the app's own log file instead. */
package com.google.firebase.crashlytics;

import com.eldarex.smartseller.utilities.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", String.valueOf(throwable));
    }
}
