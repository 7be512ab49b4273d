/*
 * Maps Card objects to and from the CARD table for greenDAO. createTable and dropTable manage the
 * schema, both bindValues overloads copy fields into statement parameters 1 to 4, and readKey and
 * the readEntity methods copy cursor columns back starting at a given offset. The Properties
 * indices, the column order in createTable, the bind positions and the cursor offsets must all
 * agree, so a new column means changing each of them. A new card carries a null dbId and gets its
 * key from updateKeyAfterInsert.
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
 * DAO for table "CARD".
 */
public class CardDao extends AbstractDao<Card, Long> {

    public static final String TABLENAME = "CARD";

    /**
     * Properties of entity Card.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 and the true flag mark dbId as the primary key column _id; each index is also
         * the cursor offset that readEntity uses.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property PicUrl = new Property(2, String.class, "picUrl", false, "PIC_URL");
        public final static Property Refer = new Property(3, String.class, "refer", false, "REFER");
    }

    public CardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false a second call fails because the table already exists; DaoMaster's
        // helper passes true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the key of a deleted row, and UNIQUE on ID makes
        // a plain insert of an already stored backend id fail.
        db.execSQL("CREATE TABLE " + constraint + "\"CARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"PIC_URL\" TEXT ," + // 2: picUrl
                "\"REFER\" TEXT);"); // 3: refer
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Card entity) {
        // Clearing first matters because null fields are skipped below; a skipped parameter then
        // binds as NULL instead of keeping the previous card's value.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(3, picUrl);
        }

        String refer = entity.getRefer();
        if (refer != null) {
            stmt.bindString(4, refer);
        }
    }

    /**
     * Does the same binding as the other overload, for the platform statement type; the two must
     * stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Card entity) {
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(3, picUrl);
        }

        String refer = entity.getRefer();
        if (refer != null) {
            stmt.bindString(4, refer);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Card readEntity(Cursor cursor, int offset) {
        // Builds a fresh card from columns offset to offset+3, turning SQL NULL into a null field.
        Card entity = new Card( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // refer
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Card entity, int offset) {
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRefer(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Card entity, long rowId) {
        // Writes the rowid SQLite chose back into the card, so a later save updates this row
        // instead of inserting again.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Card entity) {
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Card entity) {
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
