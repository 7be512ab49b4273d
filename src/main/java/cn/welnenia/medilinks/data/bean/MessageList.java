package cn.welnenia.medilinks.data.bean;

import java.util.List;

/**
 * One page of messages and the total count on the server.
 */
public class MessageList {
    private List<Message> messageList;
    private int totalCount;

    public List<Message> getMessageList() {
        return messageList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
