/*
 * Builds PresetAdapter from n Gson-made presets and checks the trailing add cell. The adapter
 * shows the presets plus one add cell while there are fewer than twelve, and never more than
 * twelve cells: 0 presets give 1 cell, 11 give 12 with add last, 12 give 12 presets, and 15 still
 * give 12.
 */
package norrira.com.norrira.worksafety;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import norrira.com.norrira.worksafety.adapter.PresetAdapter;
import norrira.com.norrira.worksafety.modle.Preset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetAdapterTest {

    static PresetAdapter adapter(int count) {
        List<Preset> presets = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Each preset gets id i and the label "i", so a cell's text shows which preset it
            // displays.
            presets.add(new Gson().fromJson("{\"presetId\":" + i + ",\"cameraPreset\":\"" + i + "\"}", Preset.class));
        }
        return new PresetAdapter(RuntimeEnvironment.getApplication(), presets);
    }

    static String cell(PresetAdapter adapter, int position) {
        // Each cell view is a TextView, read without a real parent list.
        return ((TextView) adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()))).getText().toString();
    }

    @Test
    public void addCellUntilTwelvePresetsThenCapped() {
        assertEquals(1, adapter(0).getCount());
        assertEquals("添加", cell(adapter(0), 0));
        PresetAdapter eleven = adapter(11);
        assertEquals(12, eleven.getCount());
        assertEquals("11", cell(eleven, 10));
        assertEquals("添加", cell(eleven, 11));
        PresetAdapter twelve = adapter(12);
        assertEquals(12, twelve.getCount());
        assertEquals("12", cell(twelve, 11));
        assertEquals(12, adapter(15).getCount());
    }
}
