/*
 * Runs the app's shared server requests: job titles, feedback, banners, index videos, video
 * categories, point prices and chat tokens. It also reads and writes local greenDAO tables for
 * titles, categories and search history. queryAllTitle and queryCategory only write server results
 * into their tables and return nothing, so callers read the data later through getTitlesFromLocal
 * and queryCategoryFromLocal. The other queries hand results to a nested callback interface or a
 * passed NetworkCallback. Error handling differs per method: some show a toast and others stay
 * silent. insertFeedback requires its context to be a FeedbackActivity.
 */
package cn.welnenia.medilinks.logic;

import android.content.Context;
import android.widget.Toast;

import cn.welnenia.medilinks.data.bean.Card;
import cn.welnenia.medilinks.data.bean.CardList;
import cn.welnenia.medilinks.data.bean.LocalSearchRecord;
import cn.welnenia.medilinks.data.bean.LocalSearchRecordDao;
import cn.welnenia.medilinks.data.bean.PoinstList;
import cn.welnenia.medilinks.data.bean.PointPrice;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.Title;
import cn.welnenia.medilinks.data.bean.TitleDao;
import cn.welnenia.medilinks.data.bean.TitleList;
import cn.welnenia.medilinks.data.bean.video.Category;
import cn.welnenia.medilinks.data.bean.video.CategoryDao;
import cn.welnenia.medilinks.data.bean.video.CategoryList;
import cn.welnenia.medilinks.data.bean.video.VideoList;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.data.network.NetworkService;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.others.FeedbackActivity;
import cn.welnenia.medilinks.view.view.ProgressDialogUtils;

import java.util.List;

/**
 * 业务逻辑层共用的类，是一些通用功能的业务逻辑处理层
 * <p>使用网络层和数据库层为本地/服务器操作数据</p>
 * <p>业务逻辑层需要传入 context，即你是在哪个地方调用业务逻辑层的就把哪个 context 传入</p>
 */

public class CommonController {

    private Context mContext;

    private NetworkService mNetworkService;

    private TitleDao mTitleDao;
    private CategoryDao mCategoryDao;
    private LocalSearchRecordDao mLocalSearchRecordDao;

    private PreferencesUtils mPreferencesUtils;

    public CommonController(Context context){
        mContext = context;

        // All three DAOs come from the same shared greenDAO session.
        mTitleDao = GreenDaoLibrary.getDaoSession().getTitleDao();
        mCategoryDao = GreenDaoLibrary.getDaoSession().getCategoryDao();
        mLocalSearchRecordDao = GreenDaoLibrary.getDaoSession().getLocalSearchRecordDao();

        mNetworkService = NetworkService.getInstance();
        // The "user" key in the "medilinks" preferences gives the user id sent with feedback and
        // index-video requests.
        mPreferencesUtils = new PreferencesUtils(context,"medilinks");
    }

