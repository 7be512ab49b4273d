/*
 * Robolectric tests of the app's platform-facing code: push broadcasts that become notifications
 * whose taps open a video screen, connectivity broadcasts that pause the video player, the app's
 * dialog fragments and the callbacks they report, and an HTTP error status reaching a network
 * callback. Every test works on the one Robolectric application returned by app(). After each
 * broadcast or dialog show, the main looper is idled so that receivers, fragment transactions and
 * posted work have run before anything is asserted. Helpers such as launch, next, waitFor,
 * idleFor, pref, passwordSignIn and backend come from the AppTest base class.
 */
package cn.welnenia.medilinks;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.welnenia.medilinks.data.bean.ResponseEntity;
import cn.welnenia.medilinks.data.bean.video.CategoryList;
import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.network.MedilinksService;
import cn.welnenia.medilinks.data.network.NetworkCallback;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.RecordActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.activity.others.ContactUsActivity;
import cn.welnenia.medilinks.view.view.video.MedVideoView;
import cn.welnenia.medilinks.view.view.views.CustomDialogBuilder;
import cn.welnenia.medilinks.view.view.views.dialogs.CustomViewDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.FullScreenDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.InformWithChoiceDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.InformWithConfirmDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.MultipleChoiceDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.SingleChoiceDialog;
import cn.welnenia.medilinks.view.view.views.dialogs.SingleChoiceWithoutConfirmDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, network state, dialogs. */
public class PlatformTest extends AppTest {

    /**
     * All broadcasts and system-service lookups in these tests go through this single application,
     * so the shadows inspected afterwards are the same objects the app code used.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends a push broadcast as the push service does. */
    private static void push(String action, String extra) {
        // The app's package name is added as the category, giving the intent the shape of a push
        // broadcast addressed to this app.
        Intent intent = new Intent(action).addCategory("cn.welnenia.medilinks");
        // A null extra sends the broadcast without EXTRA_EXTRA, which is how the
        // notification-opened case at the end of the first test sends it.
        if (extra != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        }
        app().sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so idling here runs the receivers
        // before the caller looks at notifications or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the text of a TextView inside a shown dialog. The id must name a TextView in that
     * dialog, or the cast or the getText call fails.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Two JSON messages and one non-JSON message are pushed. The posted notifications are then
     * keyed by their text, and each one's saved tap intent is replayed into MainActivity, first
     * while signed out and then while signed in.
     */
    @Test
    public void pushMessagesBecomeNotificationsThatEachOpenTheirVideo() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The extra is a JSON object with a content text and a video id under the key videoInfold.
        // The content text is what later appears as the notification's text.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"content\":\"新录像已上线\",\"videoInfold\":\"101\"}");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"content\":\"疝修补术已上线\",\"videoInfold\":\"103\"}");
        // A payload that is not JSON must post no notification, which the size check below
        // confirms.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "不是JSON");
        Map<String, Intent> taps = new HashMap<>();
        for (Notification posted : shadowOf(nm).getAllNotifications()) {
            // Maps each notification's displayed text to the intent saved in its content
            // PendingIntent, so that a tap can later be replayed as an activity launch.
            taps.put(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(posted.contentIntent).getSavedIntent());
        }
        // The count is 2, not 3, because the non-JSON message posted nothing. The two JSON texts
        // differ, so neither overwrote the other in the map.
        assertEquals(2, taps.size());

        // Signed out, the tap leads to signing in; signed in, each notification opens its own video.
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class, taps.get("新录像已上线")).setup().get();
        // It starts as any main screen does: its permission request comes after the sign-in screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(signedOut).getNextStartedActivity().getAction());
        // Signs in through the SignInActivity that the signed-out tap started. The account is the
        // same one the other tests sign in with.
        passwordSignIn(next(signedOut, SignInActivity.class), "13800000000", "123456");
        // The user preference is only written once the sign-in answer returns, so the test polls
        // for it instead of asserting at once.
        waitFor(() -> pref("user") != null);

        // Pairs of notification text and the title the opened video screen must show: video 101
        // for the first message and video 103 for the second.
        String[][] opens = {{"新录像已上线", "腹腔镜阑尾切除术"}, {"疝修补术已上线", "腹股沟疝修补术"}};
        for (String[] open : opens) {
            // A fresh MainActivity is built for each notification, launched with that
            // notification's saved tap intent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, taps.get(open[0])).setup().get();
            // The main screen's own permission request has no component: wait for the video's screen.
            waitFor(() -> {
                // Peeking leaves the intent queued, so next() below can still take it.
                Intent started = shadowOf(main).peekNextStartedActivity();
                // The permission request intent has no component, so polling continues until an
                // intent that names a class has been started.
                return started != null && started.getComponent() != null;
            });
            // The toolbar title of the started RecordActivity must be that video's name, which
            // shows that each tap opened its own video.
            assertEquals(open[1], text(next(main, RecordActivity.class), R.id.tootlbar_titile));
        }

