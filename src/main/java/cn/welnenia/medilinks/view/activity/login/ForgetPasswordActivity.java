/*
 * Runs the first step of a password reset: the user enters a phone number, requests a verification
 * code, then submits the phone number and the code. Requesting a code first checks the number's
 * format, then disables the send label and starts a 60-second countdown. The countdown shows the
 * seconds left and, when it finishes, re-enables the label and restores its text. onDestroy
 * cancels the timer. Submitting first checks that both fields are filled and that the phone number
 * is valid, then passes the values to UserController.forgetPasswordFirstStep.
 */
package cn.welnenia.medilinks.view.activity.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.view.view.utils.StringUtils;
import cn.welnenia.medilinks.view.activity.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private String mPhoneNumber = "";
    // 视图
    private EditText mEtPhone,mEtVerificationCode;
    private TextView mTvSendVerificationCode,mTvErrorMsg;
    private Button mBtSure;

    // 倒计时
    CountDownTimer timer = new CountDownTimer(60000,1000) {

        // The timer ticks every 1000 ms across 60000 ms, and integer division drops the remainder;
        // for example, 59400 ms left shows as 59.
        @Override
        public void onTick(long millisUntilFinished) {
            mTvSendVerificationCode.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // This undoes the setEnabled(false) in sendVerificationCode, so a new code can be
            // requested only after the full countdown ends.
            mTvSendVerificationCode.setEnabled(true);
            mTvSendVerificationCode.setText(getString(R.string.activity_signin_send_verification_code));
        }
    };

    // 事务逻辑
    private UserController mUserController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mUserController = new UserController(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further tick or finish callback from writing to the views of an
        // activity that has been destroyed.
        timer.cancel();
    }



    /**
     * 初始化视图
     */
    private void initViews(){
        enableNavigation(true);
        setTitle(getString(R.string.activity_forget_password_title));
        findViews();
    }

    /**
     * 初始化控件
     */
    private void findViews(){
        mEtPhone = (EditText) findViewById(R.id.activity_forget_password_et_phone);
        mEtVerificationCode = (EditText) findViewById(R.id.activity_forget_password_et_verification_code);
        mTvSendVerificationCode = (TextView) findViewById(R.id.activity_forget_password_bt_send_verification_code);
        mTvErrorMsg = (TextView) findViewById(R.id.activity_forget_password_tv_error_msg);
        mBtSure = (Button) findViewById(R.id.activity_forget_password_bt_sure);
        mTvSendVerificationCode.setOnClickListener(this);
        mBtSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both controls share this listener, and each one is identified by reference comparison.
        if(v == mTvSendVerificationCode){
            sendVerificationCode();
        }else if(v == mBtSure){
            sure();
        }
    }


    // ------------------------ 业务逻辑 ---------------------



    /**
     * 发送验证码
     */
    private void sendVerificationCode(){
        mTvErrorMsg.setText("");
        // Thanks to short-circuit evaluation, isMobileNumber runs only on text that is not empty.
        if(TextUtils.isEmpty(mEtPhone.getText().toString())
                || !StringUtils.isMobileNumber(mEtPhone.getText().toString())){
            mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
            return;
        }
        // 开始计时
        mTvSendVerificationCode.setEnabled(false);
        // The countdown starts before the send call and does not depend on its outcome.
        timer.start();
        mUserController.sendVerificationCode(mEtPhone.getText().toString());
    }

    /**
     * 确定
     */
    private void sure(){
        mTvErrorMsg.setText("");
        // The completeness check comes first, so a missing field shows the incomplete-input
        // message rather than the format message.
        if(TextUtils.isEmpty(mEtPhone.getText().toString()) || TextUtils.isEmpty(mEtVerificationCode.getText().toString())){
            mTvErrorMsg.setText(getString(R.string.error_not_complete));
            return;
        }
        String phone = mEtPhone.getText().toString();
        String verificationCode = mEtVerificationCode.getText().toString();
        // An empty phone number has already been rejected above, so only the format test can fail
        // at this point.
        if(TextUtils.isEmpty(mEtPhone.getText().toString())
                || !StringUtils.isMobileNumber(mEtPhone.getText().toString())){
            mTvErrorMsg.setText(getString(R.string.activity_signin_error_format));
            return;
        }
        // The error label and the code field are passed to the controller along with the phone
        // number and the code.
        mUserController.forgetPasswordFirstStep(phone,verificationCode,mTvErrorMsg,mEtVerificationCode);

    }


}
