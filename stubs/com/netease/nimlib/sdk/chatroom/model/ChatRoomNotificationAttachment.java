// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.chatroom.model): what a notification
// message announces.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class ChatRoomNotificationAttachment {
    private final NotificationType type;

    public ChatRoomNotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }
}
