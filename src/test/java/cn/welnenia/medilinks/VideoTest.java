package cn.welnenia.medilinks;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.welnenia.medilinks.data.bean.video.Video;
import cn.welnenia.medilinks.data.bean.video.VideoList;
import cn.welnenia.medilinks.logic.UserController;
import cn.welnenia.medilinks.logic.VideoController;
import cn.welnenia.medilinks.view.activity.BuyIntegralActivity;
import cn.welnenia.medilinks.view.activity.MainActivity;
import cn.welnenia.medilinks.view.activity.RecordActivity;
import cn.welnenia.medilinks.view.activity.list_activity.MyIntegralActivity;
import cn.welnenia.medilinks.view.activity.login.SignInActivity;
import cn.welnenia.medilinks.view.view.BuyIntegralLayout;
import cn.welnenia.medilinks.view.view.video.ChatTabView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recorded, paid and live videos on RecordActivity; my points and buying points. */
public class VideoTest extends AppTest {

    /** Signs in as the account of the data file, as a user does with the password. */
    private static SignInActivity signIn() {
        return signIn("13800000000", "123456");
    }

    private static SignInActivity signIn(String phone, String password) {
        SignInActivity signIn = launch(SignInActivity.class);
        passwordSignIn(signIn, phone, password);
        waitFor(() -> phone.equals(pref("mobile")) && pref("user") != null);
        return signIn;
    }

    /** A request to the backend, as another client would make it, that it must accept; its reply. */
    private static String accepted(String method, String path, String form) throws IOException {
        String reply = request(method, path, form);
        assertTrue(reply, reply.contains("\"code\":\"0\""));
        return reply;
    }

