package norrira.com.norrira.worksafety.modle;

/**
 * 预置点: its id on the server and the camera's preset number (as text).
 */
public class Preset {
    private int presetId;
    private String cameraPreset;

    public int getPresetId() {
        return presetId;
    }

    public String getCameraPreset() {
        return cameraPreset;
    }
}
