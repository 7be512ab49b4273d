/*
 * Shows the signed-in user's profile card, point balance and a set of menu rows, each of which
 * opens another screen or action. initData in onCreate builds the UserController and a preferences
 * helper and asks for the user's points, and setViewData then copies the stored user and the saved
 * "points" value into the views. The view is inflated once and cached, and setViewData runs in
 * both onCreateView and onResume so edits made in other screens show on return. onClick routes
 * taps by comparing the clicked view with the nine cached rows, and logout goes through a confirm
 * dialog that only sends a broadcast.
 */
package cn.welnenia.medilinks.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnenia.medilinks.R;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.utils.FileUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.list_activity.MyFavouriteActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyIntegralActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyReservationActivity;
import cn.welnenia.medilinks.view.activity.login.ChangePasswordActivity;
import cn.welnenia.medilinks.view.activity.others.FeedbackActivity;
import cn.welnenia.medilinks.view.activity.person.PersonInfoActivity;
import cn.welnenia.medilinks.view.view.HintDialogUtils;
import cn.welnenia.medilinks.view.view.WebViewActivity;
import cn.welnenia.medilinks.view.view.views.CustomAnimationToast;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

public class PersonFragment extends Fragment implements View.OnClickListener {
    /**
     * Source of the stored user that setViewData shows; it is created in initData, so onCreate
     * must run before any view is built.
     */
    private UserController mUserController;// 用户信息相关类
    /**
     * Opened on the "medilinks" preferences file; setViewData reads the point balance from it.
     */
    private PreferencesUtils mPreferencesUtils;
    private User mUser;// 用户信息

    /**
     * Cached so a re-created view reuses the same layout and findViews registers its click
     * listeners only once.
     */
    private View mRootView;
    private ImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvHospital;
    private TextView mTvDepartment;
    private TextView mTvJobTitle;
    private TextView mTvMyIntegral;
    private LinearLayout mLlInfo;
    private LinearLayout mLlIntegral;
    private LinearLayout mLlReservation;
    private LinearLayout mLlFavourite;
    private LinearLayout mLlChangePassword;
    private LinearLayout mLlContactUs;
    private LinearLayout mLlFeedback;
    private LinearLayout mLlClearCache;
    private LinearLayout mLlLogout;

