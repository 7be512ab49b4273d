/*
 * Maps Booking to the SQLite table BOOKING for greenDAO. Properties numbers the thirteen fields 0
 * to 12, and createTable declares the columns in that order. Each bindValues overload writes field
 * n to parameter n plus one, and each readEntity overload takes field n from cursor column offset
 * plus n. All of these must list the fields identically, so a new Booking field needs an entry in
 * each. An insert passes the row id through updateKeyAfterInsert into dbId, and getKey and hasKey
 * read it from there.
 */
package cn.welnenia.medilinks.data.bean.booking;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.welnenia.medilinks.data.bean.DaoSession;

/**
 * DAO for table "BOOKING".
 */
public class BookingDao extends AbstractDao<Booking, Long> {

    public static final String TABLENAME = "BOOKING";

    /**
     * Properties of entity Booking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * DbId alone is the primary key, and its column is named _id rather than DB_ID.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Uid = new Property(2, String.class, "uid", false, "UID");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Date = new Property(5, String.class, "date", false, "DATE");
        /**
         * CreateTime is the only two-word name here, so its column gains an underscore:
         * CREATE_TIME.
         */
        public final static Property CreateTime = new Property(6, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Province = new Property(7, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        public final static Property Hospital = new Property(9, String.class, "hospital", false, "HOSPITAL");
        public final static Property Department = new Property(10, String.class, "department", false, "DEPARTMENT");
        public final static Property Contact = new Property(11, String.class, "contact", false, "CONTACT");
        public final static Property Mobile = new Property(12, String.class, "mobile", false, "MOBILE");
    }

    public BookingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id and ID carry constraints, so every other column is plain TEXT and may be NULL.
        // Because ID is UNIQUE, a plain insert of a booking whose backend id is already stored
        // fails.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"UID\" TEXT ," + // 2: uid
                "\"TYPE\" TEXT ," + // 3: type
                "\"STATUS\" TEXT ," + // 4: status
                "\"DATE\" TEXT ," + // 5: date
                "\"CREATE_TIME\" TEXT ," + // 6: createTime
                "\"PROVINCE\" TEXT ," + // 7: province
                "\"CITY\" TEXT ," + // 8: city
                "\"HOSPITAL\" TEXT ," + // 9: hospital
                "\"DEPARTMENT\" TEXT ," + // 10: department
                "\"CONTACT\" TEXT ," + // 11: contact
                "\"MOBILE\" TEXT);"); // 12: mobile
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false and no such table, the DROP raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Booking entity) {
        // Clears the earlier bindings of a reused statement, so each null field below is written
        // as NULL instead of the previous booking's value.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        // A null dbId leaves parameter 1 NULL, so on insert SQLite picks the next row id;
        // AUTOINCREMENT keeps it from reusing the ids of deleted rows.
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        // Parameter numbers run one above the Properties ordinals: id is ordinal 1, so it binds to
        // 2.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        // Type and status are bound as the numeric strings they hold, not as integers.
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(8, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String hospital = entity.getHospital();
        if (hospital != null) {
            stmt.bindString(10, hospital);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(11, department);
        }

        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(12, contact);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            // Mobile, ordinal 12, binds to 13, the last parameter.
            stmt.bindString(13, mobile);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Booking entity) {
        // Same steps as the DatabaseStatement overload, done on a raw Android SQLiteStatement;
        // keep both in step.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(3, uid);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(6, date);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(7, createTime);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(8, province);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String hospital = entity.getHospital();
        if (hospital != null) {
            stmt.bindString(10, hospital);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(11, department);
        }

        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(12, contact);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(13, mobile);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key; in a joined cursor where Booking's columns start at 5, the key comes
        // from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Booking readEntity(Cursor cursor, int offset) {
        // Arguments follow the Booking constructor order; with offset 0, column 12 becomes mobile,
        // the last parameter. A NULL column gives null for that field.
        Booking entity = new Booking( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // status
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // date
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // province
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // city
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // hospital
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // department
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // contact
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // mobile
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Booking entity, int offset) {
        // Writes every field of an existing Booking, putting null where a column is NULL, so
        // nothing from its earlier state remains.
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // createTime comes back as the stored text, unparsed.
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProvince(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHospital(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDepartment(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setContact(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMobile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Booking entity, long rowId) {
        // Copies SQLite's row id into the entity and returns it as the key, so a later update
        // targets this row.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Booking entity) {
        // A null entity gives null rather than an exception.
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Booking entity) {
        // Dereferences entity, so it must not be null; it is false while dbId is still null, as
        // for a booking built from backend data and not yet inserted.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True, and every Booking field has a setter.
        return true;
    }

}
