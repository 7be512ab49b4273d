/*
 * Collects feedback text and up to ten photos and hands them to CommonController.insertFeedback.
 * Tapping the trailing add tile records it in mCurrentView, hides the keyboard and checks
 * permissions. When they are granted it opens SelectPhotoWindow; the picked or captured file comes
 * back through onActivityResult and is uploaded with the stored "image_token". On upload success
 * the tile becomes a deletable thumbnail, its key is appended to mImageUrls, and a new add tile is
 * appended. On submit the keys are joined with commas. submitFeedback resets the form after a
 * success hint.
 */
package cn.welnenia.medilinks.view.activity.others;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.other.utils.CameraUtils;
import cn.welnenia.medilinks.other.utils.PermissionUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.other.utils.UploadImageCallback;
import cn.welnenia.medilinks.other.utils.UploadImageUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.view.HintDialogUtils;
import cn.welnenia.medilinks.view.view.SelectPhotoWindow;
import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;
import cn.wolfspider.autowraplinelayout.AutoWrapLineLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ties onRequestPermissionsResult to the request made in eventClickUpload.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private EditText mEtContent;
    private AutoWrapLineLayout mLlPhoto;
    private Button mBtSubmit;

    /**
     * Holds the add tile last tapped. uploadSuccess fills this tile with the uploaded image.
     */
    private View mCurrentView;
    /**
     * Upload keys in the same order as the thumbnail tiles in mLlPhoto. The delete handler relies
     * on this to remove a key by tile index.
     */
    private List<String> mImageUrls;
    private SelectPhotoWindow mSelectPhotoWindow;

    private PreferencesUtils mPreferencesUtils;
    private CommonController mCommonController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        mImageUrls = new ArrayList<>();
        mCommonController = new CommonController(this);
        findViews();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtSubmit) {
            eventClickSubmit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean isGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isGranted = false;
                            break;
                        }
                    }
                    if (isGranted) {
                        mSelectPhotoWindow = new SelectPhotoWindow(this);
                        mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_feedback),
                                Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mSelectPhotoWindow.dismiss();
        switch (requestCode) {
            // picked from gallery
            case CameraUtils.REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The gallery result is turned into a file path by CameraUtils and uploaded as
                    // a File.
                    String fileName = CameraUtils.dealGalleryData(data, this);
                    uploadImage(new File(fileName));
                }
                break;
            // taken with camera
            case CameraUtils.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {

                    // A camera capture is read back from the Uri the photo window kept, using its
                    // encoded path as the file location.
                    Uri uri = mSelectPhotoWindow.getUri();
                    uploadImage(new File(uri.getEncodedPath()));
                }
                break;
        }
    }

    private void findViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_feedback_title));

        mEtContent = (EditText) findViewById(R.id.activity_feedback_et_content);
        mLlPhoto = (AutoWrapLineLayout) findViewById(R.id.activity_feedback_ll_photo);
        mLlPhoto.setFillMode(1);
        mBtSubmit = (Button) findViewById(R.id.activity_feedback_bt_submit);
        mBtSubmit.setOnClickListener(this);
        initPhotoAddView();
    }

    /**
     * Empty text sends nothing, even if photos were attached.
     */
    private void eventClickSubmit() {
        String content = mEtContent.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            mCommonController.insertFeedback(content, getImageUrls());
        }
    }

    private void initPhotoAddView() {
        // Caps the layout at ten children. With nine thumbnails plus the add tile already shown,
        // filling that tile leaves ten thumbnails and no new add tile.
        if (mLlPhoto.getChildCount() < 10) {
            final View view = View.inflate(this, R.layout.view_image, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getResources()
                    .getDimensionPixelSize(R.dimen.activity_feedback_photo_size),
                    getResources().getDimensionPixelSize(R.dimen.activity_feedback_photo_size));

            mLlPhoto.addView(view, layoutParams);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records which tile was tapped before the picker opens, because the upload
                    // result arrives later and needs a target tile.
                    mCurrentView = view;

                    InputMethodManager mInputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard so the bottom photo window is not covered by it.
                    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    eventClickUpload();
                }
            });
        }
    }

    private void eventClickUpload() {

        String[] mPermissionList = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // All three permissions must already be held to open the window directly. Otherwise they
        // are requested, and onRequestPermissionsResult opens it on a full grant.
        if (PermissionUtils.checkPermission(this, mPermissionList))
        {
            mSelectPhotoWindow = new SelectPhotoWindow(this);
            mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_feedback),
                    Gravity.BOTTOM, 0, 0);
        }
        else
        {
            PermissionUtils.requestPermissions(this, mPermissionList,
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Joins keys with commas and drops the trailing one: ["a","b"] builds "a,b," and returns
     * "a,b". No keys returns an empty string.
     */
    private String getImageUrls() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mImageUrls.size(); i++) {
            sb.append(mImageUrls.get(i));
            sb.append(",");
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1).toString();
        } else {
            return sb.toString();
        }
    }

    /**
     * The File is kept so the local copy, not the uploaded key, is shown as the thumbnail.
     */
    private void uploadImage(final File file) {
        UploadImageUtils.uploadImage(this, file, null,
                mPreferencesUtils.getString("image_token"),
                new UploadImageCallback(this) {
                    @Override
                    public void uploadSuccess(String key) {
                        // Appends the key in tile order. Only the last child, the add tile, can
                        // start an upload, so the thumbnails and keys stay aligned.
                        mImageUrls.add(key);
                        Glide.with(FeedbackActivity.this)
                                .load(file.getAbsoluteFile())
                                .centerCrop()
                                .into((ImageView) mCurrentView.findViewById(R.id.image_content));

                        // Removing the tile's own listener stops a filled thumbnail from reopening
                        // the picker. From now on only its delete icon reacts.
                        mCurrentView.setOnClickListener(null);
                        mCurrentView.findViewById(R.id.image_delete).setVisibility(View.VISIBLE);
                        mCurrentView.findViewById(R.id.image_delete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finds the index of the tile holding this delete icon and removes
                                // the key at that index. This depends on the thumbnails coming
                                // before the add tile, in the same order as mImageUrls.
                                for (int i = 0; i < mLlPhoto.getChildCount(); i++) {
                                    if (v.getParent() == mLlPhoto.getChildAt(i)) {
                                        mImageUrls.remove(i);
                                        break;
                                    }
                                }
                                mLlPhoto.removeView((View) v.getParent());
                                // With all ten tiles filled there was no add slot; the freed place gets one.
                                if (mLlPhoto.getChildCount() == mImageUrls.size()) {
                                    initPhotoAddView();
                                }
                            }
                        });

                        // Appends a new add tile after the one just filled, unless the ten-child
                        // cap is reached.
                        initPhotoAddView();
                    }
                }
        );
    }

    /**
     * Shows a "submitted" hint, then clears the text, every tile and every key, and rebuilds a
     * single add tile.
     */
    public void submitFeedback() {
        HintDialogUtils.show(this, "提交成功", new CustomAnimationToast.AnimEndCallback() {
            @Override
            public void animEnd() {
                // The reset is posted to the UI thread because it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEtContent.setText("");
                        mLlPhoto.removeAllViews();
                        mImageUrls.clear();
                        initPhotoAddView();
                    }
                });
            }
        });
    }
}
