/*
 * Runs the sign-in screen, with two modes: phone plus SMS code, and phone plus password. onCreate
 * calls initData and then initViews, because the avatar load reads preferences that initData
 * creates. Every click goes to onClick. The mode buttons set mLoginMode through showLoginMode, and
 * login() reads that field to pick which pair of fields to check and pass to UserController. A
 * 60-second CountDownTimer throttles code requests. A broadcast receiver closes the screen on the
 * sign-in action and switches to password mode on the reset-password action.
 */
package cn.welnenia.medilinks.view.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.view.view.utils.StringUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private UserController mUserController;
    private ImageView mIvAvatar;
    private FrameLayout mFlPhoneLogin;
    private FrameLayout mFlAccountLogin;
    private ImageView mIvPhoneLogin;
    private ImageView mIvAccountLogin;
    private LinearLayout mLlPhoneLogin;
    private LinearLayout mLlAccountLogin;
    private EditText mEtPhone;
    private EditText mEtVerificationCode;
    private TextView mTvSendVerificationCode;
    private EditText mEtPhoneInAccount;
    private EditText mEtPassword;
    private TextView mTvForgetPassword;
    private Button mBtLogin;
    private TextView mTvRegister;
    private TextView mTvErrorMsg;

    private PreferencesUtils mPreferencesUtils;

    /**
     * Counts 60 000 ms down in 1 000 ms steps. It is only started from sendVerificationCode, after
     * findViews has assigned the label it writes to.
     */
    private CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left: 45 500 ms remaining shows as 45.
            mTvSendVerificationCode.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            mTvSendVerificationCode.setEnabled(true);
            mTvSendVerificationCode.setText(getString(R.string.activity_signin_send_verification_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        mTimer.cancel();
    }

    /**
     * Looks up every view and sends the six clickable ones to this activity's onClick, which tells
     * them apart by reference.
     */
    private void findViews() {
        mIvAvatar = (ImageView) findViewById(R.id.activity_signin_iv_avatar);
        mFlPhoneLogin = (FrameLayout) findViewById(R.id.activity_signin_fl_phone_login);
        mFlAccountLogin = (FrameLayout) findViewById(R.id.activity_signin_fl_account_login);
        mIvPhoneLogin = (ImageView) findViewById(R.id.activity_signin_iv_phone_login);
        mIvAccountLogin = (ImageView) findViewById(R.id.activity_signin_iv_account_login);
        mLlPhoneLogin = (LinearLayout) findViewById(R.id.activity_signin_ll_phone_login);
        mLlAccountLogin = (LinearLayout) findViewById(R.id.activity_signin_ll_account_login);
        mEtPhone = (EditText) findViewById(R.id.activity_signin_et_phone);
        mEtVerificationCode = (EditText) findViewById(R.id.activity_signin_et_verification_code);
        mTvSendVerificationCode = (TextView) findViewById(R.id.activity_signin_bt_send_verification_code);
        mEtPhoneInAccount = (EditText) findViewById(R.id.activity_signin_et_phone_account);
        mEtPassword = (EditText) findViewById(R.id.activity_signin_et_password);
        mTvForgetPassword = (TextView) findViewById(R.id.activity_signin_bt_forget_password);
        mBtLogin = (Button) findViewById(R.id.activity_signin_bt_login);
        mTvRegister = (TextView) findViewById(R.id.activity_signin_bt_register);
        mTvErrorMsg = (TextView) findViewById(R.id.activity_signin_tv_error);

        mFlPhoneLogin.setOnClickListener(this);
        mFlAccountLogin.setOnClickListener(this);
        mTvSendVerificationCode.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        mBtLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
    }

    /**
     * findViews must run before the avatar load, because the Glide target wraps mIvAvatar.
     */
    private void initViews() {
        setTitle("登录");
        enableNavigation(true);
        findViews();

        // Skips loading when no avatar is stored under "avatar", leaving whatever image the layout
        // sets.
        if (!TextUtils.isEmpty(mPreferencesUtils.getString("avatar"))) {
            Glide.with(this).load(mPreferencesUtils.getString("avatar"))
                    .asBitmap()
                    .centerCrop()
                    .into(
                            new BitmapImageViewTarget(mIvAvatar) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    mIvAvatar.setImageDrawable(circularBitmapDrawable);
                                }
                            });

        }

    }

    /**
     * The receiver field is already set here: field initialisers run when the object is built,
     * before onCreate.
     */
    private void initData() {
        mPreferencesUtils = new PreferencesUtils(this, "medilinks");
        mUserController = new UserController(this);
        // Registers the same receiver under two actions. onReceive tells them apart by intent
        // action.
        registerReceiver(mBroadcastReceiver, new IntentFilter("cn.welnenia.medilinks.signin"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("cn.welnenia.medilinks.resetpassword"));
    }

    @Override
    public void onClick(View view) {
        if (view == mFlPhoneLogin) {
            showLoginMode(0);
        } else if (view == mFlAccountLogin) {
            showLoginMode(1);
        } else if (view == mTvSendVerificationCode) {
            sendVerificationCode();
        } else if (view == mTvForgetPassword) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (view == mBtLogin) {
            login();
        } else if (view == mTvRegister) {
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    // 0: phone + verification code, 1: phone + password
    private int mLoginMode;

    /**
     * Stores the mode that login() validates against and shows only that mode's input group and
     * indicator. A value other than 0 or 1 changes mLoginMode but leaves visibility as it was.
     */
    private void showLoginMode(int mode) {
        mLoginMode = mode;
        switch (mode) {
            case 0:
                mLlPhoneLogin.setVisibility(View.VISIBLE);
                mIvPhoneLogin.setVisibility(View.VISIBLE);
                mLlAccountLogin.setVisibility(View.GONE);
                mIvAccountLogin.setVisibility(View.GONE);
                break;
            case 1:
                mLlPhoneLogin.setVisibility(View.GONE);
                mIvPhoneLogin.setVisibility(View.GONE);
                mLlAccountLogin.setVisibility(View.VISIBLE);
                mIvAccountLogin.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The phone must be non-empty and pass StringUtils.isMobileNumber. Otherwise only the format
     * error is shown and no request or countdown starts.
     */
    private void sendVerificationCode() {
        mTvErrorMsg.setText("");
        if (TextUtils.isEmpty(mEtPhone.getText().toString()) || !StringUtils.isMobileNumber(mEtPhone.getText().toString())) {
            mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
        } else {
            // Disabling the label before starting the timer blocks repeat requests until onFinish
            // re-enables it after 60 seconds.
            mTvSendVerificationCode.setEnabled(false);
            mTimer.start();
            mUserController.sendVerificationCode(mEtPhone.getText().toString());
        }
    }

    /**
     * Checks fields in order: missing input first, then phone format. Only the first failing
     * check's message is shown, and the controller is called only when both pass.
     */
    private void login() {
        mTvErrorMsg.setText("");
        if (mLoginMode == 0) {
            if (TextUtils.isEmpty(mEtPhone.getText().toString()) || TextUtils.isEmpty(mEtVerificationCode.getText().toString())) {
                mTvErrorMsg.setText(getString(R.string.error_not_complete));
            } else if (!StringUtils.isMobileNumber(mEtPhone.getText().toString())) {
                mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
            } else {
                // Code mode passes the code and null in the password slot, plus the error view and
                // the code field for the controller to use.
                mUserController.login(mEtPhone.getText().toString(), mEtVerificationCode.getText().toString(), null, mTvErrorMsg, mEtVerificationCode);
            }
        } else {
            if (TextUtils.isEmpty(mEtPhoneInAccount.getText().toString()) || TextUtils.isEmpty(mEtPassword.getText().toString())) {
                mTvErrorMsg.setText(getString(R.string.error_not_complete));
            } else if (!StringUtils.isMobileNumber(mEtPhoneInAccount.getText().toString())) {
                mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
            } else {
                // Password mode uses the separate phone field of the account group and passes null
                // in the code slot.
                mUserController.login(mEtPhoneInAccount.getText().toString(), null, mEtPassword.getText().toString(), mTvErrorMsg, mEtPassword);
            }
        }
    }

    /**
     * The sign-in action closes this screen. The reset-password action switches to password mode,
     * so the user can enter the new password.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.welnenia.medilinks.signin".equals(intent.getAction())) {
                finish();
            } else if ("cn.welnenia.medilinks.resetpassword".equals(intent.getAction())) {
                showLoginMode(1);
            }
        }
    };
}
