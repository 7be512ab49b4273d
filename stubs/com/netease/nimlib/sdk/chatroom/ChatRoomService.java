// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.chatroom): chat rooms, held in memory.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

import java.util.List;

public interface ChatRoomService {
    InvocationFuture<EnterChatRoomData> enterChatRoom(EnterChatRoomData data);

    void exitChatRoom(String roomId);

    InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend);

    /**
     * Up to count of the room's newest messages before startTime (0 = now), oldest first. A count
     * that is not positive is refused (414).
     */
    InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int count);
}
