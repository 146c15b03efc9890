/*
 * Declares four sync callbacks: a start signal, plus failure, duplicate and completion signals
 * that each carry a ResponseObject.
 */
package com.eldarex.smartseller.utilities;

import com.eldarex.smartseller.smartobjects.ResponseObject;

public interface EldaRexSyncListener {
    public void OnSyncStart();
    public void OnSyncFail(ResponseObject exception);
    public void OnSyncDuplicate(ResponseObject exception);
    public void OnSyncComplete(ResponseObject rootObject);
}
