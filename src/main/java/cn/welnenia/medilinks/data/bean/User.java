/*
 * Entity for the app's doctor, filled from the backend and stored by greenDAO in table USER
 * through UserDao, which maps the nine fields to columns 0 to 8 in declaration order.
 * UserDao.readEntity calls the full constructor positionally, with arguments in that same order.
 * Reordering its parameters would therefore put values into the wrong fields.
 */
package cn.welnenia.medilinks.data.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A doctor using the app, as the backend sends it. A profile is complete when name, hospital,
 * department, title and email are all filled.
 */
@Entity
public class User {
    /**
     * Local row key: null before insert, then filled with the new SQLite row id by
     * UserDao.updateKeyAfterInsert.
     */
    @Id(autoincrement = true)
    private Long dbId;
    /**
     * Backend id; the UNIQUE column allows one stored row per value.
     */
    @Unique
    private String id;
    private String mobile;
    private String name;
    private String hospital;
    private String department;
    private String title;
    private String photo;
    private String email;

    public User() {
    }

    /**
     * Used by UserDao.readEntity with each value taken from the cursor; any of them is null where
     * its column is NULL.
     */
    public User(Long dbId, String id, String mobile, String name, String hospital,
            String department, String title, String photo, String email) {
        this.dbId = dbId;
        this.id = id;
        this.mobile = mobile;
        this.name = name;
        this.hospital = hospital;
        this.department = department;
        this.title = title;
        this.photo = photo;
        this.email = email;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
