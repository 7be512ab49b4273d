// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.auth): log in and out of the chat service.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Succeeds for a non-empty account and token; fails with 302 otherwise. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    /** Leaves every entered chat room and forgets the account. */
    void logout();
}
