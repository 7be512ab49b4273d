/*
 * Shows the app's versionName from PackageManager, followed by the "版本" suffix, on a contact
 * screen.
 */
package cn.welnenia.medilinks.view.activity.others;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.view.activity.BaseActivity;

public class ContactUsActivity extends BaseActivity {

    private TextView mTvVersion;
    private String mVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initData();
        findViews();
    }

    private void findViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_contact_us_title));

        mTvVersion = (TextView) findViewById(R.id.activity_contact_us_tv_version);
        // If the package lookup failed, mVersion stays null and the label keeps its layout text.
        if (!TextUtils.isEmpty(mVersion)) {
            mTvVersion.setText(mVersion + "版本");
        }
    }

    private void initData() {
        PackageManager packageManager = getPackageManager();
        try {
            // Reads versionName from this app's own package info. The GET_CONFIGURATIONS flag does
            // not change which field is read.
            mVersion = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
