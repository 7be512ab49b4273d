/*
 * Maps User to the SQLite table USER for greenDAO. Properties gives each of the nine fields an
 * ordinal, and createTable declares the columns in that order. Each bindValues overload writes
 * field n to parameter n plus one, and each readEntity overload takes field n from cursor column
 * offset plus n. Properties, the CREATE statement and both overloads of each method must list the
 * columns identically, so a field added to User needs a matching entry in each. After an insert,
 * the row id flows back through updateKeyAfterInsert into dbId, where getKey and hasKey read it.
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
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only DbId is flagged as primary key, and its column is named _id rather than DB_ID.
         */
        public final static Property DbId = new Property(0, Long.class, "dbId", true, "_id");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Hospital = new Property(4, String.class, "hospital", false, "HOSPITAL");
        public final static Property Department = new Property(5, String.class, "department", false, "DEPARTMENT");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Photo = new Property(7, String.class, "photo", false, "PHOTO");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id and ID carry constraints, so any other column may be NULL. ID is UNIQUE, so a
        // plain insert of a second row with the same backend id fails.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: dbId
                "\"ID\" TEXT UNIQUE ," + // 1: id
                "\"MOBILE\" TEXT ," + // 2: mobile
                "\"NAME\" TEXT ," + // 3: name
                "\"HOSPITAL\" TEXT ," + // 4: hospital
                "\"DEPARTMENT\" TEXT ," + // 5: department
                "\"TITLE\" TEXT ," + // 6: title
                "\"PHOTO\" TEXT ," + // 7: photo
                "\"EMAIL\" TEXT);"); // 8: email
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Statements may be reused across entities; clearing first makes every field skipped below
        // NULL rather than the previous user's value.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        // A null dbId leaves parameter 1 NULL, so an insert gets a fresh row id from SQLite.
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String hospital = entity.getHospital();
        if (hospital != null) {
            stmt.bindString(5, hospital);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(6, department);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(8, photo);
        }

        String email = entity.getEmail();
        if (email != null) {
            // Parameter 9 is the last one and matches column 8, EMAIL, in the CREATE statement.
            stmt.bindString(9, email);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Same binding as the DatabaseStatement overload, done on a raw Android SQLiteStatement;
        // the two must stay identical.
        stmt.clearBindings();

        Long dbId = entity.getDbId();
        if (dbId != null) {
            stmt.bindLong(1, dbId);
        }

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(2, id);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String hospital = entity.getHospital();
        if (hospital != null) {
            stmt.bindString(5, hospital);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(6, department);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(8, photo);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0, a NULL _id gives null; otherwise the long in column 0 is returned.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Argument order must follow User's constructor: dbId, id, mobile, name, hospital,
        // department, title, photo, email.
        User entity = new User( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // dbId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // hospital
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // department
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photo
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // email
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User, setting null where a column is NULL, so no
        // earlier value survives.
        entity.setDbId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHospital(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDepartment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhoto(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Writes the row id into the entity and also returns it as the entity's key.
        entity.setDbId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // A null entity yields null rather than an exception.
        if (entity != null) {
            return entity.getDbId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // Needs a non-null entity; it is true once dbId is set, for example after an insert or
        // after loading from the table.
        return entity.getDbId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True, and every User field has a setter.
        return true;
    }

}