        // Opening a notification with no extra is expected to start MainActivity from the
        // application context, so the started activity is read from the application's shadow.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays the host's part: the active network becomes the given type (-1: none) and is broadcast. */
    private static void network(int type) {
        // Robolectric's shadow of this manager decides which network the app sees as active.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network entirely. Any other type yields a connected,
        // available NetworkInfo of that type with subtype 0, for example TYPE_WIFI or TYPE_MOBILE.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The app only learns of the change through CONNECTIVITY_ACTION, which the system would
        // broadcast after a change.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mobileDataOrNoNetworkPausesTheVideo() {
        // A one-element array lets the callback lambda store its asynchronous result, since a
        // local variable cannot be assigned from inside a lambda.
        Video[] video = new Video[1];
        // Fetches video 101 from the backend through the app's own controller. It is then passed
        // to RecordActivity as Gson JSON in the "video" extra.
        new VideoController(app()).queryVideoById("101", v -> video[0] = v);
        waitFor(() -> video[0] != null);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                new Intent(app(), RecordActivity.class).putExtra("video", new Gson().toJson(video[0]))).setup().get();
        MedVideoView videoView = (MedVideoView) record.findViewById(R.id.activity_video_view);
        // Robolectric's SurfaceView has a fake holder that does not create a surface by itself.
        // Calling surfaceCreated on each registered callback performs the step the system would
        // perform and lets playback start.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        TextView play = (TextView) record.findViewById(R.id.view_media_controller_play);
        // The play control's text becomes 暂停 once the video is playing, so this waits for playback
        // to begin.
        waitFor(() -> "暂停".equals(play.getText().toString()));

        // On Wi-Fi the receiver logs "Receive: Wifi" and playback continues.
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(ShadowLog.getLogsForTag("MedilinksLog").stream().anyMatch(l -> l.msg.equals("Receive: Wifi")));
        assertEquals("暂停", play.getText().toString());

        // Mobile data pauses playback: the control returns to 播放 and the status message asks the
        // user to switch to Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("播放", play.getText().toString());
        assertEquals("请切换到Wifi下继续播放", text(record, R.id.video_status_msg));

