/*
 * Follows a first launch from SplashActivity to the three-page guide and on to MainActivity, then
 * launches again to check that the guide is skipped. The splash first waits until the database has
 * been seeded with four titles and four categories, then holds for 2 s before it starts anything.
 */
package cn.welnenia.medilinks;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.view.activity.GuideActivity;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.SplashActivity;
import cn.welnenia.medilinks.view.fragment.IndexFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, from the launcher activity of the manifest. */
public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsTheGuideThenTheMainScreenAndLaterTheMainScreenAtOnce() {
        SplashActivity splash = launch(SplashActivity.class);
        // Seeding runs asynchronously; the 2 s splash delay is measured only from this point.
        waitFor(() -> GreenDaoLibrary.getDaoSession().getTitleDao().count() == 4
                && GreenDaoLibrary.getDaoSession().getCategoryDao().count() == 4);
        idleFor(1000);
        // After 1 s of the 2 s delay, nothing has been started yet.
        assertNull("the splash waits 2 s", shadowOf(splash).getNextStartedActivity());
        idleFor(1000);

        GuideActivity guide = next(splash, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_guide_vp);
        View enter = guide.findViewById(R.id.activity_guide_bt_enter);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, enter.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        // Jumping without smooth scrolling lets the pager drop off-screen pages; on the last page,
        // 2, only page 1 stays beside it, giving 2 children.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
        assertEquals("the shown page and the one beside it", 2, pager.getChildCount());
        enter.performClick();

        MainActivity main = next(guide, MainActivity.class);
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.tab)).getChildCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IndexFragment);

        // With the first launch done, the second goes to MainActivity after the same 2 s, instead
        // of to the guide.
        SplashActivity second = launch(SplashActivity.class);
        idleFor(2000);
        next(second, MainActivity.class);
    }
}
