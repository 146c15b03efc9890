/*
 * Declares one callback receiving a remaining count of seconds as a long.
 */
package com.eldarex.smartseller.utilities;

public interface EldaRexStimatedTimeListener {
    public void onRemainingSecondsChange(long l);
}
