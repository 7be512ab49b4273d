/*
 * Renders chat-room messages in a RecyclerView, one row per message, showing the sender account
 * and a line of text. A notification message becomes a fixed Chinese text for a member joining, a
 * member leaving, or any other notification. Any other message type shows its content. The list is
 * held by reference, so the owner changes it and then notifies the adapter.
 */
package cn.welnenia.medilinks.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welnenia.medilinks.R;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    List<ChatRoomMessage> mData;

    public ChatAdapter(List<ChatRoomMessage> data) {
        mData = data;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_msg, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        // A null entry leaves the recycled row's views untouched, so they keep whatever they
        // showed before.
        if (mData.get(position) != null) {
            String msg = "";
            ChatRoomMessage chatRoomMessage = mData.get(position);
            if (chatRoomMessage.getMsgType() == MsgTypeEnum.notification) {
                // Relies on every notification-type message carrying a
                // ChatRoomNotificationAttachment, since the attachment is cast without a check.
                if (((ChatRoomNotificationAttachment) chatRoomMessage.getAttachment()).getType() == NotificationType.ChatRoomMemberIn) {
                    msg = "进入聊天室";
                } else if (((ChatRoomNotificationAttachment) chatRoomMessage.getAttachment()).getType() == NotificationType.ChatRoomMemberExit) {
                    msg = "离开聊天室";
                } else {
                    msg = "通知消息";
                }
            } else {
                msg = chatRoomMessage.getContent();
            }
            holder.tvMsg.setText(msg);
            // The sender account is shown with a trailing colon, so "abc" appears as "abc:".
            holder.tvUser.setText(mData.get(position).getFromAccount() + ":");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return mData == null ? 0 : mData.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {

        TextView tvUser;
        TextView tvMsg;

        public ChatHolder(View itemView) {
            super(itemView);
            tvUser = (TextView) itemView.findViewById(R.id.chat_user);
            tvMsg = (TextView) itemView.findViewById(R.id.chat_msg);
        }
    }
}