    /** The video of that name as the lists get it: through VideoController, which caches it. */
    private static Video video(Activity host, int type, String name) {
        List<Video> found = new ArrayList<>();
        VideoController controller = new VideoController(host);
        controller.setListener(new VideoController.VideoListCallback() {
            @Override
            public void successful(VideoList result) {
                found.addAll(result.getVideoList());
            }

            @Override
            public void error(String msg) {
            }
        });
        controller.queryVideoList(type, name, null, 0);
        waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    /** Opens the video as the lists do, and creates its surface as the host would. */
    private static ActivityController<RecordActivity> open(Video video) {
        return open(new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra("video", new Gson().toJson(video)));
    }

    /** Opens the video at that row of the home tab's list, as a user taps it there (no list stores a local copy). */
    private static ActivityController<RecordActivity> openFromHome(int position) {
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.view_list_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 29);
        list.scrollToPosition(position);
        idleFor(0);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static ActivityController<RecordActivity> open(Intent intent) {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        createSurface(controller.get());
        return controller;
    }

    private static void createSurface(RecordActivity activity) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.activity_video_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * The playback records the backend stored, as "action@second", sorted: they go out on their
     * own and may arrive in any order. Seconds, since each frame the views ask for moves
     * Robolectric's clock on by 15 ms; the test acts half a second away from whole ones.
     */
    private static List<String> playback() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(backend.recordsJson("playback")).getAsJsonArray()) {
            out.add(e.getAsJsonObject().get("action").getAsString() + "@"
                    + Long.parseLong(e.getAsJsonObject().get("timestamp").getAsString()) / 1000);
        }
        Collections.sort(out);
        return out;
    }

    /** Waits for the player's next tick (a timer of the view, in real time) to show the text. */
    private static void waitForText(Activity a, int id, String expected) {
        waitFor(() -> expected.equals(text(a, id)));
    }

    @Test
    public void recordedVideoPlaysTheAdThenTheChaptersAndResumesWhereItWasLeft() {
        Video video = video(signIn(), 1, "腹腔镜阑尾切除术");
        assertEquals("101", video.getId());
        ActivityController<RecordActivity> controller = open(video);
        RecordActivity record = controller.get();

        // the ad first (5 s), counting down, with the seek bar off; then the first chapter (120 s)
        idleFor(500);
        waitForText(record, R.id.video_status_ads, "正在为您播放广告, 剩余4秒");
        SeekBar seekBar = record.findViewById(R.id.view_media_controller_seekbar);
        assertFalse(seekBar.isEnabled());
        idleFor(5000);
        assertEquals(View.GONE, record.findViewById(R.id.video_status_ads).getVisibility());
        assertEquals(120000, seekBar.getMax());
        assertTrue(seekBar.isEnabled());

        // pause, play again, seek to 60.5 s
        Button play = record.findViewById(R.id.view_media_controller_play);
        idleFor(10000);
        play.performClick();
        assertEquals(record.getString(R.string.view_media_controller_play), play.getText().toString());
        idleFor(3000);
        play.performClick();
        assertEquals(record.getString(R.string.view_media_controller_pause), play.getText().toString());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60500);
        seek.onStopTrackingTouch(seekBar);
        waitForText(record, R.id.view_media_controller_time, "00:59");

        // completion moves on to the second chapter (300 s); a chapter tap plays that chapter
        idleFor(60000);
        assertEquals(300000, seekBar.getMax());
        ((TabHost) record.findViewById(R.id.tabhost)).setCurrentTab(2);
        RecyclerView chapters = record.findViewById(R.id.view_chapter_tab_rv);
        idleFor(0);
        assertEquals("术前准备", text(chapters.getChildAt(0), R.id.record_chapter_name));
        chapters.getChildAt(0).performClick();
        idleFor(30500);
        waitForText(record, R.id.view_media_controller_time, "01:29");

        // leaving part-way reports the exit and keeps the position
        controller.pause().stop().destroy();
        idleFor(1000);
        waitFor(() -> playback().size() >= 9);
        assertEquals(Arrays.asList("0@0", "0@0", "0@0", "0@0", "0@10", "1@10", "1@30", "2@10", "3@30"), playback());
        assertEquals(30, record.getSharedPreferences("medilinks", 0).getLong("101", 0) / 1000);

        // reopened: the ad, then the offer to go on from there
        controller = open(video);
        record = controller.get();
        idleFor(5500);
        assertEquals("您上次观看至00:00:30处", text(record, R.id.video_status_tv_last));
        record.findViewById(R.id.video_status_bt_last).performClick();
        assertEquals(View.GONE, record.findViewById(R.id.video_status_last).getVisibility());
        waitForText(record, R.id.view_media_controller_time, "01:29");
        controller.pause().stop().destroy();
    }

    /** Runs the main looper's tasks one at a time until the player shows that a clip loads. */
    private static void untilLoading(RecordActivity record) {
        while (record.findViewById(R.id.video_status_msg).getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void theFirstChapterLoadsAfterTheAdEndsOrFailsAndIsReportedPlayedOnlyOncePlaying() {
        Video video = video(signIn(), 1, "腹腔镜阑尾切除术");
        // the ad ends and the first chapter loads: a play tap meanwhile reports no play of its own
        ActivityController<RecordActivity> controller = open(video);
        RecordActivity record = controller.get();
        idleFor(500);
        untilLoading(record);
        record.findViewById(R.id.view_media_controller_play).performClick();
        idleFor(2500);
        controller.pause().stop().destroy();
        idleFor(1000);
        waitFor(() -> playback().size() >= 4 && playback().contains("3@2"));
        assertEquals(Arrays.asList("0@0", "0@0", "1@2", "3@2"), playback());

        // an ad that the player cannot open (no address) or parse: the first chapter (120 s) follows
        for (String ad : Arrays.asList("", "ads/1.mp4")) {
            JsonObject json = new Gson().toJsonTree(video).getAsJsonObject();
            json.getAsJsonArray("adsList").get(0).getAsJsonObject().addProperty("adsUrl", ad);
            controller = open(new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("video", json.toString()));
            idleFor(500);
            assertEquals(120000, ((SeekBar) controller.get().findViewById(R.id.view_media_controller_seekbar)).getMax());
            controller.pause().stop().destroy();
            idleFor(1000);
        }
    }

    @Test
    public void turnedWhilePlayingTheChapterGoesOnFromThere() {
        ActivityController<RecordActivity> controller = open(video(signIn(), 1, "腹腔镜阑尾切除术"));
        idleFor(500 + 5000 + 30000);
        RuntimeEnvironment.setQualifiers("+land");
        RecordActivity record = controller.configurationChange().get();
        createSurface(record);
        idleFor(1000);
        waitForText(record, R.id.view_media_controller_time, "01:28");
        controller.pause().stop().destroy();
    }

    /** Opens the toolbar's menu (favourite, share) and taps the item. */
    private static String menu(RecordActivity record, int item) {
        record.findViewById(R.id.toolbar_menu).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String label = (String) items.getAdapter().getItem(item);
        items.performItemClick(null, item, item);
        return label;
    }

    @Test
    public void recordedVideoPageShowsItsTabsOffersFavouriteAndShareAndTurnsToLandscape() {
        Video video = video(signIn(), 1, "腹腔镜阑尾切除术");
        ActivityController<RecordActivity> controller = open(video);
        RecordActivity record = controller.get();
        assertEquals("腹腔镜阑尾切除术", text(record, R.id.tootlbar_titile));
        assertEquals("腹腔镜阑尾切除术完整手术录像，含术前讨论与术后总结。", text(record, R.id.operation_desc));
        assertEquals("姓名: 王建国\n\n医院: 仁和医院\n\n科室: 普外科\n\n职称: 主任医师", text(record, R.id.doctor_desc));
        waitForText(record, R.id.patient_first, "姓名: 刘某");
        assertEquals("过敏史: 青霉素过敏", text(record, R.id.patient_fifth));
        assertEquals("诊治方案: 腹腔镜手术", text(record, R.id.treatment_fifth));
        TabHost tabs = record.findViewById(R.id.tabhost);
        assertEquals("节目章节", text(shadowOf(shadowOf(tabs).getSpecByTag("2")).getIndicatorAsView(), R.id.tab_text));

        // favourite, and back
        assertEquals("收藏", menu(record, 0));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", record.getVideoController().getVideoFromLocal("101").getIsColl());
        assertEquals("取消收藏", menu(record, 0));
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", record.getVideoController().getVideoFromLocal("101").getIsColl());

        // share: WeChat is not installed; another target reports the share's failure
        assertEquals("分享", menu(record, 1));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_wechat).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        menu(record, 1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("分享失败"));

        // the scale button turns to landscape, where only the video shows; back returns
        createSurface(record);
        record.findViewById(R.id.video_status_scale).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, record.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        record = controller.configurationChange().get();
        assertNull(record.findViewById(R.id.tabhost));
        assertEquals(View.VISIBLE, record.findViewById(R.id.video_status_back).getVisibility());
        createSurface(record);
        idleFor(1000);
        assertEquals(record.getString(R.string.view_media_controller_pause), text(record, R.id.view_media_controller_play));
        record.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, record.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        record = controller.configurationChange().get();
        assertNotNull(shadowOf((TabHost) record.findViewById(R.id.tabhost)).getSpecByTag("2"));
        controller.pause().stop().destroy();
    }

    /** Waits for the player's tick to show the buy view, taps it and returns the dialog. */
    private static View buyDialog(RecordActivity record) {
        waitFor(() -> record.findViewById(R.id.video_status_not_buy).getVisibility() == View.VISIBLE);
        record.findViewById(R.id.video_status_bt_buy).performClick();
        waitFor(() -> record.getSupportFragmentManager().findFragmentByTag("edittext") != null);
        idleFor(0);
        return ((DialogFragment) record.getSupportFragmentManager().findFragmentByTag("edittext")).getView();
    }

    @Test
    public void paidVideoStopsAtTheBuyViewUntilBoughtWithEnoughPoints() throws IOException {
        // a second user, registered elsewhere, with no points
        accepted("POST", "member/sendVerCode", "mobile=13900000001");
        accepted("POST", "member/userRegister", "mobile=13900000001&passwd=654321&province=BJ&city=BJ&status=0&client=0");
        accepted("POST", "member/userCompleteInfo", "mobile=13900000001&name=Li&hospital=H&department=D&title=T&email=li@example.com");
        signIn("13900000001", "654321");
        ActivityController<RecordActivity> controller = openFromHome(18);
        RecordActivity record = controller.get();
        assertEquals("腹股沟疝修补术", text(record, R.id.tootlbar_titile));
        // after the ad, the first chapter plays under the buy view; the second is stopped
        idleFor(5000 + 120000 + 2500);
        waitForText(record, R.id.view_media_controller_play, record.getString(R.string.view_media_controller_play));
        View dialog = buyDialog(record);
        assertEquals("需要点数: 20", text(dialog, R.id.dialog_video_need_points));
        assertEquals("剩余点数: 0", text(dialog, R.id.dialog_video_left_points));
        dialog.findViewById(R.id.dialog_pay).performClick();
        assertEquals("对不起，您的点数不足，请先充值!", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.dialog_buy_integral).performClick();
        next(record, BuyIntegralActivity.class);
        controller.pause().stop().destroy();

        // the account with 100 points buys it: the backend charges 20 and keeps the purchase
        signIn();
        controller = openFromHome(18);
        record = controller.get();
        idleFor(5500);
        dialog = buyDialog(record);
        assertEquals("剩余点数: 100", text(dialog, R.id.dialog_video_left_points));
        dialog.findViewById(R.id.dialog_pay).performClick();
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", record.getVideoController().getVideoFromLocal("103").getIsBuy());
        int[] balance = {-1};
        new UserController(record).queryQueryUserPoint(point -> balance[0] = point);
        waitFor(() -> balance[0] == 80);
        Video video = video(record, 1, "腹股沟疝修补术");
        assertEquals("1", video.getIsBuy());
        assertEquals(record.getString(R.string.view_media_controller_pause), text(record, R.id.view_media_controller_play));
        assertEquals(View.GONE, record.findViewById(R.id.video_status_not_buy).getVisibility());
        controller.pause().stop().destroy();
        idleFor(1000);

        // reopened from a list, it stays unlocked: past the first chapter it goes on playing
        controller = open(video);
        RecordActivity reopened = controller.get();
        idleFor(5000 + 120000 + 2500);
        waitForText(reopened, R.id.view_media_controller_time, "04:57");
        assertEquals(reopened.getString(R.string.view_media_controller_pause), text(reopened, R.id.view_media_controller_play));
        assertEquals(View.GONE, reopened.findViewById(R.id.video_status_not_buy).getVisibility());
        controller.pause().stop().destroy();
    }

    /** The chat rows on screen, as "account:message". */
    private static List<String> chatRows(RecordActivity record) {
        idleFor(0);
        RecyclerView list = record.findViewById(R.id.chat_rv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.chat_user) + text(list.getChildAt(i), R.id.chat_msg));
        }
        return rows;
    }

    @Test
    public void liveVideoPlaysTheStreamAndChatsInItsRoom() throws IOException {
        Video video = video(signIn(), 0, "腹腔镜胆囊切除术直播");
        assertEquals("rtmp://127.0.0.1/live/1", video.getRealtimeVideo().getHttpPullUrl());
        ActivityController<RecordActivity> controller = open(video);
        RecordActivity record = controller.get();
        idleFor(0);
        assertEquals(View.GONE, record.findViewById(R.id.video_status_msg).getVisibility());
        assertEquals(record.getString(R.string.view_media_controller_pause), text(record, R.id.view_media_controller_play));
        assertEquals(View.INVISIBLE, record.findViewById(R.id.view_media_controller_seekbar).getVisibility());

        // the chat: a token from the backend for the stored phone, the room entered
        waitFor(() -> !chatRows(record).isEmpty());
        assertEquals(Arrays.asList("13800000000:进入聊天室"), chatRows(record));
        String token = JsonParser.parseString(accepted("GET", "common/queryChatToken?mobile=13800000000", null))
                .getAsJsonObject().get("result").getAsString();
        assertEquals(token, pref("yunxin_token"));
        assertEquals("13800000000", pref("yunxin_user"));
        TabHost tabs = record.findViewById(R.id.tabhost);
        assertEquals("用户互动", text(shadowOf(shadowOf(tabs).getSpecByTag("2")).getIndicatorAsView(), R.id.tab_text));
        tabs.setCurrentTab(2);
        assertEquals(View.VISIBLE, record.findViewById(R.id.chat_ll_msg).getVisibility());

        // send: an empty message is not sent; a typed one shows and stays in the room's history
        EditText input = record.findViewById(R.id.chat_et_msg);
        input.requestFocus();
        shadowOf(record).setCurrentFocus(input);
        record.findViewById(R.id.chat_bt_send).performClick();
        assertEquals(1, chatRows(record).size());
        input.setText("请问术中出血多少");
        record.findViewById(R.id.chat_bt_send).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("13800000000:请问术中出血多少", chatRows(record).get(1));
        // another member's message reaches the room's observers
        ChatRoomMessage other = ChatRoomMessageBuilder.createChatRoomTextMessage("1001", "约50毫升");
        other.setFromAccount("13900000009");
        NIMClient.getService(ChatRoomService.class).sendMessage(other, false);
        waitFor(() -> chatRows(record).contains("13900000009:约50毫升"));

        // turned to landscape and back, the page pulls the history count it saved
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        RuntimeEnvironment.setQualifiers("+port");
        RecordActivity back = controller.configurationChange().visible().get();
        waitFor(() -> chatRows(back).size() == 4);
        assertEquals(Arrays.asList("13800000000:请问术中出血多少", "13900000009:约50毫升", "13800000000:离开聊天室",
                "13800000000:进入聊天室"), chatRows(back));
        controller.pause().stop().destroy();
    }

    @Test
    public void aChatRestoredOverAnEmptyRoomShowsItsEntryAndNoLongerListensOnceLeft() {
        Video video = video(signIn(), 0, "脊柱侧弯矫形术直播");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("video", new Gson().toJson(video));
        // restored with a count of messages while the room has no history yet
        Bundle saved = new Bundle();
        saved.putInt("history_msgs", 2);
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class, intent).setup(saved);
        RecordActivity record = controller.get();
        waitFor(() -> !chatRows(record).isEmpty());
        assertEquals(Arrays.asList("13800000000:进入聊天室"), chatRows(record));
        ChatTabView left = record.findViewById(R.id.tabview32);
        controller.pause().stop().destroy();

        // opened again: the room's messages reach the new chat only
        controller = open(intent);
        RecordActivity again = controller.get();
        waitFor(() -> !chatRows(again).isEmpty());
        ChatRoomMessage other = ChatRoomMessageBuilder.createChatRoomTextMessage("1004", "开始了吗");
        other.setFromAccount("13900000009");
        NIMClient.getService(ChatRoomService.class).sendMessage(other, false);
        waitFor(() -> chatRows(again).contains("13900000009:开始了吗"));
        assertEquals(1, left.getMsgCount());
        controller.pause().stop().destroy();
    }

    /** The points list's rows on screen: the balance, then "name time points" of each purchase. */
    private static List<String> pointRows(MyIntegralActivity integral) {
        idleFor(0);
        RecyclerView list = integral.findViewById(R.id.activity_integral_rv);
        List<String> rows = new ArrayList<>();
        rows.add(text(list.getChildAt(0), R.id.item_my_integral));
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String time = text(row, R.id.item_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? "time" : "?";
            rows.add(text(row, R.id.item_name) + " " + time + " " + text(row, R.id.item_integral));
        }
        return rows;
    }

    /** How many replies of the backend's endpoint the app has logged. */
    private static long replies(String endpoint) {
        return ShadowLog.getLogsForTag("MedilinksLog").stream().filter(l -> l.msg.contains("/inf/" + endpoint + "?")).count();
    }

    /** Pulls the list down from its top, as a finger does. */
    private static void pull(RecyclerView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void myPointsShowTheBalanceAndPurchasesAndBuyingPointsEndsUnpaid() throws IOException {
        signIn();
        MyIntegralActivity integral = launch(MyIntegralActivity.class);
        RecyclerView list = integral.findViewById(R.id.activity_integral_rv);
        waitFor(() -> replies("member/userConsumeList") == 1 && pointRows(integral).equals(Arrays.asList("100")));

        // no purchases: a pull gets both replies and ends, so the next one reloads the list
        pull(list);
        waitFor(() -> replies("member/userConsumeList") == 2 && replies("member/userPoint") == 2);
        // a video bought from another client meanwhile: the next pull shows it and the new balance
        accepted("GET", "member/userConsume?uid=10001&type=0&vid=103&price=0&points=-20", null);
        pull(list);
        waitFor(() -> pointRows(integral).equals(Arrays.asList("80", "腹股沟疝修补术 time -20")));

        // buying points: the backend's prices in the grid, one chosen at a time
        integral.findViewById(R.id.activity_integral_bt_buy).performClick();
        BuyIntegralActivity buy = next(integral, BuyIntegralActivity.class);
        BuyIntegralLayout grid = buy.findViewById(R.id.activity_buy_integral_layout);
        waitFor(() -> grid.getChildCount() == 4);
        idleFor(0);
        assertEquals("10点\n¥1", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("500点\n¥50", ((TextView) grid.getChildAt(3)).getText().toString());
        // a cell narrower than its place is centred once, with no layout pass after the last
        int padding = grid.getChildAt(0).getPaddingLeft();
        idleFor(100);
        assertTrue(padding > 0 && padding == grid.getChildAt(0).getPaddingLeft() && !grid.isLayoutRequested());
        buy.findViewById(R.id.activity_buy_integral_bt_alipay).performClick();
        assertEquals("请选择要购买的点数", ShadowToast.getTextOfLatestToast());
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        assertEquals(2, grid.getCheck());
        assertFalse(grid.getChildAt(1).isActivated());

        // Alipay: an order from the backend, the payment answers unpaid; the balance stays
        buy.findViewById(R.id.activity_buy_integral_bt_alipay).performClick();
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        int[] balance = {-1};
        new UserController(buy).queryQueryUserPoint(point -> balance[0] = point);
        waitFor(() -> balance[0] == 80);
        // WeChat: an order from the backend, and WeChat is not installed
        buy.findViewById(R.id.activity_buy_integral_bt_wechat).performClick();
        waitFor(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
