/*
 * Holds one notice as a greenDAO entity whose key is the message's own numeric id; MessageDao maps
 * it to the MESSAGE table.
 */
package cn.welnenia.medilinks.data.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A notice sent to the user. The id is numeric, so the newest message has the largest id.
 */
@Entity
public class Message {
    /**
     * The key comes from the caller rather than autoincrement; if it is left null, the insert
     * assigns one and writes it back here.
     */
    @Id
    private Long id;
    private String title;
    private String content;
    private String sendTime;

    public Message() {
    }

    public Message(Long id, String title, String content, String sendTime) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.sendTime = sendTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
