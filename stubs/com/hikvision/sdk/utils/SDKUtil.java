// Stand-in for the camera platform SDK (a device that can't be had): helpers over its answers.
package com.hikvision.sdk.utils;

import com.hikvision.sdk.net.bean.CameraInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SDKUtil {
    // format of RecordSegment begin / end times
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static int[] processStorageType(CameraInfo cameraInfo) {
        return cameraInfo.storageTypes;
    }

    public static String[] processGuid(CameraInfo cameraInfo) {
        return cameraInfo.guids;
    }

    // null when the text is not in TIME_FORMAT
    public static Calendar convertTimeString(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(TIME_FORMAT).parse(time));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
