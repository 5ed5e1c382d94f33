/*
 * Opens the camera grid directly with the extras MainActivity uses for a site, and checks its
 * title, items and routing. Camera items open the live view, the soldier item opens the soldier
 * screen with its uuid, and a site with no items shows a toast. openGrid does not log in; the test
 * calls login() first.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import norrira.com.norrira.worksafety.activity.LiveAct;
import norrira.com.norrira.worksafety.activity.MainGridAct;
import norrira.com.norrira.worksafety.activity.SoldierAct;
import norrira.com.norrira.worksafety.global.WSAppConfig;
import norrira.com.norrira.worksafety.modle.MainParentIdBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainGridActTest extends AppTestSupport {

    /** The grid as MainActivity opens it for a site, once its items have loaded. */
    static MainGridAct openGrid(String siteId, String siteName) {
        WSAppConfig.getInstance().initialize();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGridAct.class)
                .putExtra("workSafetyId", siteId).putExtra("workSafetyName", siteName);
        MainGridAct grid = Robolectric.buildActivity(MainGridAct.class, intent).setup().get();
        // The grid gets its adapter only after the site's items load, so waiting for it means the
        // rows are ready.
        await(() -> ((GridView) grid.findViewById(R.id.main_grid)).getAdapter() != null);
        return grid;
    }

    static MainParentIdBean.RowsBean row(MainGridAct grid, int position) {
        // Grid items are MainParentIdBean rows, cast here to read their fields.
        return (MainParentIdBean.RowsBean) ((GridView) grid.findViewById(R.id.main_grid)).getAdapter().getItem(position);
    }

    @Test
    public void gridOpensCameraAndSoldier() {
        login();
        MainGridAct grid = openGrid("101", "滨江工地");
        assertEquals("滨江工地", grid.getTitleBar().getTitleTextButton().getText().toString());
        GridView gridView = (GridView) grid.findViewById(R.id.main_grid);
        ListAdapter adapter = gridView.getAdapter();
        // Site 101 has three items: two cameras and a soldier in the last position.
        assertEquals(3, adapter.getCount());
        assertEquals("2号摄像头", row(grid, 1).getWorkSafetyName());

        gridView.performItemClick(null, 0, 0);
        LiveAct live = next(grid, LiveAct.class).get();
        // The live view's title is the tapped camera's name.
        assertEquals("1号摄像头", ((TextView) live.findViewById(R.id.tv_title)).getText().toString());

        gridView.performItemClick(null, 2, 2);
        SoldierAct soldier = next(grid, SoldierAct.class).get();
        assertEquals("单兵1号", soldier.getTitleBar().getTitleTextButton().getText().toString());
        // The soldier screen gets the item's uuid as its cameraUuid extra.
        assertEquals("soldier-0001", soldier.getIntent().getStringExtra("cameraUuid"));

        // This intent has no name extra, and the site has no items, so only the toast is checked.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), MainGridAct.class).putExtra("workSafetyId", "1031");
        Robolectric.buildActivity(MainGridAct.class, empty).setup();
        await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
