// Stand-in for the TUTK IOTC P2P SDK (com.tutk.IOTC, a native SDK that reaches cameras through
// the IOTC platform servers, which can't be had here): it answers as a reachable device would.
// Initialize succeeds, every connect by UID opens a new session. Used by VideoMiniPlayer's avapi: path.
package com.tutk.IOTC;

import java.util.HashSet;
import java.util.Set;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;

    private static boolean initialized = false;
    private static int nextSid = 0;
    private static final Set<Integer> sessions = new HashSet<Integer>();

    public static synchronized int IOTC_Initialize(int udpPort, String host1, String host2,
            String host3, String host4) {
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_DeInitialize() {
        initialized = false;
        sessions.clear();
        return IOTC_ER_NoERROR;
    }

    // 按UID连接设备: returns the session id
    public static synchronized int IOTC_Connect_ByUID(String uid) {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        int sid = nextSid++;
        sessions.add(sid);
        return sid;
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
    }

    static synchronized boolean isOpen(int sid) {
        return sessions.contains(sid);
    }
}
