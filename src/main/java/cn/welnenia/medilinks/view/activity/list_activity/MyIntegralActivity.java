/*
 * Shows the user's points balance as the first list row, followed by consumption records. Both are
 * requested from UserController in onResume and again on pull-to-refresh, so returning from
 * BuyIntegralActivity reloads them. showData rebuilds the list, seeding row 0 from the cached
 * "points" preference and skipping records worth "0". queryPoint then overwrites row 0 with the
 * server value.
 */
package cn.welnenia.medilinks.view.activity.list_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Consume;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.activity.BuyIntegralActivity;
import cn.welnenia.medilinks.view.adapter.MyIntegralAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends BaseActivity implements View.OnClickListener, UserController.ConsumeDataCallback, UserController.QueryPointCallback {
    /**
     * Mixed list: index 0 is the balance (an Integer or a String), and the rest are Consume
     * entries.
     */
    private List<Object> mData = new ArrayList<>();
    private MyIntegralAdapter mAdapter;
    private XRecyclerView mRvList;
    private Button mBtBuy;
    private PreferencesUtils mPreferencesUtils;
    private UserController mUserController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        initViews();
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        mUserController = new UserController(this);
        // Only the consume callback is registered; the point callback is passed with each
        // queryQueryUserPoint call.
        mUserController.setConsumeCallback(this);
    }

    @Override
    public void onClick(View view) {
        if (mBtBuy == view) {
            startActivity(new Intent(this, BuyIntegralActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUserController.queryConsumeList();
        mUserController.queryQueryUserPoint(this);
    }

    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_integral_title));
        findViews();
        initRecyclerView();
    }

    private void findViews() {
        mRvList = (XRecyclerView) findViewById(R.id.activity_integral_rv);
        mBtBuy = (Button) findViewById(R.id.activity_integral_bt_buy);
        mBtBuy.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);
        // Placeholder balance, so row 0 exists before any reply arrives and queryPoint can set it.
        mData.add(0);
        mAdapter = new MyIntegralAdapter(mData);
        mRvList.setAdapter(mAdapter);
        // Pull-to-refresh reloads everything; there is no paging.
        mRvList.setLoadingMoreEnabled(false);
        mRvList.setPullRefreshEnabled(true);
        mRvList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mUserController.queryConsumeList();
                mUserController.queryQueryUserPoint(MyIntegralActivity.this);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void showData(List<Consume> data) {
        mRvList.refreshComplete();
        mData.clear();
        // The balance row starts from the cached "points" preference until queryPoint replaces it.
        mData.add(mPreferencesUtils.getInt("points"));
        for(int i = 0; i < data.size(); i ++){
            // Records whose points string is exactly "0" are left out.
            if(!data.get(i).getPoints().equals("0")) {
                mData.add(data.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void queryPoint(int point) {
        // Relies on row 0 always being the balance, which both initRecyclerView and showData
        // guarantee.
        mData.set(0, String.valueOf(point));
        mAdapter.notifyDataSetChanged();
    }
}
