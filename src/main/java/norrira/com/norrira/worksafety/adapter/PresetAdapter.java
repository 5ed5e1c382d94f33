/*
 * Grid adapter with up to 12 cells: one per preset, plus a trailing add cell while fewer than 12
 * presets exist. For 5 presets getCount is 6 and position 5 shows the add label. For 12 or more
 * presets exactly 12 preset cells show, with no add cell.
 */
package norrira.com.norrira.worksafety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norrira.com.norrira.worksafety.R;
import norrira.com.norrira.worksafety.modle.Preset;

import java.util.ArrayList;
import java.util.List;

/**
 * 云台-预置点adapter
 */
public class PresetAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private List<Preset> presets = new ArrayList<Preset>();
    private List<Boolean> checkedStates = new ArrayList<Boolean>();

    public PresetAdapter(Context context, List<Preset> presets) {
        this.presets = presets;
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < presets.size(); i++) {
            checkedStates.add(false);
        }
    }

    /**
     * Replaces the list without notifying, so callers need notifyDataSetChanged for the grid to
     * change. checkedStates keeps its old size.
     */
    public void setPresets(List<Preset> presets) {
        this.presets = presets;
    }

    @Override
    public int getCount() {
        return presets.size() < 12 ? presets.size() + 1 : 12;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh view, ignoring convertView.
        View view = inflater.inflate(R.layout.choice_item, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_choice);
        if (position < presets.size()) {
            if (!"".equals(presets.get(position))) {
                tv.setText(presets.get(position).getCameraPreset());
            }
        } else {
            tv.setText("添加");
        }

        return view;
    }

}
