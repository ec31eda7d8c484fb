/*
 * Callback that RestClient reports to: -1 for a failed request, 0 when the reply can't be parsed.
 */
package com.caldarex.candadoble.restclient;

public interface DataCallback
{
    public abstract void onSuccess(Object result);
    public abstract void onFailure(int failureCode, String errorMessage);
}
