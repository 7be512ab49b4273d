// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.chatroom.model): one chat room message.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/**
 * In the real SDK ChatRoomMessage is an interface built through ChatRoomMessageBuilder; here it is
 * a class with a public constructor.
 */
public class ChatRoomMessage {
    private final String roomId;
    private final MsgTypeEnum msgType;
    private final String content;
    private final Object attachment;
    private final long time = System.currentTimeMillis();
    private String fromAccount;

    public ChatRoomMessage(String roomId, MsgTypeEnum msgType, String content, Object attachment) {
        this.roomId = roomId;
        this.msgType = msgType;
        this.content = content;
        this.attachment = attachment;
    }

    public String getSessionId() {
        return roomId;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    /** A ChatRoomNotificationAttachment for notification messages, else null. */
    public Object getAttachment() {
        return attachment;
    }

    public long getTime() {
        return time;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }
}
