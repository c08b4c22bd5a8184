/*
 * Drives PlayerActivity as a user would, opened through CordovaHost against a ShopBackend. After
 * each step it checks views, toasts, SDK log lines and backend logs. Every step ends with
 * CordovaHost.settle, so the screen's looper and thread-pool work has finished before the asserts
 * run. Camera SDK callbacks are imitated by posting messages straight into the screen's handler,
 * and SDK calls are observed as log lines under the EZOpenSDK tag. Taps wait 201 ms first, so the
 * screen's 200 ms click guard does not drop them.
 */
package com.evnevo.plugin.ezviz;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.videogo.errorlayer.ErrorInfo;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Calendar;

import cordova.CordovaHost;
import luwu.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PlayerActivityTest {
    private ShopBackend backend;
    private CordovaHost host;
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;
    private FakeR r;

    @Before
    public void startBackend() throws Exception {
        backend = ShopBackend.start(0, "tk", "9", Paths.get("stubs/backend/luwu/cameras.tsv"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Opens the screen through initSdk with the shop's fields, each pair of extra arguments
     * overriding one.
     */
    private void open(Object... fields) throws Exception {
        // The defaults name shop 1001 with all three rights on and no deviceCode, so the screen
        // loads the shop's camera list.
        JSONObject json = new JSONObject().put("ezAppKey", "key").put("ezToken", "ez").put("tenantId", "9").put("shopId", "1001")
                .put("shopName", "示例门店").put("url", backend.url()).put("token", "tk").put("prefix", "p")
                .put("canCheck", true).put("canTalk", true).put("canReplay", true);
        // Extra arguments come in key and value pairs, and a later put replaces the default; for
        // example, open("token", "wrong") sends the wrong token.
        for (int i = 0; i < fields.length; i += 2) {
            json.put((String) fields[i], fields[i + 1]);
        }
        // Each call builds a new host and screen, so a test may open several times, and the fields
        // always refer to the latest opening.
        host = new CordovaHost();
        host.exec("initSdk", json.toString());
        controller = host.openPlayer();
        player = controller.get();
        r = new FakeR(player);
        // Waits past the click guard before the screen's start-up work is run.
        Thread.sleep(201);
        CordovaHost.settle(player);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String id) {
        // Looks the view up by name through FakeR, as the screen does; the cast is unchecked and
        // fails only where the value is used.
        return (T) player.findViewById(r.getId(id));
    }

    /**
     * A tap as a user makes it, after the 200 ms click guard.
     */
    private void tap(String id) throws Exception {
        tap(view(id));
    }

    private void tap(View view) throws Exception {
        // Sleeps past the 200 ms guard so that back-to-back taps are never dropped as a double
        // tap, then settles so the tap's effects are visible.
        Thread.sleep(201);
        view.performClick();
        CordovaHost.settle(player);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int visibility(String id) {
        return view(id).getVisibility();
    }

    private int image(String id) {
        // Returns the resource id the drawable was created from, so a test can tell which icon is
        // set, such as ic_player_play after stopping.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private View row(String list, int position) {
        // Works only for positions the RecyclerView has laid out, since other positions have no
        // view holder.
        return ((RecyclerView) view(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private int rows(String list) {
        return ((RecyclerView) view(list)).getAdapter().getItemCount();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean logged(String command) {
        // Matches any line logged so far under the EZOpenSDK tag, so a command logged earlier in
        // the same test also counts.
        return ShadowLog.getLogsForTag("EZOpenSDK").stream().anyMatch(log -> log.msg.contains(command));
    }

    /**
     * A message from the camera SDK to the screen's handler.
     */
    private void report(int what, int errorCode) throws Exception {
        // The screen's handler is private, so reflection reaches it; the message carries an
        // ErrorInfo with the given code and an empty description.
        Field field = PlayerActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        ((Handler) field.get(player)).obtainMessage(what, new ErrorInfo(errorCode, "")).sendToTarget();
        CordovaHost.settle(player);
    }

    private void touch(View view, int action, long time, float x, float y) throws Exception {
        // Uses the same time as both the down time and the event time, so each touch is placed at
        // the given point and moment.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        CordovaHost.settle(player);
    }

    @Test
    public void listsTheShopsCamerasPlaysTheFirstAndLogsIt() throws Exception {
        open();
        assertEquals("示例门店", text("tv_shop_name"));
        assertEquals(4, rows("rclv_player"));
        assertEquals("收银台", ((TextView) row("rclv_player", 0).findViewById(r.getId("tv_camera_name"))).getText().toString());
        // The playing camera's row hides its rl_bg_def overlay while the other rows show it, as
        // the camera-tap test checks.
        assertEquals(View.INVISIBLE, row("rclv_player", 0).findViewById(r.getId("rl_bg_def")).getVisibility());
        assertEquals(r.getDrawable("ic_player_pause"), image("btn_player_play"));
        // Starting the first camera posts one play log to the backend that names its full code.
        assertEquals(1, backend.logs.size());
        assertTrue(backend.logs.get(0).contains("\"cameraCode\":\"E10000001_1\"") && backend.logs.get(0).contains("\"mode\":\"play\""));
    }

    @Test
    public void failedCameraListsAreToasted() throws Exception {
        // A wrong token fails the camera list, and shop 9999 returns an empty one; each case
        // raises its own toast.
        open("token", "wrong");
        assertEquals("获取门店摄像头列表失败", toast());
        open("shopId", "9999");
        assertEquals("该门店下无摄像头", toast());
        assertEquals(0, rows("rclv_player"));
    }

    @Test
    public void aGivenDeviceCodePlaysThatCameraWithoutAList() throws Exception {
        // With a device code, the screen plays that camera at once and hides the search box, since
        // no list is loaded.
        open("deviceCode", "S9_2");
        assertEquals(0, rows("rclv_player"));
        assertEquals(View.INVISIBLE, visibility("et_search"));
        assertTrue(logged("S9_2 startRealPlay"));
    }

    @Test
    public void playButtonStopsAndStartsAndTheScreenPausesPlay() throws Exception {
        open();
        tap("btn_player_play");
        assertEquals(r.getDrawable("ic_player_play"), image("btn_player_play"));
        tap("btn_player_play");
        assertEquals(r.getDrawable("ic_player_pause"), image("btn_player_play"));
        // Pausing the screen stops play and resuming restarts it, and the play icon follows each
        // change.
        controller.pause();
        assertEquals(r.getDrawable("ic_player_play"), image("btn_player_play"));
        controller.resume();
        CordovaHost.settle(player);
        assertEquals(r.getDrawable("ic_player_pause"), image("btn_player_play"));
        // The test expects three play logs in all, across opening, the second tap and resuming.
        assertEquals(3, backend.logs.size());
        // A what=127 report makes the loading text show a percentage between 80 and 99.
        report(127, 0);
        assertTrue(text("tv_loading_progress"), text("tv_loading_progress").matches("(8|9)\\d%"));
    }

    @Test
    public void liveFailureTextFollowsTheErrorCode() throws Exception {
        open();
        // Code 400035 clears the tips text, and an unlisted code shows a generic text with the
        // code in brackets.
        String[][] cases = {{"400034", "连接设备失败"}, {"380045", "设备取流连接数已满"}, {"400901", "设备不存在"},
                {"400035", ""}, {"12345", "播放失败(12345)"}};
        for (String[] c : cases) {
            report(103, Integer.parseInt(c[0]));
            assertEquals(c[0], c[1], text("tv_loading_tips"));
            assertEquals(View.VISIBLE, visibility("tv_loading_tips"));
        }
        // With no active network, tapping play shows the network text instead of playing.
        shadowOf(player.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap("btn_player_play");
        assertEquals("网络不可用，播放失败", text("tv_loading_tips"));
        // Code 400902 closes the screen instead of showing a text.
        report(103, 400902);
        assertTrue(player.isFinishing());
    }

    @Test
    public void tappingACameraPlaysItAndSearchFiltersTheList() throws Exception {
        open();
        // Tapping the second row releases the first camera, starts the second and moves the
        // overlay between the two rows.
        tap(row("rclv_player", 1));
        assertTrue(logged("E10000002_1 startRealPlay"));
        assertTrue(logged("E10000001_1 release"));
        assertEquals(View.VISIBLE, row("rclv_player", 0).findViewById(r.getId("rl_bg_def")).getVisibility());
        assertEquals(View.INVISIBLE, row("rclv_player", 1).findViewById(r.getId("rl_bg_def")).getVisibility());
        EditText search = view("et_search");
        // The search filters the list by name as the text changes: two of the four names contain
        // the query, and clearing it restores all four.
        search.setText("仓库");
        assertEquals(2, rows("rclv_player"));
        search.setText("");
        assertEquals(4, rows("rclv_player"));
    }

    @Test
    public void qualityPanelShowsOnOneTapAndSwitchesTheLevel() throws Exception {
        open();
        // The panel offers only the levels other than the current one, so at the start hd is
        // offered while fluent and super hd are hidden.
        tap("btn_player_quality");
        assertEquals(View.VISIBLE, visibility("ll_quality"));
        assertEquals(View.VISIBLE, visibility("tv_quality_hd"));
        assertEquals(View.GONE, visibility("tv_quality_fluent"));
        assertEquals(View.GONE, visibility("tv_quality_super_hd"));
        // Choosing hd sets level 2 on the camera, restarts play at 1280x720 and relabels the
        // button.
        tap("tv_quality_hd");
        assertEquals(View.INVISIBLE, visibility("ll_quality"));
        assertEquals("高清", text("btn_player_quality"));
        assertTrue(logged("setVideoLevel E10000001_1 level=2"));
        assertTrue(logged("E10000001_1 startRealPlay 1280x720"));
        tap("btn_player_quality");
        assertEquals(View.VISIBLE, visibility("tv_quality_fluent"));
        assertEquals(View.GONE, visibility("tv_quality_hd"));
        // A tap on the quality button while the panel is open hides the panel again.
        tap("btn_player_quality");
        assertEquals(View.INVISIBLE, visibility("ll_quality"));
    }

    @Test
    public void voiceButtonMutesAndUnmutes() throws Exception {
        open();
        // Muting shows the off icon and logs closeSound, and unmuting restores the icon.
        tap("btn_player_voice");
        assertEquals(r.getDrawable("ic_player_voice_off"), image("btn_player_voice"));
        assertTrue(logged("closeSound"));
        tap("btn_player_voice");
        assertEquals(r.getDrawable("ic_player_voice"), image("btn_player_voice"));
    }

    @Test
    public void fullScreenSwitchesToTheTopBarAndBack() throws Exception {
        open();
        tap("btn_player_fullscreen");
        // Requesting landscape only records the request, so the test delivers the landscape
        // configuration itself to make the screen switch to its top bar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        Configuration config = new Configuration(player.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, visibility("rl_player_top"));
        assertEquals(View.INVISIBLE, visibility("rl_player_bottom"));
        tap("btn_player_fullback");
        // Leaving full screen requests portrait, and the portrait configuration brings the bottom
        // bar back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.INVISIBLE, visibility("rl_player_top"));
        assertEquals(View.VISIBLE, visibility("rl_player_bottom"));
    }

    @Test
    public void panStartsAndStopsThePressedDirectionOnlyWhilePlaying() throws Exception {
        open();
        tap("ll_player_pan");
        assertEquals(View.VISIBLE, visibility("rl_pan_control"));
        long now = SystemClock.uptimeMillis();
        // Pressing left shows the left background and indicator and starts the LEFT move; lifting
        // restores the plain background and stops the move.
        touch(view("view_pan_left"), MotionEvent.ACTION_DOWN, now, 1, 1);
        assertEquals(r.getDrawable("ptz_left"), shadowOf(view("rl_pan_bg").getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility("view_left_d"));
        assertEquals(View.INVISIBLE, visibility("view_top_d"));
        assertTrue(logged("controlPTZ E10000001_1 LEFT START"));
        touch(view("view_pan_left"), MotionEvent.ACTION_UP, now, 1, 1);
        assertEquals(r.getDrawable("ptz_bg"), shadowOf(view("rl_pan_bg").getBackground()).getCreatedFromResId());
        assertTrue(logged("controlPTZ E10000001_1 LEFT STOP"));
        // While the pan panel is open, other buttons only raise a toast.
        tap("btn_player_voice");
        assertEquals("使用云台中，无法进行其他操作!", toast());
        tap("btn_pan_close");
        assertEquals(View.GONE, visibility("rl_pan_control"));
        // Once play is stopped, the pan button only raises a toast and leaves the panel closed.
        tap("btn_player_play");
        tap("ll_player_pan");
        assertEquals("播放器暂未播放", toast());
        assertEquals(View.GONE, visibility("rl_pan_control"));
    }

    @Test
    public void talkAsksForTheMicrophoneThenOpensThePanelUntilClosed() throws Exception {
        open();
        tap("ll_player_talk");
        // Without the microphone permission, the first tap asks for it instead of opening the
        // panel.
        assertEquals(PlayerActivity.REQUEST_PERMISSIONS_CODE, shadowOf(player).getLastRequestedPermission().requestCode);
        // The denial is fed in directly, and it raises a toast saying the recording permission is
        // needed.
        player.onRequestPermissionsResult(666, PlayerActivity.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要申请录音权限!", toast());
        // Granting the permission lets the next tap open the talk panel; closing the panel logs
        // stopVoiceTalk.
        shadowOf(player.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap("ll_player_talk");
        assertEquals(View.VISIBLE, visibility("rl_talk"));
        tap("btn_player_voice");
        assertEquals("对讲中，无法进行其他操作!", toast());
        tap("btn_talk_close");
        assertEquals(View.GONE, visibility("rl_talk"));
        assertTrue(logged("stopVoiceTalk"));
    }

    @Test
    public void talkFailureToastFollowsTheErrorCode() throws Exception {
        open();
        // Some codes map to a fixed text and others to a text with the code in brackets, as each
        // case lists; the talk panel stays closed throughout.
        String[][] cases = {{"360001", "对讲请求超时(360001)"}, {"382102", "对讲网络异常(382102)"}, {"400904", "设备正在对讲中"},
                {"400905", "设备开启了隐私遮蔽，无法对讲"}, {"510000", "设备不支持对讲(510000)"}, {"7", "开启对讲失败(7)"}};
        for (String[] c : cases) {
            // Reports what=114 with each code.
            report(114, Integer.parseInt(c[0]));
            assertEquals(c[1], toast());
        }
        assertEquals(View.GONE, visibility("rl_talk"));
    }

    @Test
    public void replayListsTheDaysRecordingsAndPlaysSeeksPausesAndReturnsToLive() throws Exception {
        open();
        tap("ll_player_replay");
        // In replay, the toggle's text changes and the progress bar is shown.
        assertEquals("直播", text("tv_player_replay"));
        assertEquals(View.VISIBLE, visibility("ll_player_progress"));
        tap("tv_player_replay_date");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.MARCH, 2);
        Thread.sleep(201);
        // Waits past the guard before confirming the date, as a tap would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CordovaHost.settle(player);
        assertEquals("2026-03-02", text("tv_player_replay_date"));
        // The day is listed as half-hour recordings: 48 rows of 30 minutes cover 24 hours, and
        // each row's length, 00:30:00, is the bar's span.
        assertEquals(48, rows("rclv_player"));
        assertEquals("00:00--00:30", ((TextView) row("rclv_player", 0).findViewById(r.getId("tv_camera_name"))).getText().toString());
        assertEquals("00:30:00", text("tv_time_end"));
        // Loading the day posts a log that names the first recording's time range.
        assertTrue(backend.logs.get(backend.logs.size() - 1).contains("\"fileTime\":\"2026-03-02 00:00:00_2026-03-02 00:30:00\""));

        tap(row("rclv_player", 1));
        // Row 1 starts at 00:30, so playback starts there.
        assertTrue(logged("startPlayback Mon Mar 02 00:30:00"));
        tap("btn_player_play");
        assertEquals(r.getDrawable("ic_player_play"), image("btn_player_play"));
        assertTrue(logged("pausePlayback"));
        tap("btn_player_play");
        assertEquals(r.getDrawable("ic_player_pause"), image("btn_player_play"));
        SeekBar bar = view("sb_player");
        // 250 on the bar stands for 450 s of the 30-minute file, read 00:07:30; on release, the
        // player seeks to row 1's 00:30:00 start plus that, giving 00:37:30.
        bar.setProgress(250);
        assertEquals("00:07:30", text("tv_time_start"));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(logged("seekPlayback Mon Mar 02 00:37:30"));

        // In replay, the quality, pan and talk buttons only raise a toast.
        tap("btn_player_quality");
        assertEquals("回放时无法切换视频质量", toast());
        tap("ll_player_pan");
        assertEquals("回放时无法使用云台功能", toast());
        tap("ll_player_talk");
        assertEquals("回放时无法喊话!", toast());
        // Going back to live restores the four-camera list and live play.
        tap("ll_player_replay");
        assertEquals("回放", text("tv_player_replay"));
        assertEquals(4, rows("rclv_player"));
        assertEquals(r.getDrawable("ic_player_pause"), image("btn_player_play"));
    }

    @Test
    public void replayTsOpensReplayOnItsRecordingAtItsOffset() throws Exception {
        // Yesterday at 10:15 falls in the 10:00 to 10:30 recording, which is row 20 of 48 (10 ×
        // 2), 15 minutes in.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 15);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        open("replayTs", day.getTimeInMillis());
        assertEquals("直播", text("tv_player_replay"));
        assertEquals("00:15:00", text("tv_time_start"));
        assertEquals("00:30:00", text("tv_time_end"));
        // Fifteen minutes of thirty is half the bar, shown as 500, and row 20 is the highlighted
        // one.
        assertEquals(500, ((SeekBar) view("sb_player")).getProgress());
        assertEquals(View.INVISIBLE, row("rclv_player", 20).findViewById(r.getId("rl_bg_def")).getVisibility());
    }

    @Test
    public void replayFailureTextFollowsTheErrorCode() throws Exception {
        open();
        tap("ll_player_replay");
        // Known codes map to fixed texts and others to a generic text with the code; each text
        // shows both as a toast and in the tips.
        String[][] cases = {{"380209", "连接服务器失败"}, {"2004", "连接设备失败"}, {"400003", "设备不在线"},
                {"381102", "设备连接错误"}, {"99", "回放失败(99)"}};
        for (String[] c : cases) {
            // Reports what=206 with each code.
            report(206, Integer.parseInt(c[0]));
            assertEquals(c[1], toast());
            assertEquals(c[1], text("tv_loading_tips"));
        }
    }

    @Test
    public void screenshotIsUploadedAndShownUntilDeleted() throws Exception {
        open();
        // The screenshot is uploaded and listed in the file strip; deleting the only entry hides
        // the strip.
        tap("ll_player_screenshot");
        assertEquals(View.VISIBLE, visibility("ll_player_file"));
        assertEquals(1, rows("rclv_file"));
        tap(row("rclv_file", 0).findViewById(r.getId("iv_file_delete")));
        assertEquals(0, rows("rclv_file"));
        assertEquals(View.GONE, visibility("ll_player_file"));
    }

    @Test
    public void screenshotFailuresAreToasted() throws Exception {
        // With a wrong token, fetching the upload credential fails and its toast shows.
        open("deviceCode", "S9", "token", "wrong");
        tap("ll_player_screenshot");
        assertEquals("获取华为云桶秘钥失败", toast());
        // An upload failure is reported straight to the handler to check its toast.
        report(EzvizUtils.MSG_UPLOAD_FAILED, 0);
        assertEquals("上传文件失败", toast());
        // An empty prefix is refused before any upload.
        open("prefix", "");
        tap("ll_player_screenshot");
        assertEquals("截图失败，华为云桶参数不能为空", toast());
        // With play stopped, a screenshot is refused because the player is not ready.
        tap("btn_player_play");
        tap("ll_player_screenshot");
        assertEquals("播放器还未初始化完成", toast());
        assertEquals(View.GONE, visibility("ll_player_file"));
    }

    @Test
    public void checkReturnsTheUploadedImagesToJavaScript() throws Exception {
        open();
        // Check uploads a screenshot and closes the screen; returnResult then hands the screen's
        // result to the plug-in.
        tap("ll_player_check");
        assertTrue(player.isFinishing());
        host.returnResult(player);
        String answer = host.results.get(0).getStrMessage();
        // The image key is prefix p, then a 36-character id, then a numeric png name; deviceCode
        // is E10000001, without the _1 that the first camera's logged code carries.
        assertTrue(answer, answer.matches("\\{\"shopId\":\"1001\",\"shopName\":\"示例门店\",\"images\":\\[\"http://127\\.0\\.0\\.1:\\d+/ezviz/p/[-0-9a-f]{36}/\\d+\\.png\"],\"deviceCode\":\"E10000001\"}"));
        // Pulls the object key out of the answer's URL to prove the image is stored on the
        // backend.
        String key = answer.replaceAll(".*/ezviz/(p/[^\"]+)\".*", "$1");
        assertNotNull(backend.object(key));

        // A device code given in initSdk comes back unchanged in the answer.
        open("deviceCode", "S9_3");
        tap("ll_player_screenshot");
        tap("ll_player_check");
        host.returnResult(player);
        assertTrue(host.results.get(0).getStrMessage().endsWith("\"deviceCode\":\"S9_3\"}"));
        assertEquals(PluginResult.Status.OK.ordinal(), host.results.get(0).getStatus());
    }

    @Test
    public void withoutRightsNothingStarts() throws Exception {
        open("canCheck", false, "canTalk", false, "canReplay", false);
        for (String action : new String[]{"ll_player_check", "ll_player_screenshot", "ll_player_talk", "ll_player_replay"}) {
            // Clears earlier toasts, so each action must raise its own no-rights toast.
            ShadowToast.reset();
            tap(action);
            assertEquals(action, "暂无权限", toast());
        }
        // Without rights, check does not close the screen, no screenshot is listed or captured and
        // replay is not entered.
        assertFalse(player.isFinishing());
        assertEquals(View.GONE, visibility("ll_player_file"));
        assertEquals("回放", text("tv_player_replay"));
        assertFalse(logged("capturePicture"));
    }

    @Test
    public void doubleTapShowsTheHalfRegionAroundTheTapThenTheWholePicture() throws Exception {
        open();
        View surface = view("sf_player_ezviz");
        float x = surface.getWidth() / 2f;
        float y = surface.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Two down-and-up pairs 100 ms apart form a double tap at the surface's centre.
        for (long time : new long[]{now, now + 100}) {
            touch(surface, MotionEvent.ACTION_DOWN, time, x, y);
            touch(surface, MotionEvent.ACTION_UP, time, x, y);
        }
        // The first double tap shows the region around the tap; the second, a second later,
        // restores the whole picture with -1 values.
        assertTrue(logged("setDisplayRegion 160,90,480,270"));
        for (long time : new long[]{now + 1000, now + 1100}) {
            touch(surface, MotionEvent.ACTION_DOWN, time, x, y);
            touch(surface, MotionEvent.ACTION_UP, time, x, y);
        }
        assertTrue(logged("setDisplayRegion -1,-1,-1,-1"));
    }

    @Test
    public void backArrowClosesTheScreen() throws Exception {
        open();
        // The back arrow finishes the screen.
        tap("iv_back");
        assertTrue(player.isFinishing());
    }
}