    public static PersonFragment newInstance() {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_person, container, false);
            findViews();
        }

        // Runs on every call, not just on the first inflate, so a reused view is refreshed too.
        setViewData();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes after returning from screens such as PersonInfoActivity, which may have
        // changed the stored user.
        setViewData();
    }

    @Override
    public void onClick(View v) {
        // Matching is by identity, so only the exact views registered in findViews are handled;
        // any other view is ignored.
        if (v == mLlIntegral) {
            clickEventIntegral();
        } else if (v == mLlReservation) {
            clickEventReservation();
        } else if (v == mLlFavourite) {
            clickEventFavourite();
        } else if (v == mLlChangePassword) {
            clickEventChangePassword();
        } else if (v == mLlContactUs) {
            clickEventContactUs();
        } else if (v == mLlFeedback) {
            clickEventFeedback();
        } else if (v == mLlClearCache) {
            clickEventClearCache();
        } else if (v == mLlLogout) {
            clickEventLogout();
        } else if (v == mLlInfo) {
            clickEventInfo();
        }
    }


    private void initViews() {
        findViews();
        setViewData();
    }

    /**
     * Looks up every profile view and row in the cached root and makes this fragment their click
     * listener; it must run before setViewData, which writes into these views.
     */
    private void findViews() {
        mIvAvatar = (ImageView) mRootView.findViewById(R.id.fragment_person_iv_avatar);
        mTvName = (TextView) mRootView.findViewById(R.id.fragment_person_tv_name);
        mTvHospital = (TextView) mRootView.findViewById(R.id.fragment_person_tv_hospital);
        mTvDepartment = (TextView) mRootView.findViewById(R.id.fragment_person_tv_department);
        mTvJobTitle = (TextView) mRootView.findViewById(R.id.fragment_person_tv_job_title);
        mTvMyIntegral = (TextView) mRootView.findViewById(R.id.fragment_person_tv_integral);

        mLlInfo = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_info);
        mLlIntegral = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_integral);
        mLlReservation = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_reservation);
        mLlFavourite = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_favourite);
        mLlChangePassword = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_change_password);
        mLlContactUs = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_contact_us);
        mLlFeedback = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_feedback);
        mLlClearCache = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_clear);
        mLlLogout = (LinearLayout) mRootView.findViewById(R.id.fragment_person_ll_logout);

        mLlInfo.setOnClickListener(this);
        mLlIntegral.setOnClickListener(this);
        mLlReservation.setOnClickListener(this);
        mLlFavourite.setOnClickListener(this);
        mLlChangePassword.setOnClickListener(this);
        mLlContactUs.setOnClickListener(this);
        mLlFeedback.setOnClickListener(this);
        mLlClearCache.setOnClickListener(this);
        mLlLogout.setOnClickListener(this);
    }

    /**
     * Runs in onCreate, before any view exists; nothing comes back from the points request here,
     * and setViewData shows whatever "points" value the preferences hold when it runs.
     */
    private void initData() {
        mUserController = new UserController(getContext());
        mPreferencesUtils = new PreferencesUtils(getContext(), "medilinks");

        // 获取个人积分
        mUserController.queryQueryUserPoint();
    }

    /**
     * When there is no stored user nothing is written, so the views keep whatever they showed
     * before.
     */
    private void setViewData() {
        // 设置个人数据
        mUser = mUserController.getUserInfo();

        // A user with an empty name is shown by mobile number instead.
        if (mUser != null) {
            // 判断姓名
            if (TextUtils.isEmpty(mUser.getName())) {
                mTvName.setText(mUser.getMobile());
            } else {
                mTvName.setText(mUser.getName());
            }
            mTvDepartment.setText(mUser.getDepartment());
            mTvHospital.setText(mUser.getHospital());
            mTvJobTitle.setText(mUser.getTitle());
            // Loads the photo as a center-cropped bitmap and puts a circular drawable in place of
            // Glide's default image, so the avatar appears round.
            Glide.with(this)
                    .load(mUser.getPhoto())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(mIvAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            mIvAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // Reads the saved point count under the key "points"; what getInt gives when the key
            // is missing is up to PreferencesUtils.
            mTvMyIntegral.setText("我的点数       " + mPreferencesUtils.getInt("points"));
        }
    }

    /**
     * Each click helper below starts one screen with no extras, except contact-us, which passes a
     * title and a page address to WebViewActivity.
     */
    private void clickEventInfo() {
        startActivity(new Intent(getContext(), PersonInfoActivity.class));
    }

    //  点击事件
    private void clickEventIntegral() {
        // 我的积分
        startActivity(new Intent(getContext(), MyIntegralActivity.class));
    }

    private void clickEventReservation() {
        // 服务预约
        startActivity(new Intent(getContext(), MyReservationActivity.class));
    }

    private void clickEventFavourite() {
        // 我的收藏
        startActivity(new Intent(getContext(), MyFavouriteActivity.class));
    }

    private void clickEventChangePassword() {
        // 修改密码
        startActivity(new Intent(getContext(), ChangePasswordActivity.class));
    }

    private void clickEventContactUs() {
        // 联系我们
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("title", "联系我们");
        intent.putExtra("url", "Http://www.company.example/H5/contract.html");
        startActivity(intent);
    }

    private void clickEventFeedback() {
        // 意见反馈
        startActivity(new Intent(getContext(), FeedbackActivity.class));
    }

    /**
     * Deletes the "imgs" folder under the FileUtils root path and then shows the success hint,
     * whose end callback does nothing.
     */
    private void clickEventClearCache() {
        // 清理缓存
        FileUtils.deleteRecursive(new File(FileUtils.getRootPath() + "imgs"));
        HintDialogUtils.show(getContext(), "缓存清理成功", new CustomAnimationToast.AnimEndCallback() {
            @Override
            public void animEnd() {

            }
        });
    }

    private void clickEventLogout() {
        // 注销登陆
        initLogoutDialog();
    }

    /***
     * 注销提示询问
     */
    private void initLogoutDialog() {
        // Builds the full-screen confirm dialog from the dialog_cutom layout; setListener hands
        // over the dialog's root view, where the message and the cancel and OK buttons are wired.
        final FullScreenDialog logoutDialog = CustomDialogBuilder
                .createFullScreenDialog(R.layout.dialog_cutom);
        logoutDialog
                .setListener(new FullScreenDialog.DialogButtonsClickListener() {

                    @Override
                    public void setListener(View rootView) {
                        TextView tvMsg = (TextView) rootView
                                .findViewById(R.id.dialog_msg);
                        tvMsg.setText(getString(R.string.fragment_person_logout_msg));

                        rootView.findViewById(R.id.dialog_cancel)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        logoutDialog.dismiss();
                                    }
                                });

                        // OK sends the logout broadcast and closes the dialog; this fragment
                        // clears no user data itself.
                        rootView.findViewById(R.id.dialog_ok)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // 退出登陆
                                        getContext().sendBroadcast(new Intent("cn.welnenia.medilinks.logoout"));
                                        logoutDialog.dismiss();
                                    }
                                });
                    }
                });

        // The full-screen theme is applied before show, and the dialog is then shown under the
        // "logout" tag.
        logoutDialog.setStyle(DialogFragment.STYLE_NORMAL,
                R.style.Dialog_FullScreen);

        logoutDialog.show(getFragmentManager(),
                "logout");
    }
}
