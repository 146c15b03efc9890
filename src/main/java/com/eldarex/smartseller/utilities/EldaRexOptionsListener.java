/*
 * Declares one callback, called by OptionTextWatcher, receiving an option's index and its
 * OptionObject.
 */
package com.eldarex.smartseller.utilities;

import com.eldarex.smartseller.smartobjects.OptionObject;

public interface EldaRexOptionsListener {
    public void OptionValueChanged(int index, OptionObject objectSelected);
}
