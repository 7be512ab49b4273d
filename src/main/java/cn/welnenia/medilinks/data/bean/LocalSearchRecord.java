/*
 * Stores one search text as a greenDAO entity with a local autoincrement key; LocalSearchRecordDao
 * maps it to its table.
 */
package cn.welnenia.medilinks.data.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A search text typed on this device; the text itself is the unique key.
 */
@Entity
public class LocalSearchRecord {
    @Id(autoincrement = true)
    private Long dbId;
    @Unique
    private String content;

    /**
     * Leaves dbId null, so the first insert assigns a new key and writes it back.
     */
    public LocalSearchRecord(String content) {
        this.content = content;
    }

    public LocalSearchRecord(Long dbId, String content) {
        this.dbId = dbId;
        this.content = content;
    }

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
