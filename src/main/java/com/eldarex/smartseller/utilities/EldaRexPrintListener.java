/*
 * Declares one callback receiving the File produced when printing finishes.
 */
package com.eldarex.smartseller.utilities;

import java.io.File;

public interface EldaRexPrintListener {
    public void OnPrintFinished(File file);
}
