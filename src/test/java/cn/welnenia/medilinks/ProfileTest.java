/*
 * Robolectric tests of the Mine tab and the screens it opens. They cover the user and points the
 * tab shows and where each of its entries leads, cache clearing and logout, the web and image
 * viewers, the profile list and its editor, and the feedback form with photo uploads. storeUser
 * writes the same preferences and user row that signing in leaves, so a test starts signed in
 * without going through the sign-in screen. The tests drive the views by clicking, use idleFor for
 * work on the main looper and waitFor for work done off it, and then check views, local tables,
 * preferences and the backend's records.
 */
package cn.welnenia.medilinks;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.welnenia.medilinks.data.bean.DaoSession;
import cn.welnenia.medilinks.data.bean.User;
import cn.welnenia.medilinks.logic.CommonController;
import cn.welnenia.medilinks.other.external_library.libraries.GreenDaoLibrary;
import cn.welnenia.medilinks.other.utils.FileUtils;
import cn.welnenia.medilinks.other.utils.PreferencesUtils;
import cn.welnenia.medilinks.view.activity.ImageActivity;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyFavouriteActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyIntegralActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyReservationActivity;
import cn.welnenia.medilinks.view.activity.login.ChangePasswordActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.activity.others.ContactUsActivity;
import cn.welnenia.medilinks.view.activity.others.FeedbackActivity;
import cn.welnenia.medilinks.view.activity.person.ModifyActivity;
import cn.welnenia.medilinks.view.activity.person.PersonInfoActivity;
import cn.welnenia.medilinks.view.view.WebViewActivity;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab, the profile, feedback, cache and logout, pages and viewers. */
public class ProfileTest extends AppTest {

    /**
     * The number stored in the "mobile" preference and the user row. Views are expected to echo it
     * back.
     */
    private static final String PHONE = "13800000000";

