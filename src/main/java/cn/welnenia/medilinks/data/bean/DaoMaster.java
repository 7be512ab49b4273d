/*
 * Ties the nine DAOs of the schema together. The static methods create or drop every table, the
 * constructor registers each DAO class so a DaoConfig is built for it, and newSession hands those
 * configs to a DaoSession. OpenHelper opens the database at SCHEMA_VERSION and calls
 * createAllTables when the database is first created. A DAO must appear in the create, drop and
 * register lists alike, or its table or its config will be missing.
 */
package cn.welnenia.medilinks.data.bean;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import cn.welnenia.medilinks.data.bean.booking.BookingDao;
import cn.welnenia.medilinks.data.bean.video.CategoryDao;
import cn.welnenia.medilinks.data.bean.video.VideoDao;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes OpenHelper run onUpgrade on existing installs, which erases all
     * stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        ConsumeDao.createTable(db, ifNotExists);
        CardDao.createTable(db, ifNotExists);
        LocalSearchRecordDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        TitleDao.createTable(db, ifNotExists);
        BookingDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        ConsumeDao.dropTable(db, ifExists);
        CardDao.dropTable(db, ifExists);
        LocalSearchRecordDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        TitleDao.dropTable(db, ifExists);
        BookingDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserDao.class);
        registerDaoClass(ConsumeDao.class);
        registerDaoClass(CardDao.class);
        registerDaoClass(LocalSearchRecordDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(TitleDao.class);
        registerDaoClass(BookingDao.class);
        registerDaoClass(VideoDao.class);
        registerDaoClass(CategoryDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on first use. The tables only cache what the backend sent, so an upgrade
     * drops them and starts again.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        /**
         * name is the database file name handed to the platform helper.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, true);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops with ifExists true so a missing table does not abort the upgrade, then
            // rebuilds the full schema; local search records are erased along with everything
            // else.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
