/*
 * Robolectric tests drive the main screen's tabs, the home, live and record lists, the search
 * screen and the favourites list against a local backend. They check list contents, the intents
 * the screens start and the rows stored through GreenDao. Helpers scroll a RecyclerView row into
 * view and idle the main looper before reading it, so each check reads a bound view holder. Other
 * helpers read the last started intent and check its target, parse its "video" extra with Gson, or
 * hand a SearchActivity result back to the main screen. Requests answer asynchronously, so most
 * steps wait for a row count or a stored value rather than asserting right after a tap.
 */
package cn.welnenia.medilinks;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Arrays;

import backend.MedilinksBackend;
import cn.welnenia.medilinks.data.bean.Card;
import cn.welnenia.medilinks.data.bean.MessageDao;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.logic.MessageController;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.MessageActivity;
import cn.welnenia.medilinks.view.activity.RecordActivity;
import cn.welnenia.medilinks.view.activity.SearchActivity;
import cn.welnenia.medilinks.view.activity.ToReserveActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyFavouriteActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.adapter.MessageAdapter;
import cn.welnenia.medilinks.view.fragment.IndexFragment;
import cn.welnenia.medilinks.view.fragment.LiveFragment;
import cn.welnenia.medilinks.view.fragment.PersonFragment;
import cn.welnenia.medilinks.view.fragment.RecordFragment;
import cn.welnenia.medilinks.view.view.BannerView;
import cn.welnenia.medilinks.view.view.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, home, live list, record list, search, my favourites. */
public class BrowseTest extends AppTest {

