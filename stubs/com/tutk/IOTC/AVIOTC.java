// Stand-in for the TUTK AV IO-control structures (com.tutk.IOTC.AVIOTC): packs the two structs
// VideoMiniPlayer sends, little-endian as the device reads them.
package com.tutk.IOTC;

public class AVIOTC {
    // SMsgAVIoctrlAVStream: int channel, then 4 reserved bytes
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            byte[] result = new byte[8];
            putInt(result, 0, channel);
            return result;
        }
    }

    // FRAMEINFO_t (16 bytes): short codec_id, byte flags, byte cam_index, byte onlineNum,
    // 3 reserved bytes, int reserved, int timestamp
    public static class SFrameInfo {
        public static byte[] parseContent(short codecId, byte flags, byte camIndex,
                byte onlineNum, int timestamp) {
            byte[] result = new byte[16];
            result[0] = (byte) codecId;
            result[1] = (byte) (codecId >> 8);
            result[2] = flags;
            result[3] = camIndex;
            result[4] = onlineNum;
            putInt(result, 12, timestamp);
            return result;
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
