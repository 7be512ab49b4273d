/*
 * Drives the sign-in screen through its password and SMS-code paths: each test fills fields,
 * clicks buttons and then waits for either the error text or the stored preferences. A refused
 * attempt must leave the "user" preference unset, and an accepted one must store the user id 10001
 * and the mobile number. Replies come in asynchronously, so the tests poll with waitFor rather
 * than asserting straight after a click.
 */
package cn.welnenia.medilinks;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Signing in by password and by SMS code, against the backend stand-in. */
public class SignInTest extends AppTest {

    /**
     * The account the backend knows, with password 123456; signing in with it yields user id 10001
     * and the name 张医生.
     */
    private static final String PHONE = "13800000000";

    /**
     * Reads the error line as text, so it serves both as a waitFor condition (empty until a reply)
     * and as the asserted message.
     */
    private static String error(SignInActivity a) {
        return ((TextView) a.findViewById(R.id.activity_signin_tv_error)).getText().toString();
    }

    @Test
    public void passwordSignInStoresTheUserAndOpensTheMainScreen() {
        SignInActivity signIn = launch(SignInActivity.class);
        // Switches to account login before typing, since the phone and password fields typed next
        // are the account form's fields.
        signIn.findViewById(R.id.activity_signin_fl_account_login).performClick();
        type(signIn, R.id.activity_signin_et_phone_account, PHONE);
        type(signIn, R.id.activity_signin_et_password, "654321");
        signIn.findViewById(R.id.activity_signin_bt_login).performClick();
        // The password reply is asynchronous; until it arrives the error text stays empty.
        waitFor(() -> error(signIn).length() > 0);
        assertEquals("密码错误", error(signIn));
        assertNull(pref("user"));

        type(signIn, R.id.activity_signin_et_password, "123456");
        signIn.findViewById(R.id.activity_signin_bt_login).performClick();
        waitFor(() -> pref("user") != null);
        assertEquals("10001", pref("user"));
        assertEquals(PHONE, pref("mobile"));
        assertEquals("张医生", GreenDaoLibrary.getDaoSession().getUserDao().loadAll().get(0).getName());
        // Advances the clock 2 s before next expects MainActivity to have been started.
        idleFor(2000);
        next(signIn, MainActivity.class);
    }

    @Test
    public void codeSignInTakesTheCodeTheBackendSentAndRefusesAnother() {
        SignInActivity signIn = launch(SignInActivity.class);
        // Only 7 digits, so the format check refuses it at once, without any request, and the
        // assertion needs no wait.
        type(signIn, R.id.activity_signin_et_phone, "1380000");
        signIn.findViewById(R.id.activity_signin_bt_send_verification_code).performClick();
        assertEquals(signIn.getString(R.string.activity_signin_error_format), error(signIn));

        type(signIn, R.id.activity_signin_et_phone, PHONE);
        signIn.findViewById(R.id.activity_signin_bt_send_verification_code).performClick();
        // Code delivery shows only in the log, so the test polls for that message before asking
        // for the code.
        waitFor(() -> ShadowLog.getLogsForTag("MedilinksLog").stream()
                .anyMatch(l -> l.msg.equals("Verification Code received")));
        String code = backend.codeSentTo(PHONE);

        // Picks a code that surely differs from the one sent: if the sent code is "000000", it
        // types "111111", otherwise "000000".
        type(signIn, R.id.activity_signin_et_verification_code, code.equals("000000") ? "111111" : "000000");
        signIn.findViewById(R.id.activity_signin_bt_login).performClick();
        // Checked straight after the click, so the code is refused without waiting for any reply.
        assertEquals(signIn.getString(R.string.activity_signin_error_verification_code), error(signIn));
        assertNull(pref("user"));

        type(signIn, R.id.activity_signin_et_verification_code, code);
        signIn.findViewById(R.id.activity_signin_bt_login).performClick();
        waitFor(() -> "10001".equals(pref("user")));
    }
}
