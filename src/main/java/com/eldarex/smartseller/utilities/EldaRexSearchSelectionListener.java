/*
 * Declares one callback receiving the index and SearchObject of a changed selection.
 */
package com.eldarex.smartseller.utilities;

import com.eldarex.smartseller.smartobjects.SearchObject;

public interface EldaRexSearchSelectionListener {
    public void SelectionValueChanged(int index, SearchObject objectSelected);
}
