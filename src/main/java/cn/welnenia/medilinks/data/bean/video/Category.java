/*
 * A greenDAO entity that CategoryDao maps to the CATEGORY table. It has a local auto-increment key
 * beside the category's own string id.
 */
package cn.welnenia.medilinks.data.bean.video;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A video category.
 */
@Entity
public class Category {
    @Id(autoincrement = true)
    private Long dbId;
    /**
     * The UNIQUE column keeps at most one stored row per id.
     */
    @Unique
    private String id;
    private String name;

    public Category() {
    }

    /**
     * CategoryDao.readEntity calls this and passes the columns in this order.
     */
    public Category(Long dbId, String id, String name) {
        this.dbId = dbId;
        this.id = id;
        this.name = name;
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
}
