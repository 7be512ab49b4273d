/*
 * A greenDAO entity that VideoDao stores in the VIDEO table, also used as the shape of a video
 * read from the server. Its fourteen simple fields are the stored columns and have getters and
 * setters; all are strings except the Long dbId. The five nested fields are transient, have only
 * getters and are never stored, so a Video read back from the database has all five null. The
 * nested static classes hold those parts and expose only getters.
 */
package cn.welnenia.medilinks.data.bean.video;

import cn.welnenia.medilinks.data.bean.User;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;
import org.greenrobot.greendao.annotation.Unique;

import java.util.List;

/**
 * A live (type "0") or recorded (type "1") video. isColl and isBuy are "1" when the user has
 * collected or bought it; status is "1" for each video of the user's collection list;
 * videoDuration is in seconds. Only the simple fields are stored; the nested ones travel in the
 * JSON copy.
 */
@Entity
public class Video {
    /**
     * Local row key: null until VideoDao inserts the object and writes the new row id back.
     */
    @Id(autoincrement = true)
    private Long dbId;
    /**
     * The server's own video id, separate from dbId; the UNIQUE column allows one stored row per
     * id.
     */
    @Unique
    private String id;
    private String name;
    /**
     * Held and compared as the text "0" or "1", not as a number.
     */
    private String type;
    private String description;
    private String sickRecordId;
    private String costPoints;
    /**
     * isBuy and isColl are text flags; a null value, as on a fresh object, equals neither "1" nor
     * "0".
     */
    private String isBuy;
    public String isColl;
    private String status;
    private String snapshot;
    private String startTime;
    private String seeCount;
    /**
     * Counts and costs such as seeCount, costPoints and videoDuration are strings too, so sorting
     * them in SQL compares text: "100" sorts before "9".
     */
    private String videoDuration;

    // Only in the JSON copy: not stored
    @Transient
    private User member;
    @Transient
    private RealtimeVideo realtimeVideo;
    @Transient
    private List<RecordVideo> recordVideoList;
    @Transient
    private List<Ads> adsList;
    @Transient
    private ChatRoomInfo chatRoom;

    /**
     * Leaves every field null.
     */
    public Video() {
    }

    /**
     * VideoDao.readEntity calls this all-field constructor. Its parameter order must match columns
     * 0 to 13, so adding or moving a stored field means changing both.
     */
    public Video(Long dbId, String id, String name, String type, String description,
            String sickRecordId, String costPoints, String isBuy, String isColl, String status,
            String snapshot, String startTime, String seeCount, String videoDuration) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.sickRecordId = sickRecordId;
        this.costPoints = costPoints;
        this.isBuy = isBuy;
        this.isColl = isColl;
        this.status = status;
        this.snapshot = snapshot;
        this.startTime = startTime;
        this.seeCount = seeCount;
        this.videoDuration = videoDuration;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSickRecordId() {
        return sickRecordId;
    }

    public void setSickRecordId(String sickRecordId) {
        this.sickRecordId = sickRecordId;
    }

    public String getCostPoints() {
        return costPoints;
    }

    public void setCostPoints(String costPoints) {
        this.costPoints = costPoints;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getIsColl() {
        return isColl;
    }

    public void setIsColl(String isColl) {
        this.isColl = isColl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSeeCount() {
        return seeCount;
    }

    public void setSeeCount(String seeCount) {
        this.seeCount = seeCount;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * The doctor of the video.
     */
    public User getMember() {
        return member;
    }

    /**
     * Live videos only.
     */
    public RealtimeVideo getRealtimeVideo() {
        return realtimeVideo;
    }

    /**
     * The chapters of a recorded video.
     */
    public List<RecordVideo> getRecordVideoList() {
        return recordVideoList;
    }

    /**
     * Like every transient getter, this returns null for a Video loaded from the database.
     */
    public List<Ads> getAdsList() {
        return adsList;
    }

    public ChatRoomInfo getChatRoom() {
        return chatRoom;
    }

    /**
     * The pull address of a live stream.
     */
    public static class RealtimeVideo {
        /**
         * There is no setter, so the address comes with the object as built.
         */
        private String httpPullUrl;

        public String getHttpPullUrl() {
            return httpPullUrl;
        }
    }

    /**
     * One chapter of a recorded video; duration is a display text.
     */
    public static class RecordVideo {
        private String url;
        private String name;
        private String duration;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getDuration() {
            return duration;
        }
    }

    /**
     * An advert played before the video; adsDuration in seconds.
     */
    public static class Ads {
        private String adsUrl;
        private String adsDuration;

        public String getAdsUrl() {
            return adsUrl;
        }

        public String getAdsDuration() {
            return adsDuration;
        }
    }

    /**
     * The chat room that goes with the video.
     */
    public static class ChatRoomInfo {
        private String roomid;

        public String getRoomid() {
            return roomid;
        }
    }
}
