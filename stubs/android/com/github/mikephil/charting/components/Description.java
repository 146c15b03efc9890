/* Stand-in for the MPAndroidChart library (not served by any reachable registry): only the members
 * that FieldsAdapter and GraphicObject call, in the library's 3.0.x form. */
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) { }
}
