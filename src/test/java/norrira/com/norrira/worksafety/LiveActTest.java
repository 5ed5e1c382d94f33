/*
 * Drives LiveAct, the live-video screen, against the test server and the camera SDK. openLive logs
 * in, sets storage permission and mounted storage, opens site 101's grid, taps the first camera
 * and waits for the stream-start toast. Shared helpers wait for a toast and then reset
 * ShadowToast, so later checks of shownToastCount start from zero. Other helpers advance the main
 * looper clock, read dialog grids and build two-finger pinches. The tests cover the first capture
 * becoming the grid picture, preset listing and editing, PTZ, zoom, quality, audio, intercom and
 * full screen, capture and storage-permission dialogs, and the intents to playback and record
 * lists.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.time.Duration;

import norrira.com.norrira.worksafety.activity.LiveAct;
import norrira.com.norrira.worksafety.activity.LiveCaptureRecord;
import norrira.com.norrira.worksafety.activity.LiveVideotapeRecord;
import norrira.com.norrira.worksafety.activity.MainGridAct;
import norrira.com.norrira.worksafety.activity.VideotapeActivity;
import norrira.com.norrira.worksafety.global.AppGlobal;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveActTest extends AppTestSupport {
    /**
     * One permission string is used to grant, to deny and to answer the permission request.
     */
    static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    /**
     * Toast text LiveAct shows after each successful stream start. It is awaited after every
     * start, including quality changes and orientation changes.
     */
    static final String STARTED = "启动取流成功";

    /** Logs in, opens site 101's grid and taps its first camera (cam-0001); waits for the stream. */
    static LiveAct openLive(boolean permitted) {
        login();
        Application app = RuntimeEnvironment.getApplication();
        if (permitted) {
            // Whether the permission is granted decides whether the permission dialogs appear;
            // captureToFileAndStoragePermissionDialogs opens with false.
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
        // Mounted storage is needed for captures to be written; the capture test later sets
        // MEDIA_REMOVED to see the failure toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainGridAct grid = MainGridActTest.openGrid("101", "滨江工地");
        ((GridView) grid.findViewById(R.id.main_grid)).performItemClick(null, 0, 0);
        // next() checks that the grid started LiveAct and builds it from that intent.
        LiveAct live = next(grid, LiveAct.class).get();
        awaitToast(STARTED);
        return live;
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting after the match stops a later wait for the same text from matching this old
        // toast. It also restarts shownToastCount at 0.
        ShadowToast.reset();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void idleFor(int seconds) {
        // Advances the main looper's clock, so work posted with delays up to that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the first capture (2 s after the start) is the grid item's picture on the server; its URL. */
    static String awaitDefaultPicture() {
        // The lambda cannot assign a local, so the URL is passed out through a one-element array.
        String[] url = new String[1];
        await(() -> {
            // Each poll moves the clock 2 s so the delayed capture fires. It then reopens the grid
            // to reread the camera's picture from the server.
            idleFor(2);
            url[0] = MainGridActTest.row(MainGridActTest.openGrid("101", "滨江工地"), 0).getParameter();
            return url[0].endsWith(".jpg");
        });
        return url[0];
    }

    @Test
    public void liveStartsAndFirstCaptureBecomesDefaultPicture() {
        openLive(true);
        String url = awaitDefaultPicture();
        // The automatic capture is stored locally under the camera uuid.
        assertTrue(new File(FileUtils.getPictureDirPath(), "cam-0001.jpg").isFile());
        assertTrue(url.startsWith(server.getBaseUrl() + "/worksafety/files/"));
        GridView gridView = (GridView) MainGridActTest.openGrid("101", "滨江工地").findViewById(R.id.main_grid);
        await(() -> gridView.getChildCount() > 0
                && ((ImageView) gridView.getChildAt(0).findViewById(R.id.item_grid_img)).getDrawable() != null);
        // Exactly one bitmap is cached for the new URL, so the grid loaded the uploaded picture
        // through ImageLoader.
        assertEquals(1, MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).size());
    }

    static GridView presetGrid() {
        // The latest dialog is the preset dialog, and gv_choice is its grid.
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_choice);
    }

    static String cell(GridView grid, int position) {
        // Passing a null convertView makes the adapter build a fresh cell whose text can be read.
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    /** Opens the preset dialog and waits for a list other than the last one shown. */
    static GridView openPresets(LiveAct live, GridView last) {
        click(live, R.id.live_preset);
        // A GridView different from last means the dialog was rebuilt from a new server answer;
        // without this check the previous list could be read.
        await(() -> ShadowDialog.getLatestDialog() != null && presetGrid() != null && presetGrid() != last);
        return presetGrid();
    }

    @Test
    public void presetsAreListedAddedGoneToAndClearedOnTheServer() throws Exception {
        LiveAct live = openLive(true);
        GridView grid = openPresets(live, null);
        // The list starts as presets 1 and 2 followed by the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("1", cell(grid, 0));
        assertEquals("添加", cell(grid, 2));

        // A long press on position 0 clears preset 1, leaving [2, add].
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        awaitToast("清除预置点成功");
        grid = openPresets(live, grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2", cell(grid, 0));

        // the add takes the first free number (1), not the next after the list
        grid.performItemClick(null, 1, 1);
        awaitToast("添加预置点成功");
        grid = openPresets(live, grid);
        assertEquals(3, grid.getAdapter().getCount());
        // The list becomes [2, 1, add], so the new preset shows at position 1.
        assertEquals("1", cell(grid, 1));

        // Position 1 is now preset 1, and tapping it moves the camera there.
        grid.performItemClick(null, 1, 1);
        awaitToast("云台控制成功");

        // a preset numbered outside 1..256 is refused before any command
        new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/worksafety/hikvision/preset_add.htm")
                .header("token", AppGlobal.token).post(new FormBody.Builder().add("cameraUuid", "cam-0001")
                        .add("cameraNCHAN", "").add("cameraPreset", "300").build()).build()).execute().close();
        grid = openPresets(live, grid);
        assertEquals("300", cell(grid, 2));
        grid.performItemClick(null, 2, 2);
        idleFor(1);
        assertEquals(live.getString(R.string.preset_range), ShadowToast.getTextOfLatestToast());
        // After 1 s, the range toast is the only toast since the last reset, so no PTZ command
        // answered.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * First finger down, second finger down at startGap, second finger up at endGap, then first
     * finger up. LiveAct judges the pinch from the change in gap.
     */
    static void pinch(View view, float startGap, float endGap) {
        long t = SystemClock.uptimeMillis();
        // Places pointer index 1 in the action's index bits, so the ORed POINTER_DOWN and
        // POINTER_UP refer to the second finger.
        int second = MotionEvent.ACTION_POINTER_INDEX_MASK & (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | second, startGap));
        view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | second, endGap));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Offsets the second finger by (0.6, 0.8) × gap, a 3-4-5 direction, so the finger distance
     * equals gap. For example, gap 100 puts it at (160, 180), which is sqrt(60² + 80²) = 100 away.
     */
    static MotionEvent twoFingers(long t, int action, float gap) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = 100 + gap * 0.6f;
        coords[1].y = 100 + gap * 0.8f;
        // Two pointers, with no meta or button state, precision 1 and zero device, edge, source
        // and flags.
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void ptzQualityAudioIntercomAndFullScreen() {
        LiveAct live = openLive(true);
        click(live, R.id.rb_up);
        awaitToast(live.getString(R.string.ptz_success));
        idleFor(1);

        View surface = live.findViewById(R.id.surfaceView);
        // An unchanged gap sends no command.
        pinch(surface, 100, 100);
        assertEquals(0, ShadowToast.shownToastCount());
        pinch(surface, 100, 400);
        awaitToast(live.getString(R.string.ptz_success));
        // The test expects a pinch straight after a successful one to be ignored, and the same
        // pinch after 1 s of idling to be sent.
        pinch(surface, 400, 100);
        assertEquals(0, ShadowToast.shownToastCount());
        idleFor(1);
        pinch(surface, 400, 100);
        awaitToast(live.getString(R.string.ptz_success));
        idleFor(1);
        long t = SystemClock.uptimeMillis();
        // A single-finger tap must not send a PTZ command either.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(0, ShadowToast.shownToastCount());

        // The quality menu lists the two options other than the current one. After 高清 (HD) is
        // chosen, the menu shows 流畅 (smooth) and 标清 (SD).
        click(live, R.id.live_in);
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_in_two).getVisibility());
        assertEquals("流畅", text(live, R.id.live_in_two));
        assertEquals("高清", text(live, R.id.live_in_three));
        click(live, R.id.live_in_three);
        assertEquals("高清", text(live, R.id.live_in));
        assertEquals(View.GONE, live.findViewById(R.id.live_in_three).getVisibility());
        // Choosing a quality restarts the stream.
        awaitToast(STARTED);
        click(live, R.id.live_in);
        assertEquals("流畅", text(live, R.id.live_in_two));
        assertEquals("标清", text(live, R.id.live_in_three));
        // Tapping the current quality again only closes the menu, with no request.
        click(live, R.id.live_in);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.GONE, live.findViewById(R.id.live_in_two).getVisibility());

        // Audio toggles synchronously, so the toast is checked without waiting.
        click(live, R.id.live_audio);
        assertEquals("开启音频成功", ShadowToast.getTextOfLatestToast());
        assertEquals("关闭音频", text(live, R.id.live_start_audio));
        click(live, R.id.live_audio);
        assertEquals("关闭音频", ShadowToast.getTextOfLatestToast());
        assertEquals("开启音频", text(live, R.id.live_start_audio));

        // With one talk channel, the intercom starts directly.
        click(live, R.id.live_intercom);
        awaitToast("开启语音对讲成功");
        assertEquals("关闭对讲", text(live, R.id.start_intercom_text));
        click(live, R.id.live_intercom);
        awaitToast("关闭语音对讲");
        // With three channels, a channel dialog lists 模拟通道1 to 3 (analog channels). Confirming
        // with nothing chosen keeps the dialog open.
        VMSNetSDK.getInstance().setTalkChannels(3);
        try {
            click(live, R.id.live_intercom);
            RadioGroup channels = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_channels);
            assertEquals(3, channels.getChildCount());
            assertEquals("模拟通道3", ((RadioButton) channels.getChildAt(2)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            channels.getChildAt(2).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
            awaitToast("开启语音对讲成功");
            assertEquals("关闭对讲", text(live, R.id.start_intercom_text));
        } finally {
            // The SDK instance is a shared singleton, and setup only resets its initialized field,
            // so the channel count is restored here.
            VMSNetSDK.getInstance().setTalkChannels(1);
        }

        // Full screen switches to landscape and restarts the stream, keeping the chosen quality.
        click(live, R.id.live_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        assertEquals("高清", text(live, R.id.live_in));
        awaitToast(STARTED);
        click(live, R.id.live_return);
        // Returning goes back to portrait, shows the camera's title and restarts the stream once
        // more.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertEquals("1号摄像头", text(live, R.id.tv_title));
        assertEquals("高清", text(live, R.id.live_in));
        awaitToast(STARTED);
        // each stream start's thread ends once the start has answered
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(th -> th.getClass().getName().startsWith(LiveAct.class.getName())));
    }

    @Test
    public void captureToFileAndStoragePermissionDialogs() {
        // Storage permission is denied here, yet the capture below still succeeds.
        LiveAct live = openLive(false);
        awaitDefaultPicture();
        click(live, R.id.live_capture);
        assertEquals("抓拍成功，文件保存在SD卡根目录下的HIKVISION文件夹中", ShadowToast.getTextOfLatestToast());
        // Manual captures are named with digits followed by Picturecam-0001.jpg, unlike the
        // automatic cam-0001.jpg, so the filter counts only this click's file.
        File[] shots = FileUtils.getPictureDirPath().listFiles((d, n) -> n.matches("\\d+Picturecam-0001\\.jpg"));
        assertEquals(1, shots.length);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(live, R.id.live_capture);
        assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());

        // The latest alert is the dialog titled 存储权限未授权 (storage permission not granted).
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储权限未授权", shadowOf(asked).getTitle().toString());
        // The positive button asks for the permission with request code 321.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(321, shadowOf(live).getLastRequestedPermission().requestCode);
        // Feeds a denial back, which shows the 存储权限不可用 (storage unavailable) dialog.
        live.onRequestPermissionsResult(321, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("存储权限不可用", shadowOf(denied).getTitle().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button opens the app-details settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Coming back with the permission still denied shows a new dialog.
        shadowOf(live).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(denied, again);
        assertTrue(again.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Coming back after the grant closes the dialog and shows a success toast.
        shadowOf(live).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(again.isShowing());
        assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensPlaybackCaptureListAndRecordingList() {
        LiveAct live = openLive(true);
        // Playback is started for result with code 401, the camera uuid and the keyboard code
        // 1001.
        click(live, R.id.live_videotape);
        ShadowActivity.IntentForResult playback = shadowOf(live).getNextStartedActivityForResult();
        assertEquals(VideotapeActivity.class.getName(), playback.intent.getComponent().getClassName());
        assertEquals(401, playback.requestCode);
        assertEquals("cam-0001", playback.intent.getStringExtra("CameraUuid"));
        assertEquals("1001", playback.intent.getStringExtra("keyBoardCode"));

        click(live, R.id.live_capture_record);
        Intent captures = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveCaptureRecord.class.getName(), captures.getComponent().getClassName());
        // The capture list gets the uuid prefixed with "Picture", the same prefix as the capture
        // file names checked earlier.
        assertEquals("Picturecam-0001", captures.getStringExtra("CameraUuid"));

        click(live, R.id.live_videotape_record);
        Intent recordings = shadowOf(live).getNextStartedActivity();
        assertEquals(LiveVideotapeRecord.class.getName(), recordings.getComponent().getClassName());
        assertEquals("cam-0001", recordings.getStringExtra("CameraUuid"));
    }
}
