/*
 * Stand-in for the REST client library's request methods (the library is not served by any
 * registry).
 */
package com.tylersmith.net;

public enum RequestMethod {
    GET, POST, PUT, DELETE
}
