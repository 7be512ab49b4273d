/*
 * Shows a chat room's messages from the NetEase NIM SDK in a vertical RecyclerView. Three paths
 * feed the single list behind ChatAdapter: the receive Observer, sendMsg and setHistoryMsg; each
 * appends, refreshes the adapter and scrolls to the newest item. setRoomId must be called before
 * sending or pulling history, because both read mRoomId. setChatView must be called before
 * anything can be sent, since the text field and button it wires live outside this layout.
 */
package cn.welnenia.medilinks.view.view.video;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.adapter.ChatAdapter;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatTabView extends LinearLayout {

    private Context mContext;
    private View mRootView;
    private RecyclerView mRv;
    /**
     * The only message store for this view; every path that adds to it calls notifyDataSetChanged
     * straight after.
     */
    private List<ChatRoomMessage> mData = new ArrayList<>();
    private ChatAdapter mAdapter;
    private View mChatView;
    private EditText mEtMsg;
    private Button mBtSend;
    private String mRoomId;
    /**
     * Kept in a field so that the same Observer instance can be passed with false on detach to
     * unregister, and with true on attach to register again.
     */
    private Observer<List<ChatRoomMessage>> mIncomingChatRoomMsg;

    public ChatTabView(Context context) {
        super(context);
        initView(context);
    }

    public ChatTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setRoomId(String roomId){
        mRoomId=roomId;
    }

    /**
     * Looks up the input field and send button inside the given view, not inside this layout;
     * until this runs, mEtMsg and mBtSend stay null.
     */
    public void setChatView(View mChatView) {
        this.mChatView = mChatView;
        mEtMsg=(EditText)mChatView.findViewById(R.id.chat_et_msg);
        mBtSend=(Button)mChatView.findViewById(R.id.chat_bt_send);
        mBtSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
    }

    private void initView(Context context){
        mContext=context;
        mRootView= LayoutInflater.from(mContext).inflate(R.layout.view_tab_chat, this, true);
        mRv=(RecyclerView)mRootView.findViewById(R.id.chat_rv);
        initRv();
        // Runs in every constructor, so each instance registers its own receive observer. It is
        // unregistered while the view is detached from its window and registered again on attach.
        initMsgObserver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in onDetachedFromWindow, so incoming messages are delivered
        // again after the view returns to a window.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(mIncomingChatRoomMsg, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(mIncomingChatRoomMsg, false);
    }

    private void initRv(){
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRv.setLayoutManager(manager);
        mAdapter=new ChatAdapter(mData);
        mRv.setAdapter(mAdapter);
    }

    private void initMsgObserver(){
        mIncomingChatRoomMsg=new Observer<List<ChatRoomMessage>>() {
            @Override
            public void onEvent(List<ChatRoomMessage> messages) {
                // A null batch is ignored; otherwise the messages are appended after what the list
                // already holds.
                if(messages!=null){
                    mData.addAll(messages);
                    mAdapter.notifyDataSetChanged();
                    // Scrolls to the last index; for example 3 held plus 2 received gives size 5
                    // and position 4.
                    mRv.smoothScrollToPosition(mData.size()-1);
                }
            }
        };
        NIMClient.getService(ChatRoomServiceObserver.class).
                observeReceiveMessage(mIncomingChatRoomMsg, true);
    }

    private void sendMsg(){
        String msg=mEtMsg.getText().toString();
        // Empty text does nothing at all: the keyboard stays open and no message is built.
        if(!TextUtils.isEmpty(msg)){
            InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Needs mContext to be a BaseActivity that has a focused view, because its window
            // token is used to hide the keyboard.
            mInputMethodManager.hideSoftInputFromWindow(((BaseActivity)mContext).getCurrentFocus().getWindowToken(), 0);
            ChatRoomMessage message= ChatRoomMessageBuilder.createChatRoomTextMessage(mRoomId,msg);
            PreferencesUtils preferencesUtils=new PreferencesUtils(mContext,"medilinks");
            // The sender account comes from the "medilinks" preferences under the key
            // "yunxin_user".
            message.setFromAccount(preferencesUtils.getString("yunxin_user"));
            // The callback only logs the outcome; the message is added to the list below straight
            // away, whether the send later succeeds or fails.
            NIMClient.getService(ChatRoomService.class).sendMessage(message,true).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    Log.d("MedilinksLog","Send Message Successful");
                }

                @Override
                public void onFailed(int code) {
                    Log.d("MedilinksLog","Send Message Fail "+code);
                }

                @Override
                public void onException(Throwable exception) {
                    Log.d("MedilinksLog","Send Message Exception "+exception);
                }
            });
            mData.add(message);
            mAdapter.notifyDataSetChanged();
            mRv.smoothScrollToPosition(mData.size()-1);
            // The field is cleared only after the message has been queued and shown.
            mEtMsg.setText("");
        }
    }

    /**
     * Returns the input row from this view's own inflated layout, not the one passed to
     * setChatView.
     */
    public View getInputWindow(){
        return mRootView.findViewById(R.id.chat_ll_msg);
    }

    public void setHistoryMsg(int count){
        // The count argument limits how many history messages are requested for mRoomId.
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(mRoomId,0,count)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> result, Throwable exception) {
                        if(result!=null&&!result.isEmpty()){
                            // History is appended after whatever the list already holds; the
                            // result code is not checked. An empty history changes nothing.
                            mData.addAll(result);
                            mAdapter.notifyDataSetChanged();
                            mRv.smoothScrollToPosition(mData.size()-1);
                        }
                    }
                });
    }

    private void controlKeyboardLayout(final View scrollToView){
        scrollToView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect=new Rect();
                scrollToView.getWindowVisibleDisplayFrame(rect);
                int offset;
                // Height of the root view below the visible frame; for example a root of 1920 and
                // a visible bottom of 1100 gives 820.
                int mainInvisibleHeight=scrollToView.getRootView().getHeight()-rect.bottom;
                // a large hidden area means the soft keyboard is shown
                if(mainInvisibleHeight>100){
                    int[] location=new int[2];
                    scrollToView.getLocationInWindow(location);
                    // How far the view's bottom lies below the visible area; for example a top of
                    // 1500 plus a height of 120 minus a visible bottom of 1100 gives 520.
                    offset=(location[1]+scrollToView.getHeight())-rect.bottom;
                }
            }
        });
    }

    public int getMsgCount(){
        // Returns 0 when the list is null, otherwise the number of messages held.
        return mData==null?0:mData.size();
    }
}
