/*
 * Lists locally stored messages in a vertical XRecyclerView with an empty-state view. initData
 * loads the messages through MessageController before initViews builds the adapter around that
 * list, so the order in onCreate matters. Item clicks reach onMessageItemClick, whose body is
 * empty.
 */
package cn.welnenia.medilinks.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Message;
import cn.welnenia.medilinks.logic.MessageController;
import cn.welnenia.medilinks.view.adapter.MessageAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements MessageAdapter.OnMessageItemClickListener {
    private XRecyclerView mRvList;
    /**
     * Filled once from local storage in initData; nothing here reloads or refreshes it.
     */
    private List<Message> mData;
    private MessageAdapter mAdapter;

    private MessageController mMessageController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_list);
        initData();
        initViews();
    }

    @Override
    public void onMessageItemClick(int position) {
    }

    private void initViews() {
        // enableNavigation and setTitle come from BaseActivity.
        enableNavigation(true);
        setTitle(getString(R.string.activity_message_title));
        mRvList = (XRecyclerView) findViewById(R.id.view_list_rv);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);
        // The adapter receives the list that initData filled, so initData must have run before
        // this.
        mAdapter = new MessageAdapter(mData);
        mAdapter.setListener(this);
        mRvList.setAdapter(mAdapter);
        // The list_empty view is shown instead of the list when there are no messages.
        mRvList.setEmptyView(findViewById(R.id.list_empty));
    }

    private void initData() {
        mMessageController = new MessageController(this);
        mData = new ArrayList<>();
        // Copies the controller's result into the new list that is later passed to the adapter.
        mData.addAll(mMessageController.queryMsgListFromLocal());
    }
}
