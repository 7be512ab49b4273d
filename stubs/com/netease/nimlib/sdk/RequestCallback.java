// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk): the result of one request, called on the
// main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    /** code: the failure's response code (for example 302 = wrong account or token). */
    void onFailed(int code);

    void onException(Throwable exception);
}
