package norrira.video;

import android.graphics.Bitmap;

/**
 * The public player API of VideoMiniPlayer.
 */
public interface MiniPlayerInterface {
    void init(int width, int height);

    void init(int width, int height, int playerType);

    void setVideoSize(int width, int height);

    int play(String url);

    void stopVideo();

    void pause();

    void resume();

    boolean isPlaying();

    void registerPlayerEventHandler(IPlayerEventHandler playerEventHandler);

    int startRecordVideo(String pathname, String fileName);

    int stopRecordVideo();

    int startRecord();

    int stopRecord();

    int requestAudio();

    int cancelAudio();

    Bitmap getSnapShot();

    double queryFlow();

    void release();
}
