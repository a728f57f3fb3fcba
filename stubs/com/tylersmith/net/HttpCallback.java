/*
 * Stand-in for the REST client library's callback (the library is not served by any registry).
 */
package com.tylersmith.net;

import com.calnorix.templateproject.extensions.BaseModel;

public interface HttpCallback<T extends BaseModel> {

    /** A 2xx reply parsed into the parser class, or a Response when there is no parser class. */
    void onHttpSuccess(T result);

    /** Any other reply, a reply that could not be parsed, or a failed connection (code 0). */
    void onHttpError(Response response);

    /**
     * A reply as it came: the HTTP status and the raw body.
     */
    class Response extends BaseModel {
        public int code;
        public String message;

        public Response(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
