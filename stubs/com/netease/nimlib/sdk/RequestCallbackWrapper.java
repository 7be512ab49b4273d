// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk): a RequestCallback that routes every
// outcome to one onResult; code 200 is success.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T param) {
        onResult(NIMClient.CODE_SUCCESS, param, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onException(Throwable exception) {
        onResult(NIMClient.CODE_EXCEPTION, null, exception);
    }
}
