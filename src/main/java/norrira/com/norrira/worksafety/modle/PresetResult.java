package norrira.com.norrira.worksafety.modle;

import norrira.com.norrira.worksafety.http.ResultBean;

import java.util.List;

/**
 * 预置点 (preset_list / preset_add / preset_clear / update_Default_Pic): rows of presets.
 */
public class PresetResult extends ResultBean {
    private List<Preset> rows;

    public List<Preset> getRows() {
        return rows;
    }
}
