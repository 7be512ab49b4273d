/*
 * Sends video-related requests through the shared NetworkService and keeps a local greenDAO copy
 * of returned videos. List and collection results go back through the VideoListCallback and
 * CollectCallback listeners, which the callbacks invoke without null checks, so setListener or
 * setCollectCallback must come before the matching request. Each request reads the user id from
 * the "medilinks" preferences under "user" at call time, so a changed login is picked up on the
 * next call. Video details, patient records and playback-status records are passed through to the
 * server, and updateVideo and getVideoFromLocal read and write the local store directly.
 */
package cn.welnenia.medilinks.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.welnenia.medilinks.data.bean.PatientRecord;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoDao;
import cn.welnenia.medilinks.data.bean.video.VideoList;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.data.network.NetworkService;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.DeviceUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.view.ProgressDialogUtils;

import java.util.List;

public class VideoController {

    /**
     * Playback action codes 0 to 3.
     */
    public static int ACTION_PLAY = 0;
    public static int ACTION_PAUSE = 1;
    public static int ACTION_SEEK = 2;
    public static int ACTION_EXIT = 3;

    private Context mContext;
    private NetworkService mService;
    private VideoDao mVideoDao;
    private VideoListCallback mCallback;
    private PreferencesUtils mPreferencesUtils;
    private CollectCallback mCollectCallback;

    /**
     * The preferences, the NetworkService singleton and the video DAO are fetched once here and
     * reused by every later call on this instance.
     */
    public VideoController(Context context) {
        this.mContext = context;
        this.mPreferencesUtils = new PreferencesUtils(mContext, "medilinks");
        this.mService = NetworkService.getInstance();
        this.mVideoDao = GreenDaoLibrary.getDaoSession().getVideoDao();
    }

    /**
     * Call setListener first, because every outcome calls mCallback without a null check. Type
     * and offset are sent as decimal strings, so offset 20 is sent as "20".
     */
    public void queryVideoList(int type, String title, String category, int offset) {

        // The loading dialog is shown before the request starts.
        ProgressDialogUtils.getInstance(mContext).show("正在加载", "正在加载中...");
        mService.queryVideoList(String.valueOf(type), mPreferencesUtils.getString("user"), title, category, String.valueOf(offset), new NetworkCallback<ResponseEntity<VideoList>>(mContext) {
            @Override
            public void networkError() {
                // A network failure carries no server message, so the listener gets an empty
                // string.
                mCallback.error("");
            }

            @Override
            public void dataError(ResponseEntity<VideoList> videoListResponseEntity) {
                mCallback.error(videoListResponseEntity.getMsg());
            }

            @Override
            public void successful(ResponseEntity<VideoList> videoListResponseEntity) {
                // The listener is called before caching and even when the result is null; only a
                // non-null result with a non-null list is cached.
                mCallback.successful(videoListResponseEntity.getResult());

                if (videoListResponseEntity.getResult() != null && videoListResponseEntity.getResult().getVideoList() != null) {
                    List<Video> videos = videoListResponseEntity.getResult().getVideoList();
                    for (int i = 0; i < videos.size(); i++) {
                        // insertOrReplace overwrites any stored row with the same key, so fetching
                        // the same video twice keeps one up-to-date local copy.
                        mVideoDao.insertOrReplace(videos.get(i));
                    }
                }
            }
        });
    }

