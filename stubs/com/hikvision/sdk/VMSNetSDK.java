// Stand-in for the camera platform SDK (a device that can't be had): it answers as a camera that is
// there. Callbacks are told on the calling thread; nothing is drawn on the surfaces. Until
// init(Application) has run, live start, camera info and playback start answer onFailure.
package com.hikvision.sdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.sdk.net.bean.CameraInfo;
import com.hikvision.sdk.net.bean.RecordInfo;
import com.hikvision.sdk.net.bean.RecordSegment;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

public class VMSNetSDK {
    private static final VMSNetSDK instance = new VMSNetSDK();

    private volatile boolean initialized;
    private volatile boolean live;
    private int talkChannels = 1;
    // 回放: position (ms) when last started / resumed, -1 when nothing plays; playSince in uptime ms
    private long playPosition = -1;
    private long playSince;
    private boolean playing;

    public static VMSNetSDK getInstance() {
        return instance;
    }

    public void init(Application application) {
        initialized = true;
    }

    // Test-only knob: how many talk channels the camera has (1 unless a test sets more).
    public void setTalkChannels(int count) {
        talkChannels = count;
    }

    public void startLiveOpt(String cameraUuid, SurfaceView surfaceView, int streamType, OnVMSNetSDKBusiness callback) {
        live = initialized && cameraUuid != null;
        if (live) {
            callback.onSuccess(null);
        } else {
            callback.onFailure();
        }
    }

    public void stopLiveOpt() {
        live = false;
    }

    public void sendPTZCtrlCommand(boolean ptz, String action, int command, int param, OnVMSNetSDKBusiness callback) {
        callback.onSuccess(null);
    }

    public boolean startLiveAudioOpt() {
        return live;
    }

    public boolean stopLiveAudioOpt() {
        return live;
    }

    public int getTalkChannelsOpt() {
        return talkChannels;
    }

    public void openLiveTalkOpt(int channel, OnVMSNetSDKBusiness callback) {
        if (live && channel >= 1 && channel <= talkChannels) {
            callback.onSuccess(null);
        } else {
            callback.onFailure();
        }
    }

    public void closeLiveTalkOpt() {
    }

    // 1004 storage not mounted, 1006 capture failed, 1007 saved as a JPEG of the current frame
    public int captureLiveOpt(String dir, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 1004;
        }
        if (!live) {
            return 1006;
        }
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 1007;
        } catch (IOException e) {
            return 1006;
        }
    }

    public void getPlayBackCameraInfo(String keyBoardCode, String cameraUuid, OnVMSNetSDKBusiness callback) {
        if (initialized && cameraUuid != null) {
            callback.onSuccess(new CameraInfo(cameraUuid));
        } else {
            callback.onFailure();
        }
    }

    // The camera has recorded the whole asked range: one segment over it.
    public void queryRecordSegment(CameraInfo cameraInfo, Calendar start, Calendar end, int storageType, String guid,
                                   OnVMSNetSDKBusiness callback) {
        SimpleDateFormat format = new SimpleDateFormat(SDKUtil.TIME_FORMAT);
        RecordSegment segment = new RecordSegment(format.format(start.getTime()), format.format(end.getTime()));
        String playUrl = "playback://" + cameraInfo.cameraUuid + "/" + storageType + "/" + guid
                + "?begin=" + segment.getBeginTime() + "&end=" + segment.getEndTime();
        callback.onSuccess(new RecordInfo(Collections.singletonList(segment), playUrl));
    }

    public void startPlayBackOpt(SurfaceView surfaceView, String playUrl, Calendar start, Calendar end,
                                 OnVMSNetSDKBusiness callback) {
        if (!initialized || playUrl == null) {
            callback.onFailure();
            return;
        }
        playPosition = start.getTimeInMillis();
        playSince = SystemClock.uptimeMillis();
        playing = true;
        callback.onSuccess(null);
    }

    public boolean pausePlayBackOpt() {
        if (!playing) {
            return false;
        }
        playPosition = getOSDTimeOpt();
        playing = false;
        return true;
    }

    public boolean resumePlayBackOpt() {
        if (playing || playPosition == -1) {
            return false;
        }
        playSince = SystemClock.uptimeMillis();
        playing = true;
        return true;
    }

    public boolean stopPlayBackOpt() {
        boolean stopped = playPosition != -1;
        playPosition = -1;
        playing = false;
        return stopped;
    }

    // The picture is not drawn here, so the window needs no keeping.
    public void setVideoWindowOpt(SurfaceHolder holder) {
    }

    // 回放 OSD 时间 (ms): the play position, moving with uptime while playing; -1 when nothing plays
    public long getOSDTimeOpt() {
        if (playing) {
            return playPosition + SystemClock.uptimeMillis() - playSince;
        }
        return playPosition;
    }
}
