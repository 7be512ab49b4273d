/*
 * Collects the missing profile fields, checks them locally and passes them, with the stored phone
 * number, to UserController.completeUserInfo. The title comes from a spinner filled from
 * CommonController's local title cache, with a placeholder in the first position. A single error
 * TextView serves both sides: submit clears it and writes the first failed check into it, and the
 * same view is handed to the controller for its own errors.
 */
package cn.welnenia.medilinks.view.activity.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Title;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.view.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善个人资料界面<br>
 * Opened for a user whose profile lacks name, hospital, department, title or e-mail. The phone
 * number sent along is the "mobile" preference, stored before this screen is started.
 */
public class CompleteInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtName;
    private EditText mEtHospital;
    private EditText mEtDepartment;
    private EditText mEtEmail;
    private Spinner mSpTitle;
    /**
     * Passed on to the controller, so messages from both the local checks and the backend appear
     * in this one view.
     */
    private TextView mTvErrorMsg;
    private Button mBtSure;

    private UserController mUserController;
    private CommonController mCommonController;
    /**
     * This is the "medilinks" file, from which "mobile" is read at submit time.
     */
    private PreferencesUtils mPreferencesUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        mUserController = new UserController(this);
        // This controller must exist before initViews, because setTitles reads the cached titles
        // through it.
        mCommonController = new CommonController(this);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtSure) {
            submit();
        }
    }

    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_complete_info_title));
        mEtName = (EditText) findViewById(R.id.activity_complete_info_et_name);
        mEtHospital = (EditText) findViewById(R.id.activity_complete_info_et_hospital);
        mEtDepartment = (EditText) findViewById(R.id.activity_complete_info_et_department);
        mEtEmail = (EditText) findViewById(R.id.activity_complete_info_et_email);
        mSpTitle = (Spinner) findViewById(R.id.activity_complete_info_sp_title);
        mTvErrorMsg = (TextView) findViewById(R.id.activity_complete_info_tv_error_msg);
        mBtSure = (Button) findViewById(R.id.activity_complete_info_bt_sure);
        // This is the only click listener set here, and onClick checks for this button by
        // identity.
        mBtSure.setOnClickListener(this);
        setTitles();
    }

    /**
     * The titles are the ones cached at start. Item 0 is the "请选择" placeholder, so a title has
     * to be picked on purpose.
     */
    private void setTitles() {
        List<String> names = new ArrayList<>();
        names.add(getString(R.string.activity_complete_info_choose));
        // If the cache is empty, the spinner holds only the placeholder, no title can be chosen,
        // and submit stops at the not-complete message.
        List<Title> titles = mCommonController.getTitlesFromLocal();
        for (int i = 0; i < titles.size(); i++) {
            names.add(titles.get(i).getName());
        }
        // Uses the platform's simple spinner layouts, so the names appear as plain text.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpTitle.setAdapter(adapter);
    }

    /**
     * Checks run in order and only the first failure is shown: every field filled, then the e-mail
     * format.
     */
    private void submit() {
        // Cleared first so that a message from an earlier attempt does not stay on screen after a
        // passing attempt.
        mTvErrorMsg.setText("");
        // Every text is trimmed, so a field holding only spaces counts as empty.
        String name = mEtName.getText().toString().trim();
        String hospital = mEtHospital.getText().toString().trim();
        String department = mEtDepartment.getText().toString().trim();
        String email = mEtEmail.getText().toString().trim();
        // Position 0 is the placeholder and becomes "", so the emptiness check treats it as
        // missing. Any other position gives that title's name; for example, position 2 gives the
        // second cached title.
        String title = mSpTitle.getSelectedItemPosition() > 0 ? mSpTitle.getSelectedItem().toString() : "";
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(hospital) || TextUtils.isEmpty(department)
                || TextUtils.isEmpty(title) || TextUtils.isEmpty(email)) {
            mTvErrorMsg.setText(getString(R.string.error_not_complete));
        } else if (!StringUtils.isEmail(email)) {
            mTvErrorMsg.setText(getString(R.string.activity_complete_info_error_email));
        } else {
            // On success the controller stores the user, opens the main screen and finishes this one.
            mUserController.completeUserInfo(mPreferencesUtils.getString("mobile"), name, hospital,
                    department, title, email, mTvErrorMsg);
        }
    }
}
