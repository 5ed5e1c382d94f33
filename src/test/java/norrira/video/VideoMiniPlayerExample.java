package norrira.video;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: VideoMiniPlayer plays an H.264 file, then the same units fed through a buffer: URL
 * (recorded to a file), on the native stand-in in stubs/native. Run with
 * mvn -o test -Dtest=VideoMiniPlayerExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMiniPlayerExample {
    // SPS, Baseline profile, 20 x 15 macroblocks = 320 x 240; PPS
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x05, 0x07, (byte) 0xE4};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80};

    /** Prints each event and keeps it for await. */
    static class Events implements IPlayerEventHandler {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        void add(String event) {
            System.out.println("event: " + event);
            events.add(event);
        }

        public void playerPlaying() { add("playing"); }
        public void playerStopped() { add("stopped"); }
        public void playerNetworkError() { add("networkError"); }
        public void playerFixedSize(int w, int h) { add("fixedSize " + w + "x" + h); }
        public void playerError(int error) { add("error " + error); }

        void await(String event) throws InterruptedException {
            String e;
            while ((e = events.poll(10, TimeUnit.SECONDS)) != null) {
                if (e.equals(event)) {
                    return;
                }
            }
            throw new AssertionError("no " + event);
        }
    }

    /** SPS, PPS, an IDR slice and P slices (slice bytes without zeros, so no start code). */
    static byte[] units(int slices) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(SPS);
        out.writeBytes(PPS);
        for (int i = 0; i < slices; i++) {
            out.writeBytes(new byte[] {0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41)});
            for (int j = 0; j < 200; j++) {
                out.write(1 + (i * 31 + j) % 255);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void playFileAndBuffer() throws Exception {
        VideoMiniPlayer player = new VideoMiniPlayer(RuntimeEnvironment.getApplication());
        player.init(320, 240);
        Events events = new Events();
        player.registerPlayerEventHandler(events);

        File dir = Files.createTempDirectory("player").toFile();
        File file = new File(dir, "units.h264");
        byte[] units = units(12);
        Files.write(file.toPath(), units);

        System.out.println("play file://" + file.getPath());
        player.play("file://" + file.getPath());
        events.await("playing");
        events.await("fixedSize 320x240");
        events.await("stopped"); // to the end of the file
        while (player.isPlaying()) { // cleared just after the event
            Thread.sleep(10);
        }

        player.startRecordVideo(dir.getPath() + "/", "record.h264");
        System.out.println("play buffer://user:pass@127.0.0.1/ with WriteBuffer");
        assertEquals(0, player.play("buffer://user:pass@127.0.0.1/"));
        events.await("playing");
        for (int off = 0; off < units.length; off += 1000) {
            byte[] piece = Arrays.copyOfRange(units, off, Math.min(off + 1000, units.length));
            player.WriteBuffer(piece, piece.length);
        }
        events.await("fixedSize 320x240");
        while (player.QueryVideoQueueSize() > 0) { // the player takes the pieces in turn
            Thread.sleep(50);
        }
        Thread.sleep(500);
        player.stopRecordVideo();
        System.out.println("flow " + player.queryFlow() + " bytes, recorded "
                + new File(dir, "record.h264").length() + " of " + units.length + " bytes");
        assertEquals(units.length, new File(dir, "record.h264").length());

        player.stopVideo();
        events.await("stopped");
        player.release();
    }
}
