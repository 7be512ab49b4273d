/*
 * Holds one banner card as a greenDAO entity: a local row key, a backend id that is unique in the
 * table, the picture address and the target page. CardDao maps each field to one column of CARD.
 */
package cn.welnenia.medilinks.data.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A banner card: the picture and the page it opens.
 */
@Entity
public class Card {
    /**
     * Null until the card is first inserted; the DAO then stores the new rowid here.
     */
    @Id(autoincrement = true)
    private Long dbId;
    @Unique
    private String id;
    private String picUrl;
    private String refer;

    public Card() {
    }

    public Card(Long dbId, String id, String picUrl, String refer) {
        this.dbId = dbId;
        this.id = id;
        this.picUrl = picUrl;
        this.refer = refer;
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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }
}
