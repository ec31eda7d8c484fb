/*
 * Raw-text callback that links RequestTask to RestClient's parsing wrappers: success carries the
 * response body, failure carries -1 and the exception message.
 */
package com.caldarex.candadoble.restclient;

public interface StringCallback
{
    public abstract void onSuccess(String result);
    public abstract void onFailure(int failureCode, String errorMessage);
}
