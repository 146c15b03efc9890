/*
 * Declares one check-in callback whose flag reports whether an error occurred.
 */
package com.eldarex.smartseller.utilities;

public interface EldaRexCheckInListener {
    public void OnCheckIn(boolean isError);
}
