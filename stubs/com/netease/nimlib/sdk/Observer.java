// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk): an observer of events such as received
// chat room messages, called on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
