/*
 * Lets the user set a new password for the phone number passed in the starting Intent under
 * INTENT_KEY_PHONE. onCreate reads that number before building the views. The confirm button
 * checks that both fields are filled and identical, then hands the number, the password and the
 * error TextView to UserController.resetPassword.
 */
package cn.welnenia.medilinks.view.activity.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.view.activity.BaseActivity;

/**
 * 重置密码界面
 *
 */

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the phone number; if the starting activity leaves it out,
     * getStringExtra gives null and mPhoneNumber stays null.
     */
    public static final String INTENT_KEY_PHONE = "phone";

    /**
     * 输入新密码的Et<br>
     * 再次输入新密码的Et<br>
     * 提示信息<br>
     * 确认按钮<br>
     * 电话号码<br>
     * 密码<br>
     * UserController
     */
    private EditText mEtPassword;
    private EditText mEtRePassword;
    private TextView mTvErrorMsg;

    private Button mBtSure;

    private String mPhoneNumber;
    private String mPassword;

    private UserController mUserController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initData();
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        enableNavigation(true);
        setTitle(getString(R.string.activity_reset_password_titie));
        findViews();
    }

    /**
     * 初始化各个控件
     */
    private void findViews() {
        mEtPassword = (EditText) findViewById(R.id.activity_reset_password_et_password);
        mEtRePassword = (EditText) findViewById(R.id.activity_reset_password_et_re_password);
        mTvErrorMsg = (TextView) findViewById(R.id.activity_reset_password_tv_error_msg);
        mBtSure = (Button) findViewById(R.id.activity_reset_password_bt_sure);
        mBtSure.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Read once at creation; the number is not checked again on this screen before it is sent.
        mPhoneNumber = getIntent().getStringExtra(INTENT_KEY_PHONE);
        mUserController = new UserController(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtSure) {
            sure();
        }
    }

    /**
     * 确认按钮的点击事件<br>
     * mTvErrorMsg清空<br>
     * 判断两个Et的信息是否为空，密码是否相同，不符合就显示符合条件的提示<br>
     * 通过UserController的resetPassword()方法使用（写)新密码
     */
    private void sure() {
        mTvErrorMsg.setText("");
        // Emptiness is checked first, so two empty fields report the incomplete error rather than
        // a mismatch.
        if (TextUtils.isEmpty(mEtPassword.getText().toString()) || TextUtils.isEmpty(mEtRePassword.getText().toString())) {
            mTvErrorMsg.setText(getString(R.string.error_not_complete));
        } else if (!mEtPassword.getText().toString().equals(mEtRePassword.getText().toString())) {
            mTvErrorMsg.setText(getString(R.string.activity_reset_password_error_not_equal));
        } else {
            mUserController.resetPassword(mPhoneNumber, mEtPassword.getText().toString(), mTvErrorMsg);
        }
    }
}
