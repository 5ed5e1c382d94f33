// Stand-in for the camera platform SDK (a device that can't be had): one recorded segment,
// times in SDKUtil.TIME_FORMAT.
package com.hikvision.sdk.net.bean;

public class RecordSegment {
    private final String beginTime;
    private final String endTime;

    public RecordSegment(String beginTime, String endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
