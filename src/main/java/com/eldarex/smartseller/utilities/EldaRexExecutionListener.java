/*
 * Declares two completion callbacks: one bare, one carrying a message, URL and bitmap.
 */
package com.eldarex.smartseller.utilities;

import android.graphics.Bitmap;

public interface EldaRexExecutionListener {
    public void OnExecutionComplete();
    public void OnExecutionComplete(String msg, String url, Bitmap bitmap);
}
