package cn.welnenia.medilinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import backend.MedilinksBackend;
import cn.welnenia.medilinks.view.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher does (the manifest's application, then
 * SplashActivity) and prints the screen it reaches. Not part of the test suite; run it with
 * `mvn -B test -Dtest=Launch` (README). Without -Dmedilinks.server it starts the backend
 * stand-in itself, and points medilinks.images at its image store.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @BeforeClass
    public static void backend() throws Exception {
        if (System.getProperty("medilinks.server") == null) {
            System.setProperty("medilinks.server", MedilinksBackend.start(0).baseUrl());
            System.setProperty("medilinks.images", System.getProperty("medilinks.server") + "images/");
        }
    }

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Backend: " + System.getProperty("medilinks.server"));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(loadActivity(next), next).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
