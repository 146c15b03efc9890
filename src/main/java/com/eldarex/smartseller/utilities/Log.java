/*
 * Appends plain-text log lines to a file in a "logs" folder on public external storage, creating
 * the file once when the class loads. Each level method formats "TAG : message" and appends it
 * without recording the level.
 */
package com.eldarex.smartseller.utilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Log {
    private static final String NEW_LINE = System.getProperty("line.separator");
    static final File mLogFile = Utility.getFilePublicExternalPathFile("log-" + Utility.generateDateDayName() + ".log", "logs");

    static {
        if (!mLogFile.exists()) {
            try {
                mLogFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void i(String TAG, String message) {
        appendLog(TAG + " : " + message);
    }

    public static void d(String TAG, String message) {
        appendLog(TAG + " : " + message);
    }


    public static void e(String TAG, String message) {
        appendLog(TAG + " : " + message);
    }

    public static void v(String TAG, String message) {
        appendLog(TAG + " : " + message);
    }

    public static void w(String TAG, String message) {
        appendLog(TAG + " : " + message);
    }

    /**
     * Each call opens the file in append mode, writes one line and closes it, under the class lock
     * so concurrent callers' lines don't interleave. Failures are printed rather than thrown, so
     * logging never throws to callers.
     */
    private static synchronized void appendLog(final String text) {
        try (FileWriter writer = new FileWriter(mLogFile, true)) {
            writer.append(text).append(NEW_LINE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
