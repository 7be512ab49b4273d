/*
 * Maps Consume objects to and from the CONSUME table for greenDAO. createTable and dropTable
 * manage the schema; the two bindValues overloads copy the eight fields into statement parameters
 * 1 to 8, and readKey and the readEntity methods read columns back from a cursor starting at an
 * offset. The Properties indices, the column list in createTable, the bind positions and the
 * cursor offsets follow one order, dbId first and createTime last, so a change to one must be made
 * to all. New records carry a null dbId, and updateKeyAfterInsert stores the key SQLite assigns.
 */
package cn.welnenia.medilinks.data.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONSUME".
 */
public class ConsumeDao extends AbstractDao<Consume, Long> {

    public static final String TABLENAME = "CONSUME";

    /**
     * Properties of entity Consume.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The index of each property is its position among the columns, so Type at index 4 is read
         * from offset+4 and bound to parameter 5.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Points = new Property(2, String.class, "points", false, "POINTS");
        public final static Property LeftPoints = new Property(3, String.class, "leftPoints", false, "LEFT_POINTS");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Channel = new Property(5, String.class, "channel", false, "CHANNEL");
        public final static Property VideoName = new Property(6, String.class, "videoName", false, "VIDEO_NAME");
        public final static Property CreateTime = new Property(7, String.class, "createTime", false, "CREATE_TIME");
    }

    public ConsumeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true makes the call harmless when the table already exists; with false SQLite
        // raises an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All value columns are TEXT to match the String fields. ID is UNIQUE, so a second plain
        // insert with the same backend id fails, and AUTOINCREMENT stops deleted keys from being
        // reused.
        db.execSQL("CREATE TABLE " + constraint + "\"CONSUME\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"POINTS\" TEXT ," + // 2: points
                "\"LEFT_POINTS\" TEXT ," + // 3: leftPoints
                "\"TYPE\" TEXT ," + // 4: type
                "\"CHANNEL\" TEXT ," + // 5: channel
                "\"VIDEO_NAME\" TEXT ," + // 6: videoName
                "\"CREATE_TIME\" TEXT);"); // 7: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONSUME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Consume entity) {
        // Needed because null fields leave their parameter unbound; after clearing, an unbound
        // parameter writes NULL rather than a value left over from the last record.
        stmt.clearBindings();

        // A null dbId leaves parameter 1 NULL, so SQLite picks a new key. For example, dbId null,
        // id "c1", points "5" and all else null binds only parameters 2 and 3 and leaves 1 and 4
        // to 8 NULL.
        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String points = entity.getPoints();
        if (points != null) {
            stmt.bindString(3, points);
        }

        String leftPoints = entity.getLeftPoints();
        if (leftPoints != null) {
            stmt.bindString(4, leftPoints);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(6, channel);
        }

        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(7, videoName);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Consume entity) {
        // Mirrors the DatabaseStatement overload for the platform statement class; edits must go
        // to both.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String points = entity.getPoints();
        if (points != null) {
            stmt.bindString(3, points);
        }

        String leftPoints = entity.getLeftPoints();
        if (leftPoints != null) {
            stmt.bindString(4, leftPoints);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(6, channel);
        }

        String videoName = entity.getVideoName();
        if (videoName != null) {
            stmt.bindString(7, videoName);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 must be _id, since the key is always read from the first column of the
        // entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Consume readEntity(Cursor cursor, int offset) {
        // Builds a new record from columns offset to offset+7; a nonzero offset lets the entity's
        // columns sit after others in the same row.
        Consume entity = new Consume( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // points
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // leftPoints
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // channel
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // videoName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Consume entity, int offset) {
        // Refreshes an existing object in place, overwriting every field, nulls included, with the
        // row's values.
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPoints(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLeftPoints(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChannel(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(Consume entity, long rowId) {
        // Stores the new rowid in the record and returns it as the key, so hasKey is true
        // afterwards and a later save updates instead of inserting.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Consume entity) {
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Consume entity) {
        // Unlike getKey, this expects a non-null record; a null argument throws
        // NullPointerException.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write keys back into records after insert.
        return true;
    }

}