    // type:类型（1:视频，2:病例，4:文章，9：远程进行的视频，10其他视频）
    // cancel:是否取消收藏,0收藏，1取消收藏
    public void useCollect(String id, String type, String cancel, final int pos) {
        ProgressDialogUtils.getInstance(mContext).show("正在加载", "正在加载...");
        // Either failure only shows a toast; success hands pos back through collectSuccessful so
        // the caller can update that row of its list.
        mService.userCollect(mPreferencesUtils.getString("user"), id, type, cancel, new NetworkCallback<ResponseEntity<Object>>(mContext) {
            @Override
            public void networkError() {
                Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void dataError(ResponseEntity<Object> objectResponseEntity) {
                Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void successful(ResponseEntity<Object> objectResponseEntity) {
                mCollectCallback.collectSuccessful(pos);
            }
        });
    }


    // type:类型（1:视频，2:病例，4:文章，9：远程进行的视频，10其他视频）
    public void userCollectionList(String type, String key) {
        ProgressDialogUtils.getInstance(mContext).show("正在加载", "正在加载...");
        // A network failure reports an empty message through errorCollect.
        mService.userCollectionList(mPreferencesUtils.getString("user"), type, key, new NetworkCallback<ResponseEntity<VideoList>>(mContext) {
            @Override
            public void networkError() {
                mCollectCallback.errorCollect("");
            }

            @Override
            public void dataError(ResponseEntity<VideoList> listResponseEntity) {
                mCollectCallback.errorCollect(listResponseEntity.getMsg());
            }

            @Override
            public void successful(ResponseEntity<VideoList> listResponseEntity) {
                // Unlike queryVideoList, the listener gets successful only when a list is present;
                // an empty result goes to errorCollect with the server message instead.
                if (listResponseEntity != null && listResponseEntity.getResult() != null && listResponseEntity.getResult().getVideoList() != null) {
                    mCollectCallback.successful(listResponseEntity.getResult().getVideoList());
                    List<Video> videos = listResponseEntity.getResult().getVideoList();
                    for (int i = 0; i < videos.size(); i++) {
                        mVideoDao.insertOrReplace(videos.get(i));
                    }
                } else {
                    mCollectCallback.errorCollect(listResponseEntity.getMsg());
                }
            }
        });

    }


    /**
     * Passes the caller's callback straight through, with no loading dialog and no local caching.
     */
    public void queryPatientRecord(String recordId, NetworkCallback<ResponseEntity<PatientRecord>> callback) {
        mService.queryPatientRecord(recordId, callback);
    }

    /**
     * Errors are ignored, and the result is dropped when callback is null; the fetched video is
     * not stored locally.
     */
    public void queryVideoById(String id, final VideoDetailCallback callback) {
        mService.queryVideoById(id, new NetworkCallback<ResponseEntity<Video>>(mContext) {
            @Override
            public void networkError() {

            }

            @Override
            public void dataError(ResponseEntity<Video> videoResponseEntity) {

            }

            @Override
            public void successful(ResponseEntity<Video> videoResponseEntity) {
                if (videoResponseEntity.getResult() != null && callback != null) {
                    callback.videDetail(videoResponseEntity.getResult());
                }
            }
        });
    }

    public void insertVideoStatus(Video video, String action, String time) {
        // A null video is only logged and nothing is sent.
        if (video == null) {
            Log.d("MedilinksLog", "Video is Null!");
        } else {
            // hospital stays null when the video has no member attached.
            String hospital = null;
            if (video.getMember() != null) {
                hospital = video.getMember().getHospital();
            }

            // The record id sent below joins "android_", the device id and this random string with
            // underscores.
            final String uuid = DeviceUtils.get16Random();
            Log.d("MedilinksLog", "UUID Length: " + uuid.length());

            // The outcome is only logged; callers learn nothing about success or failure.
            mService.insertVideoStatus(mPreferencesUtils.getString("user"), video.getId(), video.getName(), video.getType(), hospital, action, time, "android_" + DeviceUtils.getDeviceId(mContext) + "_" + uuid, new NetworkCallback<ResponseEntity<Object>>(mContext) {
                @Override
                public void networkError() {
                    Log.d("MedilinksLog", "插入记录失败");
                }

                @Override
                public void dataError(ResponseEntity<Object> objectResponseEntity) {
                    Log.d("MedilinksLog", "插入记录失败: " + objectResponseEntity.getMsg());
                }

                @Override
                public void successful(ResponseEntity<Object> objectResponseEntity) {
                    Log.d("MedilinksLog", "插入记录成功");
                }
            });
        }
    }


    /**
     * Writes to the local store only; nothing is sent to the server.
     */
    public void updateVideo(Video video) {
        this.mVideoDao.insertOrReplace(video);
    }

    /**
     * unique() gives null when no local row has this id.
     */
    public Video getVideoFromLocal(String id) {
        return mVideoDao.queryBuilder().where(VideoDao.Properties.Id.eq(id)).build().unique();
    }

    /**
     * Must be set before queryVideoList, whose outcomes all call this listener.
     */
    public void setListener(VideoListCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Must be set before useCollect or userCollectionList, whose callbacks call it without a null
     * check.
     */
    public void setCollectCallback(CollectCallback collectCallback) {
        this.mCollectCallback = collectCallback;
    }

    public interface VideoListCallback {
        public void successful(VideoList result);

        public void error(String msg);
    }

    /**
     * successful serves userCollectionList, and collectSuccessful serves useCollect with the
     * position passed in.
     */
    public interface CollectCallback {
        public void successful(List<Video> videoList);

        public void errorCollect(String msg);

        public void collectSuccessful(int pos);
    }

    public interface VideoDetailCallback {
        public void videDetail(Video video);
    }

}
