/*
 * Builds one DAO for each of the nine entities in a session, from the configs the DaoMaster
 * registered. Each config is cloned and given its own identity scope of the requested type. The
 * DAO is then created from it and registered under its entity class, which lets the session's
 * generic insert, load and delete calls find the right DAO. The getters return these same
 * instances for the life of the session.
 */
package cn.welnenia.medilinks.data.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.welnenia.medilinks.data.bean.booking.Booking;
import cn.welnenia.medilinks.data.bean.booking.BookingDao;
import cn.welnenia.medilinks.data.bean.video.Category;
import cn.welnenia.medilinks.data.bean.video.CategoryDao;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoDao;

import java.util.Map;

/**
 * Holds one DAO of each entity, sharing the identity scope of the session.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; the DaoMaster's originals stay unchanged and can seed
     * further sessions.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig consumeDaoConfig;
    private final DaoConfig cardDaoConfig;
    private final DaoConfig localSearchRecordDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig titleDaoConfig;
    private final DaoConfig bookingDaoConfig;
    private final DaoConfig videoDaoConfig;
    private final DaoConfig categoryDaoConfig;

    private final UserDao userDao;
    private final ConsumeDao consumeDao;
    private final CardDao cardDao;
    private final LocalSearchRecordDao localSearchRecordDao;
    private final MessageDao messageDao;
    private final TitleDao titleDao;
    private final BookingDao bookingDao;
    private final VideoDao videoDao;
    private final CategoryDao categoryDao;

    /**
     * type decides the caching for every DAO of this session; daoConfigMap must hold a config for
     * each of the nine DAO classes.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Fails with NullPointerException if UserDao was not registered in DaoMaster, because the
        // map lookup then returns null.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // With IdentityScopeType.None no cache is kept, and each load builds a new object.
        userDaoConfig.initIdentityScope(type);

        consumeDaoConfig = daoConfigMap.get(ConsumeDao.class).clone();
        consumeDaoConfig.initIdentityScope(type);

        cardDaoConfig = daoConfigMap.get(CardDao.class).clone();
        cardDaoConfig.initIdentityScope(type);

        localSearchRecordDaoConfig = daoConfigMap.get(LocalSearchRecordDao.class).clone();
        localSearchRecordDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        titleDaoConfig = daoConfigMap.get(TitleDao.class).clone();
        titleDaoConfig.initIdentityScope(type);

        bookingDaoConfig = daoConfigMap.get(BookingDao.class).clone();
        bookingDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        // Each DAO takes its identity scope from its config when built, so initIdentityScope must
        // run before the constructor.
        userDao = new UserDao(userDaoConfig, this);
        consumeDao = new ConsumeDao(consumeDaoConfig, this);
        cardDao = new CardDao(cardDaoConfig, this);
        localSearchRecordDao = new LocalSearchRecordDao(localSearchRecordDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        titleDao = new TitleDao(titleDaoConfig, this);
        bookingDao = new BookingDao(bookingDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);

        // Maps the entity class to its DAO; the session's generic methods reject an entity whose
        // class has no registered DAO.
        registerDao(User.class, userDao);
        registerDao(Consume.class, consumeDao);
        registerDao(Card.class, cardDao);
        registerDao(LocalSearchRecord.class, localSearchRecordDao);
        registerDao(Message.class, messageDao);
        registerDao(Title.class, titleDao);
        registerDao(Booking.class, bookingDao);
        registerDao(Video.class, videoDao);
        registerDao(Category.class, categoryDao);
    }

    /**
     * Returns the same DAO on every call, sharing this session's cache.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public ConsumeDao getConsumeDao() {
        return consumeDao;
    }

    public CardDao getCardDao() {
        return cardDao;
    }

    public LocalSearchRecordDao getLocalSearchRecordDao() {
        return localSearchRecordDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public TitleDao getTitleDao() {
        return titleDao;
    }

    public BookingDao getBookingDao() {
        return bookingDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }
}
