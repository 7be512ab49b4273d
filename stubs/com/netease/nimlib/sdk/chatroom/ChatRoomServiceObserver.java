// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk.chatroom): observers of the messages that
// arrive in the entered chat rooms.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

public interface ChatRoomServiceObserver {
    /** register true adds the observer, false removes it. */
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);
}
