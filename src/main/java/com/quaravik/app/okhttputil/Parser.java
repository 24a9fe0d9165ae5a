/*
 * Contract that turns an OkHttp Response into a typed value.
 */
package com.quaravik.app.okhttputil;

import okhttp3.Response;

public interface Parser<T> {
    T parse(Response response);
}
