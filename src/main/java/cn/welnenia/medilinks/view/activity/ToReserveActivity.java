/*
 * Drives a medical booking form with four sections: booking, patient, treatment and medical
 * record. It checks the required fields and sends every value as a string through
 * BookingController.insertBooking. When it is started with a non-empty "booking_id" extra, it
 * instead queries that booking and shows it read-only. onCreate runs initData before initViews, so
 * the query starts and disableAllViews walks the layout before any listener or adapter is
 * attached. The successful callback later fills the fields and locks the spinners. A record photo
 * goes from the add tile through the permission check, the SelectPhotoWindow popup,
 * onActivityResult and uploadImage, which adds a URL to mImageUrls for submission.
 */
package cn.welnenia.medilinks.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.booking.Booking;
import cn.welnenia.medilinks.data.bean.booking.BookingDetail;
import cn.welnenia.medilinks.data.bean.booking.Record;
import cn.welnenia.medilinks.logic.BookingController;
import cn.welnenia.medilinks.other.utils.CameraUtils;
import cn.welnenia.medilinks.other.utils.PermissionUtils;
import cn.welnenia.medilinks.view.view.utils.StringUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.other.utils.UploadImageCallback;
import cn.welnenia.medilinks.other.utils.UploadImageUtils;
import cn.welnenia.medilinks.view.view.ReservationGuideView;
import cn.welnenia.medilinks.view.view.SelectPhotoWindow;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;
import cn.wolfspider.autowraplinelayout.AutoWrapLineLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约页面
 */
