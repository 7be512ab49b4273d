/*
 * Syncs notification messages from the server into the local Message table, ten per page, until
 * the local row count reaches the server's total count. Each call reloads the local list, requests
 * page mMessageStart, stores that page, then recurses with the next page if the count is still
 * short. The page index is shared instance state, so overlapping syncs on one controller would
 * share the same counter. The callback only ever hears newMessage(true).
 */
package cn.welnenia.medilinks.logic;

import android.content.Context;

import cn.welnenia.medilinks.data.bean.Message;
import cn.welnenia.medilinks.data.bean.MessageDao;
import cn.welnenia.medilinks.data.bean.MessageList;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.data.network.NetworkService;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知消息的业务逻辑层处理类
 * <p>使用网络层和数据库层为本地/服务器操作数据</p>
 * <p>业务逻辑层需要传入 context，即你是在哪个地方调用业务逻辑层的就把哪个 context 传入</p>
 */

public class MessageController {
    private Context mContext;

    private PreferencesUtils mPreferencesUtils;
    private NetworkService mService;

    private MessageDao mMessageDao;

    /**
     * Server page index. It starts at 1, grows while one sync pages on, and goes back to 1 when
     * that sync ends.
     */
    private int mMessageStart = 1;
    private List<Message> mMessageList;

    public MessageController(Context context){
        mContext = context;
        mPreferencesUtils = new PreferencesUtils(context,"medilinks");
        mService = NetworkService.getInstance();

        mMessageDao = GreenDaoLibrary.getDaoSession().getMessageDao();
    }

    public void queryMsgListFromServer(final MessageCallback callback){
        mMessageList = queryMsgListFromLocal();
        if (mMessageList == null){
            mMessageList = new ArrayList<>();
        }

        // Sends the user id, a null second argument, the current page and a page size of 10.
        mService.queryMessageList(mPreferencesUtils.getString("user"), null, mMessageStart, 10, new NetworkCallback<ResponseEntity<MessageList>>(mContext) {
            @Override
            public void networkError() {
                mMessageStart = 1;
            }

            @Override
            public void dataError(ResponseEntity<MessageList> messageListResponseEntity) {
                mMessageStart = 1;
            }

            @Override
            public void successful(ResponseEntity<MessageList> messageListResponseEntity) {
                List<Message> data = messageListResponseEntity.getResult().getMessageList();
                // Compares the local row count before storing with the server total. For example,
                // with 15 local rows and a total of 25, page 1 is stored and 15 < 25 triggers the
                // callback.
                if (data != null && mMessageList.size() < messageListResponseEntity.getResult().getTotalCount()){
                    // This fires on every page that qualifies, so one sync can report it several
                    // times.
                    callback.newMessage(true);

                    for (int i = 0; i < data.size(); i++){
                        mMessageDao.insertOrReplace(data.get(i));
                    }

                    mMessageList = queryMsgListFromLocal();

                    // Continuing the example: if page 1 was already stored, the count stays 15, so
                    // page 2 is requested. That adds 10 rows, giving 25, which ends the sync.
                    if (mMessageList != null && mMessageList.size() < messageListResponseEntity.getResult().getTotalCount()){
                        mMessageStart++;
                        queryMsgListFromServer(callback);
                        // Returning here skips the reset below, so the incremented page survives
                        // into the recursive call.
                        return;
                    }
                }
                // Reached when the count is met, the data is null, or recursion stops, so the next
                // sync starts from page 1 again.
                mMessageStart = 1;
            }
        });
    }

    public List<Message> queryMsgListFromLocal(){
        // Newest first, ordered by descending Id; rows are not filtered by user.
        return mMessageDao.queryBuilder().orderDesc(MessageDao.Properties.Id).list();
    }

    public interface MessageCallback{
        void newMessage(boolean hasNew);
    }
}
