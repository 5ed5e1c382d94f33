/*
 * Robolectric tests that log in against the stub server and drive the main map screen: type icons,
 * the city popup, search, marker and list taps, the time-range dialog that starts track replay,
 * and the drawer with account switching and avatar upload. Helpers read the Baidu map's private
 * overlay list by reflection, so marker names and positions are checked as the map holds them.
 * Taps reach a marker as touch events at its projected screen point. The helpers build on each
 * other: main() logs in and waits for the first type's sites, openInfo() switches to the project
 * type and taps its one site, pick() sets the dialog's start time, and track() confirms the dialog
 * and returns the MainListAct intent, which MainListActTest also uses.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import norrira.com.norrira.worksafety.activity.LiveAct;
import norrira.com.norrira.worksafety.activity.LoginAct;
import norrira.com.norrira.worksafety.activity.MainActivity;
import norrira.com.norrira.worksafety.activity.MainGridAct;
import norrira.com.norrira.worksafety.activity.MainListAct;
import norrira.com.norrira.worksafety.global.AppGlobal;
import norrira.com.norrira.worksafety.seadrainter.storage.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /** Logs in and returns the main map once the first type's sites are on it. */
    static MainActivity main() {
        Activity login = login("admin01", "123456").get();
        // Polls until the login response has set the global token, so the main screen is only
        // taken after login has finished.
        await(() -> AppGlobal.token != null);
        MainActivity main = next(login, MainActivity.class).get();
        // List.equals compares order as well as content, so the two site names must appear in
        // exactly this overlay order.
        await(() -> markers(main).equals(List.of("滨江工地", "单兵巡查一组")));
        return main;
    }

    static List<Marker> overlays(Activity a, boolean sites) {
        List<Marker> out = new ArrayList<>();
        // The map keeps its overlays in a private field named "overlays", read here by reflection;
        // the list mixes markers with other overlay kinds such as polylines.
        for (Object o : (List<?>) ReflectionHelpers.getField(((MapView) a.findViewById(R.id.bmapView)).getMap(), "overlays")) {
            // Comparing the null test with sites splits the markers: with sites=true only markers
            // that carry an extra-info bundle are kept, and with sites=false only those without
            // one, such as the track markers in MainListActTest.
            if (o instanceof Marker && (((Marker) o).getExtraInfo() != null) == sites) {
                out.add((Marker) o);
            }
        }
        return out;
    }

    static List<String> markers(Activity a) {
        List<String> names = new ArrayList<>();
        for (Marker m : overlays(a, true)) {
            // Each site marker's bundle holds its display name under "workSafetyName"; names come
            // back in overlay order, so they line up index for index with overlays(a, true).
            names.add(m.getExtraInfo().getString("workSafetyName"));
        }
        return names;
    }

    static void tap(Activity a, String site) {
        MapView mv = a.findViewById(R.id.bmapView);
        // indexOf returns -1 for a name not on the map, and get(-1) then throws, so tapping an
        // absent site fails the test at once.
        Marker marker = overlays(a, true).get(markers(a).indexOf(site));
        // Converts the marker's geographic position to view pixels so the touch lands on the
        // marker itself.
        Point p = mv.getMap().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, so the map sees a tap with no movement or
        // hold.
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    static String text(Object from, int id) {
        // Only an Activity or a Dialog is accepted; any other object makes the cast throw.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id) : ((Dialog) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Shows the project type and taps its site: the time-range dialog. */
    static Dialog openInfo(MainActivity main) {
        // View 1001 is the project type icon, the same one mapLoadsCitiesTypesSitesTabsAndRegion
        // calls project.
        main.findViewById(1001).performClick();
        await(() -> markers(main).equals(List.of("地铁5号线项目")));
        tap(main, "地铁5号线项目");
        // Returns whichever dialog was shown last, which the marker tap is expected to have
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a start in the time picker dialog; returns the dialog's start and end texts. */
    static String[] pick(Dialog info, int y, int mo, int d, int h, int mi) {
        // The start row opens a second dialog holding the date and time pickers; the info dialog
        // stays open underneath.
        info.findViewById(R.id.dialog_start_linear).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) ((ViewGroup) time.findViewById(R.id.dp_test)).getChildAt(0)).updateDate(y, mo - 1, d);
        // The date and time pickers are the first child of their containers. The date picker gets
        // mo - 1 because its months count from zero, so May (5) is passed as 4.
        android.widget.TimePicker tp = (android.widget.TimePicker) ((ViewGroup) time.findViewById(R.id.tp_test)).getChildAt(0);
        // Moving the hour away and back makes the picker report a change even when it already
        // shows h; for h=23 it goes to 0, then 23.
        tp.setHour((h + 1) % 24);
        tp.setHour(h);
        // The same step for minutes: mi=59 goes to 0, then 59.
        tp.setMinute((mi + 1) % 60);
        tp.setMinute(mi);
        time.findViewById(R.id.tv_ok).performClick();
        // Confirming must close the time dialog; the chosen start and the derived end then show in
        // the info dialog.
        assertFalse(time.isShowing());
        return new String[]{text(info, R.id.dialog_start_time), text(info, R.id.dialog_end_time)};
    }

    /** The intent that the project marker's time dialog starts the track replay with. */
    static Intent track(MainActivity main, int y, int mo, int d, int h, int mi) {
        Dialog info = openInfo(main);
        pick(info, y, mo, d, h, mi);
        // Pressing OK with a start chosen starts the track screen; track() only returns that
        // intent, and callers build the activity from it.
        info.findViewById(R.id.dialog_ok).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainListAct.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static long millis(String time) throws Exception {
        // Parses in the JVM default time zone; for example "2024-05-20 10:20" is 3,600,000 ms
        // after "2024-05-20 09:20".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    @Test
    public void mapLoadsCitiesTypesSitesTabsAndRegion() {
        // The extra types go into the stub server's private data before main() runs, so the app
        // loads all of them with the first request.
        JsonArray all = ((JsonObject) ReflectionHelpers.getField(server, "data")).getAsJsonArray("workSafety");
        for (int i = 0; i < 7; i++) {  // ten types: one more than the icon ids
            // deepCopy keeps each added entry independent of the second type and of the others;
            // the copies get ids 900 to 906.
            JsonObject type = all.get(1).getAsJsonObject().deepCopy();
            type.addProperty("workSafetyId", 900 + i);
            all.add(type);
        }
        MainActivity main = main();
        assertEquals("杭州市", text(main, R.id.main_region));
        ImageView work = main.findViewById(1000), project = main.findViewById(1001), city = main.findViewById(1003);
        assertTrue(work.isSelected());
        // With ten types the last type view has id 1009; it must exist even though there are more
        // types than icons.
        assertNotNull(main.findViewById(1009));
        // Icons load asynchronously, so the test waits until every checked type view has a
        // drawable.
        await(() -> work.getDrawable() != null && project.getDrawable() != null && city.getDrawable() != null);
        ListView list = main.findViewById(R.id.main_list);
        // The list has two rows, one for each of the first type's two sites on the map.
        assertEquals(2, list.getAdapter().getCount());

        project.performClick();
        await(() -> markers(main).equals(List.of("地铁5号线项目")));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("地铁5号线项目", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_site_name)).getText());
        assertTrue(project.isSelected());
        assertFalse(work.isSelected());

        city.performClick();
        // The city type hides the list and shows no markers; its extra views, up to id 1105, are
        // built before view 1101 is clicked to show its one site.
        await(() -> main.findViewById(1105) != null);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(markers(main).isEmpty());
        main.findViewById(1101).performClick();
        await(() -> markers(main).equals(List.of("钱塘江排污口")));

        main.findViewById(R.id.main_region).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView regions = popup.getContentView().findViewById(R.id.region_list);
        assertEquals("宁波市", ((TextView) regions.getAdapter().getView(1, null, regions).findViewById(R.id.item_region_name)).getText());
        // Position 1 is the second region in the popup. Choosing it closes the popup, renames the
        // region label and reloads sites for that city.
        regions.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("宁波市", text(main, R.id.main_region));
        await(() -> markers(main).equals(List.of("北仑工地")));
        assertEquals(1, list.getAdapter().getCount());
        // After the city change the old first-type icon is detached, and a new view with id 1000
        // is selected in its place, so the city change returns to the first type.
        assertNull(work.getParent());
        assertTrue(main.findViewById(1000).isSelected());
    }

    @Test
    public void searchReplacesMarkersWithMatchesInTheCity() {
        MainActivity main = main();
        EditText search = main.findViewById(R.id.main_lookup);
        search.setText("工地");
        // Enter runs the search and clears the field.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("", search.getText().toString());
        // Only names containing the query in the current city match: 滨江工地 contains it, 单兵巡查一组 does
        // not, and 北仑工地 belongs to another city.
        await(() -> markers(main).equals(List.of("滨江工地")));
        search.setText("无此站点");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A query that matches nothing empties the map rather than keeping the previous markers.
        await(() -> markers(main).isEmpty());
    }

    @Test
    public void markerTapOpensGridOrTimeRangeThenTrack() throws Exception {
        MainActivity main = main();
        // A site of the first type opens the camera grid with that site's id and name as string
        // extras.
        tap(main, "滨江工地");
        Intent grid = next(main, MainGridAct.class).getIntent();
        assertEquals("101", grid.getStringExtra("workSafetyId"));
        assertEquals("滨江工地", grid.getStringExtra("workSafetyName"));

        // Pressing OK before any start time is picked shows a toast and starts no activity.
        openInfo(main).findViewById(R.id.dialog_ok).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent intent = track(main, 2024, 5, 20, 9, 20);
        assertEquals("track-0001", intent.getStringExtra("cameraUuid"));
        // The start and end extras are epoch milliseconds, with the end one hour after the picked
        // start.
        assertEquals(millis("2024-05-20 09:20"), intent.getLongExtra("startTime", 0));
        assertEquals(millis("2024-05-20 10:20"), intent.getLongExtra("endTime", 0));
    }

    @Test
    public void endTimeIsAnHourLaterAcrossDayMonthAndYearEnds() {
        // One dialog is reused for every pick, and each pick overwrites the previous start and
        // end.
        Dialog info = openInfo(main());
        // Months are not zero-padded but days, hours and minutes are, as in 6月01日 and 00时05分.
        assertArrayEquals(new String[]{"2024年5月20日 09时20分", "2024年5月20日 10时20分"}, pick(info, 2024, 5, 20, 9, 20));
        assertEquals("2024年5月21日 00时30分", pick(info, 2024, 5, 20, 23, 30)[1]);
        assertEquals("2024年6月01日 00时30分", pick(info, 2024, 5, 31, 23, 30)[1]);
        // A start of 23:05 on 28 February ends on 29 February in the leap year 2024 and on 1 March
        // in 2023.
        assertEquals("2024年2月29日 00时05分", pick(info, 2024, 2, 28, 23, 5)[1]);
        assertEquals("2023年3月01日 00时05分", pick(info, 2023, 2, 28, 23, 5)[1]);
        assertArrayEquals(new String[]{"2024年12月31日 23时30分", "2025年1月01日 00时30分"}, pick(info, 2024, 12, 31, 23, 30));
    }

    @Test
    public void listTapOpensTheShownSiteAfterCityAndTypeChange() {
        MainActivity main = main();
        ListView list = main.findViewById(R.id.main_list);
        main.findViewById(R.id.main_region).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.region_list)).performItemClick(null, 1, 1);
        // Switching to the second city comes first, so the rows tapped below belong to the city
        // now shown.
        await(() -> markers(main).equals(List.of("北仑工地")));
        main.findViewById(1001).performClick();
        // The project type in this city has three rows, and the list is shown again for it.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);

        // Each row holds the expected id, name and camera uuid extras of the intent that tapping
        // that row starts.
        String[][] rows = {{"202", "港口扩建项目", "track-0002"}, {"203", "跨海大桥项目", "track-0004"}, {"204", "港口巡查单兵", "soldier-0002"}};
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            // Every row tap hides the list; the third row starts the track screen and the first
            // two start the camera grid.
            list.performItemClick(null, i, i);
            assertEquals(View.GONE, list.getVisibility());
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals((i == 2 ? MainListAct.class : MainGridAct.class).getName(), intent.getComponent().getClassName());
            assertArrayEquals(rows[i], new String[]{intent.getStringExtra("workSafetyId"),
                    intent.getStringExtra("workSafetyName"), intent.getStringExtra("cameraUuid")});
            opened.add(intent);
        }
        Robolectric.buildActivity(MainListAct.class, opened.get(2)).setup();
        // Launched with the third row's intent, the track screen shows the no-record toast.
        await(() -> "该时间段无轨迹记录".equals(ShadowToast.getTextOfLatestToast()));

        MainGridAct grid = Robolectric.buildActivity(MainGridAct.class, opened.get(0)).setup().get();
        GridView cameras = grid.findViewById(R.id.main_grid);
        await(() -> cameras.getAdapter() != null);
        // The first camera in the grid started from the first row opens the live view, which shows
        // LiveActTest's started toast.
        cameras.performItemClick(null, 0, 0);
        next(grid, LiveAct.class);
        await(() -> LiveActTest.STARTED.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void drawerShowsUserAndSwitchesAccount() {
        MainActivity main = main();
        main.findViewById(R.id.main_personal).performClick();
        // DrawerLayout advances its opening slide while being drawn, so each of the 60 steps idles
        // the looper 20 ms (1.2 s in all) and draws the window into a 480×800 bitmap.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(new Canvas(screen));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.drawer_content)));
        assertEquals("张工", text(main, R.id.left_name));
        main.findViewById(R.id.left_login).performClick();
        // While logged in, the login entry starts nothing, and the switch-account entry is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_switch).getVisibility());
        main.findViewById(R.id.left_switch).performClick();
        // Switching account opens the login screen and finishes the main screen.
        next(main, LoginAct.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerOffersLoginWhenLoggedOut() {
        // No login runs in this test, and the stored server address points away from the stub
        // server.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), AppGlobal.prefsName, "server", "http://127.0.0.1:1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged out, the switch-account entry is hidden and the login entry is the way back to
        // the login screen.
        assertEquals(View.GONE, main.findViewById(R.id.left_switch).getVisibility());
        main.findViewById(R.id.left_login).performClick();
        next(main, LoginAct.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void avatarPhotoIsCroppedUploadedAndStored() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // a device's storage ignores case: the code names both DCIM/Camera and dcim/camera
        new File(sd, "DCIM/Camera").mkdirs();
        new File(sd, "dcim/camera").mkdirs();
        MainActivity main = main();

        main.findViewById(R.id.left_img).performClick();
        // Item 0 of the avatar chooser is the gallery, so a pick intent is expected.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.fromFile(new File(sd, "picked.jpg"));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image's uri is passed straight to the next activity request.
        assertEquals(picked, shadowOf(main).getNextStartedActivityForResult().intent.getData());

        main.findViewById(R.id.left_img).performClick();
        // Item 1 is the camera; the app names the file it wants written through the EXTRA_OUTPUT
        // uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real 400×300 JPEG is written to that file, so the crop step receives a decodable
        // photo.
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data intent, because the photo is already in the output
        // file.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap photoRead = BitmapFactory.decodeFile(crop.intent.getData().getPath());
        // The crop input is the camera file itself, as its 400-pixel width shows.
        assertEquals(400, photoRead.getWidth());
        Bitmap cropped = Bitmap.createScaledBitmap(photoRead, 250, 250, true);
        // The crop result returns its bitmap in the "data" extra, here a 250×250 scaling of the
        // photo.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        await(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful upload the camera file is deleted, and the drawer shows the very
        // bitmap that the crop returned.
        assertFalse(photo.exists());
        assertSame(cropped, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.left_img)).getDrawable()).getBitmap());
        JsonObject user = ((JsonObject) ReflectionHelpers.getField(server, "data")).getAsJsonArray("users").get(0).getAsJsonObject();
        // The server stores the icon path with a {base} placeholder in place of its address.
        assertEquals("{base}/files/u1.jpg", user.get("icon").getAsString());
        try (InputStream in = new URL(server.getBaseUrl() + "/worksafety/files/u1.jpg").openStream()) {
            // The uploaded bytes must equal the file saved under the lower-case dcim/camera path.
            assertArrayEquals(Files.readAllBytes(new File(sd, "dcim/camera/SellerMyImgTX.jpg").toPath()), in.readAllBytes());
        }
    }
}
