// Stand-in for the camera platform SDK (a device that can't be had): the playback info of one camera.
package com.hikvision.sdk.net.bean;

public class CameraInfo {
    public final String cameraUuid;
    // 录像存储位置与其 guid: the stand-in camera records on the device itself (storage type 1)
    public final int[] storageTypes = {1};
    public final String[] guids;

    public CameraInfo(String cameraUuid) {
        this.cameraUuid = cameraUuid;
        this.guids = new String[]{cameraUuid};
    }

    // 0: a camera of this platform, not a cascaded one
    public int getCascadeFlag() {
        return 0;
    }
}
