package norrira.meeting;

/**
 * 会议客户端: the conference connection that the caller implements and hands to
 * VideoMiniPlayer.play(MeetingClient). The player polls it for audio and video and sends the
 * talk audio through it.
 */
public interface MeetingClient {
    // 取一段音频 (PCM) into buf, returns its length, 0 when none is waiting
    int recvAudioBuf(byte[] buf);

    // 取一个视频单元 (H.264 with start code) into buf, returns its length, 0 when none is waiting
    int recvVideoBuf(byte[] buf);

    // 待取的视频单元个数
    int queryVideoQueueSize();

    // 申请发言, >= 0 on success
    int startSpeaking();

    // 停止发言
    void stopSpeaking();

    // 发送一段发言音频
    void sendAudioData(byte[] buf, int len);
}
