// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk): the pending result of a service call.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /** The callback is called once, on the main thread. */
    void setCallback(RequestCallback<T> callback);
}