    /** A small PNG on the device, as a gallery or an image cache holds it. */
    private static File png(File dir, String name, int size) throws Exception {
        // Writes an all-black RGB square of size×size pixels through ImageIO. Squares of different
        // sizes have different bytes, which the feedback test relies on to match uploads to files.
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Stores the user as signing in does: the "user" and "mobile" preferences and the user row. */
    private static void storeUser(String name, String photo) {
        // The same preferences file, "medilinks", that the tests read back through pref.
        PreferencesUtils prefs = new PreferencesUtils(RuntimeEnvironment.getApplication(), "medilinks");
        // The id 10001 keys both the preference and the user row, and the tests compare against
        // it.
        prefs.setString("user", "10001");
        prefs.setString("mobile", PHONE);
        User user = new User();
        user.setId("10001");
        user.setMobile(PHONE);
        user.setName(name);
        user.setHospital("仁和医院");
        user.setDepartment("普外科");
        user.setTitle("主治医师");
        user.setEmail("zhang@example.com");
        user.setPhoto(photo);
        // insertOrReplace keeps a repeat call to one row with id 10001. A test can therefore store
        // the user again under a new name without adding a second row.
        GreenDaoLibrary.getDaoSession().getUserDao().insertOrReplace(user);
    }

    /** The main screen with the Mine tab (bottom tab 3) selected. */
    private static MainActivity mineTab() {
        MainActivity main = launch(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        // Runs the tab switch's fragment transaction now, so the Mine tab's views exist for
        // findViewById.
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    @Test
    public void mineTabShowsTheStoredUserAndPointsAndOpensEachEntry() throws Exception {
        // Stored once the main screen is up, so its refresh from the backend does not replace the row.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // An 8-pixel PNG in the app's cache directory. Its absolute path becomes the user's photo.
        String avatarPath = png(main.getCacheDir(), "avatar.png", 8).getAbsolutePath();
        // With a null name, the tab shows the phone number in the name field, as the first
        // assertion checks.
        storeUser(null, avatarPath);
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(PHONE, text(main, R.id.fragment_person_tv_name));
        assertEquals("仁和医院", text(main, R.id.fragment_person_tv_hospital));
        assertEquals("普外科", text(main, R.id.fragment_person_tv_department));
        assertEquals("主治医师", text(main, R.id.fragment_person_tv_job_title));
        ImageView avatar = (ImageView) main.findViewById(R.id.fragment_person_iv_avatar);
        idleFor(100); // the tab is laid out, and the avatar loads at its size
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        // The avatar must be drawn as a circular rounded bitmap, not as the raw image.
        assertTrue(((RoundedBitmapDrawable) avatar.getDrawable()).isCircular());

        // The tab asked the backend for the points; it shows them and the named user on return.
        waitFor(() -> new PreferencesUtils(main, "medilinks").getInt("points") == 100);
        // Storing the user again with a name, followed by a pause and resume, must refresh the
        // name from the phone number to 张医生 without a new launch.
        storeUser("张医生", avatarPath);
        controller.pause().resume();
        assertEquals("张医生", text(main, R.id.fragment_person_tv_name));
        // The points follow a fixed label and run of spaces, so 100 is shown as "我的点数       100".
        assertEquals("我的点数       100", text(main, R.id.fragment_person_tv_integral));

        // entries[i] must open screens[i]. Both arrays hold seven items in the same order, and the
        // last entry, contact us, opens the web view.
        int[] entries = {R.id.fragment_person_ll_info, R.id.fragment_person_ll_integral,
                R.id.fragment_person_ll_reservation, R.id.fragment_person_ll_favourite,
                R.id.fragment_person_ll_change_password, R.id.fragment_person_ll_feedback,
                R.id.fragment_person_ll_contact_us};
        Class<?>[] screens = {PersonInfoActivity.class, MyIntegralActivity.class, MyReservationActivity.class,
                MyFavouriteActivity.class, ChangePasswordActivity.class, FeedbackActivity.class, WebViewActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity also removes the intent from the queue, so each pass of the
            // loop sees only the launch from its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    /** The hint that HintDialogUtils shows, or null. */
    private static String hint(AppCompatActivity a) {
        // Returns null both when no "hint" fragment exists and when the fragment has no view yet.
        FullScreenDialog dialog = (FullScreenDialog) a.getSupportFragmentManager().findFragmentByTag("hint");
        return dialog == null || dialog.getView() == null ? null
                : ((TextView) dialog.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void clearingTheCacheDeletesTheImagesAndLogoutAsksThenClearsTheUserAndOpensSignIn() throws Exception {
        // No photo is stored here. The refresh below is what fills it in.
        storeUser("张医生", null);
        PreferencesUtils prefs = new PreferencesUtils(RuntimeEnvironment.getApplication(), "medilinks");
        // Chat credentials that logout must clear together with the user.
        prefs.setString("yunxin_user", PHONE);
        prefs.setString("yunxin_token", "chat-token");
        MainActivity main = mineTab();
        // The main screen's refresh and the home tab's messages have filled the local tables.
        DaoSession db = GreenDaoLibrary.getDaoSession();
        // Twelve messages and a photo filled in from the backend show that the refresh is done.
        // Without them, the zero-count check after logout would prove nothing.
        waitFor(() -> db.getMessageDao().count() == 12 && db.getUserDao().loadAll().get(0).getPhoto() != null);

        // The image directory under the app's root path gets one file, so that clearing the cache
        // has something to delete.
        File imgs = new File(FileUtils.getRootPath() + "imgs");
        imgs.mkdirs();
        png(imgs, "IMG_1.jpg", 8);
        main.findViewById(R.id.fragment_person_ll_clear).performClick();
        idleFor(100);
        // The directory itself must be gone, not just the files in it.
        assertFalse(imgs.exists());
        assertEquals("缓存清理成功", hint(main));
        // Lets the 2000 ms hint run out before the logout dialog is opened.
        idleFor(2000);

        main.findViewById(R.id.fragment_person_ll_logout).performClick();
        idleFor(100);
        View dialog = main.getSupportFragmentManager().findFragmentByTag("logout").getView();
        assertEquals(main.getString(R.string.fragment_person_logout_msg), ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
        // Cancelling closes the dialog and keeps the user signed in, so the user preference is
        // still 10001.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        idleFor(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("logout"));
        assertEquals("10001", pref("user"));

        // Counts the "Set Alias Success" log lines before the confirmed logout. The logout must
        // add exactly one more.
        long aliasReports = ShadowLog.getLogsForTag("MedilinksLog").stream().filter(l -> "Set Alias Success".equals(l.msg)).count();
        main.findViewById(R.id.fragment_person_ll_logout).performClick();
        idleFor(100);
        main.getSupportFragmentManager().findFragmentByTag("logout").getView().findViewById(R.id.dialog_ok).performClick();
        idleFor(100);
        assertNull(pref("user"));
        assertNull(pref("yunxin_user"));
        assertNull(pref("yunxin_token"));
        // Every one of these five tables must be empty, so their counts must add up to 0.
        assertEquals(0, db.getUserDao().count() + db.getBookingDao().count() + db.getCardDao().count()
                + db.getConsumeDao().count() + db.getMessageDao().count());
        assertEquals(aliasReports + 1, ShadowLog.getLogsForTag("MedilinksLog").stream().filter(l -> "Set Alias Success".equals(l.msg)).count());
        // Logout finishes the main screen and starts SignInActivity, which next() takes.
        assertTrue(main.isFinishing());
        next(main, SignInActivity.class);
    }

    @Test
    public void pagesShowTheirTitleAndAddressAndTheViewersShowTheVersionAndTheImage() throws Exception {
        storeUser("张医生", null);
        MainActivity main = mineTab();
        main.findViewById(R.id.fragment_person_ll_contact_us).performClick();
        WebViewActivity contact = next(main, WebViewActivity.class);
        assertEquals("联系我们", text(contact, R.id.tootlbar_titile));
        // The contact page loads a fixed address into the web view.
        assertEquals("http://www.company.example/H5/contract.html",
                shadowOf((WebView) contact.findViewById(R.id.webview_content)).getLastLoadedUrl());

        // A banner card passes only its address.
        WebViewActivity card = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(main, WebViewActivity.class).putExtra("url", "http://cards.example/1.html")).setup().get();
        // A card intent that sets only "url" must load that address.
        assertEquals("http://cards.example/1.html",
                shadowOf((WebView) card.findViewById(R.id.webview_content)).getLastLoadedUrl());

        // The version is the installed package's, here set apart from the layout's placeholder.
        Application app = RuntimeEnvironment.getApplication();
        // Setting the installed package's versionName makes the screen show it with 版本 appended,
        // so 2.1.0 becomes "2.1.0版本".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.1.0";
        assertEquals("2.1.0版本", text(launch(ContactUsActivity.class), R.id.activity_contact_us_tv_version));

        // A file URI string for an 8-pixel PNG, passed as the viewer's address.
        String address = Uri.fromFile(png(main.getCacheDir(), "sample.png", 8)).toString();
        ImageActivity byAddress = Robolectric.buildActivity(ImageActivity.class,
                new Intent(main, ImageActivity.class).putExtra(ImageActivity.INTENT_URL, address)).setup().get();
        // The same extra may carry a drawable resource id instead of an address. Both forms must
        // end with an image shown.
        ImageActivity byResource = Robolectric.buildActivity(ImageActivity.class,
                new Intent(main, ImageActivity.class).putExtra(ImageActivity.INTENT_URL, R.drawable.see_sample)).setup().get();
        idleFor(100);
        for (ImageActivity viewer : new ImageActivity[]{byAddress, byResource}) {
            ImageView image = (ImageView) viewer.findViewById(R.id.activity_image_content);
            waitFor(() -> image.getDrawable() != null);
            // A tap on the viewer's root view closes the viewer.
            viewer.findViewById(R.id.activity_image).performClick();
            assertTrue(viewer.isFinishing());
        }
    }

    /** The rows of a profile list as "label,value" (the avatar row as its label). */
    private static List<String> rows(Activity a, int listId) {
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The avatar row's content is not a TextView, so that row contributes only its label,
            // for example "头像". Every other row yields "label,value".
            View content = row.findViewById(R.id.item_content);
            rows.add(((TextView) row.findViewById(R.id.item_key)).getText()
                    + (content instanceof TextView ? "," + ((TextView) content).getText() : ""));
        }
        return rows;
    }

    /** The view of the dialog shown under the tag. */
    private static View dialogView(ModifyActivity a, String tag) {
        // Lets the show transaction run before the lookup. The fragment found under the tag must
        // be a DialogFragment that has a view.
        idleFor(100);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Opens the edit dialog for a row, types the value and confirms. Row indexes follow the list's
     * order: 1 hospital, 2 department, 4 name, 6 email.
     */
    private static void edit(ModifyActivity modify, int row, String value) {
        ((ViewGroup) modify.findViewById(R.id.activity_modify_rv)).getChildAt(row).performClick();
        View dialog = dialogView(modify, "edit");
        ((EditText) dialog.findViewById(R.id.activity_modify_dialog_et_value)).setText(value);
        dialog.findViewById(R.id.activity_modify_dialog_bt_ok).performClick();
        idleFor(100);
    }

    @Test
    public void profileListsTheUserAndModifyEditsFieldsTitleAvatarAndPhoneThenSaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The title table must hold its 4 titles and the image_token preference must be set before
        // the editor and the avatar upload run.
        new CommonController(app).queryAllTitle(); // as the splash caches them
        waitFor(() -> GreenDaoLibrary.getDaoSession().getTitleDao().count() == 4 && pref("image_token") != null);
        storeUser("张医生", null);
        // The controller is kept so that the info screen can be stopped now and restarted after
        // the edits are saved.
        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class).setup();
        idleFor(100);
        assertEquals(Arrays.asList("头像", "医院,仁和医院", "科室,普外科", "职称,主治医师", "姓名,张医生",
                "手机号," + PHONE, "邮箱,zhang@example.com"), rows(info.get(), R.id.activity_person_info_rv));

        info.get().findViewById(R.id.toolbar_menu).performClick();
        Intent toModify = shadowOf(info.get()).getNextStartedActivity();
        assertEquals(ModifyActivity.class.getName(), toModify.getComponent().getClassName());
        // Stops the info screen as the system does when another activity covers it. The restart
        // below then shows the saved user.
        info.pause().stop();
        ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class, toModify).setup().get();
        idleFor(100);
        RecyclerView list = (RecyclerView) modify.findViewById(R.id.activity_modify_rv);

        // Text fields: an empty value is refused with its message.
        list.getChildAt(1).performClick();
        View editDialog = dialogView(modify, "edit");
        ((EditText) editDialog.findViewById(R.id.activity_modify_dialog_et_value)).setText("");
        editDialog.findViewById(R.id.activity_modify_dialog_bt_ok).performClick();
        // An empty value keeps the dialog open and shows the "not complete" error.
        assertEquals(modify.getString(R.string.error_not_complete),
                text(editDialog, R.id.activity_modify_dialog_tv_error));
        editDialog.findViewById(R.id.activity_modify_dialog_bt_cancel).performClick();
        edit(modify, 1, "协和医院");
        edit(modify, 2, "骨科");
        edit(modify, 4, "李医生");
        edit(modify, 6, "li@example.com");

        // The title from the cached titles.
        list.getChildAt(3).performClick();
        idleFor(100);
        AlertDialog titles = (AlertDialog) ((DialogFragment) modify.getSupportFragmentManager().findFragmentByTag("title")).getDialog();
        // Picks the first cached title, which later appears as 主任医师 in the title row.
        titles.getListView().performItemClick(titles.getListView().getChildAt(0), 0, 0);
        titles.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);

        // The avatar: a gallery photo, uploaded to the image store.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set by the adapter observer once the uploaded avatar changes the list.
        boolean[] changed = {false};
        list.getChildAt(0).performClick();
        // The avatar row opens a popup window, and its gallery button starts an activity for a
        // result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_dialog_choose_photo_bt).performClick();
        // Registered before the result is delivered, so the change notification cannot be missed.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // Answers the pending request with RESULT_OK, carrying the picked PNG's file URI as its
        // data, as a gallery would.
        shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png(modify.getCacheDir(), "new-avatar.png", 8))));
        waitFor(() -> changed[0]);

        // The phone: only with the code the backend sent to the new number.
        idleFor(100);
        list.getChildAt(5).performClick();
        View phoneDialog = dialogView(modify, "phone");
        EditText phone = (EditText) phoneDialog.findViewById(R.id.activity_modify_dialog_et_phone);
        EditText code = (EditText) phoneDialog.findViewById(R.id.activity_modify_dialog_et_code);
        // A seven-digit number fails the format check before any code is sent.
        phone.setText("1390000");
        phoneDialog.findViewById(R.id.activity_modify_dialog_bt_send).performClick();
        assertEquals(modify.getString(R.string.activity_signin_error_format), text(phoneDialog, R.id.activity_modify_dialog_tv_error));
        phone.setText("13900000000");
        phoneDialog.findViewById(R.id.activity_modify_dialog_bt_send).performClick();
        waitFor(() -> ShadowLog.getLogsForTag("MedilinksLog").stream()
                .anyMatch(l -> "Verification Code received".equals(l.msg)));
        // Reads the code the backend generated for the new number. A different code is typed first
        // (111111 if the real code is 000000, otherwise 000000) to trigger the wrong-code error.
        String sent = backend.codeSentTo("13900000000");
        code.setText(sent.equals("000000") ? "111111" : "000000");
        phoneDialog.findViewById(R.id.activity_modify_dialog_bt_ok).performClick();
        assertEquals(modify.getString(R.string.activity_signin_error_verification_code),
                text(phoneDialog, R.id.activity_modify_dialog_tv_error));
        // With the right code, the phone dialog closes.
        code.setText(sent);
        phoneDialog.findViewById(R.id.activity_modify_dialog_bt_ok).performClick();
        idleFor(100);
        assertNull(modify.getSupportFragmentManager().findFragmentByTag("phone"));

        modify.findViewById(R.id.toolbar_menu).performClick();
        // The save is complete once the new hospital reaches the stored row.
        waitFor(() -> "协和医院".equals(GreenDaoLibrary.getDaoSession().getUserDao().loadAll().get(0).getHospital()));
        assertEquals("修改成功", hint(modify));
        idleFor(2000);
        // The "修改成功" hint lasts 2000 ms, after which the editor finishes.
        assertTrue(modify.isFinishing());
        User saved = GreenDaoLibrary.getDaoSession().getUserDao().loadAll().get(0);
        // The saved photo is now an address in the backend's image store, not the local file.
        assertTrue(saved.getPhoto().startsWith(backend.baseUrl() + "images/"));

        info.restart().resume();
        idleFor(100);
        // Every edit is listed: the text fields, the first title, and the new phone number
        // confirmed by its code.
        assertEquals(Arrays.asList("头像", "医院,协和医院", "科室,骨科", "职称,主任医师", "姓名,李医生",
                "手机号,13900000000", "邮箱,li@example.com"), rows(info.get(), R.id.activity_person_info_rv));

        // The Mine tab shows the uploaded avatar, loaded from the image host.
        ImageView avatar = (ImageView) mineTab().findViewById(R.id.fragment_person_iv_avatar);
        idleFor(100);
        waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
    }

