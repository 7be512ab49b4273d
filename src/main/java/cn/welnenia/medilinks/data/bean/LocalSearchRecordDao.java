/*
 * Maps LocalSearchRecord objects to and from the LOCAL_SEARCH_RECORD table for greenDAO, with two
 * columns: the _id key and the CONTENT text. The schema methods, the bind positions 1 and 2, the
 * Properties indices and the cursor offsets share that one order. A record inserted with a null
 * key gets the rowid back through updateKeyAfterInsert.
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
 * DAO for table "LOCAL_SEARCH_RECORD".
 */
public class LocalSearchRecordDao extends AbstractDao<LocalSearchRecord, Long> {

    public static final String TABLENAME = "LOCAL_SEARCH_RECORD";

    /**
     * Properties of entity LocalSearchRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
    }

    public LocalSearchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // UNIQUE on CONTENT makes a plain insert of text already stored fail with a constraint
        // error. An insert that replaces removes the old row instead, which gives the text a new
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_SEARCH_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"CONTENT\" TEXT UNIQUE);"); // 1: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_SEARCH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalSearchRecord entity) {
        // Clearing first makes a null content bind as NULL instead of the previous record's text.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
    }

    /**
     * Must match the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalSearchRecord entity) {
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocalSearchRecord readEntity(Cursor cursor, int offset) {
        // Uses the two-argument constructor, so both columns, the key included, come straight from
        // the row at offset and offset+1.
        LocalSearchRecord entity = new LocalSearchRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LocalSearchRecord entity, int offset) {
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalSearchRecord entity, long rowId) {
        // Writes the assigned rowid into the record, so hasKey turns true and later saves update
        // this row.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalSearchRecord entity) {
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LocalSearchRecord entity) {
        // Needs a non-null record, unlike getKey, which returns null for one.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO write new keys back into records.
        return true;
    }

}