public class ToReserveActivity extends BaseActivity implements OnClickListener,
        RadioGroup.OnCheckedChangeListener , BookingController.BookingDetailDataCallback {
    /**
     * Opened on the "medilinks" preferences file in initData; uploadImage reads the "image_token"
     * entry from it for every upload.
     */
    private PreferencesUtils mPreferencesUtils;
    /**
     * URLs of uploaded record photos in upload order; uploadImage appends, the delete button
     * removes the first entry, and getImageUrls joins them with commas for insertBooking.
     */
    private List<String> mImageUrls;
    /**
     * Recreated each time the photo popup is opened, from eventClickImageUpload or after a granted
     * permission request; onActivityResult dismisses it and, for camera results, reads the capture
     * Uri from it.
     */
    private SelectPhotoWindow mSelectPhotoWindow;

    private EditText mRequiredEtPatientName;     // 病人姓名
    private EditText mEtPatientFrom;     // 籍贯
    /**
     * Filled only through the birthday date picker, which also writes the derived age into
     * mEtPatientAge.
     */
    private TextView mRequiredTvPatientBirthday;     // 生日
    /**
     * Disabled for typing in findPatientViews, so its text comes only from the birthday picker or
     * from setViewData.
     */
    private EditText mEtPatientAge;      // 年龄
    private EditText mEtPatientJob;      // 职业
    private EditText mEtPatientContagion;        // 传染病史
    private EditText mEtPatientOperation;        // 手术史
    private EditText mEtPatientAllergy;      // 过敏史
    private EditText mEtPatientBlood;        // 输血史

    /**
     * Holds the picked booking date as year-month-day text; the picker for it refuses dates before
     * the current moment.
     */
    private TextView mRequiredTvTime;        // 时间

    /**
     * The selected position, not the item text, is submitted as the booking type, and setViewData
     * restores it by parsing the stored type back into a position.
     */
    private Spinner mRequiredSpType;     // 预约类型
    private EditText mRequiredEtHospital;        // 预约医院
    private EditText mRequiredEtDepartment;      // 预约科室
    private EditText mRequiredEtContact;     // 预约联系人
    private EditText mRequiredEtMobile;      // 预约手机

    private Spinner mRequiredSpProvince;     // 预约省份
    /**
     * Its adapter is replaced by SpinnerItemSelected every time a province is selected, so its
     * entries always belong to the current province.
     */
    private Spinner mRequiredSpCity;     // 预约城市

    private TextView mRequiredTvTreatmentTime;       // 治疗日期
    private EditText mRequiredEtTreatmentHospital;       // 治疗医院
    private EditText mRequiredEtTreatmentDepartment;     // 治疗科室
    /**
     * The first child is checked by default; submission sends "0" when that child is checked and
     * "1" otherwise, and setViewData parses the stored value back into a child index.
     */
    private RadioGroup mRequiredRgIsInHospital;      // 是否住院
    private RadioGroup mRequiredRgIsOperation;       // 是否手术
    private EditText mEtTreatmentMethod;     // 治疗方案
    private EditText mEtTreatmentResult;     // 治疗结果
    private EditText mEtTreatmentRemark;     // 治疗备注

    private EditText mRequiredEtRecordName;      // 病历名称
    private TextView mRequiredTvRecordTime;      // 病历时间
    private EditText mEtRecordRemark;        // 病历备注
    /**
     * Like the booking type, the selected position is what gets submitted and restored.
     */
    private Spinner mRequiredSpRecordType;       // 病历类型
    /**
     * Holds the upload tile when creating a booking, or one image tile per stored picture when
     * viewing one.
     */
    private AutoWrapLineLayout mLlRecordPics;        // 图片

    private BookingController mBookingController;

    private Button mBtSubmit;   // 提交
    /**
     * Passed to PermissionUtils.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Empty or null means a new booking; any other value switches the screen to read-only view
     * mode in initData.
     */
    private String mBookingId;
    /**
     * The photo tile most recently tapped; uploadImage's success callback draws into it and wires
     * its delete button, so it must still be the tile that started the pick.
     */
    private View mCurrentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Content must be set before initData, because disableAllViews looks up the root layout by
        // id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_detail);
        setTitle(getString(R.string.reservation_title));

        // initData has to run first so mBookingId is known when findRecordViews decides whether to
        // add the upload tile.
        initData();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts true so an all-granted result keeps it; a single denial clears it and ends the
        // scan.
        boolean isGranted = true;
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which Android delivers when the request is interrupted,
                // leaves the popup closed.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isGranted = false;
                            break;
                        }
                    }

                    if (isGranted) {
                        // Same popup that eventClickImageUpload opens directly when the
                        // permissions are already held, anchored to the bottom of the screen.
                        mSelectPhotoWindow = new SelectPhotoWindow(this);
                        mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_booking_detail), Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the photo popup for every result, cancelled ones included. A gallery result turns the
        // returned intent into a file path through CameraUtils. A camera result reads the file behind
        // mSelectPhotoWindow's Uri, so that popup must still be the one that started the capture.
        mSelectPhotoWindow.dismiss();
        // Only the gallery and camera request codes from CameraUtils are handled; other codes just
        // close the popup.
        switch (requestCode) {
            case CameraUtils.REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // CameraUtils.dealGalleryData resolves the returned gallery intent into a file
                    // path for the upload.
                    String fileName = CameraUtils.dealGalleryData(data, this);
                    uploadImage(new File(fileName));
                }
                break;
            case CameraUtils.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera writes to the Uri that the popup prepared, so its encoded path
                    // names the captured file.
                    Uri uri = mSelectPhotoWindow.getUri();
                    uploadImage(new File(uri.getEncodedPath()));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar menu is matched by id because the view passed to setMenu is not kept in a
        // field; every other source is matched by identity with the stored views.
        if (v.getId() == R.id.toolbar_menu) {
            eventClickMenu();
        } else if (v == mRequiredTvTime) {
            eventClickBookingDate();
        } else if (v == mRequiredTvPatientBirthday) {
            eventClickPatientBirthday();
        } else if (v == mRequiredTvTreatmentTime) {
            eventClickTreatmentTime();
        } else if (v == mRequiredTvRecordTime) {
            eventClickRecordTime();
        } else if (v == mBtSubmit) {
            eventClickSubmit();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == mRequiredRgIsInHospital) {

        } else if (group == mRequiredRgIsOperation) {

        }
    }

    @Override
    public void error(String msg) {

    }

    /**
     * Runs with the queried booking; fields are filled first, then the four spinners are disabled
     * here, because disableView only disables leaf views and a Spinner, being a ViewGroup with no
     * adapter children at that point, was skipped.
     */
    @Override
    public void successful(BookingDetail data) {
        setViewData(data);
        mRequiredSpType.setEnabled(false);
        mRequiredSpProvince.setEnabled(false);
        mRequiredSpCity.setEnabled(false);
        mRequiredSpRecordType.setEnabled(false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The second argument names the preferences file that holds the upload token.
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        // The activity is passed in; queryBookingById below also takes it as the
        // BookingDetailDataCallback that receives successful or error.
        mBookingController = new BookingController(this);
        mImageUrls = new ArrayList<>();

        // Null when the extra is absent; TextUtils.isEmpty treats null and "" alike, so both mean
        // a new booking.
        mBookingId = getIntent().getStringExtra("booking_id");
        if (!TextUtils.isEmpty(mBookingId)) {
            setTitle("我的预约");
            // Starts loading the stored booking and disables the form; successful then fills in
            // the values.
            mBookingController.queryBookingById(mBookingId, this);
            // Runs before initViews, so views get listeners afterwards but stay disabled, and a
            // disabled view does not report clicks, which keeps the date pickers closed in view
            // mode.
            disableAllViews();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        enableNavigation(true);
        // The menu view is given this activity as listener, so its taps arrive in onClick under
        // R.id.toolbar_menu.
        setMenu(getString(R.string.reservation_menu), this);

        // Each section lookup assigns its fields and attaches listeners; findRecordViews depends
        // on mBookingId already being set by initData.
        findBookingViews();
        findPatientViews();
        findTreatmentViews();
        findRecordViews();

        mBtSubmit = (Button) findViewById(R.id.booking_submit);
        mBtSubmit.setOnClickListener(this);
    }

    /**
     * 寻找预约信息视图
     */
    private void findBookingViews() {
        mRequiredSpType = (Spinner) findViewById(R.id.booking_type);
        mRequiredSpProvince = (Spinner) findViewById(R.id.booking_province);
        mRequiredSpCity = (Spinner) findViewById(R.id.booking_city);
        mRequiredTvTime = (TextView) findViewById(R.id.booking_date);
        mRequiredEtHospital = (EditText) findViewById(R.id.booking_hospital);
        mRequiredEtDepartment = (EditText) findViewById(R.id.booking_department);
        mRequiredEtContact = (EditText) findViewById(R.id.booking_contact);
        mRequiredEtMobile = (EditText) findViewById(R.id.booking_phone);

        mRequiredTvTime.setOnClickListener(this);

        // setSpAddress attaches the province listener; a Spinner reports its first selection once
        // laid out, which fills the city list for the first province.
        setSpType();
        setSpAddress();
    }

    /**
     * 寻找病人信息视图
     */
    private void findPatientViews() {
        mRequiredEtPatientName = (EditText) findViewById(R.id.booking_patient_name);
        mEtPatientAge = (EditText) findViewById(R.id.booking_patient_age);
        mEtPatientFrom = (EditText) findViewById(R.id.booking_patient_from);
        mEtPatientJob = (EditText) findViewById(R.id.booking_patient_job);
        mEtPatientContagion = (EditText) findViewById(R.id.booking_patient_contagion_history);
        mEtPatientOperation = (EditText) findViewById(R.id.booking_patient_operation_history);
        mEtPatientAllergy = (EditText) findViewById(R.id.booking_patient_allergy_history);
        mEtPatientBlood = (EditText) findViewById(R.id.booking_patient_blood_history);
        mRequiredTvPatientBirthday = (TextView) findViewById(R.id.booking_patient_birthday);

        // Age is derived from the birthday, so typing into it is blocked.
        mEtPatientAge.setEnabled(false);

        mRequiredTvPatientBirthday.setOnClickListener(this);
    }

    /**
     * 寻找治疗信息视图
     */
    private void findTreatmentViews() {
        mRequiredTvTreatmentTime = (TextView) findViewById(R.id.booking_treatment_time);
        mRequiredEtTreatmentHospital = (EditText) findViewById(R.id.booking_treatment_hospital);
        mRequiredEtTreatmentDepartment = (EditText) findViewById(R.id.booking_treatment_department);
        mEtTreatmentMethod = (EditText) findViewById(R.id.booking_treatment_method);
        mEtTreatmentResult = (EditText) findViewById(R.id.booking_treatment_result);
        mEtTreatmentRemark = (EditText) findViewById(R.id.booking_treatment_remark);

        mRequiredRgIsInHospital = (RadioGroup) findViewById(R.id.booking_treatment_is_in_hospital);
        mRequiredRgIsOperation = (RadioGroup) findViewById(R.id.booking_treatment_is_operation);

        mRequiredTvTreatmentTime.setOnClickListener(this);

        // Both groups report changes here, but submission reads the checked state directly from
        // each group's first child.
        mRequiredRgIsInHospital.setOnCheckedChangeListener(this);
        mRequiredRgIsOperation.setOnCheckedChangeListener(this);

        // 默认选中第一项
        ((RadioButton) (mRequiredRgIsInHospital.getChildAt(0))).setChecked(true);
        ((RadioButton) (mRequiredRgIsOperation.getChildAt(0))).setChecked(true);
    }

    /**
     * 寻找病历信息视图
     */
    private void findRecordViews() {
        mRequiredEtRecordName = (EditText) findViewById(R.id.booking_record_name);
        mRequiredTvRecordTime = (TextView) findViewById(R.id.booking_record_time);
        mRequiredSpRecordType = (Spinner) findViewById(R.id.booking_record_type);
        mEtRecordRemark = (EditText) findViewById(R.id.booking_record_remark);
        mLlRecordPics = (AutoWrapLineLayout) findViewById(R.id.booking_record_pics);

        // Tapping the record time opens the date picker in eventClickRecordTime.
        mRequiredTvRecordTime.setOnClickListener(this);
        setSpRecordType();

        // Only a new booking gets the upload tile; in view mode setViewData adds image tiles for
        // the stored pictures instead.
        if (TextUtils.isEmpty(mBookingId)) {
            initPhotoAddView();
        }
    }

    /**
     * 点击弹出指南
     */
    private void eventClickMenu() {
        // Shows the reservation guide in a full-screen dialog built from
        // R.layout.reservation_guide.
        final FullScreenDialog dialog = CustomDialogBuilder.createFullScreenDialog(R.layout.reservation_guide);

        // The guide view is looked up when the dialog reports its root view as visible, so the
        // close listener is attached only once the layout exists.
        dialog.setShowListener(new FullScreenDialog.DialogShowListener() {
            @Override
            public void viewVisible(View rootView) {
                ReservationGuideView view = (ReservationGuideView) rootView.findViewById(R.id.guide);

                view.setListener(new ReservationGuideView.CloseGuideListener() {
                    @Override
                    public void closeGuide() {
                        // The guide's close action dismisses the dialog captured above.
                        dialog.dismiss();
                    }
                });
            }
        });

        // Style is set before show so the full-screen theme applies when the dialog is created.
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialog.show(getSupportFragmentManager(), "reservation");
    }

    /**
     * 点击选择预约日期
     */
    private void eventClickBookingDate() {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence the +1; parts are not zero-padded, so month
                // index 8 and day 7 give year-9-7.
                mRequiredTvTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The current moment is the lower bound, so a booking can't be dated in the past.
        dialog.getDatePicker().setMinDate(new Date().getTime());
        dialog.show();
    }

    /**
     * 点击选择生日
     */
    private void eventClickPatientBirthday() {
        // Final so the listener below can read the current year when a date is picked.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mRequiredTvPatientBirthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                // Age is the difference of the year fields only: with current year Y and a picked
                // year Y-30, the field reads "30".
                mEtPatientAge.setText((calendar.get(Calendar.YEAR) - year) + "");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The upper bound is now, so a birthday can't lie in the future.
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * 点击选择治疗日期
     */
    private void eventClickTreatmentTime() {
        // Same pattern as the booking date, but bounded above, so treatment dates can only be
        // today or earlier.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mRequiredTvTreatmentTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * 点击选择病历时间
     */
    private void eventClickRecordTime() {
        // Record dates are likewise limited to today or earlier and written in the same unpadded
        // year-month-day form.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mRequiredTvRecordTime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.show();
    }

    /**
     * 上传图片
     */
    private void eventClickImageUpload() {
        // Camera and both storage permissions are needed for taking or picking a photo; if any is
        // missing, all three are requested together.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE

        };
        // With all of them held the popup opens at once; otherwise onRequestPermissionsResult
        // opens it after every permission is granted.
        if (PermissionUtils.checkPermission(this, permissions)) {
            mSelectPhotoWindow = new SelectPhotoWindow(this);
            mSelectPhotoWindow.showAtLocation((View) findViewById(R.id.activity_booking_detail), Gravity.BOTTOM, 0, 0);
        } else {
            PermissionUtils.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 提交表单
     */
    private void eventClickSubmit() {
        // Validation shows one toast for the first missing or invalid field and returns false, so
        // nothing is sent until every required field passes.
        if (isRequiredInfoHasValue()) {
            // Comma-joined URLs of the uploaded photos, or "" when none were uploaded; the spinner
            // type values are sent as positions and the radio values as "0" or "1".
            String imageUrl = getImageUrls();

            // 调用网络请求
            mBookingController.insertBooking(
                    mRequiredSpType.getSelectedItemPosition() + "",
                    mRequiredTvTime.getText().toString(),
                    mRequiredSpProvince.getSelectedItem().toString(),
                    mRequiredSpCity.getSelectedItem().toString(),
                    mRequiredEtHospital.getText().toString(),
                    mRequiredEtDepartment.getText().toString(),
                    mRequiredEtContact.getText().toString(),
                    mRequiredEtMobile.getText().toString(),
                    mRequiredEtPatientName.getText().toString(),
                    mRequiredTvPatientBirthday.getText().toString(),
                    mEtPatientAge.getText().toString(),
                    TextUtils.isEmpty(mEtPatientFrom.getText().toString()) ? "" : mEtPatientFrom.getText().toString(),
                    TextUtils.isEmpty(mEtPatientJob.getText().toString()) ? "" : mEtPatientJob.getText().toString(),
                    TextUtils.isEmpty(mEtPatientContagion.getText().toString()) ? "" : mEtPatientContagion.getText().toString(),
                    TextUtils.isEmpty(mEtPatientOperation.getText().toString()) ? "" : mEtPatientOperation.getText().toString(),
                    TextUtils.isEmpty(mEtPatientAllergy.getText().toString()) ? "" : mEtPatientAllergy.getText().toString(),
                    TextUtils.isEmpty(mEtPatientBlood.getText().toString()) ? "" : mEtPatientBlood.getText().toString(),
                    mRequiredTvTreatmentTime.getText().toString(),
                    mRequiredEtTreatmentHospital.getText().toString(),
                    mRequiredEtTreatmentDepartment.getText().toString(),
                    ((RadioButton) (mRequiredRgIsInHospital.getChildAt(0))).isChecked() ? "0" : "1",
                    ((RadioButton) (mRequiredRgIsOperation.getChildAt(0))).isChecked() ? "0" : "1",
                    TextUtils.isEmpty(mEtTreatmentMethod.getText().toString()) ? "" : mEtTreatmentMethod.getText().toString(),
                    TextUtils.isEmpty(mEtTreatmentResult.getText().toString()) ? "" : mEtTreatmentResult.getText().toString(),
                    TextUtils.isEmpty(mEtTreatmentRemark.getText().toString()) ? "" : mEtTreatmentRemark.getText().toString(),
                    mRequiredEtRecordName.getText().toString(),
                    mRequiredTvRecordTime.getText().toString(),
                    mRequiredSpRecordType.getSelectedItemPosition() + "",
                    TextUtils.isEmpty(mEtRecordRemark.getText().toString()) ? "" : mEtRecordRemark.getText().toString(),
                    TextUtils.isEmpty(imageUrl) ? "" : imageUrl
            );
        }
    }

    /**
     * Looks up the root layout and disables every leaf view below it.
     */
    private void disableAllViews() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.activity_booking_detail_root);
        disableView(rootView);
    }

    /**
     * Recurses through ViewGroups without disabling the groups themselves, so only views with no
     * children end up disabled, and an empty container is left untouched.
     */
    private void disableView(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) view;
            for (int i = 0; i < v.getChildCount(); i++) {
                disableView(v.getChildAt(i));
            }
        } else {
            view.setEnabled(false);
        }
    }

    private void setViewData(BookingDetail data) {
        // Both parts come from the queried detail; every field below reads from one of them.
        Booking booking = data.getBooking();
        Record record = data.getRecord();

        // Integer.parseInt throws NumberFormatException if the stored type is not a decimal
        // integer, and setSelection uses the result as the spinner position.
        mRequiredSpType.setSelection(Integer.parseInt(booking.getType()));
        mRequiredTvTime.setText(booking.getDate());
        // The stored province and city are shown as plain text in their own views rather than
        // selected in the spinners, which are hidden.
        mRequiredSpProvince.setVisibility(View.GONE);
        mRequiredSpCity.setVisibility(View.GONE);
        findViewById(R.id.booking_tv_province).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.booking_tv_province)).setText(booking.getProvince());
        findViewById(R.id.booking_tv_city).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.booking_tv_city)).setText(booking.getCity());
        mRequiredEtHospital.setText(booking.getHospital());
        mRequiredEtDepartment.setText(booking.getDepartment());
        mRequiredEtContact.setText(booking.getContact());
        mRequiredEtMobile.setText(booking.getMobile());

        mRequiredEtPatientName.setText(record.getSickName());
        mRequiredTvPatientBirthday.setText(record.getSickBirthDay());
        // 籍贯
        mEtPatientFrom.setText(record.getSickOther().getRoot() + " ");
        // 年龄
        mEtPatientAge.setText(record.getSickOther().getAge() + " ");
        // 职业
        mEtPatientJob.setText(record.getSickOther().getCareer() + " ");
        // 传染病史
        mEtPatientContagion.setText(record.getSickOther().getInfection() + " ");
        // 手术史
        mEtPatientOperation.setText(record.getSickOther().getSurgical() + " ");
        // 过敏史
        mEtPatientAllergy.setText(record.getSickOther().getAllergic() + " ");
        // 输血史
        mEtPatientBlood.setText(record.getSickOther().getTransfusion() + " ");

        mRequiredTvTreatmentTime.setText(record.getTreatedDate());
        mRequiredEtTreatmentHospital.setText(record.getTreatedHospital());
        mRequiredEtTreatmentDepartment.setText(record.getTreatedDept());
        ((RadioButton) mRequiredRgIsInHospital.getChildAt(Integer.parseInt(record.getIsInhospital()))).setChecked(true);
        ((RadioButton) mRequiredRgIsOperation.getChildAt(Integer.parseInt(record.getHasOperation()))).setChecked(true);

        mEtTreatmentMethod.setText(record.getTreatOther().getStrategy() + " ");
        mEtTreatmentResult.setText(record.getTreatOther().getResult() + " ");
        mEtTreatmentRemark.setText(record.getTreatOther().getMemo() + " ");

        mRequiredEtRecordName.setText(record.getRecordName());
        mRequiredTvRecordTime.setText(record.getRecordDate());
        // Restores the record type by position, the same way the booking type is restored above.
        mRequiredSpRecordType.setSelection(Integer.parseInt(record.getRecordType()));

        mEtRecordRemark.setText(record.getRecordOther().getMemo() + " ");
        // Stored pictures are one comma-separated string, the same format getImageUrls produces
        // for submission.
        String picString = record.getRecordOther().getPictures();
        if (TextUtils.isEmpty(picString)) {
            mLlRecordPics.removeAllViews();
        } else {
            // Each URL gets its own image tile; image tiles were not present when disableAllViews
            // ran, so they stay clickable.
            final String[] pics = picString.split(",");
            for (int i = 0; i < pics.length; i++) {
                // A final copy of the loop index lets the click listener pick the matching URL.
                final int index = i;
                ImageView imageView = addImageView(pics[i]);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ToReserveActivity.this, ImageActivity.class);
                        // ImageActivity receives the picture's URL under the "url" extra.
                        intent.putExtra("url", pics[index]);
                        startActivity(intent);
                    }
                });
            }
        }
        // View mode has nothing to submit, so the button is hidden.
        mBtSubmit.setVisibility(View.GONE);

    }

    /**
     * 判断必填信息是否皆有填写
     *
     * @return true 全部填写
     */
    private boolean isRequiredInfoHasValue() {
        // Stays false unless every check in the else-if chain passes; the first failing check
        // shows its toast and ends the chain.
        boolean hasValue = false;

        // 检测预约信息
        if (TextUtils.isEmpty(mRequiredSpType.getSelectedItem().toString())) {
            Toast.makeText(this, "类型不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredTvTime.getText().toString())) {
            Toast.makeText(this, "时间不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredSpProvince.getSelectedItem().toString()) ||
                mRequiredSpProvince.getSelectedItem().toString().equals("请选择")) {
            Toast.makeText(this, "省份不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredSpCity.getSelectedItem().toString()) ||
                mRequiredSpCity.getSelectedItem().toString().equals("请选择")) {
            Toast.makeText(this, "城市不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtHospital.getText().toString())) {
            Toast.makeText(this, "医院不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtDepartment.getText().toString())) {
            Toast.makeText(this, "科室不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtContact.getText().toString())) {
            Toast.makeText(this, "联系人不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtMobile.getText().toString())) {
            Toast.makeText(this, "电话不能为空！", Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isMobileNumber(mRequiredEtMobile.getText().toString())) {
            Toast.makeText(this, "手机格式不正确！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtPatientName.getText().toString())) {
            Toast.makeText(this, "病人姓名不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredTvPatientBirthday.getText().toString())) {
            Toast.makeText(this, "生日不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredTvTreatmentTime.getText().toString())) {
            Toast.makeText(this, "治疗日期不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtTreatmentHospital.getText().toString())) {
            Toast.makeText(this, "治疗医院不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtTreatmentDepartment.getText().toString())) {
            Toast.makeText(this, "治疗科室不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredEtRecordName.getText().toString())) {
            Toast.makeText(this, "病历名称不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredTvRecordTime.getText().toString())) {
            Toast.makeText(this, "病历时间不能为空！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mRequiredSpRecordType.getSelectedItem().toString())) {
            Toast.makeText(this, "病历类型不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            hasValue = true;
        }

        return hasValue;
    }

    /**
     * 拼接URL
     *
     * @return 以逗号分隔的图片地址
     */
    private String getImageUrls() {
        // Appends each URL followed by a comma, then drops the final comma: ["a","b"] becomes
        // "a,b".
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mImageUrls.size(); i++) {
            sb.append(mImageUrls.get(i));
            sb.append(",");
        }

        // An empty list leaves the builder empty, so "" is returned and no character is cut.
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1).toString() : sb.toString();
    }

    /**
     * 添加图片
     *
     * @param url 图片地址
     */
    @SuppressLint("InflateParams")
    private ImageView addImageView(String url) {
        // Inflates one photo tile and adds it to the container at a fixed square size from the
        // activity_feedback_photo_size dimension.
        View view = View.inflate(this, R.layout.view_image, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.activity_feedback_photo_size),
                getResources().getDimensionPixelSize(R.dimen.activity_feedback_photo_size)
        );

        mLlRecordPics.addView(view, layoutParams);

        ImageView imageView = (ImageView) view.findViewById(R.id.image_content);
        // Glide loads the URL into the tile's image with a centre crop; the caller attaches its
        // own click handler to the returned view.
        Glide.with(this).load(url).centerCrop().into(imageView);

        return imageView;
    }

    /**
     * 初始化图片添加视图
     */
    @SuppressLint("InflateParams")
    private void initPhotoAddView() {
        // Adds an upload tile only when the container has no children, so a tile already there,
        // uploaded or not, prevents another one.
        if (mLlRecordPics.getChildCount() < 1) {
            View view = View.inflate(this, R.layout.view_image, null);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.activity_feedback_photo_size),
                    getResources().getDimensionPixelSize(R.dimen.activity_feedback_photo_size)
            );

            mLlRecordPics.addView(view, layoutParams);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remembers which tile was tapped, because uploadImage's callback updates the
                    // view stored here.
                    mCurrentView = v;
                    eventClickImageUpload();
                }
            });
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(final File file) {
        // The upload token comes from preferences; the callback's uploadSuccess receives the key
        // that names the stored image.
        UploadImageUtils.uploadImage(this, file, null, mPreferencesUtils.getString("image_token"), new UploadImageCallback(this) {
            @Override
            public void uploadSuccess(String key) {
                // 设置相关视图展示
                Glide.with(ToReserveActivity.this).load(file.getAbsolutePath()).centerCrop().into((ImageView) mCurrentView.findViewById(R.id.image_content));

                // The uploaded tile stops starting new picks; only its delete button reacts now.
                mCurrentView.setOnClickListener(null);
                mCurrentView.findViewById(R.id.image_delete).setVisibility(View.VISIBLE);
                mCurrentView.findViewById(R.id.image_delete).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) mCurrentView.findViewById(R.id.image_content)).setImageResource(R.drawable.ic_upload);
                        mCurrentView.findViewById(R.id.image_delete).setVisibility(View.GONE);

                        mCurrentView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCurrentView = v;
                                eventClickImageUpload();
                            }
                        });

                        // The guard skips the removal when the list is already empty; otherwise
                        // the first URL in the list is removed.
                        if (mImageUrls.size() > 0) {
                            mImageUrls.remove(0);
                        }
                    }
                });

                // The URL is the prefix from the "medilinks.images" system property, or its
                // built-in fallback, followed by the returned key.
                mImageUrls.add(System.getProperty("medilinks.images", "http://images.example/") + key);
                // Adds a fresh upload tile only while the container is empty.
                initPhotoAddView();
            }
        });
    }

    /**
     * 预约类型
     */
    private void setSpType() {
        // Items come from R.array.booking_type; getView and getDropDownView both pass through
        // setCentered, so the closed spinner and its dropdown look alike.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.booking_type)) {
            @NonNull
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
                // TextView.setTextSize(float) uses scaled pixels, so this is 15sp.
                textView.setTextSize(15);
                return view;
            }
        };

        mRequiredSpType.setAdapter(adapter);
    }

    /**
     * 省市选择
     */
    private void setSpAddress() {
        // Province names come from R.array.province; SpinnerItemSelected matches them by exact
        // text to pick each city array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.province)) {
            @NonNull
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

        mRequiredSpProvince.setAdapter(adapter);

        // Each province selection rebuilds the city adapter.
        mRequiredSpProvince.setOnItemSelectedListener(new SpinnerItemSelected());
        // City selections need no handling; the chosen city is read from the spinner at submit
        // time.
        mRequiredSpCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 省份选中后切换城市列表
     */
    class SpinnerItemSelected implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The selected province text drives the city lookup below.
            Spinner spinner = (Spinner) parent;
            final String pro = (String) spinner.getItemAtPosition(position);
            mRequiredSpProvince.getSelectedItem().toString();

            // Default city list from R.array.def, kept when the province text matches none of the
            // names below.
            ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.def)) {
                @NonNull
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

            // 0 marks "no match"; generated resource ids are never 0, so a match always changes
            // it.
            int arrayId = 0;
            // Each branch compares against a province name and picks the city array resource named
            // after it, so these strings must equal the entries in R.array.province.
            if (pro.equals("北京")) {
                arrayId = R.array.北京;
            } else if (pro.equals("天津")) {
                arrayId = R.array.天津;
            } else if (pro.equals("河北")) {
                arrayId = R.array.河北;
            } else if (pro.equals("山西")) {
                arrayId = R.array.山西;
            } else if (pro.equals("内蒙古")) {
                arrayId = R.array.内蒙古;
            } else if (pro.equals("辽宁")) {
                arrayId = R.array.辽宁;
            } else if (pro.equals("吉林")) {
                arrayId = R.array.吉林;
            } else if (pro.equals("黑龙江")) {
                arrayId = R.array.黑龙江;
            } else if (pro.equals("上海")) {
                arrayId = R.array.上海;
            } else if (pro.equals("江苏")) {
                arrayId = R.array.江苏;
            } else if (pro.equals("浙江")) {
                arrayId = R.array.浙江;
            } else if (pro.equals("安徽")) {
                arrayId = R.array.安徽;
            } else if (pro.equals("福建")) {
                arrayId = R.array.福建;
            } else if (pro.equals("江西")) {
                arrayId = R.array.江西;
            } else if (pro.equals("山东")) {
                arrayId = R.array.山东;
            } else if (pro.equals("河南")) {
                arrayId = R.array.河南;
            } else if (pro.equals("湖北")) {
                arrayId = R.array.湖北;
            } else if (pro.equals("湖南")) {
                arrayId = R.array.湖南;
            } else if (pro.equals("广东")) {
                arrayId = R.array.广东;
            } else if (pro.equals("广西")) {
                arrayId = R.array.广西;
            } else if (pro.equals("海南")) {
                arrayId = R.array.海南;
            } else if (pro.equals("重庆")) {
                arrayId = R.array.重庆;
            } else if (pro.equals("四川")) {
                arrayId = R.array.四川;
            } else if (pro.equals("贵州")) {
                arrayId = R.array.贵州;
            } else if (pro.equals("云南")) {
                arrayId = R.array.云南;
            } else if (pro.equals("西藏")) {
                arrayId = R.array.西藏;
            } else if (pro.equals("陕西")) {
                arrayId = R.array.陕西;
            } else if (pro.equals("甘肃")) {
                arrayId = R.array.甘肃;
            } else if (pro.equals("青海")) {
                arrayId = R.array.青海;
            } else if (pro.equals("宁夏")) {
                arrayId = R.array.宁夏;
            } else if (pro.equals("新疆")) {
                arrayId = R.array.新疆;
            } else if (pro.equals("台湾")) {
                arrayId = R.array.台湾;
            } else if (pro.equals("香港")) {
                arrayId = R.array.香港;
            } else if (pro.equals("澳门")) {
                arrayId = R.array.澳门;
            }

            // Only a matched province replaces the default adapter with one built from its own
            // city array, styled like the others.
            if (arrayId != 0) {
                cityadapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(arrayId)) {
                    @NonNull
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
                        textView.setTextSize(15);
                        return view;
                    }
                };
            }

            // Setting a new adapter makes the city spinner start again from the first entry of the
            // new list.
            mRequiredSpCity.setAdapter(cityadapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 病历类型
     */
    private void setSpRecordType() {
        // Record types come from R.array.booking_record_type, with the same centred styling as the
        // other spinners; its position is what gets submitted.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.booking_record_type)) {
            @NonNull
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

        mRequiredSpRecordType.setAdapter(adapter);
    }
}
