/*
 * Picks the first page to open and starts it after a 2000 ms delay, while CommonController begins
 * loading titles and categories. If the "first_used" preference is unset, the guide opens and the
 * flag is set. With no stored user id, or no local user record, MainActivity opens. A stored user
 * with hospital, department, title, name and email all non-empty also goes to MainActivity; any
 * missing field sends them to CompleteInfoActivity.
 */
package cn.welnenia.medilinks.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.person.CompleteInfoActivity;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {

    private PreferencesUtils mPreferencesUtils;
    private UserController mUserController;
    private CommonController mCommonController;

    Intent intent;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Starts the title and category queries first, so they run while the splash is shown.
        getData();
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        String userId = mPreferencesUtils.getString("user");
        if (!mPreferencesUtils.getBoolean("first_used")) {
            intent = new Intent(this, GuideActivity.class);
            // The flag is written at once, so the guide appears only on the first launch.
            mPreferencesUtils.setBoolean("first_used", true);
        } else if (TextUtils.isEmpty(userId)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            mUserController = new UserController(this);
            User user = mUserController.getUserInfo();
            if(user == null) {
                intent = new Intent(this, MainActivity.class);
            } else if (!TextUtils.isEmpty(user.getHospital()) && !TextUtils.isEmpty(user.getDepartment()) &&
                    !TextUtils.isEmpty(user.getTitle()) && !TextUtils.isEmpty(user.getName()) &&
                    !TextUtils.isEmpty(user.getEmail())){
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, CompleteInfoActivity.class);
            }
        }
        // The chosen page opens after 2000 ms and the splash finishes, so Back does not return to
        // it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its 2000 ms opens no page.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void getData(){
        mCommonController = new CommonController(this);
        mCommonController.queryAllTitle();
        mCommonController.queryCategory();
    }
}
