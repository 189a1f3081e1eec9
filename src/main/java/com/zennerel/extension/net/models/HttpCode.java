/*
 * Outcome kinds that HttpManager hands to IHttpCallback: SUCCESS only ever reaches onSuccess, and
 * the other four only reach onFailed.
 */
package com.zennerel.extension.net.models;

public enum HttpCode {
    /** The server answered code 0. */
    SUCCESS,
    /** The request could not be sent or the answer could not be read. */
    NETWORK_ERROR,
    /** The answer (or its data) could not be parsed. */
    DATA_ERROR,
    /** The server answered with an error code. */
    SERVER_ERROR,
    /** The server answered 401: the session is lost or the user is not logged in. */
    REQUEST_CALLBACK_ERROR
}
