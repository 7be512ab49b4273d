/*
 * Holds one points record as a greenDAO entity: a local row key, a backend id unique in the table,
 * and the record's details, all stored as text. ConsumeDao maps each field to a column of CONSUME.
 */
package cn.welnenia.medilinks.data.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * One points record: type "0" is points spent on a video, anything else a purchase (channel
 * "0" Alipay, else WeChat).
 */
@Entity
public class Consume {
    /**
     * Null until first insert; the DAO then writes the new rowid here.
     */
    @Id(autoincrement = true)
    private Long dbId;
    @Unique
    private String id;
    /**
     * Points are text, so arithmetic needs parsing, and an SQL ORDER BY on this column sorts as
     * text, putting "10" before "9".
     */
    private String points;
    private String leftPoints;
    /**
     * The codes are strings, so a check must compare with "0", not the number 0.
     */
    private String type;
    private String channel;
    private String videoName;
    /**
     * Kept as the text the caller supplies; no date type or parsing is applied here.
     */
    private String createTime;

    public Consume() {
    }

    public Consume(Long dbId, String id, String points, String leftPoints, String type,
            String channel, String videoName, String createTime) {
        this.dbId = dbId;
        this.id = id;
        this.points = points;
        this.leftPoints = leftPoints;
        this.type = type;
        this.channel = channel;
        this.videoName = videoName;
        this.createTime = createTime;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getLeftPoints() {
        return leftPoints;
    }

    public void setLeftPoints(String leftPoints) {
        this.leftPoints = leftPoints;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