        // The user may resume by hand while on mobile data. Losing the network altogether (-1)
        // must then pause playback again.
        play.performClick();
        assertEquals("暂停", play.getText().toString());
        network(-1);
        assertEquals("播放", play.getText().toString());
    }

    /**
     * Shows the fragment under the tag "dialog" and idles so the commit and the dialog's creation
     * run, then returns the dialog. Any dialog shown through this helper must build an
     * AlertDialog, or the cast fails.
     */
    private static AlertDialog show(FragmentManager fm, DialogFragment dialog) {
        dialog.show(fm, "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * performItemClick needs the row's view, so the position must be one of the rows the list has
     * currently laid out.
     */
    private static void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void dialogsShowWhatTheyAreGivenAndReportClicks() {
        // ContactUsActivity is used here only as a host whose fragment manager shows the dialogs.
        ContactUsActivity host = launch(ContactUsActivity.class);
        FragmentManager fm = host.getSupportFragmentManager();
        // Each listener appends a label. The final assertion therefore checks both which callbacks
        // fired and the order they fired in.
        List<String> log = new ArrayList<>();

        InformWithConfirmDialog inform = CustomDialogBuilder.createInformWithConfirmDialog("提示", "已保存", "确定");
        inform.setListener(() -> log.add("confirm"));
        AlertDialog d = show(fm, inform);
        assertEquals("提示", text(d, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("已保存", text(d, android.R.id.message));
        // The confirm dialog's positive button must call the listener's single callback, which
        // logs "confirm".
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        InformWithChoiceDialog choice = CustomDialogBuilder.createInformWithChoiceDialog("退出", "确定退出吗?", "是", "否");
        choice.setListener(new InformWithChoiceDialog.DialogButtonsClickListener() {
            public void positiveBtClick() { log.add("yes"); }
            public void negativeBtClick() { log.add("no"); }
        });
        d = show(fm, choice);
        assertEquals("确定退出吗?", text(d, android.R.id.message));
        assertEquals("是", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button must reach negativeBtClick, so "no" is logged and "yes" is not.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        String[] items = {"主任医师", "副主任医师", "主治医师"};
        SingleChoiceWithoutConfirmDialog pick = CustomDialogBuilder.createSingleChoiceWithoutConfirmDialog("职称", items);
        pick.setListener(position -> log.add("pick " + position));
        d = show(fm, pick);
        // Item 2 of the adapter is the third title, the same index that is clicked next.
        assertEquals("主治医师", d.getListView().getAdapter().getItem(2));
        clickItem(d, 2);

        SingleChoiceDialog single = CustomDialogBuilder.createSingleChoiceDialog("职称", items, 1, "确定", "取消");
        single.setListener(new SingleChoiceDialog.DialogButtonsClickListener() {
            public void onItemClicked(int position) { log.add("single " + position); }
            public void positiveBtClick() { log.add("single ok"); }
            public void negativeBtClick() { log.add("single cancel"); }
        });
        d = show(fm, single);
        // The preselected index 1 passed to the builder is already the list's checked item before
        // any click.
        assertEquals(1, d.getListView().getCheckedItemPosition());
        // Clicking item 0 reports "single 0", and the positive button then reports "single ok".
        clickItem(d, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MultipleChoiceDialog multiple = CustomDialogBuilder.createMultipleChoiceDialog("科室", new String[]{"外科", "内科"},
                new boolean[]{true, false}, "确定", "取消");
        multiple.setListener(new MultipleChoiceDialog.DialogButtonsClickListener() {
            public void onItemClicked(int position, boolean isChecked) { log.add("multiple " + position + " " + isChecked); }
            public void positiveBtClick() { log.add("multiple ok"); }
            public void negativeBtClick() { log.add("multiple cancel"); }
        });
        d = show(fm, multiple);
        // The initial checked array {true, false} marks item 0 as checked.
        assertTrue(d.getListView().isItemChecked(0));
        // Item 1 starts unchecked, so clicking it reports "1 true". Cancel then logs "multiple
        // cancel".
        clickItem(d, 1);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        CustomViewDialog custom = CustomDialogBuilder.createCustomViewDialog(R.layout.activity_modify_dialog_edit);
        // The custom view dialog passes its inflated view to the listener, which wires the OK
        // button itself.
        custom.setListener(view -> view.findViewById(R.id.activity_modify_dialog_bt_ok).setOnClickListener(v -> log.add("custom ok")));
        d = show(fm, custom);
        d.findViewById(R.id.activity_modify_dialog_bt_ok).performClick();

        FullScreenDialog full = CustomDialogBuilder.createFullScreenDialog(R.layout.view_toast);
        full.setListener(view -> ((TextView) view.findViewById(R.id.toast_msg)).setText("登录成功"));
        // setStyle must come before show, because DialogFragment applies the style when it creates
        // the dialog.
        full.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        // This show overload takes the tag "hint", a 2000 ms duration and a callback that runs
        // when that time ends.
        full.show(fm, "hint", 2000L, () -> log.add("full end"));
        // Commits the show transaction now, so that getDialog returns the created dialog for the
        // checks below.
        fm.executePendingTransactions();
        assertTrue(full.getDialog().isShowing());
        assertEquals("登录成功", text(full.getDialog(), R.id.toast_msg));
        // Once the 2000 ms have passed, the fragment is removed from the manager and "full end" is
        // logged.
        idleFor(2000);
        assertNull(fm.findFragmentByTag("hint"));

        assertEquals(Arrays.asList("confirm", "no", "pick 2", "single 0", "single ok", "multiple 1 true",
                "multiple cancel", "custom ok", "full end"), log);

        // ProgressDialogUtils: the progress dialog shows during a request and goes when the answer comes.
        SignInActivity signIn = launch(SignInActivity.class);
        // Uses a password other than the one that signed in successfully above, so the request
        // ends with an error text. That text is how the end of the request is observed.
        passwordSignIn(signIn, "13800000000", "654321");
        FragmentManager signInFm = signIn.getSupportFragmentManager();
        signInFm.executePendingTransactions();
        // While the request runs, ProgressDialogUtils shows its dialog under the tag "loading".
        DialogFragment progress = (DialogFragment) signInFm.findFragmentByTag("loading");
        assertEquals("登录中", text(progress.getDialog(), R.id.dialog_progress_message));
        waitFor(() -> text(signIn, R.id.activity_signin_tv_error).length() > 0);
        // By the time the error text appears, the loading fragment must be gone.
        assertNull(signInFm.findFragmentByTag("loading"));
    }

    @Test
    public void anHttpErrorStatusReachesTheCallbackAsANetworkError() {
        // A Retrofit client whose base URL lies under missing/, so every call of the service
        // reaches a path that answers with an HTTP error status.
        MedilinksService missing = new Retrofit.Builder().baseUrl(backend.baseUrl() + "missing/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(MedilinksService.class);
        List<String> log = new ArrayList<>();
        // NetworkCallback is constructed with an activity, so a launched MainActivity is passed
        // in.
        missing.queryCategory().enqueue(new NetworkCallback<ResponseEntity<CategoryList>>(launch(MainActivity.class)) {
            @Override
            public void successful(ResponseEntity<CategoryList> entity) {
                log.add("successful");
            }

            @Override
            public void dataError(ResponseEntity<CategoryList> entity) {
                log.add("dataError");
            }

            @Override
            public void networkError() {
                log.add("networkError");
            }
        });
        // Callbacks arrive asynchronously. A single "networkError" entry shows the error status
        // was reported neither as success nor as a data error.
        waitFor(() -> !log.isEmpty());
        assertEquals(Arrays.asList("networkError"), log);
    }
}