    /** The list row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for a layout. Idling the main looper runs that layout, so
        // findViewHolderForAdapterPosition finds a bound holder. Without the idle, the holder for
        // an off-screen row can be null, and reading itemView would throw.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Goes through row, so rows far down the list are scrolled into view before their title is
     * read.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_tv_title)).getText().toString();
    }

    private static boolean red(RecyclerView list, int position) {
        // The heart is looked up in the freshly bound row, so the check sees the state after any
        // rebinding caused by a favourite reply.
        ImageView heart = (ImageView) row(list, position).findViewById(R.id.item_iv_favourite);
        // Set means the drawable was created from the red heart resource. Any other drawable
        // counts as not set.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favourite_red;
    }

    /** The intent `from` started last, checked to open the expected screen. */
    private static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start. Every tap that should open a screen gets its own started call.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The component holds only names, so it is compared by class name rather than by Class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String videoId(Intent intent) {
        // The extra is the video as JSON text. Parsing it and taking the id gives, for example,
        // "12" for the home sample entry.
        return new Gson().fromJson(intent.getStringExtra("video"), Video.class).getId();
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static Object fragment(MainActivity main) {
        // The shown tab is whichever fragment sits in the container, which the tests check with
        // instanceof.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a banner card, once the banner shows a dot for each card, and returns the page address it opens. */
    private static String bannerTap(Activity activity, RecyclerView list, int cards) {
        // The cards come in a request of their own, which may answer after the list's.
        waitFor(() -> ((ViewGroup) row(list, 0).findViewById(R.id.view_banner_ll_dots)).getChildCount() == cards);
        ((ViewPager) row(list, 0).findViewById(R.id.banner_pager)).getChildAt(0).performClick();
        // The first pager child must start WebViewActivity, and its url extra is the card's page
        // address. Waiting for one dot per card first keeps the tap from landing before the cards'
        // own request has filled the banner.
        return started(activity, WebViewActivity.class).getStringExtra("url");
    }

    /** The banner page laid out that many pages from the one shown, or null when there is none. */
    private static View page(ViewPager pager, int offset) {
        // The page is found by where it is laid out, not by child index. A page offset pages from
        // the shown one has its left edge at scrollX + offset * width. For example, with width
        // 1080 and item 1 shown at scrollX 1080, offset -1 looks for left 0.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX() + offset * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Null when no child is laid out at that spot, such as a side with no page.
        return null;
    }

    /** Caches the categories as the splash does at start. */
    private static void cacheCategories() {
        // Called with the application context, because no screen exists yet in some tests.
        new CommonController(RuntimeEnvironment.getApplication()).queryCategory();
        // The query answers asynchronously. Waiting until the category table holds four rows means
        // a search screen built next can show all of them, which the search test counts as five
        // cells with the "all" cell.
        waitFor(() -> GreenDaoLibrary.getDaoSession().getCategoryDao().count() == 4);
    }

    /** Taps the category cell at the position on a search screen that shows its categories. */
    private static void chooseCategory(SearchActivity search, int position) {
        // The category grid is a RecyclerView nested in the search list's row at position 1. It is
        // reached through row twice, so both the outer row and the cell are bound.
        RecyclerView grid = (RecyclerView) row(list(search, R.id.activity_search_rv), 1).findViewById(R.id.item_search_class_rv);
        row(grid, position).findViewById(R.id.item_search_class_text).performClick();
    }

    /** Opens the search screen from the list's menu, picks a category there and hands it back. */
    private static void filter(MainActivity main, int video, int category) {
        // On the live and record tabs, the toolbar menu opens the search screen as a category
        // picker.
        main.findViewById(R.id.toolbar_menu).performClick();
        Intent request = started(main, SearchActivity.class);
        // The video extra tells search which list asked: 0 from the live tab and 1 from the record
        // tab, as the calls below pass.
        assertEquals(video, request.getIntExtra("video", -1));
        // Built from the same intent, so the search screen sees the video extra.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        chooseCategory(search, category);
        // Picking a category must finish the search screen with a result.
        assertTrue(search.isFinishing());
        // The search activity was built apart from main, so its result is passed back by hand.
        // receiveResult matches it to main's request through the request intent.
        shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    private static String menu(Activity activity) {
        // After filtering, the menu text shows the chosen category's name.
        return ((TextView) activity.findViewById(R.id.toolbar_menu)).getText().toString();
    }

    private static int points() {
        // Mode 0 is private mode. The -1 default means no points are stored, so a wait for a real
        // value cannot pass on a missing key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("medilinks", 0).getInt("points", -1);
    }

    /** Types the name into the search box, which has the focus as on a device, and searches. */
    private static void search(SearchActivity search, String name) {
        EditText box = (EditText) search.findViewById(R.id.tootlbar_et_search);
        // Focus is set on the shadow before the text changes, so any code reading the current
        // focus when searching finds the box.
        shadowOf(search).setCurrentFocus(box);
        box.setText(name);
        search.findViewById(R.id.tootlbar_bt_search).performClick();
    }

    /** The network drops while the list asks for its next page; the backend starts again on its port and the list is scrolled back up. */
    private static void loadMoreOffline(RecyclerView list) throws IOException {
        // The port is kept so the restarted backend answers at the same address the app already
        // uses.
        int port = backend.getPort();
        backend.stop();
        // A scroll far past the end reaches the last row and triggers the next-page request while
        // nothing is listening.
        list.scrollBy(0, 100000);
        // The app's "Network is error" log under MedilinksLog shows the failed request has been
        // handled before the backend comes back.
        waitFor(() -> ShadowLog.getLogsForTag("MedilinksLog").stream().anyMatch(l -> l.msg.contains("Network is error")));
        // Replaces the shared backend field, so later steps and teardown use the new instance.
        backend = MedilinksBackend.start(port);
        // Scrolling back to the top means the next scrollBy crosses the end again and asks for the
        // page once more.
        row(list, 0);
    }

    private static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Joined without a leading comma, so three rows give "a,b,c". Each title is read
            // through row, so off-screen rows are included too.
            titles.append(i == 0 ? "" : ",").append(title(list, i));
        }
        return titles.toString();
    }

    @Test
    public void mainScreenSwitchesTabsAsksForSignInAndRefreshesTheSignedInUser() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(fragment(main) instanceof IndexFragment);
        tab(main, 1);
        assertTrue(fragment(main) instanceof LiveFragment);
        tab(main, 2);
        assertTrue(fragment(main) instanceof RecordFragment);
        tab(main, 3);
        // With no stored user, the Mine tab starts sign-in instead of switching. The Record
        // fragment therefore stays.
        started(main, SignInActivity.class);
        assertTrue(fragment(main) instanceof RecordFragment);

        // A stored user: the main screen fetches the profile and the points.
        new PreferencesUtils(main, "medilinks").setString("user", "10001");
        // A new main screen is launched because it reads the stored user id 10001 at start and
        // fetches that user's data.
        MainActivity signedIn = launch(MainActivity.class);
        // The profile and the points come in separate replies, so the wait needs both: 100 points
        // and exactly one user row.
        waitFor(() -> points() == 100 && GreenDaoLibrary.getDaoSession().getUserDao().count() == 1);
        assertEquals("张医生", GreenDaoLibrary.getDaoSession().getUserDao().loadAll().get(0).getName());
        // The Mine tab asks for the points again: its reply is in before the payment's.
        new PreferencesUtils(signedIn, "medilinks").remove("points");
        // The points were removed first, so the wait below passes only on a value written after
        // this tab switch.
        tab(signedIn, 3);
        assertTrue(fragment(signedIn) instanceof PersonFragment);
        waitFor(() -> points() == 100);

        // A video bought with points: the next main screen stores the purchase row.
        new UserController(signedIn).payVideo("103", "20", null);
        waitFor(() -> points() == 80);
        // The payment reply alone stores no purchase row.
        assertEquals(0, GreenDaoLibrary.getDaoSession().getConsumeDao().count());
        launch(MainActivity.class);
        // The new main screen's start-up fetch stores the purchase row.
        waitFor(() -> GreenDaoLibrary.getDaoSession().getConsumeDao().count() == 1);
        assertEquals("腹股沟疝修补术", GreenDaoLibrary.getDaoSession().getConsumeDao().loadAll().get(0).getVideoName());
    }

