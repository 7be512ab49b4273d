/*
 * Works on a detached copy of the stored user. Every edit changes mUser, and refresh then rebuilds
 * the rows from it and redraws the list, so the rows always follow mUser. A tap on the avatar runs
 * a permission check, then opens SelectPhotoWindow, and the picture comes back in
 * onActivityResult, where it is shown and uploaded; the returned key becomes the photo URL. A tap
 * on a text row opens one of three dialogs, chosen by position. Nothing reaches the backend until
 * the toolbar menu passes mUser to modifyUserInfo.
 */
package cn.welnenia.medilinks.view.activity.person;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Title;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.utils.CameraUtils;
import cn.welnenia.medilinks.other.utils.PermissionUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.other.utils.UploadImageCallback;
import cn.welnenia.medilinks.other.utils.UploadImageUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.adapter.PersonInfoAdapter;
import cn.welnenia.medilinks.view.view.SelectPhotoWindow;
import cn.welnenia.medilinks.view.view.utils.StringUtils;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.CustomViewDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.SingleChoiceDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the current user's profile in the rows of PersonInfoActivity: 0 avatar, 1 hospital,
 * 2 department, 3 title, 4 name, 5 phone, 6 e-mail. Changes stay on this screen until the toolbar
 * menu saves them through UserController.modifyUserInfo.
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener, PersonInfoAdapter.OnItemClickListener {

    /**
     * Must match the case in onRequestPermissionsResult(); otherwise the photo window never opens
     * after a grant.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private RecyclerView mRvList;
    /**
     * Set from the tapped row in onItemImageClick; onActivityResult loads the chosen picture into
     * it, so that tap has to come first.
     */
    private ImageView mIvAvatar;

    /**
     * The adapter is built with this list instance, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<String> mData = new ArrayList<>();
    private PersonInfoAdapter mAdapter;
    /**
     * A new window is made each time one is shown. onActivityResult dismisses it and, for the
     * camera case, reads the photo's uri from it.
     */
    private SelectPhotoWindow mSelectPhotoWindow;

    /**
     * Null when UserController has no user, because Gson turns null into "null" and back into
     * null; setViewData then adds no rows.
     */
    private User mUser;
    private UserController mUserController;
    private CommonController mCommonController;
    private PreferencesUtils mPreferencesUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        // initData runs first because the adapter created in initViews is built on mData, which
        // initData has already filled.
        initData();
        initViews();
    }

    @Override
    public void onClick(View view) {
        // The view comes from the toolbar helper, so it is matched by id; only the save menu is
        // registered with this listener.
        if (view.getId() == R.id.toolbar_menu) {
            mUserController.modifyUserInfo(mUser);
        }
    }

    @Override
    public void onItemImageClick(ImageView image) {
        // The view is remembered so the picture chosen later can be shown in this row.
        mIvAvatar = image;
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // All three permissions are needed. When any one is missing, all three are requested
        // again.
        if (PermissionUtils.checkPermission(this, permissions)) {
            showSelectPhotoWindow();
        } else {
            //申请权限的结果在 onRequestPermissionsResult() 方法中回调
            PermissionUtils.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onItemTextClick(int position) {
        // Title and phone have dedicated dialogs; every other position opens the one-field editor.
        if (position == 3) {
            showTitleDialog();
        } else if (position == 5) {
            showPhoneDialog();
        } else {
            showEditDialog(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The photo window opens only when every requested permission was granted.
                if (grantResults.length > 0) {
                    // This is reached only with a non-empty result; an empty array, given when the
                    // request is interrupted, opens nothing.
                    boolean isGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isGranted = false;
                            break;
                        }
                    }
                    if (isGranted) {
                        showSelectPhotoWindow();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The window is closed whatever the result, including a cancel; the null check covers a
        // result that arrives without the window ever being shown.
        if (mSelectPhotoWindow != null) {
            mSelectPhotoWindow.dismiss();
        }
        switch (requestCode) {
            //从相册选择
            case CameraUtils.REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // dealGalleryData turns the picked item into a file path, which is used both
                    // for display and for the upload.
                    String photoName = CameraUtils.dealGalleryData(data, this);
                    Glide.with(this).load(photoName).centerCrop().into(mIvAvatar);
                    uploadImage(new File(photoName));
                }
                break;
            //打开相机
            case CameraUtils.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera result is read from the window's uri, not from data, so this must
                    // still be the window that started the camera; its encoded path serves as the
                    // file path.
                    Uri uri = mSelectPhotoWindow.getUri();
                    Glide.with(this).load(uri.getEncodedPath()).centerCrop().into(mIvAvatar);
                    uploadImage(new File(uri.getEncodedPath()));
                }
                break;
            default:
                break;
        }
    }

    private void initData() {
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        mUserController = new UserController(this);
        mCommonController = new CommonController(this);
        // A detached copy: the stored entity is shared through the DAO session, so unsaved edits
        // must not reach it (PersonInfoActivity would show them after going back).
        mUser = new Gson().fromJson(new Gson().toJson(mUserController.getUserInfo()), User.class);
        // Fills mData from the copy before any view exists.
        setViewData();
    }

    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_modify_title));
        setMenu(getString(R.string.activity_modify_save), this);
        mRvList = (RecyclerView) findViewById(R.id.activity_modify_rv);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same mData instance that refresh refills.
        mAdapter = new PersonInfoAdapter(mData, PersonInfoAdapter.MODE_INDICATOR);
        mAdapter.setListener(this);
        mRvList.setAdapter(mAdapter);
    }

    /**
     * Rows are "label,value" as in PersonInfoActivity; a missing value shows as empty.
     */
    private void setViewData() {
        // Cleared and refilled in a fixed order, so each row's index keeps the position meaning
        // the click handlers use.
        mData.clear();
        if (mUser != null) {
            mData.add(row(R.string.activity_person_avatar, mUser.getPhoto()));
            mData.add(row(R.string.activity_person_hospital, mUser.getHospital()));
            mData.add(row(R.string.activity_person_department, mUser.getDepartment()));
            mData.add(row(R.string.activity_person_job_title, mUser.getTitle()));
            mData.add(row(R.string.activity_person_name, mUser.getName()));
            mData.add(row(R.string.activity_person_phone, mUser.getMobile()));
            mData.add(row(R.string.activity_person_mail, mUser.getEmail()));
        }
    }

    private String row(int labelId, String value) {
        // For example, a hospital label with a null value becomes "Hospital,", which shows an
        // empty value.
        return getString(labelId) + "," + (value == null ? "" : value);
    }

    private void refresh() {
        setViewData();
        mAdapter.notifyDataSetChanged();
    }

    private void showSelectPhotoWindow() {
        mSelectPhotoWindow = new SelectPhotoWindow(this);
        mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_modify), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 上传头像，成功后根据返回的key拼接图片地址
     */
    private void uploadImage(File file) {
        // Passing a null key lets the store choose the file name; the token is the "image_token"
        // preference stored at app start.
        UploadImageUtils.uploadImage(this, file, null, mPreferencesUtils.getString("image_token"), new UploadImageCallback(this) {
            @Override
            public void uploadSuccess(String key) {
                // The URL is the image base address followed by the returned key. Only the copy
                // changes here; the new photo is saved with the rest when the menu is tapped.
                mUser.setPhoto(System.getProperty("medilinks.images", "http://image-bucket.example/") + key);
                refresh();
            }
        });
    }

    /**
     * Edits hospital (1), department (2), name (4) or e-mail (6) in a dialog with one field.
     */
    private void showEditDialog(final int position) {
        // For example, "Department,Cardiology" splits into the label and its value. "Department,"
        // splits to just the label, because split drops trailing empty strings, which is why the
        // next lines check the length.
        final String[] item = mData.get(position).split(",");
        final CustomViewDialog dialog = CustomDialogBuilder.createCustomViewDialog(R.layout.activity_modify_dialog_edit);
        dialog.setListener(new CustomViewDialog.DialogButtonsClickListener() {
            @Override
            public void setListener(View view) {
                final EditText etValue = (EditText) view.findViewById(R.id.activity_modify_dialog_et_value);
                final TextView tvError = (TextView) view.findViewById(R.id.activity_modify_dialog_tv_error);
                ((TextView) view.findViewById(R.id.activity_modify_dialog_tv_title)).setText(item[0]);
                // item[1] is the stored value up to the next comma, if there is one.
                etValue.setText(item.length > 1 ? item[1] : "");
                view.findViewById(R.id.activity_modify_dialog_bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.activity_modify_dialog_bt_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value = etValue.getText().toString().trim();
                        // An empty value keeps the dialog open with an error, so a field is never
                        // cleared through this dialog.
                        if (TextUtils.isEmpty(value)) {
                            tvError.setText(getString(R.string.error_not_complete));
                            return;
                        }
                        // Only the e-mail row is checked for format.
                        if (position == 6 && !StringUtils.isEmail(value)) {
                            tvError.setText(getString(R.string.activity_complete_info_error_email));
                            return;
                        }
                        // Position 6 falls through to the final branch, which sets the e-mail.
                        if (position == 1) {
                            mUser.setHospital(value);
                        } else if (position == 2) {
                            mUser.setDepartment(value);
                        } else if (position == 4) {
                            mUser.setName(value);
                        } else {
                            mUser.setEmail(value);
                        }
                        // The dialog is closed before refresh, so the list redraws with the new
                        // value from mUser.
                        dialog.dismiss();
                        refresh();
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), "edit");
    }

    /**
     * The title is one of the titles cached at start, the current one checked first.
     */
    private void showTitleDialog() {
        List<Title> titles = mCommonController.getTitlesFromLocal();
        final String[] items = new String[titles.size()];
        // A one-element array, so the anonymous listener below can change the choice while the
        // variable stays effectively final.
        final int[] checked = {0};
        for (int i = 0; i < items.length; i++) {
            items[i] = titles.get(i).getName();
            // If no name matches, for example when the user has no title or the title is not
            // cached, the first entry stays checked.
            if (items[i].equals(mUser.getTitle())) {
                checked[0] = i;
            }
        }
        SingleChoiceDialog dialog = CustomDialogBuilder.createSingleChoiceDialog(getString(R.string.activity_person_job_title),
                items, checked[0], getString(R.string.activity_modify_ok), getString(R.string.activity_modify_cancel));
        dialog.setListener(new SingleChoiceDialog.DialogButtonsClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The tap is only recorded here; mUser changes only if the positive button is
                // pressed.
                checked[0] = position;
            }

            @Override
            public void positiveBtClick() {
                // The AlertDialog closes itself after a button click.
                if (items.length > 0) {
                    // checked[0] is an index into items, either the starting match or the last
                    // tapped entry.
                    mUser.setTitle(items[checked[0]]);
                    refresh();
                }
            }

            @Override
            public void negativeBtClick() {
            }
        });
        dialog.show(getSupportFragmentManager(), "title");
    }

    /**
     * A new phone number is taken only behind the verification code sent to it. Sending locks the
     * number, so the code confirms the number it was sent to.
     */
    private void showPhoneDialog() {
        final CustomViewDialog dialog = CustomDialogBuilder.createCustomViewDialog(R.layout.activity_modify_dialog_phone);
        dialog.setListener(new CustomViewDialog.DialogButtonsClickListener() {
            @Override
            public void setListener(View view) {
                final EditText etPhone = (EditText) view.findViewById(R.id.activity_modify_dialog_et_phone);
                final EditText etCode = (EditText) view.findViewById(R.id.activity_modify_dialog_et_code);
                final TextView tvError = (TextView) view.findViewById(R.id.activity_modify_dialog_tv_error);
                view.findViewById(R.id.activity_modify_dialog_bt_send).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvError.setText("");
                        // Not trimmed, unlike the other dialogs, so StringUtils.isMobileNumber
                        // sees the text exactly as typed.
                        String phone = etPhone.getText().toString();
                        if (!StringUtils.isMobileNumber(phone)) {
                            tvError.setText(getString(R.string.activity_signin_error_format));
                            return;
                        }
                        // Disabling the field locks the number; the OK handler reads a disabled
                        // field as proof that a code was sent.
                        etPhone.setEnabled(false);
                        v.setEnabled(false);
                        mUserController.sendVerificationCode(phone);
                    }
                });
                view.findViewById(R.id.activity_modify_dialog_bt_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view.findViewById(R.id.activity_modify_dialog_bt_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvError.setText("");
                        String code = etCode.getText().toString();
                        // An enabled phone field means no code has been sent yet, so the check
                        // stops here, just as it does for an empty code.
                        if (etPhone.isEnabled() || TextUtils.isEmpty(code)) {
                            tvError.setText(getString(R.string.error_not_complete));
                            return;
                        }
                        // True when the code matches; the controller has then closed the dialog.
                        if (mUserController.modifyPhoneNumber(code, etCode, tvError, dialog)) {
                            // The number is read from the locked field, so it is the one the code
                            // was sent to.
                            mUser.setMobile(etPhone.getText().toString());
                            refresh();
                        }
                    }
                });
            }
        });
        // Each dialog is shown under its own fragment tag.
        dialog.show(getSupportFragmentManager(), "phone");
    }
}
