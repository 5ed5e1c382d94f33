// Stand-in for the TUTK AV API (com.tutk.IOTC.AVAPIs, the audio/video channel of the P2P SDK):
// channels open on an open IOTC session and IO controls are accepted, as by a reachable camera,
// but the device sends no frames: the receive calls answer AV_ER_DATA_NOREADY, so a player waits
// until it stops. A stopped channel answers AV_ER_INVALID_SID.
package com.tutk.IOTC;

import java.util.HashSet;
import java.util.Set;

public class AVAPIs {
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;

    private static int nextIndex = 0;
    private static final Set<Integer> channels = new HashSet<Integer>();

    public static synchronized int avInitialize(int maxChannels) {
        return maxChannels;
    }

    public static synchronized int avDeInitialize() {
        channels.clear();
        return 0;
    }

    // 客户端登录设备: returns the av index
    public static synchronized int avClientStart(int sid, String account, String password,
            long timeoutSec, long[] serviceType, int channel) {
        if (!IOTCAPIs.isOpen(sid)) {
            return AV_ER_INVALID_SID;
        }
        serviceType[0] = 0;
        return open();
    }

    public static synchronized void avClientStop(int avIndex) {
        channels.remove(avIndex);
    }

    public static synchronized int avClientCleanBuf(int avIndex) {
        return channels.contains(avIndex) ? 0 : AV_ER_INVALID_SID;
    }

    // 对讲通道 (the device connects back to it)
    public static synchronized int avServStart(int sid, byte[] account, byte[] password,
            long timeoutSec, long serviceType, int channel) {
        if (!IOTCAPIs.isOpen(sid)) {
            return AV_ER_INVALID_SID;
        }
        return open();
    }

    public static synchronized void avServStop(int avIndex) {
        channels.remove(avIndex);
    }

    public static synchronized int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int size) {
        return channels.contains(avIndex) ? 0 : AV_ER_INVALID_SID;
    }

    public static synchronized int avSendAudioData(int avIndex, byte[] data, int size,
            byte[] frameInfo, int infoSize) {
        return channels.contains(avIndex) ? 0 : AV_ER_INVALID_SID;
    }

    // 缓冲的音频帧数: none
    public static synchronized int avCheckAudioBuf(int avIndex) {
        return channels.contains(avIndex) ? 0 : AV_ER_INVALID_SID;
    }

    public static synchronized int avRecvAudioData(int avIndex, byte[] buf, int bufSize,
            byte[] frameInfo, int infoSize, int[] frameIndex) {
        return channels.contains(avIndex) ? AV_ER_DATA_NOREADY : AV_ER_INVALID_SID;
    }

    public static synchronized int avRecvFrameData2(int avIndex, byte[] buf, int bufSize,
            int[] outBufSize, int[] outFrameSize, byte[] frameInfo, int infoSize,
            int[] outFrameInfoSize, int[] frameIndex) {
        return channels.contains(avIndex) ? AV_ER_DATA_NOREADY : AV_ER_INVALID_SID;
    }

    private static int open() {
        int avIndex = nextIndex++;
        channels.add(avIndex);
        return avIndex;
    }
}
