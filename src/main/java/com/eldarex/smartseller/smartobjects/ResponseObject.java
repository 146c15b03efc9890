/*
 * Carries the outcome of an operation: a response code, a status code, an error if one occurred,
 * and any result object; fields left unset stay 0 or null.
 */
package com.eldarex.smartseller.smartobjects;

public class ResponseObject {
    public int       responseCode   = 0;
    public int       statusCode     = 0;
    public Exception error          = null;
    public Object    object         = null;

    public ResponseObject() {
    }

    public ResponseObject(int responseCode) {
        this.responseCode = responseCode;
    }

    public ResponseObject(int responseCode, Object object) {
        this.responseCode = responseCode;
        this.object = object;
    }

}
