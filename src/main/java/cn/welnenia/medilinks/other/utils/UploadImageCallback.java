package cn.welnenia.medilinks.other.utils;

import android.content.Context;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.view.view.utils.ToastUtils;

/**
 * Result of UploadImageUtils.uploadImage, delivered on the main thread.
 */
public abstract class UploadImageCallback {
    protected Context mContext;

    public UploadImageCallback(Context context) {
        mContext = context;
    }

    /**
     * @param key the image store's key of the uploaded file
     */
    public abstract void uploadSuccess(String key);

    /**
     * Shows the reason to the user.
     */
    public void uploadFailed(String msg) {
        ToastUtils.showShortToast(mContext, mContext.getString(R.string.upload_image_failed, msg));
    }
}
