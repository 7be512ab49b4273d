/*
 * Shows the signed-in user's profile as a vertical list and opens ModifyActivity when the toolbar
 * menu is tapped. The user's fields are turned into "label,value" strings in mData, which
 * PersonInfoAdapter renders in MODE_NORMAL. onCreate fills the list before the adapter is built.
 * onResume rebuilds the same list in place and notifies the adapter, so changes made in
 * ModifyActivity show up on return. The activity and the adapter share the one mData instance.
 */
package cn.welnenia.medilinks.view.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.adapter.PersonInfoAdapter;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerView mRvList;

    /**
     * The adapter keeps this exact list, so it is cleared and refilled in place and never
     * reassigned; a new list would not reach the adapter.
     */
    private List<String> mData = new ArrayList<>();

    private String mAvatar;
    private String mHospital;
    private String mDepartment;
    private String mJobTitle;
    private String mName;
    private String mPhone;
    private String mEmail;
    private UserController mUserController;
    private PersonInfoAdapter mAdapter;
    private User mUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // initData runs before initViews so that mUserController exists and mData is filled before
        // the adapter wraps it.
        initData();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViewData();
        // onResume also runs right after onCreate, so on first show the list is built twice and
        // then redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_menu) {
            eventClickModify();
        }
    }

    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_person_title));
        // Passes this activity as the menu's click listener; onClick reacts only to the
        // toolbar_menu id.
        setMenu(getString(R.string.activity_person_modify), this);
        findViews();
        initRecyclerView();
    }

    private void findViews() {
        mRvList = (XRecyclerView) findViewById(R.id.activity_person_info_rv);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvList.setLayoutManager(layoutManager);
        mAdapter = new PersonInfoAdapter(mData, PersonInfoAdapter.MODE_NORMAL);
        mRvList.setAdapter(mAdapter);
    }

    private void initData() {
        mUserController = new UserController(this);
        setViewData();
    }

    /**
     * If getUserInfo returns null, mData keeps its previous rows, which are empty on first load.
     * Otherwise it holds seven rows in this order: avatar, hospital, department, title, name,
     * phone, email. Each row is a label, a comma, then the value, and a null value is concatenated
     * as "null".
     */
    private void setViewData() {
        mUser = mUserController.getUserInfo();
        if (mUser != null) {
            mData.clear();
            mData.add(getString(R.string.activity_person_avatar) + "," + mUser.getPhoto());
            mData.add(getString(R.string.activity_person_hospital) + "," + mUser.getHospital());
            mData.add(getString(R.string.activity_person_department) + "," + mUser.getDepartment());
            mData.add(getString(R.string.activity_person_job_title) + "," + mUser.getTitle());
            mData.add(getString(R.string.activity_person_name) + "," + mUser.getName());
            mData.add(getString(R.string.activity_person_phone) + "," + mUser.getMobile());
            mData.add(getString(R.string.activity_person_mail) + "," + mUser.getEmail());
        }
    }

    private void eventClickModify() {
        startActivity(new Intent(this, ModifyActivity.class));
    }
}
