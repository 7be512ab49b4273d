/*
 * Drives the account screens end to end under Robolectric against the backend that AppTest starts
 * in this JVM: registration, resetting a forgotten password, completing a profile after sign-in,
 * and changing the password from the main screen. Each test types into views and taps them, then
 * uses waitFor to pump the main looper until the backend's reply has been handled. Results are
 * checked in shared preferences, in the GreenDao user table, in the hint dialog, or by asking the
 * backend directly. The helpers at the top read the code the backend sent and the text of the hint
 * dialog.
 */
package cn.welnenia.medilinks;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.SplashActivity;
import cn.welnenia.medilinks.view.activity.login.ChangePasswordActivity;
import cn.welnenia.medilinks.view.activity.login.ForgetPasswordActivity;
import cn.welnenia.medilinks.view.activity.login.RegisterActivity;
import cn.welnenia.medilinks.view.activity.login.ResetPasswordActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.activity.person.CompleteInfoActivity;
import cn.welnenia.medilinks.view.view.WebViewActivity;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, forgotten password, complete the profile, change password. */
public class AccountTest extends AppTest {

    /**
     * PHONE is the data file's account, with password 123456 and user id 10001. NEW_PHONE is used
     * for the accounts these tests create.
     */
    private static final String PHONE = "13800000000";
    private static final String NEW_PHONE = "13900000001";
    /** Waits until UserController has the code the backend sent (its log line), then reads the SMS. */
    private static String codeSentTo(String phone) {
        // Waiting for this log line makes sure the code request has reached the backend and been
        // answered before codeSentTo is asked for the code.
        waitFor(() -> ShadowLog.getLogsForTag("MedilinksLog").stream()
                .anyMatch(l -> l.msg.equals("Verification Code received")));
        return backend.codeSentTo(phone);
    }

    /**
     * Returns a six-digit code that is sure to differ from the real one. It is 000000 unless the
     * real code is 000000, in which case it is 111111; for example, 482913 gives 000000.
     */
    private static String otherThan(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Gives the message of the FullScreenDialog tagged hint, or null while no such dialog exists;
     * tests poll it with waitFor to learn that a submit has finished.
     */
    private static String hint(Activity a) {
        FullScreenDialog hint = (FullScreenDialog) ((AppCompatActivity) a)
                .getSupportFragmentManager().findFragmentByTag("hint");
        return hint == null ? null : ((TextView) hint.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void registerUploadsThePhotoCreatesTheUserAndOpensTheMainScreen() throws Exception {
        // Waits until the app has stored its image token in preferences, so the photo upload later
        // in this test happens after the token is there.
        waitFor(() -> pref("image_token") != null);
        SignInActivity signIn = launch(SignInActivity.class);
        tap(signIn, R.id.activity_signin_bt_register);
        RegisterActivity reg = next(signIn, RegisterActivity.class);
        int error = R.id.activity_register_tv_error_msg;
        int sure = R.id.activity_register_bt_sure;

        // The form starts empty and the fields are then filled one at a time. Each tap shows the
        // error of the first check that still fails, so the expected messages follow the
        // activity's order of checks.
        tap(reg, sure);
        assertEquals(reg.getString(R.string.error_not_complete), text(reg, error));
        // A seven-digit number gets past the empty check but fails the format check.
        type(reg, R.id.activity_register_et_phone, "1390000");
        tap(reg, sure);
        assertEquals(reg.getString(R.string.activity_signin_error_format), text(reg, error));
        type(reg, R.id.activity_register_et_phone, NEW_PHONE);
        tap(reg, sure);
        assertEquals("验证码不能为空", text(reg, error));

        TextView send = reg.findViewById(R.id.activity_register_bt_send_verification_code);
        // The send button is disabled as soon as it is tapped, before the code arrives; after one
        // second of looper time its label has become a countdown.
        send.performClick();
        assertFalse(send.isEnabled());
        String code = codeSentTo(NEW_PHONE);
        idleFor(1000);
        assertTrue(send.getText().toString().endsWith("秒后重发"));
        // A wrong code is typed on purpose. It gets past the early checks and is only rejected
        // once every other field is valid, further down.
        type(reg, R.id.activity_register_et_verification_code, otherThan(code));
        tap(reg, sure);
        assertEquals("省市不能为空", text(reg, error));

        Spinner province = reg.findViewById(R.id.activity_register_sp_province);
        Spinner city = reg.findViewById(R.id.activity_register_sp_city);
        // Choosing a province reloads the city spinner, and the idle lets that happen before its
        // items are read. A city left at its first position still counts as missing, as the next
        // tap shows.
        province.setSelection(1);
        idleFor(100);
        assertEquals("北京", province.getSelectedItem());
        assertEquals("东城区", city.getAdapter().getItem(1));
        tap(reg, sure);
        assertEquals("省市不能为空", text(reg, error));
        city.setSelection(1);
        tap(reg, sure);
        assertEquals("密码不能为空", text(reg, error));
        type(reg, R.id.activity_register_et_password, "abc123");
        tap(reg, sure);
        assertEquals("图片不能为空", text(reg, error));

        // The upload asks for the permissions; the user grants them and picks a gallery image.
        File png = new File(reg.getCacheDir(), "picked.png");
        // The PNG bytes are written to the cache directory so the gallery result can point at a
        // real file through a file URI.
        Files.write(png.toPath(), PNG);
        ImageView upload = reg.findViewById(R.id.activity_register_iv_upload);
        View delete = reg.findViewById(R.id.image_delete);
        upload.performClick();
        // The upload tile asks for these three permissions with request code 1. The grant is made
        // in the shadow application and then reported to the activity by hand, with zero
        // (PERMISSION_GRANTED) for each permission.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(1, shadowOf(reg).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(reg).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        reg.onRequestPermissionsResult(1, permissions, new int[]{0, 0, 0});
        // Granting opens the photo-source popup. Choosing the gallery starts an ACTION_PICK over
        // external images, and its result is fed back carrying the file's URI.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(R.id.select_dialog_choose_photo_bt).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertFalse(window.isShowing());
        // The delete badge shows once the upload succeeds, and the tile then holds the picture
        // loaded by Glide.
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        waitFor(() -> upload.getDrawable() instanceof GlideDrawable);
        // A second photo whose upload fails: the first one's address is not sent in its place.
        upload.performClick();
        // gone.png is never written, so uploading it fails with a toast. The submit that follows
        // must still report that the picture is missing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_dialog_choose_photo_bt).performClick();
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(reg.getCacheDir(), "gone.png"))));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片上传失败"));
        tap(reg, sure);
        assertEquals("图片不能为空", text(reg, error));

        // Deleting the picture blocks registering again, until a new one is uploaded.
        delete.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        // The tile goes back to the ic_upload placeholder, so the submit is again refused for lack
        // of a picture.
        assertEquals(R.drawable.ic_upload, shadowOf(upload.getDrawable()).getCreatedFromResId());
        tap(reg, sure);
        assertEquals("图片不能为空", text(reg, error));
        upload.performClick();
        window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        window.getContentView().findViewById(R.id.select_dialog_choose_photo_bt).performClick();
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> delete.getVisibility() == View.VISIBLE);

