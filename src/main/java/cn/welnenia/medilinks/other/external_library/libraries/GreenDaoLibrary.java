package cn.welnenia.medilinks.other.external_library.libraries;

import android.content.Context;

import cn.welnenia.medilinks.data.bean.DaoMaster;
import cn.welnenia.medilinks.data.bean.DaoSession;
import cn.welnenia.medilinks.other.external_library.BaseLibrary;

/**
 * The local SQLite database "medilinks.db", reached through greenDAO's DaoSession.
 */
public class GreenDaoLibrary extends BaseLibrary {

    private static final String DB_NAME = "medilinks.db";

    private static DaoSession sDaoSession;

    public GreenDaoLibrary() {
    }

    /**
     * Opens the database of the given application and makes a new session each time it is called.
     */
    @Override
    public void init(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
        sDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
        isInitialed = true;
    }

    /**
     * The session made by the last init; null before init.
     */
    public static DaoSession getDaoSession() {
        return sDaoSession;
    }
}
