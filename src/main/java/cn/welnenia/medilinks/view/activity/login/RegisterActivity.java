/*
 * Drives the registration screen: the user enters a phone number, requests a verification code,
 * picks a province and city, sets a password, uploads a photo and accepts the service agreement,
 * and the data is then handed to UserController. The photo path runs from a permission check
 * through SelectPhotoWindow and onActivityResult into uploadImage. uploadImage's success callback
 * stores the image address in mImageUrl, and register() refuses to go on while that address is
 * empty. mUploadFile ties each upload callback to the latest chosen file, so a deleted or replaced
 * photo cannot be restored by a late reply. Picking a province rebuilds the city spinner's adapter
 * from the matching string array.
 */
package cn.welnenia.medilinks.view.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.utils.CameraUtils;
import cn.welnenia.medilinks.other.utils.PermissionUtils;
import cn.welnenia.medilinks.view.view.utils.StringUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.other.utils.UploadImageCallback;
import cn.welnenia.medilinks.other.utils.UploadImageUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.activity.ImageActivity;
import cn.welnenia.medilinks.view.view.SelectPhotoWindow;
import cn.welnenia.medilinks.view.view.WebViewActivity;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 注册界面<br>
 * 发起请求
 *
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to PermissionUtils.requestPermissions; onRequestPermissionsResult
     * matches it again to recognise the reply to the camera and storage request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private EditText mEtPhone;
    private EditText mEtPassword;
    private EditText mEtVerificationCode;

    /**
     * These form values are snapshots taken at the start of each register() call and are not kept
     * in step with the inputs between calls.
     */
    private String mPhone;
    private String mPassword;
    private String mProvince;
    private String mCity;
    private String mVerificationCode;
    /**
     * Full address of the uploaded photo, set only by a successful upload of the current file. It
     * is null while nothing is uploaded, while an upload is pending and after a delete, and in
     * each of these cases register() stops with the image error.
     */
    private String mImageUrl;
    /**
     * The file of the latest upload; a delete clears it, so a late success of an older upload is dropped.
     */
    private File mUploadFile;

    private TextView mTvSendVerificationCode;
    private TextView mTvErrorMsg;
    private TextView mTvSeeSample;

    private Spinner mSpProvince;
    private Spinner mSpCity;


    private ImageView mIvUpload;
    private Button mBtRegister;
    private Button mBtDelete;
    private CheckBox mCbService;

    private LinearLayout mLlService;

    /**
     * Copy of the agreement checkbox, read in register(); serviceClicked ticks the box itself, not
     * this field.
     */
    private boolean mServiceChecked;

    /**
     * Created anew on each photo request; onActivityResult dismisses it and, for camera results,
     * reads the photo Uri from it.
     */
    private SelectPhotoWindow mSelectPhotoWindow;

    private UserController mUserController;

    /**
     * Opened on the "medilinks" preferences; uploadImage reads the upload token from it under
     * "image_token".
     */
    private PreferencesUtils mPreferencesUtils;


    /**
     * 验证码倒计时刷新控件的计时器
     */
    private CountDownTimer mTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows as 59 seconds.
            mTvSendVerificationCode.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Re-enables the send button that sendVerificationCode disabled and restores its
            // label, so a new code can be requested once the 60 seconds are over.
            mTvSendVerificationCode.setEnabled(true);
            mTvSendVerificationCode.setText(getString(R.string.activity_signin_send_verification_code));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update this activity's views after it is
        // destroyed.
        mTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by identity against the six views that findViews registers with this
        // listener.
        if (view == mTvSendVerificationCode) {
            sendVerificationCode();
        } else if (view == mTvSeeSample) {
            seeSample();
        } else if (view == mBtRegister) {
            register();
        } else if (view == mIvUpload) {
            uploadClicked();
        } else if (view == mLlService) {
            serviceClicked();
        } else if (view == mBtDelete) {
            // Resets the photo slot. Clearing mImageUrl makes register() demand a new image, and
            // clearing mUploadFile makes an upload still in flight drop its result when it
            // returns.
            mIvUpload.setImageResource(R.drawable.ic_upload);
            mImageUrl = null;
            mUploadFile = null;
            mBtDelete.setVisibility(View.GONE);
            // Keeps the image clickable so a new photo can be picked after the delete.
            mIvUpload.setOnClickListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array counts as no grant, and so does any single denied
                // permission. The photo window opens only when every permission is granted,
                // matching the direct path in uploadClicked.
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
                        mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_register), Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismisses the photo window for every result, including a cancelled pick. This depends on
        // mSelectPhotoWindow having been created by the earlier photo request.
        mSelectPhotoWindow.dismiss();
        switch (requestCode) {
            //从相册选择
            case CameraUtils.REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // dealGalleryData turns the returned intent into a file path, which is used
                    // both for the Glide preview and as the upload source.
                    String photoName = CameraUtils.dealGalleryData(data, this);
                    Glide.with(this)
                            .load(photoName)
                            .centerCrop()
                            .into(mIvUpload);
                    uploadImage(new File(photoName));
                }
                break;
            //打开相机
            case CameraUtils.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // For camera shots the result intent is not read; the photo is taken from the
                    // Uri that SelectPhotoWindow prepared, and its encoded path serves as the file
                    // path for both preview and upload.
                    Uri uri = mSelectPhotoWindow.getUri();
                    Glide.with(this)
                            .load(uri.getEncodedPath())
                            .centerCrop()
                            .into(mIvUpload);
                    uploadImage(new File(uri.getEncodedPath()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Preferences are opened before the views are set up, because uploads read their token
        // from them.
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        mUserController = new UserController(this);
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_register_title));
        findViews();
        // setAddress must come after findViews, since it binds adapters to the spinners found
        // there.
        setAddress();
    }

    /**
     * 初始化视图控件
     */
    private void findViews() {
        mEtPhone = (EditText) findViewById(R.id.activity_register_et_phone);
        mEtVerificationCode = (EditText) findViewById(R.id.activity_register_et_verification_code);
        mEtPassword = (EditText) findViewById(R.id.activity_register_et_password);
        mTvSendVerificationCode = (TextView) findViewById(R.id.activity_register_bt_send_verification_code);
        mTvErrorMsg = (TextView) findViewById(R.id.activity_register_tv_error_msg);
        mSpProvince = (Spinner) findViewById(R.id.activity_register_sp_province);
        mSpCity = (Spinner) findViewById(R.id.activity_register_sp_city);
        mTvSeeSample = (TextView) findViewById(R.id.activity_register_bt_see_sample);
        mIvUpload = (ImageView) findViewById(R.id.activity_register_iv_upload);
        mLlService = (LinearLayout) findViewById(R.id.activity_regiseter_ll_service);
        mCbService = (CheckBox) findViewById(R.id.activity_regiseter_cb_service);
        mBtRegister = (Button) findViewById(R.id.activity_register_bt_sure);
        mBtDelete = (Button) findViewById(R.id.image_delete);
        mTvSendVerificationCode.setOnClickListener(this);
        mTvSeeSample.setOnClickListener(this);
        mBtRegister.setOnClickListener(this);
        mIvUpload.setOnClickListener(this);
        mLlService.setOnClickListener(this);
        mBtDelete.setOnClickListener(this);
    }

    /**
     * 发送验证码按钮的点击事件<br>
     * text重置为空<br>
     * 验证电话号码是否完整并符合规范，不符合则显示符合规范的提示<br>
     * UserController执行发送验证码方法
     */
    private void sendVerificationCode() {
        mTvErrorMsg.setText("");
        // An empty number and a badly formed number both show the same format error, and nothing
        // is sent in either case.
        if (TextUtils.isEmpty(mEtPhone.getText().toString()) ||
                !StringUtils.isMobileNumber(mEtPhone.getText().toString())) {
            mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
            return;
        }
        // The button is disabled before the timer starts, so a second tap cannot request another
        // code until onFinish enables it again.
        mTvSendVerificationCode.setEnabled(false);
        mTimer.start();
        mUserController.sendVerificationCode(mEtPhone.getText().toString());
    }

    private void seeSample() {
        Intent intent = new Intent(this, ImageActivity.class);
        // The extra is the int resource id of the sample drawable, not a URL string.
        intent.putExtra("url", R.drawable.see_sample);
        startActivity(intent);
    }

    /**
     * 注册按钮的点击事件<br>
     * text重置为空<br>
     * 获取各输入框信息<br>
     * 验证各信息是否完整并符合规范，不符合则显示符合规范的提示<br>
     * UserController执行注册方法
     */
    private void register() {
        mTvErrorMsg.setText("");
        mPhone = mEtPhone.getText().toString();
        mVerificationCode = mEtVerificationCode.getText().toString();
        // The placeholder entry "请选择" counts as not chosen in the checks below.
        mProvince = mSpProvince.getSelectedItem().toString();
        mCity = mSpCity.getSelectedItem().toString();
        mServiceChecked = mCbService.isChecked();
        mPassword = mEtPassword.getText().toString();
        // Checks run in this fixed order and only the first failure is shown. For example, an
        // empty code together with a missing photo reports only the code error.
        if (TextUtils.isEmpty(mPhone)) {
            mTvErrorMsg.setText(getString(R.string.error_not_complete));
        } else if (!StringUtils.isMobileNumber(mPhone)) {
            mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
        } else if (TextUtils.isEmpty(mVerificationCode)) {
            mTvErrorMsg.setText("验证码不能为空");
        } else if (TextUtils.isEmpty(mProvince) || mProvince.equals("请选择")) {
            mTvErrorMsg.setText("省市不能为空");
        } else if (TextUtils.isEmpty(mCity) || mCity.equals("请选择")) {
            mTvErrorMsg.setText("省市不能为空");
        } else if (TextUtils.isEmpty(mPassword)) {
            mTvErrorMsg.setText("密码不能为空");
        } else if (TextUtils.isEmpty(mImageUrl)) {
            mTvErrorMsg.setText("图片不能为空");
        } else if (!mServiceChecked) {
            mTvErrorMsg.setText("请先同意服务协议");
        } else {
            mUserController.register(mPhone, mImageUrl, mPassword, mProvince, mCity, mVerificationCode, mTvErrorMsg, mEtVerificationCode);
        }
    }

    /**
     * 上传图片按钮的点击事件<br>
     * 权限检查允许则显示上传图片的框，不允许则申请权限
     */
    private void uploadClicked() {
        // Needs the camera plus external storage read and write. If
        // PermissionUtils.checkPermission reports them held, the window opens at once; otherwise
        // they are requested.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        if (PermissionUtils.checkPermission(this, permissions)) {
            mSelectPhotoWindow = new SelectPhotoWindow(this);
            mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_register), Gravity.BOTTOM, 0, 0);
        } else {
            //申请权限的结果在 onRequestPermissionsResult() 方法中回调
            PermissionUtils.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * 进入服务协议界面并设置协议checkBox为勾选状态
     */
    private void serviceClicked() {
        // The checkbox is ticked before the agreement page opens, so opening the page counts as
        // agreeing in register().
        mCbService.setChecked(true);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "服务协议");
        intent.putExtra("url", "http://www.medical-app.example/H5/protocol.html");
        startActivity(intent);
    }

    /**
     * 选择图片后的上传图片+回调<br>
     * 上传成功后根据返回的key拼接图片地址
     *
     * @param file 文件
     */
    private void uploadImage(final File file) {
        // The address of an earlier photo no longer matches the preview.
        mImageUrl = null;
        // Records this file as the current upload. The callback below compares by reference, so
        // only the success of the latest call is applied.
        mUploadFile = file;
        UploadImageUtils.uploadImage(this, file, null, mPreferencesUtils.getString("image_token"), new UploadImageCallback(this) {
            @Override
            public void uploadSuccess(String key) {
                // A different mUploadFile means the photo was deleted (null) or replaced by a
                // newer pick, so this stale key is ignored.
                if (file != mUploadFile) {
                    return;
                }
                // The base address comes from the system property "medilinks.images", with a
                // built-in default, and the returned key is appended to it; for key "abc.jpg" the
                // result is the base followed by "abc.jpg".
                mImageUrl = System.getProperty("medilinks.images", "http://image-bucket.example/") + key;
                // The delete button appears only after a successful upload, so a photo still
                // uploading cannot be deleted through it.
                mBtDelete.setVisibility(View.VISIBLE);
                mIvUpload.setOnClickListener(RegisterActivity.this);
            }
        });
    }


    /**
     * 设置省市选择控件<br>
     * 创建ArrayAdapter并设置内容，绑定省市Spinner到Adapter<br>
     * 给省份Spinner设置监听器，选中省份后显示对应省市
     */
    private void setAddress() {
        // Province adapter; each item's text view is centred, tinted with colorHint and set to 15
        // sp, both in the closed spinner and in its drop-down.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.province)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return setCentered(super.getView(position, convertView, parent));
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return setCentered(super.getDropDownView(position, convertView, parent));
            }

            private View setCentered(View view) {
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(getResources().getColor(R.color.colorHint));
                textView.setTextSize(15);
                return view;

            }
        };
        mSpProvince.setAdapter(adapter);
        // Each province selection rebuilds the city adapter through SpinnerItemSelected.
        mSpProvince.setOnItemSelectedListener(new RegisterActivity.SpinnerItemSelected());
        // The city listener does nothing; the chosen city is read only when register() runs.
        mSpCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * 选择省份后，加载并显示对应省市
     */
    class SpinnerItemSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //parent为AdapterView，这里为Spinner，position为当前位置
            Spinner spin = (Spinner) parent;
            // The province name at the selected position is compared as text to choose the city
            // array.
            String pro = (String) spin.getItemAtPosition(position);
            mSpProvince.getSelectedItem().toString();
            ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(
                    getApplicationContext(), android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.def)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getView(position, convertView, parent));
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return setCentered(super.getDropDownView(position, convertView, parent));
                }

                private View setCentered(View view) {
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(getResources().getColor(R.color.colorHint));
                    textView.setTextSize(15);
                    return view;

                }
            };
            // 0 marks "no match", since a real resource id is never 0.
            int resId = 0;
            if (pro.equals("北京"))
                resId = R.array.北京;
            else if (pro.equals("天津"))
                resId = R.array.天津;
            else if (pro.equals("河北"))
                resId = R.array.河北;
            else if (pro.equals("山西"))
                resId = R.array.山西;
            else if (pro.equals("内蒙古"))
                resId = R.array.内蒙古;
            else if (pro.equals("辽宁"))
                resId = R.array.辽宁;
            else if (pro.equals("吉林"))
                resId = R.array.吉林;
            else if (pro.equals("黑龙江"))
                resId = R.array.黑龙江;
            else if (pro.equals("上海"))
                resId = R.array.上海;
            else if (pro.equals("江苏"))
                resId = R.array.江苏;
            else if (pro.equals("浙江"))
                resId = R.array.浙江;
            else if (pro.equals("安徽"))
                resId = R.array.安徽;
            else if (pro.equals("福建"))
                resId = R.array.福建;
            else if (pro.equals("江西"))
                resId = R.array.江西;
            else if (pro.equals("山东"))
                resId = R.array.山东;
            else if (pro.equals("河南"))
                resId = R.array.河南;
            else if (pro.equals("湖北"))
                resId = R.array.湖北;
            else if (pro.equals("湖南"))
                resId = R.array.湖南;
            else if (pro.equals("广东"))
                resId = R.array.广东;
            else if (pro.equals("广西"))
                resId = R.array.广西;
            else if (pro.equals("海南"))
                resId = R.array.海南;
            else if (pro.equals("重庆"))
                resId = R.array.重庆;
            else if (pro.equals("四川"))
                resId = R.array.四川;
            else if (pro.equals("贵州"))
                resId = R.array.贵州;
            else if (pro.equals("云南"))
                resId = R.array.云南;
            else if (pro.equals("西藏"))
                resId = R.array.西藏;
            else if (pro.equals("陕西"))
                resId = R.array.陕西;
            else if (pro.equals("甘肃"))
                resId = R.array.甘肃;
            else if (pro.equals("青海"))
                resId = R.array.青海;
            else if (pro.equals("宁夏"))
                resId = R.array.宁夏;
            else if (pro.equals("新疆"))
                resId = R.array.新疆;
            else if (pro.equals("台湾"))
                resId = R.array.台湾;
            else if (pro.equals("香港"))
                resId = R.array.香港;
            else if (pro.equals("澳门"))
                resId = R.array.澳门;

            if (resId != 0) {
                // This adapter centres and tints the text like the others but keeps the default
                // text size.
                cityadapter = new ArrayAdapter<String>(
                        getApplicationContext(), android.R.layout.simple_spinner_item,
                        getResources().getStringArray(resId)) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return setCentered(super.getView(position, convertView, parent));
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        return setCentered(super.getDropDownView(position, convertView, parent));
                    }

                    private View setCentered(View view) {
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        textView.setTextColor(getResources().getColor(R.color.colorHint));
                        textView.setGravity(Gravity.CENTER);
                        return view;
                    }
                };
            }
            // Replaces the city list on every province selection, whether or not a matching array
            // was found.
            mSpCity.setAdapter(cityadapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }
}