    /**
     * Syncs titles into the local table. The result reaches callers only through
     * getTitlesFromLocal after this request succeeds.
     */
    public void queryAllTitle(){
        mNetworkService.queryAllTitle(new NetworkCallback<ResponseEntity<TitleList>>(mContext) {
            @Override
            public void networkError() {
                // Network and data errors show the same long toast, so the user cannot tell them
                // apart.
                Toast.makeText(mContext,"获取职称信息失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void dataError(ResponseEntity<TitleList> titleListResponseEntity) {
                Toast.makeText(mContext,"获取职称信息失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void successful(ResponseEntity<TitleList> titleListResponseEntity) {
                List<Title> data = titleListResponseEntity.getResult().getTitleList();
                // Each title is written with insertOrReplace, so a title already stored under the
                // same key is overwritten rather than duplicated.
                for (int i = 0; i < data.size(); i++){
                    mTitleDao.insertOrReplace(data.get(i));
                }
            }
        });
    }

    public List<Title> getTitlesFromLocal(){
        // Returns every stored title, with no filter or explicit order.
        return mTitleDao.queryBuilder().list();
    }

    /**
     * Sends feedback text and pictures with the current user id.
     */
    public void insertFeedback(String content, String pictures){
        ProgressDialogUtils.getInstance(mContext).show("提交反馈","提交中...");
        mNetworkService.insertFeedback(mPreferencesUtils.getString("user"), content, pictures, new NetworkCallback<ResponseEntity<Object>>(mContext) {
            @Override
            public void networkError() {
                // Both failure paths show the same toast and leave the screen as it is.
                Toast.makeText(mContext,"提交失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void dataError(ResponseEntity<Object> objectResponseEntity) {
                Toast.makeText(mContext,"提交失败",Toast.LENGTH_LONG).show();
            }

            @Override
            public void successful(ResponseEntity<Object> objectResponseEntity) {
                ((FeedbackActivity)mContext).submitFeedback();
            }
        });
    }

    /**
     * Failures are silent and the callback is never invoked on them; on success, the callback
     * receives the card list exactly as the result holds it.
     */
    public void queryBanner(String area, String type, final BannerCallback callback){
        mNetworkService.queryBanner(area, type, new NetworkCallback<ResponseEntity<CardList>>(mContext) {
            @Override
            public void networkError() {
            }

            @Override
            public void dataError(ResponseEntity<CardList> cardListResponseEntity) {
            }

            @Override
            public void successful(ResponseEntity<CardList> cardListResponseEntity) {
                callback.bannerDataCallback(cardListResponseEntity.getResult().getCardList());
            }
        });
    }

    /**
     * The first request argument is sent as null and the second is the user id. The callback fires
     * only on success.
     */
    public void queryIndexVideoList(final IndexVideoListCallback callback){
        ProgressDialogUtils.getInstance(mContext).show("正在加载","正在加载...");
        mNetworkService.queryIndexVideoList(null, mPreferencesUtils.getString("user"), new NetworkCallback<ResponseEntity<VideoList>>(mContext) {
            @Override
            public void networkError() {
            }

            @Override
            public void dataError(ResponseEntity<VideoList> videoListResponseEntity) {
            }

            @Override
            public void successful(ResponseEntity<VideoList> videoListResponseEntity) {
                callback.showData(videoListResponseEntity.getResult());
            }
        });
    }

    /**
     * Syncs video categories into the local table for queryCategoryFromLocal; failures leave the
     * table unchanged.
     */
    public void queryCategory(){
        mNetworkService.queryCategory(new NetworkCallback<ResponseEntity<CategoryList>>(mContext) {
            @Override
            public void networkError() {
            }

            @Override
            public void dataError(ResponseEntity<CategoryList> categoryListResponseEntity) {
            }

            @Override
            public void successful(ResponseEntity<CategoryList> categoryListResponseEntity) {
                // Each level is checked for null, so a missing entity, result or list stores
                // nothing instead of throwing.
                if (categoryListResponseEntity != null){
                    if (categoryListResponseEntity.getResult() != null){
                        if (categoryListResponseEntity.getResult().getCateList() != null){
                            List<Category> data = categoryListResponseEntity.getResult().getCateList();
                            for (int i = 0; i < data.size(); i++){
                                mCategoryDao.insertOrReplace(data.get(i));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The callback receives only a non-null price list. Network errors, data errors, a null result
     * and a null list all show the same busy toast instead.
     */
    public void queryPointPrice(final PointPriceCallback callback){
        mNetworkService.queryPointPrice(new NetworkCallback<ResponseEntity<PoinstList>>(mContext) {
            @Override
            public void networkError() {
                Toast.makeText(mContext,"系统繁忙，请稍后再试~",Toast.LENGTH_LONG).show();
            }

            @Override
            public void dataError(ResponseEntity<PoinstList> poinstListResponseEntity) {
                Toast.makeText(mContext,"系统繁忙，请稍后再试~",Toast.LENGTH_LONG).show();
            }

            @Override
            public void successful(ResponseEntity<PoinstList> poinstListResponseEntity) {
                if (poinstListResponseEntity.getResult() != null){
                    if (poinstListResponseEntity.getResult().getpList() != null){
                        callback.showPointPrice(poinstListResponseEntity.getResult().getpList());
                    }else {
                        Toast.makeText(mContext,"系统繁忙，请稍后再试~",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(mContext,"系统繁忙，请稍后再试~",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Passes the caller's callback straight through, so the caller handles every outcome itself.
     */
    public void queryChatToken(String mobile, NetworkCallback<ResponseEntity<String>> callback){
        mNetworkService.queryChatToken(mobile, callback);
    }

    public List<Category> queryCategoryFromLocal(){
        return mCategoryDao.queryBuilder().list();
    }

    public List<LocalSearchRecord> querySearchRecord(){
        // Returns every stored search record, with no filter or explicit order.
        return mLocalSearchRecordDao.queryBuilder().list();
    }

    public void addSearchRecord(String content){
        LocalSearchRecord localSearchRecord = new LocalSearchRecord(content);
        // insertOrReplace overwrites a row that has the same key instead of failing.
        mLocalSearchRecordDao.insertOrReplace(localSearchRecord);
    }

    /**
     * Receives banner cards from queryBanner, and only on success.
     */
    public interface BannerCallback{
        void bannerDataCallback(List<Card> cardList);
    }

    public interface IndexVideoListCallback{
        void showData(VideoList videoList);
    }

    /**
     * Receives the non-null point price list from queryPointPrice.
     */
    public interface PointPriceCallback{
        void showPointPrice(List<PointPrice> pointPriceList);
    }

}