    /** Picks the photo from the gallery through the tile's photo window and waits for its upload. */
    private static void pickPhoto(FeedbackActivity feedback, File photo) {
        // Photo tiles followed by a final add tile.
        ViewGroup tiles = (ViewGroup) feedback.findViewById(R.id.activity_feedback_ll_photo);
        int count = tiles.getChildCount();
        // Clicks the last tile, the add tile, which opens the popup with the gallery button.
        tiles.getChildAt(count - 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_dialog_choose_photo_bt).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Each finished upload adds one tile in front of the add tile, so the tile count grows by
        // exactly one.
        waitFor(() -> tiles.getChildCount() == count + 1);
    }

    private static byte[] image(String key) throws Exception {
        // Downloads an uploaded image by key from the backend's image store, so its bytes can be
        // compared with the file that was sent.
        HttpURLConnection image = (HttpURLConnection) new URL(backend.baseUrl() + "images/" + key).openConnection();
        try (InputStream in = image.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void feedbackUploadsPhotosIntoTilesAndSendsTheTextWithTheRemainingKeys() throws Exception {
        // Photo uploads need the image_token preference to be set first.
        waitFor(() -> pref("image_token") != null);
        storeUser("张医生", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        ViewGroup tiles = (ViewGroup) feedback.findViewById(R.id.activity_feedback_ll_photo);
        EditText content = (EditText) feedback.findViewById(R.id.activity_feedback_et_content);
        content.requestFocus(); // the user taps the text field (the tiles hide its keyboard)
        shadowOf(feedback).setCurrentFocus(content);
        // Three sizes give three different sets of bytes, so each uploaded key can be matched to
        // its file.
        File[] photos = {png(feedback.getCacheDir(), "first.png", 8), png(feedback.getCacheDir(), "second.png", 9),
                png(feedback.getCacheDir(), "third.png", 10)};
        for (File photo : photos) {
            pickPhoto(feedback, photo);
        }
        // After three photos there are four tiles: the photo tiles show their delete button, and
        // the add tile at index 3 has it gone.
        assertEquals(View.VISIBLE, tiles.getChildAt(2).findViewById(R.id.image_delete).getVisibility());
        assertEquals(View.GONE, tiles.getChildAt(3).findViewById(R.id.image_delete).getVisibility());
        // Deleting the first photo leaves the second and third photos plus the add tile.
        tiles.getChildAt(0).findViewById(R.id.image_delete).performClick();
        assertEquals(3, tiles.getChildCount());

        // With empty text, submitting sends nothing, so the backend's feedback records stay an
        // empty list.
        feedback.findViewById(R.id.activity_feedback_bt_submit).performClick();
        idleFor(100);
        assertEquals("[]", backend.recordsJson("feedback"));

        content.setText("播放时偶尔卡顿");
        feedback.findViewById(R.id.activity_feedback_bt_submit).performClick();
        waitFor(() -> "提交成功".equals(hint(feedback)));
        JsonObject sent = new Gson()
                .fromJson(backend.recordsJson("feedback"), JsonArray.class).get(0).getAsJsonObject();
        assertEquals("10001", sent.get("uid").getAsString());
        assertEquals("播放时偶尔卡顿", sent.get("content").getAsString());
        // The photos field is a comma-separated list of keys in tile order, and the deleted first
        // photo's key is not in it.
        String[] keys = sent.get("photos").getAsString().split(",");
        assertEquals(2, keys.length);
        assertArrayEquals(Files.readAllBytes(photos[1].toPath()), image(keys[0]));
        assertArrayEquals(Files.readAllBytes(photos[2].toPath()), image(keys[1]));

        // After the hint's 2000 ms, the form resets to empty text and only the add tile.
        idleFor(2000);
        assertEquals("", text(feedback, R.id.activity_feedback_et_content));
        assertEquals(1, tiles.getChildCount());
    }
}