    @Test
    public void homeShowsBannerVideosEntriesFavouritesAndMessages() {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = list(main, R.id.view_list_rv);
        // The list count and the stored messages come from different requests, so both are
        // awaited.
        waitFor(() -> list.getAdapter().getItemCount() == 29
                && GreenDaoLibrary.getDaoSession().getMessageDao().count() == 12);
        // The new-message marker shows on this first screen. After sign-in, at the check further
        // down, it is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_new_message).getVisibility());
        // Two cards, so the helper waits for two dots before tapping.
        assertEquals("http://127.0.0.1/cards/0-1.html", bannerTap(main, list, 2));
        // two cards: the pages on both sides of the one shown have a card
        ViewPager pager = (ViewPager) row(list, 0).findViewById(R.id.banner_pager);
        // Passing false skips the smooth scroll, so one idle settles the pager at item 1.
        pager.setCurrentItem(1, false);
        idleFor(0);
        // With only two cards, the banner still lays out a page on each side of the shown one.
        assertNotNull(page(pager, -1));
        assertNotNull(page(pager, 1));
        // new cards: the page shown is one of them
        Card card = new Card(null, "9", null, "http://127.0.0.1/cards/new.html");
        ((BannerView) row(list, 0)).updateData(Arrays.asList(card, card));
        // The idle lets the pager rebind to the new cards before the shown page is tapped.
        idleFor(0);
        page(pager, 0).performClick();
        assertEquals("http://127.0.0.1/cards/new.html", started(main, WebViewActivity.class).getStringExtra("url"));

        // banner, live button, live videos, entry row, record button, sample videos
        assertEquals("腹腔镜胆囊切除术直播", title(list, 2));
        // Layout of the 29 rows: banner at 0, live button at 1, twelve live videos at 2 to 13,
        // entry row at 14, record button at 15 and thirteen sample videos at 16 to 28.
        assertEquals("冠状动脉搭桥术直播", title(list, 4));
        assertEquals(main.getString(R.string.fragment_index_record),
                ((TextView) row(list, 15).findViewById(R.id.item_text)).getText().toString());
        assertEquals("腹腔镜阑尾切除术", title(list, 16));
        assertEquals("胃癌根治术", title(list, 28));

        // The entry row at 14 holds the expert, sample and reserve cells tapped below.
        row(list, 14).findViewById(R.id.fragment_index_ll_expert).performClick();
        assertEquals("http://www.consult.example/H5/meeting.html",
                started(main, WebViewActivity.class).getStringExtra("url"));
        row(list, 14).findViewById(R.id.fragment_index_ll_sample).performClick();
        assertEquals("12", videoId(started(main, RecordActivity.class)));
        // Signed out: booking, a video, a favourite and the messages ask for sign-in.
        row(list, 14).findViewById(R.id.fragment_index_ll_reserve).performClick();
        // Each tap is checked right away, because started consumes one start per call.
        started(main, SignInActivity.class);
        row(list, 2).performClick();
        started(main, SignInActivity.class);
        row(list, 2).findViewById(R.id.item_iv_favourite).performClick();
        started(main, SignInActivity.class);
        main.findViewById(R.id.toolbar_menu).performClick();
        started(main, SignInActivity.class);

        // A signed-in main screen gets its own list, which is refilled before any checks.
        MainActivity home = signInToMain();
        RecyclerView homeList = list(home, R.id.view_list_rv);
        waitFor(() -> homeList.getAdapter().getItemCount() == 29);
        assertEquals(View.GONE, home.findViewById(R.id.toolbar_new_message).getVisibility());
        row(homeList, 14).findViewById(R.id.fragment_index_ll_reserve).performClick();
        started(home, ToReserveActivity.class);
        row(homeList, 16).performClick();
        // Row 16 is the first sample video, id 101.
        assertEquals("101", videoId(started(home, RecordActivity.class)));
        // two favourite taps before either reply: no loading dialog stays
        View heart = row(homeList, 17).findViewById(R.id.item_iv_favourite);
        // Both hearts are tapped before either reply arrives. After both turn red, no fragment
        // tagged "loading" may remain.
        row(homeList, 16).findViewById(R.id.item_iv_favourite).performClick();
        heart.performClick();
        waitFor(() -> red(homeList, 16) && red(homeList, 17));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("loading"));
        // A fresh main screen reloads from the backend, so a red heart here comes from the server,
        // not from local state.
        RecyclerView again = list(launch(MainActivity.class), R.id.view_list_rv);
        waitFor(() -> again.getAdapter().getItemCount() == 29);
        assertTrue("the backend keeps the favourite", red(again, 16));