        tap(reg, sure);
        assertEquals("请先同意服务协议", text(reg, error));
        // One tap on the agreement row both ticks the checkbox and opens the agreement page in
        // WebViewActivity, which satisfies the last local check.
        tap(reg, R.id.activity_regiseter_ll_service);
        assertTrue(((CheckBox) reg.findViewById(R.id.activity_regiseter_cb_service)).isChecked());
        WebViewActivity agreement = next(reg, WebViewActivity.class);
        assertEquals("服务协议", text(agreement, R.id.tootlbar_titile));
        assertEquals("http://www.medical-app.example/H5/protocol.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview_content)).getLastLoadedUrl());

        // With every other check passed, the wrong code typed earlier is rejected. The code field
        // is cleared and no user is stored.
        tap(reg, sure);
        assertEquals(reg.getString(R.string.activity_signin_error_verification_code), text(reg, error));
        assertEquals("", text(reg, R.id.activity_register_et_verification_code));
        assertNull(pref("user"));

        // With the right code, preferences receive the user id, the phone and the avatar, and a
        // row is added to the user table. The avatar must lie under the backend's images path and
        // serve exactly the uploaded bytes.
        type(reg, R.id.activity_register_et_verification_code, code);
        tap(reg, sure);
        waitFor(() -> pref("user") != null);
        User user = GreenDaoLibrary.getDaoSession().getUserDao().loadAll().get(0);
        assertEquals(pref("user"), user.getId());
        assertEquals(NEW_PHONE, pref("mobile"));
        assertEquals(user.getPhoto(), pref("avatar"));
        assertTrue(user.getPhoto().startsWith(backend.baseUrl() + "images/"));
        try (InputStream in = new URL(user.getPhoto()).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
        assertEquals(reg.getString(R.string.activity_register_successful), hint(reg));
        // After the success hint, two seconds of looper time let the register screen start
        // MainActivity.
        idleFor(2000);
        next(reg, MainActivity.class);

        // The profile form's way in from the splash: at a later start (the first one shows the guide) the stored
        // user's incomplete profile is asked for.
        launch(SplashActivity.class);
        // The activity started by the second splash launch is the one checked, after its own
        // two-second wait.
        SplashActivity splash = launch(SplashActivity.class);
        idleFor(2000);
        next(splash, CompleteInfoActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetBehindTheCodeAndSignsIn() {
        SignInActivity signIn = launch(SignInActivity.class);
        tap(signIn, R.id.activity_signin_bt_forget_password);
        ForgetPasswordActivity forget = next(signIn, ForgetPasswordActivity.class);
        int error = R.id.activity_forget_password_tv_error_msg;
        // Here the send button is likewise disabled right after the tap.
        type(forget, R.id.activity_forget_password_et_phone, PHONE);
        tap(forget, R.id.activity_forget_password_bt_send_verification_code);
        assertFalse(forget.findViewById(R.id.activity_forget_password_bt_send_verification_code).isEnabled());
        String code = codeSentTo(PHONE);
        // Submitting while the code field is still empty gives the generic incomplete-form error.
        tap(forget, R.id.activity_forget_password_bt_sure);
        assertEquals(forget.getString(R.string.error_not_complete), text(forget, error));
        // The wrong code is reported straight after the tap, with no wait for a reply.
        type(forget, R.id.activity_forget_password_et_verification_code, otherThan(code));
        tap(forget, R.id.activity_forget_password_bt_sure);
        assertEquals(forget.getString(R.string.activity_signin_error_verification_code), text(forget, error));
        type(forget, R.id.activity_forget_password_et_verification_code, code);
        tap(forget, R.id.activity_forget_password_bt_sure);
        // The right code finishes this screen and starts ResetPasswordActivity, passing the phone
        // in the phone extra.
        assertTrue(forget.isFinishing());

        ResetPasswordActivity reset = next(forget, ResetPasswordActivity.class);
        assertEquals(PHONE, reset.getIntent().getStringExtra("phone"));
        type(reset, R.id.activity_reset_password_et_password, "newpass1");
        // Different passwords are refused on the spot, before any request is made.
        type(reset, R.id.activity_reset_password_et_re_password, "newpass2");
        tap(reset, R.id.activity_reset_password_bt_sure);
        assertEquals(reset.getString(R.string.activity_reset_password_error_not_equal),
                text(reset, R.id.activity_reset_password_tv_error_msg));
        type(reset, R.id.activity_reset_password_et_re_password, "newpass1");
        // Once the two passwords match they are sent. The dialog tagged edittext appears when the
        // reply arrives, and its OK button closes the reset screen, leaving the sign-in screen on
        // its account-login panel.
        tap(reset, R.id.activity_reset_password_bt_sure);
        waitFor(() -> reset.getSupportFragmentManager().findFragmentByTag("edittext") != null);
        FullScreenDialog done = (FullScreenDialog) reset.getSupportFragmentManager().findFragmentByTag("edittext");
        idleFor(100);
        done.getView().findViewById(R.id.dialog_reset_password_ok).performClick();
        idleFor(100);
        assertTrue(reset.isFinishing());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.activity_signin_ll_account_login).getVisibility());
        assertEquals(View.GONE, signIn.findViewById(R.id.activity_signin_ll_phone_login).getVisibility());

        type(signIn, R.id.activity_signin_et_phone_account, PHONE);
        type(signIn, R.id.activity_signin_et_password, "newpass1");
        tap(signIn, R.id.activity_signin_bt_login);
        // Signing in with the new password stores user 10001, the data file's account for PHONE,
        // which shows the reset reached the backend.
        waitFor(() -> "10001".equals(pref("user")));
    }

    @Test
    public void anIncompleteProfileIsCompletedAfterSignInAndOpensTheMainScreen() throws Exception {
        // Another phone registered this user; its profile has only the phone and the photo.
        request("POST", "member/sendVerCode", "mobile=" + NEW_PHONE);
        // This user is registered straight through the HTTP endpoint, so the app has no local
        // record of it before signing in.
        request("POST", "member/userRegister", "mobile=" + NEW_PHONE + "&passwd=abc123&photo=p&province=p&city=c");
        // Launching the splash makes the app load the doctor titles. Once four rows are stored,
        // the profile form's title spinner offers five entries, as checked below.
        launch(SplashActivity.class);
        waitFor(() -> GreenDaoLibrary.getDaoSession().getTitleDao().count() == 4);

        SignInActivity signIn = launch(SignInActivity.class);
        passwordSignIn(signIn, NEW_PHONE, "abc123");
        waitFor(() -> signIn.isFinishing());
        // Signing in finishes the sign-in screen and opens the profile form instead of
        // MainActivity.
        CompleteInfoActivity complete = next(signIn, CompleteInfoActivity.class);
        assertEquals(NEW_PHONE, pref("mobile"));
        String id = pref("user");
        assertNotNull("the signed-in user is stored before the profile is complete", id);
        int error = R.id.activity_complete_info_tv_error_msg;
        int sure = R.id.activity_complete_info_bt_sure;
        type(complete, R.id.activity_complete_info_et_name, "李医生");
        type(complete, R.id.activity_complete_info_et_hospital, "协和医院");
        type(complete, R.id.activity_complete_info_et_department, "骨科");
        type(complete, R.id.activity_complete_info_et_email, "li@example");
        // Name, hospital, department and an invalid email are filled, but no title is chosen, so
        // the incomplete-form error comes before the email check.
        tap(complete, sure);
        assertEquals(complete.getString(R.string.error_not_complete), text(complete, error));
        Spinner title = complete.findViewById(R.id.activity_complete_info_sp_title);
        assertEquals(5, title.getCount());
        title.setSelection(2);
        assertEquals("副主任医师", title.getSelectedItem());
        tap(complete, sure);
        assertEquals(complete.getString(R.string.activity_complete_info_error_email), text(complete, error));
        type(complete, R.id.activity_complete_info_et_email, "li@example.com");
        tap(complete, sure);

        // The hint appears once the reply arrives. A fresh sign-in on the HTTP endpoint then shows
        // that the title and email reached the backend, and the local user row keeps the same id
        // with the new name.
        waitFor(() -> hint(complete) != null);
        String signedIn = request("POST", "member/userLogin", "mobile=" + NEW_PHONE + "&passwd=abc123");
        assertTrue(signedIn, signedIn.contains("\"title\":\"副主任医师\"") && signedIn.contains("\"email\":\"li@example.com\""));
        User user = GreenDaoLibrary.getDaoSession().getUserDao().loadAll().get(0);
        assertEquals(id, user.getId());
        assertEquals(id, pref("user"));
        assertEquals("李医生", user.getName());
        assertEquals("协和医院", pref("hospital"));
        assertEquals("提交成功", hint(complete));
        idleFor(2000);
        next(complete, MainActivity.class);
    }

    @Test
    public void passwordIsChangedFromTheMineTabAndSignsIn() {
        MainActivity main = signInToMain();
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        idleFor(100);
        main.findViewById(R.id.fragment_person_ll_change_password).performClick();
        ChangePasswordActivity change = next(main, ChangePasswordActivity.class);
        int error = R.id.activity_change_password_tv_error;
        int sure = R.id.activity_change_password_bt_sure;

        type(change, R.id.activity_change_password_et_origin_password, "654321");
        type(change, R.id.activity_change_password_et_password, "abcde");
        // Without a confirmation the form is incomplete. Then abcde is refused with the
        // new-password message, while the 15-character password gets past that check and only
        // fails the comparison with a confirmation that still reads abcde.
        tap(change, sure);
        assertEquals(change.getString(R.string.error_not_complete), text(change, error));
        type(change, R.id.activity_change_password_et_re_password, "abcde");
        tap(change, sure);
        assertEquals(change.getString(R.string.activity_change_password_new_password), text(change, error));
        type(change, R.id.activity_change_password_et_password, "abcdefghijklmno");
        tap(change, sure);
        assertEquals(change.getString(R.string.activity_change_password_err_not_equal), text(change, error));
        type(change, R.id.activity_change_password_et_re_password, "abcdefghijklmno");
        tap(change, sure);
        // With the local checks passed, the request goes to the backend, which rejects 654321 as
        // the current password; the error arrives later, hence the waitFor.
        waitFor(() -> text(change, error).length() > 0);
        assertEquals("原密码错误", text(change, error));

        // 123456 is the data file's password, so the change succeeds, and the screen finishes two
        // seconds after the hint.
        type(change, R.id.activity_change_password_et_origin_password, "123456");
        tap(change, sure);
        waitFor(() -> hint(change) != null);
        assertEquals(change.getString(R.string.activity_change_password_result), hint(change));
        idleFor(2000);
        assertTrue(change.isFinishing());

        SignInActivity again = launch(SignInActivity.class);
        passwordSignIn(again, PHONE, "abcdefghijklmno");
        // Waiting for either the hint or the error text means a refused sign-in fails the assert
        // instead of timing out.
        waitFor(() -> hint(again) != null || text(again, R.id.activity_signin_tv_error).length() > 0);
        assertEquals(again.getString(R.string.activity_signin_successful), hint(again));
    }
}
