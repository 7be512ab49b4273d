/*
 * Runs the account flows of the app: verification codes, registration, login, password reset and
 * change, profile completion and editing, and the point and purchase-record queries. Each flow
 * checks input locally where it can, then calls the shared network service, and its success
 * handler writes the returned user to preferences and the local user table before showing a hint
 * and moving to the next screen. The verification code stored by sendVerificationCode is the only
 * reference that register, login, forgetPasswordFirstStep and modifyPhoneNumber compare against,
 * so a code request must succeed before those checks can pass. The user id saved under the "user"
 * preference key is read by the password, profile, point, consumption and purchase calls.
 */
package cn.welnenia.medilinks.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.Consume;
import cn.welnenia.medilinks.data.bean.ConsumeDao;
import cn.welnenia.medilinks.data.bean.ImageToken;
import cn.welnenia.medilinks.data.bean.MemberRelatedBean;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.data.bean.UserDao;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.data.network.NetworkService;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.BaseApplication;
import cn.welnenia.medilinks.view.activity.BaseActivity;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.login.ResetPasswordActivity;
import cn.welnenia.medilinks.view.activity.person.CompleteInfoActivity;
import cn.welnenia.medilinks.view.view.HintDialogUtils;
import cn.welnenia.medilinks.view.view.ProgressDialogUtils;
import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.CustomDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;

import java.util.List;
import java.util.Set;

public class UserController {

    /**
     * Preference store named "medilinks"; it holds the keys "user", "avatar", "hospital",
     * "mobile", "image_token" and "points" written by the methods below.
     */
    private PreferencesUtils mPreferencesUtils;
    /**
     * Several handlers cast this to Activity, AppCompatActivity, BaseActivity or MainActivity, so
     * each caller must pass the matching kind of activity.
     */
    private Context mContext;
    private NetworkService mService;
    private UserDao mUserDao;
    // 验证码
    private String mVerificationCode;
    /**
     * Assigned only when a consumption list arrives, not in the constructor.
     */
    private ConsumeDao mConsumeDao;
    /**
     * Public, and also replaced by setConsumeCallback; only one listener is held at a time.
     */
    public ConsumeDataCallback mConsumeDataCallback;

    /**
     * The GreenDao session must already exist when this runs, because the user DAO is taken from
     * it here.
     */
    public UserController(Context context) {
        this.mContext = context;
        this.mPreferencesUtils = new PreferencesUtils(mContext, "medilinks");
        this.mService = NetworkService.getInstance();
        this.mUserDao = GreenDaoLibrary.getDaoSession().getUserDao();
    }

