/*
 * Entity for one booking, stored by greenDAO in table BOOKING through BookingDao, which maps the
 * thirteen fields to columns 0 to 12 in declaration order. Every value except dbId is a String,
 * including type, status, date and createTime. The table therefore holds them as TEXT, and any
 * parsing into numbers or dates falls to the reader.
 */
package cn.welnenia.medilinks.data.bean.booking;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A booking of the user uid. type and status are numeric strings (positions in
 * R.array.booking_type and R.array.booking_status).
 */
@Entity
public class Booking {
    /**
     * Local key only: null until BookingDao.updateKeyAfterInsert writes the new row id.
     */
    @Id(autoincrement = true)
    private Long dbId;
    /**
     * Booking id from the backend; the column is UNIQUE, so the table keeps at most one row per
     * value.
     */
    @Unique
    private String id;
    /**
     * Holds the owning user's id as text; the BOOKING table declares no reference from it to the
     * USER table.
     */
    private String uid;
    /**
     * A numeric string parsed into a position in R.array.booking_type: "1" picks the entry at
     * index 1, the second item.
     */
    private String type;
    private String status;
    private String date;
    private String createTime;
    private String province;
    private String city;
    private String hospital;
    private String department;
    private String contact;
    private String mobile;

    public Booking() {
    }

    /**
     * Constructor used by BookingDao.readEntity, which passes the thirteen cursor values
     * positionally, so its parameter order must stay in step with the columns.
     */
    public Booking(Long dbId, String id, String uid, String type, String status, String date,
            String createTime, String province, String city, String hospital, String department,
            String contact, String mobile) {
        this.dbId = dbId;
        this.id = id;
        this.uid = uid;
        this.type = type;
        this.status = status;
        this.date = date;
        this.createTime = createTime;
        this.province = province;
        this.city = city;
        this.hospital = hospital;
        this.department = department;
        this.contact = contact;
        this.mobile = mobile;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
