/*
 * Maps Video objects to and from the VIDEO table for greenDAO. createTable and dropTable run the
 * DDL. The two bindValues overloads copy an entity's fourteen stored fields into an insert or
 * update statement, and the readEntity pair builds a new Video or refills an existing one from a
 * cursor row. readKey, getKey, hasKey and updateKeyAfterInsert tie the _id column to dbId. Only
 * the stored fields pass through here; the transient parts of Video never reach the table. Each
 * column has one position used in the Properties, the CREATE statement, the bind calls and the
 * cursor reads, so all four must change together.
 */
package cn.welnenia.medilinks.data.bean.video;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.welnenia.medilinks.data.bean.DaoSession;

/**
 * DAO for table "VIDEO".
 */
public class VideoDao extends AbstractDao<Video, Long> {

    /**
     * The table name must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 13 are the column indexes. Only DbId is marked as the primary
         * key, with the column name _id.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property SickRecordId = new Property(5, String.class, "sickRecordId", false, "SICK_RECORD_ID");
        public final static Property CostPoints = new Property(6, String.class, "costPoints", false, "COST_POINTS");
        public final static Property IsBuy = new Property(7, String.class, "isBuy", false, "IS_BUY");
        public final static Property IsColl = new Property(8, String.class, "isColl", false, "IS_COLL");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        public final static Property Snapshot = new Property(10, String.class, "snapshot", false, "SNAPSHOT");
        public final static Property StartTime = new Property(11, String.class, "startTime", false, "START_TIME");
        public final static Property SeeCount = new Property(12, String.class, "seeCount", false, "SEE_COUNT");
        /**
         * Worked example: VideoDuration has ordinal 13 and is the 14th column in CREATE. It binds
         * at index 14 and is read at cursor offset+13.
         */
        public final static Property VideoDuration = new Property(13, String.class, "videoDuration", false, "VIDEO_DURATION");
    }

    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the call does nothing when the table already exists instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every non-key column is TEXT, matching the String fields. _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so the id of a deleted row is not handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"NAME\" TEXT ," + // 2: name
                "\"TYPE\" TEXT ," + // 3: type
                "\"DESCRIPTION\" TEXT ," + // 4: description
                "\"SICK_RECORD_ID\" TEXT ," + // 5: sickRecordId
                "\"COST_POINTS\" TEXT ," + // 6: costPoints
                "\"IS_BUY\" TEXT ," + // 7: isBuy
                "\"IS_COLL\" TEXT ," + // 8: isColl
                "\"STATUS\" TEXT ," + // 9: status
                "\"SNAPSHOT\" TEXT ," + // 10: snapshot
                "\"START_TIME\" TEXT ," + // 11: startTime
                "\"SEE_COUNT\" TEXT ," + // 12: seeCount
                "\"VIDEO_DURATION\" TEXT);"); // 13: videoDuration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Video entity) {
        // Clearing first turns each field skipped below into NULL instead of a value left from the
        // previous entity bound to this statement.
        stmt.clearBindings();

        // A null dbId leaves _id unbound, so SQLite picks the next id on insert. A set dbId binds
        // it, as for an update or re-insert.
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        // The server id binds at index 2; inserting a second row with the same id breaks the
        // UNIQUE constraint.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String sickRecordId = entity.getSickRecordId();
        if (sickRecordId != null) {
            stmt.bindString(6, sickRecordId);
        }

        String costPoints = entity.getCostPoints();
        if (costPoints != null) {
            stmt.bindString(7, costPoints);
        }

        // Flags bind as text, so "1" is stored as the string "1", not the number 1.
        String isBuy = entity.getIsBuy();
        if (isBuy != null) {
            stmt.bindString(8, isBuy);
        }

        String isColl = entity.getIsColl();
        if (isColl != null) {
            stmt.bindString(9, isColl);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String snapshot = entity.getSnapshot();
        if (snapshot != null) {
            stmt.bindString(11, snapshot);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(12, startTime);
        }

        String seeCount = entity.getSeeCount();
        if (seeCount != null) {
            stmt.bindString(13, seeCount);
        }

        String videoDuration = entity.getVideoDuration();
        if (videoDuration != null) {
            // This is the last stored field; its bind index 14 is one more than its Property
            // ordinal 13.
            stmt.bindString(14, videoDuration);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Video entity) {
        // Same binding for Android's raw SQLiteStatement; both overloads must bind the same fields
        // at the same indexes.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String sickRecordId = entity.getSickRecordId();
        if (sickRecordId != null) {
            stmt.bindString(6, sickRecordId);
        }

        String costPoints = entity.getCostPoints();
        if (costPoints != null) {
            stmt.bindString(7, costPoints);
        }

        String isBuy = entity.getIsBuy();
        if (isBuy != null) {
            stmt.bindString(8, isBuy);
        }

        String isColl = entity.getIsColl();
        if (isColl != null) {
            stmt.bindString(9, isColl);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        String snapshot = entity.getSnapshot();
        if (snapshot != null) {
            stmt.bindString(11, snapshot);
        }

        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(12, startTime);
        }

        String seeCount = entity.getSeeCount();
        if (seeCount != null) {
            stmt.bindString(13, seeCount);
        }

        String videoDuration = entity.getVideoDuration();
        if (videoDuration != null) {
            stmt.bindString(14, videoDuration);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // Arguments go in the constructor's order, so column offset+n feeds parameter n. For
        // example, with offset 0, type is read from index 3.
        Video entity = new Video( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sickRecordId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // costPoints
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // isBuy
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // isColl
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // snapshot
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // startTime
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // seeCount
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // videoDuration
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        // Refills an existing Video in place. Transient fields such as member or adsList are left
        // untouched, since only stored fields are set.
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSickRecordId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCostPoints(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsBuy(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsColl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSnapshot(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStartTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSeeCount(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setVideoDuration(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Video entity, long rowId) {
        // Writes the new row id into dbId and returns it as the key, so the same object can later
        // be updated or deleted by key.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Video entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Video entity) {
        // A Video with no dbId counts as not yet stored.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
