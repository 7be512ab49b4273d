/*
 * Lets the user change their password by entering the current password, a new password and a
 * confirmation. Pressing the confirm button runs the local checks in a fixed order: all fields
 * filled, then the new password's length, then whether the two new entries match. The first check
 * that fails writes its message to the error label and stops there. Only when every check passes
 * are the values sent to UserController.modifyPassword, together with that label.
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    // 视图
    private EditText mEtOriginPassword,mEtPassword,mEtRePassword;
    private Button mBtSure;
    private TextView mTvErrorMsg;

    // 事务逻辑管理者
    private UserController mUserController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mUserController = new UserController(this);
        findViews();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener.
        if(v == mBtSure){
            eventClickSure();
        }
    }

    private void findViews() {
        // Besides looking up views, this sets up navigation and the title, so onCreate needs no
        // separate initViews step.
        enableNavigation(true);
        setTitle(getString(R.string.activity_change_password_title));
        mEtOriginPassword = (EditText) findViewById(R.id.activity_change_password_et_origin_password);
        mEtPassword = (EditText) findViewById(R.id.activity_change_password_et_password);
        mEtRePassword = (EditText) findViewById(R.id.activity_change_password_et_re_password);
        mBtSure = (Button) findViewById(R.id.activity_change_password_bt_sure);
        mTvErrorMsg = (TextView) findViewById(R.id.activity_change_password_tv_error);
        mBtSure.setOnClickListener(this);
    }


    private void eventClickSure(){
        // Clearing the label first stops an earlier message from staying visible once the inputs
        // pass.
        mTvErrorMsg.setText("");
        String originPassword = mEtOriginPassword.getText().toString();
        String password = mEtPassword.getText().toString();
        String rePassword = mEtRePassword.getText().toString();
        if(TextUtils.isEmpty(originPassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)){
            mTvErrorMsg.setText(getString(R.string.error_not_complete));
            return;
        }
        // The bounds are inclusive: 5 characters is rejected, while 6 and 15 are accepted. The
        // confirmation is compared afterwards, so it must meet the same bounds, and the original
        // password is not checked for length.
        if(password.length()<6 || password.length()>15){
            mTvErrorMsg.setText(getString(R.string.activity_change_password_new_password));
            return;
        }
        if(!password.equals(rePassword)){
            mTvErrorMsg.setText(getString(R.string.activity_change_password_err_not_equal));
            return;
        }
        // The error label is passed to the controller along with the two passwords.
        mUserController.modifyPassword(originPassword,password,mTvErrorMsg);
    }

}
