package cn.welnenia.medilinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.MedilinksBackend;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM (one per Robolectric sandbox,
 * started before the first application of that sandbox reads medilinks.server), serves as the
 * image host (medilinks.images) and starts each test from its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static MedilinksBackend backend;

    /** A 1x1 PNG, as a picked gallery image. */
    protected static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = MedilinksBackend.start(0);
            System.setProperty("medilinks.server", backend.baseUrl());
            System.setProperty("medilinks.images", backend.baseUrl() + "images/");
        }
    }

    @Before
    public void resetBackend() throws Exception {
        backend.reset();
    }

    /** Runs the main looper until the condition holds, as replies from the backend arrive. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the given time pass on the main looper. */
    protected static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Starts, as Android would, the activity that `from` started last, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("medilinks", 0).getString(key, null);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the main screen's bottom tab at the index. */
    protected static void tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Signs in by password on the sign-in screen; the reply arrives while the test waits. */
    protected static void passwordSignIn(SignInActivity signIn, String phone, String password) {
        tap(signIn, R.id.activity_signin_fl_account_login);
        type(signIn, R.id.activity_signin_et_phone_account, phone);
        type(signIn, R.id.activity_signin_et_password, password);
        tap(signIn, R.id.activity_signin_bt_login);
    }

    /** Signs in by password as the account of the data file and returns the main screen it opens. */
    protected static MainActivity signInToMain() {
        SignInActivity signIn = launch(SignInActivity.class);
        passwordSignIn(signIn, "13800000000", "123456");
        waitFor(() -> pref("user") != null);
        idleFor(2000);
        return next(signIn, MainActivity.class);
    }

    /** A request to the backend's HTTP endpoint, as another client (or the app on another phone) makes it; its reply. */
    protected static String request(String method, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