        home.findViewById(R.id.toolbar_menu).performClick();
        // When signed in, the toolbar menu opens the messages instead of sign-in.
        MessageActivity messages = next(home, MessageActivity.class);
        RecyclerView messageList = list(messages, R.id.view_list_rv);
        // The messages appear newest first: row 0 is the twelfth and row 11 the first.
        assertEquals(12, messageList.getAdapter().getItemCount());
        assertEquals("系统消息12", ((TextView) row(messageList, 0).findViewById(R.id.item_message_title)).getText().toString());
        assertEquals("系统消息1", ((TextView) row(messageList, 11).findViewById(R.id.item_message_title)).getText().toString());
        // a tap on a message reaches the list's listener
        int[] tapped = {-1};
        ((MessageAdapter) messageList.getAdapter()).setListener(position -> tapped[0] = position);
        // The listener set by the test receives the adapter position, which is 11 for the last
        // row.
        row(messageList, 11).performClick();
        assertEquals(11, tapped[0]);
    }

    @Test
    public void aLaterMessageSyncOfTheSameControllerStartsAtTheFirstPage() {
        MainActivity main = launch(MainActivity.class);
        MessageDao dao = GreenDaoLibrary.getDaoSession().getMessageDao();
        waitFor(() -> dao.count() == 12);
        // One controller is reused for both syncs.
        MessageController controller = new MessageController(main);
        // Each sync finds the phone without the server's messages, as when new ones have come.
        for (int sync = 0; sync < 2; sync++) {
            // Clearing the table makes each sync refill all 12 rows. A second sync that resumed
            // past the first one's pages would not bring them all back.
            dao.deleteAll();
            controller.queryMsgListFromServer(hasNew -> { });
            waitFor(() -> dao.count() == 12);
        }
    }

    @Test
    public void liveListShowsBannerVideosByCategoryAndTogglesFavourites() throws IOException {
        // Categories are cached first, so the search screen opened by filter has a grid to pick
        // from.
        cacheCategories();
        MainActivity main = signInToMain();
        tab(main, 1);
        RecyclerView list = list(main, R.id.view_list_rv);
        // The first page fills 12 rows before the offline attempt.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("http://127.0.0.1/cards/1-1.html", bannerTap(main, list, 2));
        assertEquals("腹腔镜胆囊切除术直播", title(list, 2));
        assertEquals("冠状动脉搭桥术直播", title(list, 4));
        loadMoreOffline(list);
        // Load-more appends the last two live videos, then stops at the total.
        list.scrollBy(0, 100000);
        // Once the backend is back, the same scroll fetches the page again, and 12 rows become 14.
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("结直肠癌根治术直播", title(list, 12));
        assertEquals("脊髓栓系松解术直播", title(list, 13));
        list.scrollBy(0, 100000);
        // After another scroll and a short wait the count stays 14, so no request goes past the
        // total.
        idleFor(500);
        assertEquals(14, list.getAdapter().getItemCount());

        // Live list, so video 0. Grid position 2 is the second category after the "all" cell.
        filter(main, 0, 2);
        // The filtered list has 5 rows, with its first video at position 2.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("全膝关节置换术直播", title(list, 2));
        assertEquals("骨科", menu(main));
        row(list, 2).performClick();
        assertEquals("2", videoId(started(main, RecordActivity.class)));
        row(list, 2).findViewById(R.id.item_iv_favourite).performClick();
        waitFor(() -> red(list, 2));
    }

    @Test
    public void recordListLoadsPagesFiltersByCategoryAndOpensAVideo() throws IOException {
        // Categories are cached before the record list can be filtered.
        cacheCategories();
        MainActivity main = signInToMain();
        tab(main, 2);
        RecyclerView list = list(main, R.id.view_list_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("http://127.0.0.1/cards/2-1.html", bannerTap(main, list, 2));
        loadMoreOffline(list);
        list.scrollBy(0, 100000);
        // On the record list, the retried page adds three rows, going from 12 to 15.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("腹腔镜阑尾切除术", title(list, 2));
        assertEquals("胃癌根治术", title(list, 14));

        // Record list, so video 1. Grid position 4 is the last of the four cached categories.
        filter(main, 1, 4);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("神经外科", menu(main));
        assertEquals("腰椎间盘髓核摘除术", title(list, 2));
        row(list, 3).performClick();
        // Row 3 in the filtered list is video 110.
        assertEquals("110", videoId(started(main, RecordActivity.class)));
        row(list, 3).findViewById(R.id.item_iv_favourite).performClick();
        waitFor(() -> red(list, 3));
    }

    @Test
    public void searchOffersCategoriesStoresHistoryAndPagesResults() {
        cacheCategories();
        // Opened as from the record list, with video 1.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("video", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        RecyclerView list = list(search, R.id.activity_search_rv);
        // Before any search there are three rows, with the category grid at position 1.
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView grid = (RecyclerView) row(list, 1).findViewById(R.id.item_search_class_rv);
        // Five cells: the "all" cell plus the four cached categories.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("全部", ((TextView) row(grid, 0).findViewById(R.id.item_search_class_text)).getText().toString());
        assertEquals("普外科", ((TextView) row(grid, 1).findViewById(R.id.item_search_class_text)).getText().toString());

        search(search, "术");
        // The first page of results has 10 rows, and the query is stored as history.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("术", GreenDaoLibrary.getDaoSession().getLocalSearchRecordDao().loadAll().get(0).getContent());
        list.scrollBy(0, 100000);
        // Scrolling to the end loads three more rows, for 13.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        row(list, 0).performClick();
        // When signed out, opening a result starts sign-in, and the search screen finishes.
        started(search, SignInActivity.class);
        assertTrue(search.isFinishing());

        signInToMain();
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        RecyclerView results = list(again, R.id.activity_search_rv);
        // The new search screen lists the stored query as history at row 3.
        assertEquals("术", ((TextView) row(results, 3).findViewById(R.id.item_search_text)).getText().toString());
        // Tapping the history entry runs that search again.
        row(results, 3).performClick();
        waitFor(() -> results.getAdapter().getItemCount() == 10);
        row(results, 0).performClick();
        assertEquals("101", videoId(started(again, RecordActivity.class)));
        row(results, 0).findViewById(R.id.item_iv_favourite).performClick();
        waitFor(() -> red(results, 0));
        results.scrollBy(0, 100000);
        waitFor(() -> results.getAdapter().getItemCount() == 13);
        search(again, "切除");
        waitFor(() -> results.getAdapter().getItemCount() == 4);
        assertEquals("腹腔镜阑尾切除术", title(results, 0));
        search(again, "");
        waitFor(() -> results.getAdapter().getItemCount() == 10);
        // Only "术" and "切除" are stored. The empty search and the rerun of "术" from history add no
        // rows.
        assertEquals(2, GreenDaoLibrary.getDaoSession().getLocalSearchRecordDao().count());

        // a long history: the category row, scrolled away and back, keeps one spacing
        for (int i = 0; i < 20; i++) {
            // Twenty more records make the list long enough for the category row to scroll out of
            // view.
            new CommonController(search).addSearchRecord("记录" + i);
        }
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        // Scrolling to row 24 moves the category row out of view. Going back to row 1 binds it
        // again.
        row(list(third, R.id.activity_search_rv), 24);
        RecyclerView categories = (RecyclerView) row(list(third, R.id.activity_search_rv), 1).findViewById(R.id.item_search_class_rv);
        // Binding the row again keeps a single item decoration on the grid.
        assertEquals(1, categories.getItemDecorationCount());
        chooseCategory(third, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
        // The "all" cell returns no cate extra, with the video extra holding the text shown below.
        assertNull(shadowOf(third).getResultIntent().getStringExtra("cate"));
        assertEquals("分类", shadowOf(third).getResultIntent().getStringExtra("video"));
    }

    private static String doctor(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_tv_doctor)).getText().toString();
    }

    /** Home, search and favourites: a row that showed a doctor and is bound again to a video without one shows none. */
    @Test
    public void videoRowsWithoutADoctorShowNone() throws IOException {
        // Removes doctor 20003 on the backend, so that doctor's videos come back without one.
        backend.removeDoctor("20003");
        MainActivity main = signInToMain();
        RecyclerView home = list(main, R.id.view_list_rv);
        waitFor(() -> home.getAdapter().getItemCount() == 29);
        // 陈静's live and sample videos, down the list
        for (int position : new int[]{4, 6, 10, 22, 23, 24}) {
            // Each of these rows binds a video whose doctor was removed, so the doctor text is
            // empty.
            assertEquals("", doctor(home, position));
        }

        Intent request = new Intent(main, SearchActivity.class).putExtra("video", 1);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
        RecyclerView results = list(search, R.id.activity_search_rv);
        search(search, "术");
        waitFor(() -> results.getAdapter().getItemCount() == 10);
        // Row 2 shows a doctor in the "术" results.
        assertEquals("王建国", doctor(results, 2));
        search(search, "切除");
        waitFor(() -> results.getAdapter().getItemCount() == 4);
        // The same row position, bound again to a "切除" result without a doctor, shows an empty
        // text.
        assertEquals("", doctor(results, 2));

        // Both favourites are added straight through the backend for user 10001, one with type 0
        // and one with type 1.
        request("POST", "member/userCollection", "uid=10001&vid=3&type=0&status=0");
        request("POST", "member/userCollection", "uid=10001&vid=101&type=1&status=0");
        MyFavouriteActivity favourites = launch(MyFavouriteActivity.class);
        RecyclerView list = list(favourites, R.id.activity_favourite_rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Unfiltered, row 0 has a doctor. After the live toggle, the remaining row 0 has none.
        assertEquals("王建国", doctor(list, 0));
        favourites.findViewById(R.id.activity_favourite_rl_live).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("", doctor(list, 0));
    }

    @Test
    public void favouritesListsSearchesFiltersOpensAndRemoves() {
        MainActivity main = signInToMain();
        RecyclerView home = list(main, R.id.view_list_rv);
        waitFor(() -> home.getAdapter().getItemCount() == 29);
        // Two live videos and the first sample are favourited, each waited on before the next tap.
        for (int position : new int[]{2, 3, 16}) {
            row(home, position).findViewById(R.id.item_iv_favourite).performClick();
            waitFor(() -> red(home, position));
        }
        tab(main, 3);
        main.findViewById(R.id.fragment_person_ll_favourite).performClick();
        MyFavouriteActivity favourites = next(main, MyFavouriteActivity.class);
        RecyclerView list = list(favourites, R.id.activity_favourite_rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The favourites list order is fixed by this check.
        assertEquals("腹腔镜阑尾切除术,全膝关节置换术直播,腹腔镜胆囊切除术直播", titles(list));

        ((EditText) favourites.findViewById(R.id.activity_favourite_et_search)).setText("腹腔镜");
        // A search for "腹腔镜" keeps two of the three favourites.
        favourites.findViewById(R.id.activity_favourite_tv_search).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("腹腔镜阑尾切除术,腹腔镜胆囊切除术直播", titles(list));
        // The record toggle filters on its first tap and clears on its second, and the live toggle
        // below works the same way.
        favourites.findViewById(R.id.activity_favourite_rl_record).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("腹腔镜阑尾切除术", titles(list));
        favourites.findViewById(R.id.activity_favourite_rl_record).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        favourites.findViewById(R.id.activity_favourite_rl_live).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("腹腔镜胆囊切除术直播", titles(list));
        favourites.findViewById(R.id.activity_favourite_rl_live).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Row 1 of the two search matches is live video 1.
        row(list, 1).performClick();
        assertEquals("1", videoId(started(favourites, RecordActivity.class)));
        // Tapping a red heart removes that favourite, so the filtered list drops to one row.
        row(list, 0).findViewById(R.id.item_iv_favourite).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ((EditText) favourites.findViewById(R.id.activity_favourite_et_search)).setText("");
        favourites.findViewById(R.id.activity_favourite_tv_search).performClick();
        // An empty search brings back both remaining favourites.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("全膝关节置换术直播,腹腔镜胆囊切除术直播", titles(list));
    }
}
