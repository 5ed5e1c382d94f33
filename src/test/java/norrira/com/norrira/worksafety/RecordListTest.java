/*
 * Tests of the capture and recording lists opened from the live view. Files are copied into the
 * SDK's picture directory under names that decide whether a list shows them, then the tests go
 * through tapping, edit mode, selection, select-all and deletion. Storage is mounted only after
 * the live view opens, because the lists scan when they start. The last two tests check that
 * results reach the grids only through the UI thread, and that nothing is listed when storage is
 * not mounted.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.sdk.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import norrira.com.norrira.worksafety.activity.ImageActivity;
import norrira.com.norrira.worksafety.activity.LiveCaptureRecord;
import norrira.com.norrira.worksafety.activity.LiveVideotapeRecord;
import norrira.com.norrira.worksafety.activity.VideotapeActivity;
import norrira.com.norrira.worksafety.modle.Radio;
import norrira.com.norrira.worksafety.modle.Snap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest extends AppTestSupport {

    private static File put(String name) throws Exception {
        File f = new File(FileUtils.getPictureDirPath(), name);
        // The content is always the same stub PNG; only the name varies, since the name is what
        // the lists filter on.
        Files.copy(Paths.get("stubs/server/files/cam1.png"), f.toPath());
        return f;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The condition is already true; the call follows each click so pending UI work gets the
        // turn that await gives before the next assertion.
        await(() -> true);
    }

    private static int color(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static int icon(Activity a) {
        // Reads the resource id that the select-all icon's drawable was created from.
        return shadowOf(((ImageView) a.findViewById(R.id.img_all)).getDrawable()).getCreatedFromResId();
    }

    private static AlertDialog confirm(String text) {
        // Returns the latest confirm dialog after checking its message, such as the count of
        // selected items.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text, ((TextView) d.findViewById(R.id.dia_tx1)).getText().toString());
        return d;
    }

    @Test
    public void captureList() throws Exception {
        File one = put("1716166800000Picturecam-0001.jpg"), two = put("1716166900000Picturecam-0001.jpg");
        File auto = put("cam-0001.jpg"), other = put("1716166800000Picturecam-0002.jpg");
        Activity live = VideotapeActivityTest.openLive();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        live.findViewById(R.id.live_capture_record).performClick();
        Activity a = next(live, LiveCaptureRecord.class).get();
        GridView grid = a.findViewById(R.id.gridview);
        // Of four files only the two timestamped captures of cam-0001 are listed; the unprefixed
        // one and the cam-0002 one are left out.
        await(() -> grid.getChildCount() == 2);
        String first = ((Snap) grid.getItemAtPosition(0)).getUrl();
        // Their order is not fixed, so the urls are compared as a set, and "first" names whichever
        // file is in row 0.
        assertEquals(Set.of(one.getPath(), two.getPath()), Set.of(first, ((Snap) grid.getItemAtPosition(1)).getUrl()));

        // Outside edit mode, tapping a capture opens it full screen.
        grid.getChildAt(0).performClick();
        ImageView image = next(a, ImageActivity.class).get().findViewById(R.id.img);
        await(() -> image.getDrawable() != null);

        click(a, R.id.ll_right_operation);
        assertEquals("取消", ((TextView) a.findViewById(R.id.tv_right)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_delete).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.cb_delete).getVisibility());
        // With nothing selected, delete opens no dialog.
        click(a, R.id.tx_go);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        grid.getChildAt(0).performClick();
        await(() -> ((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_delete)).isChecked());
        // Selecting one of the two items colours the delete button, but the select-all icon stays
        // unchecked until every item is selected.
        assertEquals(a.getColor(R.color.main_top_bg), color(a, R.id.tx_go));
        assertEquals(R.drawable.zhxq_grzx_wdsc_normal, icon(a));
        grid.getChildAt(1).performClick();
        assertEquals(R.drawable.zhxq_grzx_wdsc_check2, icon(a));
        grid.getChildAt(1).performClick();
        click(a, R.id.tx_go);
        // The second item was selected and then deselected, so only one picture is counted and
        // deleted.
        confirm("是否删除选中的1张图片？").findViewById(R.id.dia_sure).performClick();
        assertEquals("图片删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(first).exists());
        assertTrue(new File(first.equals(one.getPath()) ? two.getPath() : one.getPath()).exists());
        // Deletion touches only the selected file; the other listed file and the two unlisted ones
        // remain. The list shrinks to one, and edit mode ends.
        assertTrue(auto.exists() && other.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("编辑", ((TextView) a.findViewById(R.id.tv_right)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_delete).getVisibility());

        click(a, R.id.ll_right_operation);
        click(a, R.id.ll_all);
        assertEquals(R.drawable.zhxq_grzx_wdsc_check2, icon(a));
        click(a, R.id.ll_all);
        assertEquals(R.drawable.zhxq_grzx_wdsc_normal, icon(a));
        // Select-all toggles both ways; with nothing selected the delete button turns grey.
        assertEquals(a.getColor(R.color.text_color_gray_ness), color(a, R.id.tx_go));
        click(a, R.id.ll_all);
        click(a, R.id.ll_right_operation);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.cb_delete).getVisibility());
        click(a, R.id.ll_right_operation);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Leaving edit mode with everything selected clears the selection, so re-entering and
        // pressing delete shows no new dialog, and the item's state is "0".
        click(a, R.id.tx_go);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", ((Snap) grid.getItemAtPosition(0)).getStats());
    }

    @Test
    public void recordingList() throws Exception {
        File one = put("20240520090000cam-0001.mp4"), two = put("20240520100000cam-0001.mp4");
        File three = put("cam-0001.mp4");
        File other = put("20240520090000cam-0002.mp4"), pic = put("1716166800000Picturecam-0001.jpg");
        Activity live = VideotapeActivityTest.openLive();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        live.findViewById(R.id.live_videotape_record).performClick();
        Activity a = next(live, LiveVideotapeRecord.class).get();
        GridView grid = a.findViewById(R.id.gridview);
        // Three recordings of cam-0001 are listed, the unprefixed one included; the cam-0002 file
        // and the picture are not.
        await(() -> grid.getChildCount() == 3);

        grid.getChildAt(0).performClick();
        Activity play = next(a, VideotapeActivity.class).get();
        // Tapping a recording opens playback for the live view's camera, which then reports its
        // query toast.
        assertEquals("cam-0001", play.getIntent().getStringExtra("CameraUuid"));
        await(() -> ShadowToast.showedToast("录像文件查询成功"));

        // On this screen the right-hand text itself toggles edit mode.
        click(a, R.id.tv_right);
        grid.getChildAt(0).performClick();
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_delete)).isChecked());
        grid.getChildAt(1).performClick();
        // Tapping a row twice deselects it, so only row 0 is deleted.
        grid.getChildAt(1).performClick();
        String first = ((Radio) grid.getItemAtPosition(0)).getRadioUrl();
        click(a, R.id.tx_go);
        confirm("是否删除选中的1个录像？").findViewById(R.id.dia_sure).performClick();
        assertEquals("录像删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(first).exists());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("编辑", ((TextView) a.findViewById(R.id.tv_right)).getText().toString());

        click(a, R.id.tv_right);
        click(a, R.id.ll_all);
        assertEquals(R.drawable.zhxq_grzx_wdsc_check2, icon(a));
        String gone = ((Radio) grid.getItemAtPosition(0)).getRadioUrl();
        // One selected file is removed behind the app's back, so deleting all of them partly
        // fails.
        assertTrue(new File(gone).delete());
        click(a, R.id.tx_go);
        confirm("是否删除所有的录像？").findViewById(R.id.dia_sure).performClick();
        // The app reports the missing path. The row whose file is gone stays in the list, the
        // other files are deleted, and edit mode stays on.
        assertEquals("录像删除失败！找不到路径！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(gone, ((Radio) grid.getItemAtPosition(0)).getRadioUrl());
        assertFalse(one.exists() || two.exists() || three.exists());
        assertTrue(other.exists() && pic.exists());
        assertEquals("取消", ((TextView) a.findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void listsFilledOnTheUiThread() throws Exception {
        put("1716166800000Picturecam-0001.jpg");
        put("20240520090000cam-0001.mp4");
        Activity live = VideotapeActivityTest.openLive();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PausedExecutorService scans = new PausedExecutorService();
        // AsyncTasks now wait on this executor, so the directory scans run only when runAll() is
        // called.
        ShadowPausedAsyncTask.overrideExecutor(scans);
        live.findViewById(R.id.live_capture_record).performClick();
        GridView snaps = next(live, LiveCaptureRecord.class).get().findViewById(R.id.gridview);
        live.findViewById(R.id.live_videotape_record).performClick();
        GridView videos = next(live, LiveVideotapeRecord.class).get().findViewById(R.id.gridview);
        scans.runAll();
        // the scans are done; the grids' lists change only when the UI thread takes the result
        assertEquals(0, snaps.getAdapter().getCount() + videos.getAdapter().getCount());
        // The counts reach one capture plus one recording once the UI thread has delivered the
        // scan results.
        await(() -> snaps.getAdapter().getCount() + videos.getAdapter().getCount() == 2);
    }

    @Test
    public void nothingListedWithoutStorage() throws Exception {
        // Storage is never marked mounted here, so both lists stay empty and each shows its own
        // empty toast, even with matching files present.
        put("1716166800000Picturecam-0001.jpg");
        put("20240520090000cam-0001.mp4");
        Activity live = VideotapeActivityTest.openLive();
        live.findViewById(R.id.live_capture_record).performClick();
        GridView snaps = next(live, LiveCaptureRecord.class).get().findViewById(R.id.gridview);
        await(() -> ShadowToast.showedToast("暂无抓拍图片！"));
        live.findViewById(R.id.live_videotape_record).performClick();
        GridView videos = next(live, LiveVideotapeRecord.class).get().findViewById(R.id.gridview);
        await(() -> ShadowToast.showedToast("暂无手机录像！"));
        assertEquals(0, snaps.getCount() + videos.getCount());
    }
}
