/*
 * Holds a static reference to the Application, set in onCreate, so getInstance returns null before
 * then. handleUncaughtException logs the error through Utility and ends the process with status 1.
 */
package com.eldarex.smartseller.utilities;

import android.app.Application;

public class SmartPOSApplication extends Application {

    private static SmartPOSApplication instance;
    public static SmartPOSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void handleUncaughtException (Thread thread, Throwable e) {
        Utility.logException("handleUncaughtException", e);
        System.exit(1); // kill off the crashed app
    }
}
