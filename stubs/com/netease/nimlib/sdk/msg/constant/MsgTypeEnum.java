// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.msg.constant): message types.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text,
    notification
}
