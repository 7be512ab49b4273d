package cn.welnenia.medilinks.view;

import android.app.Application;
import android.text.TextUtils;

import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.external_library.BaseLibrary;
import cn.welnenia.medilinks.other.external_library.ExternalLibraryConstants;
import cn.welnenia.medilinks.other.utils.FileUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;

import com.umeng.socialize.UMShareAPI;

public class BaseApplication extends Application {

    /**
     * Library classes in ExternalLibraryConstants.PACKAGE_NAME, initialised in this order.
     */
    private static final String[] LIBRARIES = {"GreenDaoLibrary"};

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.init(this);
        for (String name : LIBRARIES) {
            try {
                BaseLibrary library = (BaseLibrary) Class.forName(ExternalLibraryConstants.PACKAGE_NAME + "." + name)
                        .getDeclaredConstructor().newInstance();
                library.init(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load library " + name, e);
            }
        }
        // Every upload reads the "image_token" that this stores, so it is fetched at start.
        new UserController(this).getImageToken();
    }

    /**
     * Logged in while a user id is stored under "user".
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(new PreferencesUtils(this, "medilinks").getString("user"));
    }

    public UMShareAPI getShareApi() {
        return UMShareAPI.get(this);
    }
}
