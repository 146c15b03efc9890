/*
 * Declares a single argument-free callback for when check-out is done.
 */
package com.eldarex.smartseller.utilities;

public interface EldaRexCheckOutListener {
    public void OnCheckOut();
}
