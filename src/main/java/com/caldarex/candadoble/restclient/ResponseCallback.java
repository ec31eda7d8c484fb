/*
 * Callback that RestRequests reports to: success with an Object result, failure with a Throwable.
 */
package com.caldarex.candadoble.restclient;

public interface ResponseCallback {
    void onSuccess(Object result);
    void onFailure(Throwable t);
}
