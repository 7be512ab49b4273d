// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.msg.constant): chat room notifications.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    ChatRoomMemberIn,
    ChatRoomMemberExit
}
