package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.hikvision.sdk.VMSNetSDK;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import norrira.com.norrira.worksafety.activity.LiveAct;
import norrira.com.norrira.worksafety.activity.VideotapeActivity;
import norrira.com.norrira.worksafety.global.WSAppConfig;
import norrira.com.norrira.worksafety.modle.MainParentIdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideotapeActivityTest extends AppTestSupport {

    /** LiveAct for camera item 1011 (cam-0001) as MainGridAct opens it, its first capture (no storage) done. */
    static Activity openLive() {
        WSAppConfig.getInstance().initialize();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainParentIdBean.RowsBean row = new Gson().fromJson("{workSafetyId:1011,parentId:101,workSafetyName:'1号摄像头',"
                + "workSafetyType:'CAMERA',cameraUuid:'cam-0001',keyBoardCode:'1001'}", MainParentIdBean.RowsBean.class);
        Activity live = Robolectric.buildActivity(LiveAct.class, new Intent().putExtra("RowsBean", row)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        await(() -> ShadowToast.showedToast("SD卡不可用"));
        return live;
    }

    private static void tick(Duration played) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(played);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, h, min, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void playbackFromLive() throws Exception {
        Activity live = openLive();
        live.findViewById(R.id.live_videotape).performClick();
        Activity a = next(live, VideotapeActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("录像文件查询成功"));
        String shown = new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + " 0时0分";
        assertEquals(shown, ((TextView) a.findViewById(R.id.play_time_text)).getText().toString());

        a.findViewById(R.id.playBackStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("启动取流成功", ShadowToast.getTextOfLatestToast());
        SeekBar bar = a.findViewById(R.id.progress_seekbar);
        tick(Duration.ofHours(6));
        assertEquals(25, bar.getProgress());

        a.findViewById(R.id.playBackPause).performClick();
        assertEquals("暂停成功", ShadowToast.getTextOfLatestToast());
        assertEquals("恢复", ((TextView) a.findViewById(R.id.playBackPauseText)).getText().toString());
        tick(Duration.ofHours(6));
        assertEquals(25, bar.getProgress());
        a.findViewById(R.id.playBackPause).performClick();
        assertEquals("恢复播放成功", ShadowToast.getTextOfLatestToast());
        assertEquals("暂停", ((TextView) a.findViewById(R.id.playBackPauseText)).getText().toString());

        a.findViewById(R.id.videotape_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(shown, ((TextView) a.findViewById(R.id.play_time_text)).getText().toString());
        SeekBar full = a.findViewById(R.id.progress_seekbar);
        tick(Duration.ofHours(6));
        assertEquals(50, full.getProgress());
        a.findViewById(R.id.videotape_return).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        tick(Duration.ofHours(6));
        assertEquals(75, ((SeekBar) a.findViewById(R.id.progress_seekbar)).getProgress());
        assertEquals(shown, ((TextView) a.findViewById(R.id.play_time_text)).getText().toString());
        a.findViewById(R.id.videotape_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.findViewById(R.id.videotape_return).performClick();

        a.findViewById(R.id.playBackStop).performClick();
        assertEquals("停止成功", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, VMSNetSDK.getInstance().getOSDTimeOpt());
        ShadowToast.reset();
        a.findViewById(R.id.playBackStop).performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        a.findViewById(R.id.ll_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickedTimeAndSeek() throws Exception {
        Activity live = openLive();
        live.findViewById(R.id.live_videotape).performClick();
        Activity a = next(live, VideotapeActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = a.findViewById(R.id.play_time_text);
        String opened = time.getText().toString();

        a.findViewById(R.id.play_time_linear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) dialog.findViewById(R.id.dp_test)).getChildAt(0)).updateDate(2024, 4, 21);
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(opened, time.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.playBackStart).performClick();
        Calendar today = Calendar.getInstance();
        assertEquals(at(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0) / 1000,
                VMSNetSDK.getInstance().getOSDTimeOpt() / 1000);

        a.findViewById(R.id.play_time_linear).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) dialog.findViewById(R.id.dp_test)).getChildAt(0)).updateDate(2024, 4, 20);
        TimePicker tp = (TimePicker) ((ViewGroup) dialog.findViewById(R.id.tp_test)).getChildAt(0);
        tp.setHour(9);
        tp.setMinute(5);
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("2024年5月20日 09时05分", time.getText().toString());
        assertEquals("录像文件查询成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.playBackStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at(2024, 4, 20, 9, 5) / 1000, VMSNetSDK.getInstance().getOSDTimeOpt() / 1000);

        // the bar runs over the picked day: progress 50 of 09:05..23:59:59 (another day than today)
        SeekBar bar = a.findViewById(R.id.progress_seekbar);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        long start = at(2024, 4, 20, 9, 5), stop = at(2024, 4, 20, 23, 59) + 59000;
        assertEquals(start + (stop - start) / 100 * 50, VMSNetSDK.getInstance().getOSDTimeOpt(), 1000);
        tick(Duration.ofMillis((stop - start) / 10 + 60000));
        assertEquals(60, bar.getProgress());
        a.findViewById(R.id.playBackStop).performClick();
    }

    @Test
    public void startAndSeekWithoutRecordQuery() {
        // as LiveAct opens it for a camera item without a uuid: no record query runs
        Activity a = Robolectric.buildActivity(VideotapeActivity.class, new Intent().putExtra("keyBoardCode", "1001")).setup().get();
        a.findViewById(R.id.playBackStart).performClick();
        assertEquals("录像文件查询失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        SeekBar bar = a.findViewById(R.id.progress_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("录像文件查询失败", ShadowToast.getTextOfLatestToast());
    }
}
