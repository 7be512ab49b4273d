/*
 * Hosts four bottom tabs and swaps the fragment for the selected tab into fragment_container,
 * creating each fragment on first use. onCreate runs initData before initViews. initData may open
 * a video when launched with go=video, asks for missing runtime permissions, starts the user
 * queries, and registers the logout and sign-in receivers, which onDestroy unregisters. Selecting
 * the person tab needs a login and otherwise opens SignInActivity. On logout the receiver clears
 * stored keys and local tables, removes the push alias, logs out of the NIM auth service, and
 * returns to sign-in. getResources pins the font scale to the default.
 */
package cn.welnenia.medilinks.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.fragment.IndexFragment;
import cn.welnenia.medilinks.view.fragment.LiveFragment;
import cn.welnenia.medilinks.view.fragment.PersonFragment;
import cn.welnenia.medilinks.view.fragment.RecordFragment;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.majiajie.pagerbottomtabstrip.Controller;
import me.majiajie.pagerbottomtabstrip.PagerBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public class MainActivity extends AppCompatActivity {
    //底部导航条
    private PagerBottomTabLayout bottomTabLayout;
    /**
     * Built in initViews; onResume uses it to reselect mSelectedTab, so initViews must have run
     * first.
     */
    private Controller controller;

    //Fragment
    private Fragment mIndexFragment;
    /**
     * Each tab fragment is created on first selection and then reused, so switching tabs does not
     * create a new instance.
     */
    private Fragment mLiveFragment;
    private Fragment mRecordFragment;
    private Fragment mPersonFragment;

    /**
     * Holds the last tab that actually showed a fragment; it is left unchanged when the login
     * check blocks the person tab.
     */
    private int mSelectedTab = 0;

    private VideoController mVideoController;
    private PreferencesUtils mPreferencesUtils;
    private UserController mUserController;

    private BroadcastReceiver mLogoutReceiver;//声明一个广播接收者
    private BroadcastReceiver mSignInReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registerReceiver calls in initLogoutReceiver.
        unregisterReceivers();
    }

    /**
     * find views
     */
    private void initViews() {
        //初始化底部导航条
        bottomTabLayout = (PagerBottomTabLayout) findViewById(R.id.tab);
        // The order of addTabItem calls fixes the indices 0 to 3 that onSelected switches on.
        controller = bottomTabLayout.builder()
                .addTabItem(R.drawable.ic_index, getString(R.string.tag_index))
                .addTabItem(R.drawable.ic_live, getString(R.string.tag_live))
                .addTabItem(R.drawable.ic_record, getString(R.string.tag_record))
                .addTabItem(R.drawable.ic_person, getString(R.string.tag_person))
                .build();

        //添加点击事件
        controller.addTabItemClickListener(new OnTabItemSelectListener() {
            @Override
            public void onSelected(int index, Object tag) {
                // Stays null for any index outside 0 to 3, and then no transaction is made.
                Fragment selectedFragment = null;

                //选择首页
                if (index == 0) {
                    if (mIndexFragment == null)
                        mIndexFragment = IndexFragment.newInstance();
                    mSelectedTab = 0;
                    selectedFragment = mIndexFragment;
                }

                //选择直播
                else if (index == 1) {
                    if (mLiveFragment == null)
                        mLiveFragment = LiveFragment.newInstance();
                    mSelectedTab = 1;
                    selectedFragment = mLiveFragment;
                }

                //选择录像
                else if (index == 2) {
                    if (mRecordFragment == null)
                        mRecordFragment = RecordFragment.newInstance();
                    mSelectedTab = 2;
                    selectedFragment = mRecordFragment;
                }

                //选择我的
                else if (index == 3) {
                    // When not logged in, opens sign-in and returns before mSelectedTab or the
                    // container change.
                    if(!((BaseApplication) getApplication()).isLogin()){
                        redirectToLogin();
                        return;
                    }
                    if (mPersonFragment == null)
                        mPersonFragment = PersonFragment.newInstance();
                    mSelectedTab = 3;
                    selectedFragment = mPersonFragment;
                }

                //选中了相应的Fragment
                if (selectedFragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace removes whatever fragment the container holds and adds the chosen
                    // one; it is not added to the back stack, so Back does not step through tabs.
                    transaction.replace(R.id.fragment_container, selectedFragment);
                    transaction.commit();
                }

            }

            @Override
            public void onRepeatClick(int index, Object tag) {

            }
        });
    }

    /**
     * init data
     */
    private void initData() {
        // A launch with extra go="video" looks up the video whose id is in extra "video" and opens
        // RecordActivity when the callback delivers it; without a login it opens sign-in instead.
        if("video".equals(getIntent().getStringExtra("go"))){
            if(!((BaseApplication) getApplication()).isLogin()){
                redirectToLogin();
            } else {
                mVideoController = new VideoController(this);
                mVideoController.queryVideoById(getIntent().getStringExtra("video"), new VideoController.VideoDetailCallback() {
                    @Override
                    public void videDetail(Video video) {
                        Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                        // The Video is passed as a Gson JSON string under the key "video".
                        intent.putExtra("video", new Gson().toJson(video));
                        startActivity(intent);
                    }
                });
            }
        }

        // Runtime permission checks apply from API 23; below that they are granted at install, so
        // this block is skipped.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_LOGS,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.SET_DEBUG_APP,
                    Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.WRITE_APN_SETTINGS};
            // Collects only the permissions not yet granted; if all are granted, no request is
            // made.
            List<String> perList = new ArrayList<>();
            for (int i = 0; i < mPermissionList.length; i++) {
                String permission = mPermissionList[i];
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    perList.add(permission);
                }
            }

            if (perList.size() > 0) {
                // Copies the list into an array, because requestPermissions takes a String array.
                String[] permissions = new String[perList.size()];
                for (int i = 0; i < perList.size(); i++) {
                    permissions[i] = perList.get(i);
                }
                // The request is asynchronous, so the queries below run without waiting for the
                // user's answer.
                ActivityCompat.requestPermissions(this, permissions, 123);
            }
        }

        // The logout receiver clears user keys through this same "medilinks" preferences instance.
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");

        mUserController = new UserController(this);

        // These three server queries run each time MainActivity is created.
        mUserController.getUserInfoFromCloud();

        //查询积分信息
        mUserController.queryQueryUserPoint();

        //查询消费
        mUserController.queryConsumeList();

        // Registered last, after mPreferencesUtils is set, because the logout receiver uses it.
        initLogoutReceiver();
    }

    /**
     * 初始化登出广播接收者，并注册。
     * <p>
     * 该广播接收者，用于接收登出广播。
     */
    private void initLogoutReceiver() {

        mLogoutReceiver = new BroadcastReceiver() {
            @Override//具有一个重写的方法
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("cn.welnenia.medilinks.logoout")) {
                    //销毁本地信息
                    mPreferencesUtils.setString("user", null);
                    mPreferencesUtils.setString("yunxin_user", null);
                    mPreferencesUtils.setString("yunxin_token", null);
                    // Empties the user, booking, card, consume and message tables, so no cached
                    // rows are left for the next account.
                    GreenDaoLibrary.getDaoSession().getUserDao().deleteAll();
                    GreenDaoLibrary.getDaoSession().getBookingDao().deleteAll();
                    GreenDaoLibrary.getDaoSession().getCardDao().deleteAll();
                    GreenDaoLibrary.getDaoSession().getConsumeDao().deleteAll();
                    GreenDaoLibrary.getDaoSession().getMessageDao().deleteAll();

                    // A null alias unbinds the push alias from this device; the callback only
                    // logs, with code 0 meaning success.
                    JPushInterface.setAlias(getApplicationContext(),
                            null,
                            new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                    switch (code) {
                                        case 0:
                                            Log.d("MedilinksLog", "Set Alias Success");
                                            break;
                                        default:
                                            Log.e("MedilinksLog", "Set Alias Fail");
                                    }
                                }
                            });

                    //跳转至登入页面
                    startActivity(new Intent(MainActivity.this, SignInActivity.class));
                    //云信退出
                    NIMClient.getService(AuthService.class).logout();
                    // Finishing after starting SignInActivity means Back from sign-in does not
                    // return to this screen.
                    finish();
                }
            }
        };
        // Closes this instance whenever the sign-in action is broadcast.
        mSignInReceiver = new BroadcastReceiver() {
            @Override//具有一个重写的方法
            public void onReceive(Context context, Intent intent) {
                if ("cn.welnenia.medilinks.signin".equals(intent.getAction()))
                    finish();
            }
        };
        // Both receivers are registered on this activity and stay active until onDestroy.
        registerReceiver(mLogoutReceiver, new IntentFilter("cn.welnenia.medilinks.logoout"));
        registerReceiver(mSignInReceiver, new IntentFilter("cn.welnenia.medilinks.signin"));
    }

    /**
     * 注销广播接收者。
     */
    private void unregisterReceivers() {
        // The null checks guard the case where the receivers were never created.
        if (mLogoutReceiver != null)
            unregisterReceiver(mLogoutReceiver);//注销广播
        if (mSignInReceiver != null)
            unregisterReceiver(mSignInReceiver);

    }

    /**
     * Unlike the logout path, this does not finish the activity, so it stays beneath
     * SignInActivity.
     */
    public void redirectToLogin() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the remembered tab on every resume, including the return from a sign-in opened
        // by the blocked person tab.
        controller.setSelect(mSelectedTab);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the system font scale is not 1, calling getResources resets it before the
        // superclass handles the change.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Any font scale other than 1, such as 1.15 from system settings, is replaced by a default
        // Configuration, so text sizes here ignore the system font setting.
        if (config.fontScale != 1)//非默认值
        {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }
}
