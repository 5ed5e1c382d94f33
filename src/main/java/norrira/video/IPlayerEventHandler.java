package norrira.video;

/**
 * 播放器事件回调, registered with VideoMiniPlayer.registerPlayerEventHandler. The player calls
 * these from its stream threads, not from the main thread.
 */
public interface IPlayerEventHandler {
    // 开始播放
    void playerPlaying();

    // 停止播放
    void playerStopped();

    // 网络断开
    void playerNetworkError();

    // 解码得到的视频实际宽高
    void playerFixedSize(int width, int height);

    // 错误, e.g. -1 when RTSP init fails
    void playerError(int error);
}
