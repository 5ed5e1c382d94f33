// Stand-in for the camera platform SDK (a device that can't be had): where captures and recordings go,
// the HIKVISION folder at the root of external storage (the folder LiveAct's capture toast names).
package com.hikvision.sdk.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static File getPictureDirPath() {
        return getHikvisionDir();
    }

    public static File getVideoDirPath() {
        return getHikvisionDir();
    }

    private static File getHikvisionDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "HIKVISION");
        dir.mkdirs();
        return dir;
    }
}
