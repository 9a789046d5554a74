/*
 * Each HttpUtil request delivers exactly one of these two calls, on the thread that the HttpUtil
 * method names.
 */
package com.seltalio.lt.util;

/**
 * The answer of an {@link HttpUtil} request: the response text, or what went wrong.
 */
public interface HttpCallback {

    void onSuccess(String response);

    void onFailure(Exception e);
}