    /**
     * 获取图片令牌
     */
    public void getImageToken() {
        // Only success is handled: the token goes to "image_token", and on any error the
        // previously stored token is kept.
        mService.getImageToken(new NetworkCallback<ResponseEntity<ImageToken>>(mContext) {
            @Override
            public void networkError() {

            }

            @Override
            public void dataError(ResponseEntity<ImageToken> imageTokenResponseEntity) {

            }

            @Override
            public void successful(ResponseEntity<ImageToken> imageTokenResponseEntity) {
                ImageToken imageTokenBean = imageTokenResponseEntity.getResult();
                mPreferencesUtils.setString("image_token", imageTokenBean.getToken());
            }
        });
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode(String phone) {
        // Clears the previous code so an older code can no longer match while the new request is
        // in flight.
        mVerificationCode = "";
        mService.sendVerificationCode(phone, new NetworkCallback<ResponseEntity<MemberRelatedBean.VerificationCode>>(mContext) {
            @Override
            public void networkError() {

            }

            @Override
            public void dataError(ResponseEntity<MemberRelatedBean.VerificationCode> verificationCodeResponseEntity) {

            }

            @Override
            public void successful(ResponseEntity<MemberRelatedBean.VerificationCode> verificationCodeResponseEntity) {
                MemberRelatedBean.VerificationCode vcode = verificationCodeResponseEntity.getResult();
                // The code returned by the server is kept in memory and later compared with what
                // the user types; a new instance starts without it.
                mVerificationCode = vcode.getVcode();

                Log.d("MedilinksLog", "Verification Code received");
            }
        });
    }

    /**
     * 注册
     */
    public void register(String mobile, String photo, String passwd, String province,
                         String city, String code, TextView tv, EditText et) {

        // The check is local; on a mismatch no request is sent, the error text shows in tv and the
        // input field is emptied, and code must not be null.
        if (!code.equals(mVerificationCode)) {
            tv.setText(mContext.getString(R.string.activity_signin_error_verification_code));
            et.setText("");
        } else {
            ProgressDialogUtils.getInstance(mContext).show("注册", "注册中");
            mService.register(mobile, photo, passwd, province, city, new NetworkCallback<ResponseEntity<User>>(mContext) {
                @Override
                public void networkError() {

                }

                @Override
                public void dataError(ResponseEntity<User> userResponseEntity) {

                }

                @Override
                public void successful(ResponseEntity<User> userResponseEntity) {
                    User user = userResponseEntity.getResult();

                    // The stored id becomes the key that later calls read back; avatar, hospital
                    // and mobile are cached alongside it.
                    mPreferencesUtils.setString("user", user.getId());
                    mPreferencesUtils.setString("avatar", user.getPhoto());
                    mPreferencesUtils.setString("hospital", user.getHospital());
                    mPreferencesUtils.setString("mobile", user.getMobile());

                    mUserDao.insert(user);

                    // Navigation waits for the hint animation to end: MainActivity opens, the
                    // current activity finishes, then the sign-in broadcast goes out.
                    HintDialogUtils.show(mContext, mContext.getString(R.string.activity_register_successful), new CustomAnimationToast.AnimEndCallback() {
                        @Override
                        public void animEnd() {
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            ((Activity)mContext).finish();
                            mContext.sendBroadcast(new Intent("cn.welnenia.medilinks.signin"));
                        }
                    });

                    // Binds the push alias to the user id right away, without waiting for the
                    // animation; result code 0 is logged as success and any other code as failure.
                    JPushInterface.setAlias(mContext.getApplicationContext(), user.getId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            switch (code) {
                                case 0:
                                    Log.d("MedilinksLog", "Set Alias Success");
                                    break;
                                default:
                                    Log.e("MedilinksLog", "Set Alias Fail");
                                    break;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 登录
     */
    public void login(String mobile, String vcode, String passwd, TextView tv, EditText et) {
        // An empty vcode skips the local check, so a password-only login goes straight to the
        // server with both values.
        if ((!TextUtils.isEmpty(vcode))) {
            if (!vcode.equals(mVerificationCode)) {
                tv.setText(mContext.getString(R.string.activity_signin_error_verification_code));
                et.setText("");
                return;
            }
        }

        ProgressDialogUtils.getInstance(mContext).show("登录", "登录中");

        mService.login(mobile, vcode, passwd, new NetworkCallback<ResponseEntity<User>>(mContext) {
            @Override
            public void networkError() {

            }

            @Override
            public void dataError(ResponseEntity<User> userResponseEntity) {
                // The server's message is shown as is in the error text view.
                tv.setText(userResponseEntity.getMsg());
            }

            @Override
            public void successful(ResponseEntity<User> userResponseEntity) {
                User user = userResponseEntity.getResult();

                // A null result ends the flow with no navigation and nothing stored.
                if (user != null) {

                    mPreferencesUtils.setString("user", user.getId());
                    mPreferencesUtils.setString("avatar", user.getPhoto());
                    mPreferencesUtils.setString("hospital", user.getHospital());
                    mPreferencesUtils.setString("mobile", user.getMobile());

                    // insertOrReplace lets a repeat login overwrite the row already saved for this
                    // id.
                    mUserDao.insertOrReplace(user);

                    // If any one of hospital, department, title, name or email is empty, e.g. all
                    // filled but email, the user goes to CompleteInfoActivity with no success hint
                    // and no sign-in broadcast.
                    if ((TextUtils.isEmpty(user.getHospital())) || (TextUtils.isEmpty(user.getDepartment()))
                            || (TextUtils.isEmpty(user.getTitle())) || (TextUtils.isEmpty(user.getName()))
                            || (TextUtils.isEmpty(user.getEmail()))) {

                        mContext.startActivity(new Intent(mContext, CompleteInfoActivity.class));
                        ((AppCompatActivity)mContext).finish();
                    } else {

                        // Logs the whole user as JSON through Gson.
                        Log.d("MedilinksLog", "Login: " + new Gson().toJson(user).toString());

                        // Here the sign-in broadcast is sent before MainActivity starts, the
                        // reverse of the order used after registration.
                        HintDialogUtils.show(mContext, mContext.getString(R.string.activity_signin_successful), new CustomAnimationToast.AnimEndCallback() {
                            @Override
                            public void animEnd() {
                                mContext.sendBroadcast(new Intent("cn.welnenia.medilinks.signin"));
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                                ((Activity)mContext).finish();
                            }
                        });
                    }

                    // Runs in both branches above, so the alias is set whether or not the profile
                    // is complete.
                    JPushInterface.setAlias(mContext.getApplicationContext(), user.getId(), new TagAliasCallback() {
                        @Override
                        public void gotResult(int code, String alias, Set<String> tags) {
                            switch (code) {
                                case 0:
                                    Log.d("MedilinksLog", "Set Alias Success");
                                    break;
                                default:
                                    Log.e("MedilinksLog", "Set Alias Fail");
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 忘记密码
     */
    public void forgetPasswordFirstStep(String mobile, String vcode, TextView tv, EditText et) {
        // Purely local: no request is made; on a match the phone number is handed to the reset
        // screen as the "phone" extra and this activity finishes.
        if (!vcode.equals(mVerificationCode)) {
            tv.setText(mContext.getString(R.string.activity_signin_error_verification_code));
            et.setText("");
        } else {
            Intent reset = new Intent(mContext, ResetPasswordActivity.class);
            reset.putExtra("phone", mobile);
            mContext.startActivity(reset);
            ((Activity)mContext).finish();
        }
    }

    /**
     * 重置密码
     */
    public void resetPassword(String phone, String password, TextView tv) {
        // Unlike the other flows, a network error here shows a fixed message in tv.
        ProgressDialogUtils.getInstance(mContext).show("正在加载", "正在加载...");
        mService.resetPassword(phone, password, new NetworkCallback<ResponseEntity<Object>>(mContext) {
            @Override
            public void networkError() {
                tv.setText("系统错误，请稍后重试");
            }

            @Override
            public void dataError(ResponseEntity<Object> objectResponseEntity) {
                tv.setText(objectResponseEntity.getMsg());
            }

            @Override
            public void successful(ResponseEntity<Object> objectResponseEntity) {
                // On success a full-screen dialog asks for confirmation instead of a timed hint.
                FullScreenDialog dialog = CustomDialogBuilder.createFullScreenDialog(R.layout.dialog_reset_password);
                dialog.setListener(new FullScreenDialog.DialogButtonsClickListener() {
                    @Override
                    public void setListener(View rootView) {
                        // The OK button closes the dialog, sends the reset-password broadcast and
                        // finishes the hosting activity, so the context must be a BaseActivity.
                        rootView.findViewById(R.id.dialog_reset_password_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                mContext.sendBroadcast(new Intent("cn.welnenia.medilinks.resetpassword"));
                                ((BaseActivity)mContext).finish();
                            }
                        });
                    }
                });
                // The style is set before show so that the full-screen theme applies when the
                // dialog is created.
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
                // Uses the activity's support fragment manager with the tag "edittext".
                dialog.show(((BaseActivity)mContext).getSupportFragmentManager(), "edittext");
            }
        });
    }

    /**
     * 更改密码
     */
    public void modifyPassword(String oldPassword, String newPassword, TextView tv) {
        ProgressDialogUtils.getInstance(mContext).show("正在加载", "正在加载...");

        // The account is identified by the id stored at login or registration, not by a parameter.
        mService.modifyPassword(mPreferencesUtils.getString("user"), oldPassword, newPassword,
                new NetworkCallback<ResponseEntity<Object>>(mContext) {
            @Override
            public void networkError() {

            }

            @Override
            public void dataError(ResponseEntity<Object> objectResponseEntity) {
                tv.setText(objectResponseEntity.getMsg());
            }

            @Override
            public void successful(ResponseEntity<Object> objectResponseEntity) {
                // After the hint the current screen finishes; no preference or database row
                // changes.
                HintDialogUtils.show(mContext, mContext.getString(R.string.activity_change_password_result), new CustomAnimationToast.AnimEndCallback() {
                    @Override
                    public void animEnd() {
                        ((BaseActivity)mContext).finish();
                    }
                });
            }
        });
    }

    /**
     * 完善个人资料
     */
    public void completeUserInfo(String mobile, String name, String hospital,
                               String department, String title, String email, TextView tv) {
        // The mobile number identifies the user being completed.
        ProgressDialogUtils.getInstance(mContext).show("完善资料", "完善资料中");
        mService.completeUserInfo(mobile, name, hospital, department, title, email,
                new NetworkCallback<ResponseEntity<User>>(mContext) {
                    @Override
                    public void networkError() {

                    }

                    @Override
                    public void dataError(ResponseEntity<User> userResponseEntity) {
                        tv.setText(userResponseEntity.getMsg());
                    }

                    @Override
                    public void successful(ResponseEntity<User> userResponseEntity) {
                        User user = userResponseEntity.getResult();

                        // Only id and hospital are refreshed in preferences; the avatar and mobile
                        // entries keep their earlier values.
                        mPreferencesUtils.setString("user", user.getId());
                        mPreferencesUtils.setString("hospital", user.getHospital());

                        // Replaces the local row so getUserInfo returns the completed profile.
                        mUserDao.insertOrReplace(user);

                        HintDialogUtils.show(mContext, "提交成功", new CustomAnimationToast.AnimEndCallback() {
                            @Override
                            public void animEnd() {
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                                ((Activity)mContext).finish();
                            }
                        });
                    }
                });
    }

    /**
     * 更改手机号时校验验证码
     */
    public boolean modifyPhoneNumber(String vcode, EditText etVerificationCode, TextView tv, CustomDialog dialog) {

        // Runs synchronously against the stored code: true closes the dialog, while false leaves
        // it open with the error shown and the field emptied.
        boolean result = false;

        if (!vcode.equals(mVerificationCode)) {
            tv.setText(mContext.getString(R.string.activity_signin_error_verification_code));
            etVerificationCode.setText("");
        } else {
            result = true;
            dialog.dismiss();
        }

        return result;
    }

    public void modifyUserInfo(User user) {

        // A null user does nothing: no dialog and no request.
        if (user != null) {
            ProgressDialogUtils.getInstance(mContext).show("正在加载", "正在加载...");

            mService.modifyUserInfo(user, new NetworkCallback<ResponseEntity<User>>(mContext) {
                @Override
                public void networkError() {

                }

                @Override
                public void dataError(ResponseEntity<User> userResponseEntity) {
                    // Errors are shown as a short toast, not in a text view.
                    Toast.makeText(mContext, userResponseEntity.getMsg(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void successful(ResponseEntity<User> userResponseEntity) {
                    // This local variable shadows the parameter; the stored values come from the
                    // server's reply, not from the object sent.
                    User user = userResponseEntity.getResult();

                    // Updates id, avatar and mobile; the hospital entry is left as it was.
                    mPreferencesUtils.setString("user", user.getId());
                    mPreferencesUtils.setString("avatar", user.getPhoto());
                    mPreferencesUtils.setString("mobile", user.getMobile());

                    mUserDao.insertOrReplace(user);

                    HintDialogUtils.show(mContext, "修改成功", new CustomAnimationToast.AnimEndCallback() {
                        @Override
                        public void animEnd() {
                            ((BaseActivity)mContext).finish();
                        }
                    });
                }
            });
        }
    }

    public void getUserInfoFromCloud() {
        // The context must be a MainActivity, since its Application is cast to BaseApplication to
        // check the login flag; when not logged in nothing is fetched.
        if (((BaseApplication)((MainActivity)mContext).getApplication()).isLogin()) {
            mService.getUserInfo(mPreferencesUtils.getString("user"), new NetworkCallback<ResponseEntity<User>>(mContext) {
                @Override
                public void networkError() {

                }

                @Override
                public void dataError(ResponseEntity<User> userResponseEntity) {

                }

                @Override
                public void successful(ResponseEntity<User> userResponseEntity) {
                    // Only a non-null result replaces the local row; all errors are ignored.
                    if (userResponseEntity.getResult() != null) {
                        mUserDao.insertOrReplace(userResponseEntity.getResult());
                    }
                }
            });
        }
    }

    public User getUserInfo() {
        // Reads only the local database, keyed by the stored id; it returns null when no row has
        // been saved for that id.
        String userId = mPreferencesUtils.getString("user");
        Log.d("MedilinksLog", "Get User: " + userId);
        // Looks up the row whose Id equals the stored id and expects at most one.
        User user = mUserDao.queryBuilder().where(UserDao.Properties.Id.eq(userId)).build().unique();
        if (user != null) {
            Log.d("MedilinksLog", "Photo: " + user.getPhoto());
            Log.d("MedilinksLog", "Avatar: " + mPreferencesUtils.getString("avatar"));
        }

        return user;
    }

    public void queryConsumeList() {
        // Skipped when no user id is stored, so nothing is sent before login.
        if (!TextUtils.isEmpty(mPreferencesUtils.getString("user"))) {
            mService.queryConsumeList(mPreferencesUtils.getString("user"), new NetworkCallback<ResponseEntity<List<Consume>>>(mContext) {
                @Override
                public void networkError() {

                }

                @Override
                public void dataError(ResponseEntity<List<Consume>> listResponseEntity) {
                    Toast.makeText(mContext, "获取支付记录失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void successful(ResponseEntity<List<Consume>> listResponseEntity) {
                    // The consumption DAO is taken from the session here, on first use.
                    mConsumeDao = GreenDaoLibrary.getDaoSession().getConsumeDao();
                    List<Consume> data = listResponseEntity.getResult();
                    if (data != null) {
                        if (data.size() != 0) {
                            // Each record is inserted or replaced, so fetching again refreshes
                            // rows that already exist.
                            for (int i = 0; i < data.size(); i++) {
                                mConsumeDao.insertOrReplace(data.get(i));
                            }
                        }

                        // The listener also gets an empty list; it is not called on a null result
                        // or on any error.
                        if (mConsumeDataCallback != null) {
                            mConsumeDataCallback.showData(data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Refreshes the stored point balance only, with nobody notified.
     */
    public void queryQueryUserPoint() {
        queryQueryUserPoint(null);
    }

    public void queryQueryUserPoint(QueryPointCallback callback) {
        String id = mPreferencesUtils.getString("user");
        // Does nothing when no user id is stored.
        if (!TextUtils.isEmpty(id)) {
            mService.queryUserPoint(id, new NetworkCallback<ResponseEntity<Integer>>(mContext) {
                @Override
                public void networkError() {

                }

                @Override
                public void dataError(ResponseEntity<Integer> pointResponseEntity) {

                }

                @Override
                public void successful(ResponseEntity<Integer> pointResponseEntity) {
                    // The point count is saved under "points" before the callback runs, so the
                    // callback sees the cached value already updated.
                    int point = pointResponseEntity.getResult();
                    mPreferencesUtils.setInt("points", point);
                    if (callback != null) {
                        callback.queryPoint(point);
                    }
                }
            });
        }
    }

    /**
     * Receives the consumption records after they are saved locally.
     */
    public interface ConsumeDataCallback {
        void showData(List<Consume> consumes);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setConsumeCallback(ConsumeDataCallback callback) {
        this.mConsumeDataCallback = callback;
    }

    /**
     * Receives the point balance once it has been stored.
     */
    public interface QueryPointCallback {
        void queryPoint(int point);
    }

    /**
     * Signals that a purchase was confirmed by the server.
     */
    public interface PayVideoCallback {
        void payVideo();
    }

    public void payVideo(String videoId, String points, PayVideoCallback payVideoCallback) {
        // Sends the stored user id, the video id and the points as a string.
        mService.payVideo(mPreferencesUtils.getString("user"), videoId, points, new NetworkCallback<ResponseEntity<Consume>>(mContext) {
            @Override
            public void networkError() {
                Toast.makeText(mContext, "购买失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void dataError(ResponseEntity<Consume> consumeResponseEntity) {
                Toast.makeText(mContext, "购买失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void successful(ResponseEntity<Consume> consumeResponseEntity) {
                // A non-null result counts as a purchase; a null result gets the same failure
                // toast as the error paths.
                if (consumeResponseEntity.getResult() != null) {
                    Toast.makeText(mContext, "购买成功", Toast.LENGTH_LONG).show();
                    // The remaining balance comes back as a string and is parsed into the cached
                    // points, e.g. "120" is stored as 120.
                    mPreferencesUtils.setInt("points", Integer.parseInt(consumeResponseEntity.getResult().getLeftPoints()));
                    // The callback runs only after the balance is updated, and only on success.
                    if (payVideoCallback != null) {
                        payVideoCallback.payVideo();
                    }
                } else {
                    Toast.makeText(mContext, "购买失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
