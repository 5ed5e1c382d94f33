/*
 * Tests of the track replay screen. One test starts it through MainActivityTest.track() and
 * follows the replay marker until the finish toast, then checks the end markers, the drawn line
 * and the empty-window toast. The other starts it directly for several time windows and reads the
 * zoom it chose from the map's private state.
 */
package norrira.com.norrira.worksafety;

import static norrira.com.norrira.worksafety.MainActivityTest.millis;
import static norrira.com.norrira.worksafety.MainActivityTest.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import norrira.com.norrira.worksafety.activity.MainActivity;
import norrira.com.norrira.worksafety.activity.MainListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainListActTest extends AppTestSupport {

    private static List<?> overlaysOf(MainListAct act) {
        // Returns every overlay on the map, polylines included, unlike overlays(), which keeps
        // only markers.
        return ReflectionHelpers.getField(((MapView) act.findViewById(R.id.bmapView)).getMap(), "overlays");
    }

    private static void assertAt(double lat, double lng, LatLng p, double tolerance) {
        // Expects p to equal the given point plus a fixed offset on each axis, within the
        // tolerance.
        assertEquals(lat + 0.0021801111, p.latitude, tolerance);
        assertEquals(lng + 0.0121496667, p.longitude, tolerance);
    }

    @Test
    public void trackDrawnAndReplayedOnceOrEmptyWindowToast() {
        MainActivity main = MainActivityTest.main();
        MainListAct act = Robolectric.buildActivity(MainListAct.class, MainActivityTest.track(main, 2024, 5, 20, 9, 20)).setup().get();
        List<Double> moves = new ArrayList<>();
        // While three markers exist, each poll records the moving marker's latitude whenever it
        // changes; polling stops when the replay-finished toast appears.
        await(() -> {
            List<Marker> markers = overlays(act, false);
            if (markers.size() == 3) {
                double lat = markers.get(0).getPosition().latitude;
                if (moves.isEmpty() || moves.get(moves.size() - 1) != lat) {
                    moves.add(lat);
                }
            }
            return "轨迹回放完毕".equals(ShadowToast.getTextOfLatestToast());
        });
        List<Marker> markers = overlays(act, false);
        assertEquals(3, markers.size());
        // The moving marker ends near the last point, with a loose tolerance because its position
        // is interpolated; the other two markers sit exactly on the start and end.
        assertAt(30.2650, 120.1800, markers.get(0).getPosition(), 1e-4);
        assertAt(30.2600, 120.1720, markers.get(1).getPosition(), 1e-9);
        assertAt(30.2650, 120.1800, markers.get(2).getPosition(), 1e-9);
        List<LatLng> line = ReflectionHelpers.getField(overlaysOf(act).stream().filter(o -> o instanceof Polyline).findFirst().get(), "points");
        assertEquals(3, line.size());
        // The line runs through all three track points, with the middle one at 30.2620.
        assertAt(30.2620, 120.1760, line.get(1), 1e-9);
        // More than ten strictly rising latitudes show that the marker moved in small steps from
        // start to end and never jumped back to restart.
        assertTrue(moves.size() > 10);
        for (int i = 1; i < moves.size(); i++) {
            assertTrue(moves.get(i) > moves.get(i - 1));
        }

        // A window starting at 12:00 has no track points, so a toast is shown and nothing is
        // drawn.
        MainListAct empty = Robolectric.buildActivity(MainListAct.class, MainActivityTest.track(main, 2024, 5, 20, 12, 0)).setup().get();
        await(() -> "该时间段无轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(overlaysOf(empty).isEmpty());
    }

    private static float zoomFor(String camera, String start, String end) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainListAct.class)
                .putExtra("cameraUuid", camera).putExtra("startTime", millis(start)).putExtra("endTime", millis(end));
        ActivityController<MainListAct> c = Robolectric.buildActivity(MainListAct.class, intent).setup();
        // The zoom is read once overlays exist, that is, after the track has loaded and the map
        // has been set up for it.
        await(() -> !overlaysOf(c.get()).isEmpty());
        MapStatus status = ReflectionHelpers.getField(((MapView) c.get().findViewById(R.id.bmapView)).getMap(), "mapStatus");
        // Each activity is destroyed before returning, so the calls in the zoom test stay
        // independent.
        c.pause().stop().destroy();
        return status.zoom;
    }

    @Test
    public void zoomFollowsStartToEndDistance() throws Exception {
        // The zoom test builds the activity directly, so it logs in itself.
        login();
        // about 2.5 km: the first scale below it is 2000 m
        assertEquals(15f, zoomFor("track-0001", "2024-05-20 09:00", "2024-05-20 09:30"), 0);
        // about 1.1 km: 1000 m
        assertEquals(16f, zoomFor("track-0002", "2024-05-20 10:00", "2024-05-20 10:20"), 0);
        // one point: no scale is below 0 m
        assertEquals(22f, zoomFor("track-0001", "2024-05-20 09:00", "2024-05-20 09:00"), 0);
    }
}
