package norrira.video;

import static norrira.com.norrira.worksafety.AppTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import norrira.meeting.MeetingClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoMiniPlayerTest {
    /** Counts drawn frames (postInvalidate), keeps the units handed to the decoder and the events. */
    static class Player extends VideoMiniPlayer implements IPlayerEventHandler {
        final List<String> events = new CopyOnWriteArrayList<>();
        final List<String> units = new CopyOnWriteArrayList<>();
        final AtomicInteger frames = new AtomicInteger();

        Player() {
            super(RuntimeEnvironment.getApplication());
            registerPlayerEventHandler(this);
        }

        @Override public void postInvalidate() { frames.incrementAndGet(); }
        @Override public int DecoderNal(byte[] in, int len, byte[] out, int[] w, int[] h) {
            units.add(HexFormat.of().formatHex(in, 0, len));
            return super.DecoderNal(in, len, out, w, h);
        }
        public void playerPlaying() { events.add("playing"); }
        public void playerStopped() { events.add("stopped"); }
        public void playerNetworkError() { events.add("networkError"); }
        public void playerFixedSize(int w, int h) { events.add(w + "x" + h); }
        public void playerError(int error) { events.add("error " + error); }

        long count(String event) { return events.stream().filter(event::equals).count(); }
    }

    static byte[] unit(String startCode, int header, int size) {
        byte[] u = new byte[startCode.length() / 2 + 1 + size];
        System.arraycopy(HexFormat.of().parseHex(startCode), 0, u, 0, startCode.length() / 2);
        u[startCode.length() / 2] = (byte) header;
        for (int i = startCode.length() / 2 + 1; i < u.length; i++) {
            u[i] = (byte) (1 + (i * 7 + header + size) % 250);
        }
        return u;
    }

    /** SPS (320 x 240), PPS, an IDR slice and slices - 1 P slices. */
    static byte[] units(int slices, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(VideoMiniPlayerExample.SPS);
        out.writeBytes(VideoMiniPlayerExample.PPS);
        for (int i = 0; i < slices; i++) {
            out.writeBytes(unit("00000001", i == 0 ? 0x65 : 0x41, size + i));
        }
        return out.toByteArray();
    }

    static ServerSocket serve(byte[] data) throws Exception {
        ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = ss.accept()) {
                s.getOutputStream().write(data);
            } catch (Exception e) {
            }
        }).start();
        return ss;
    }

    static void feed(Player p, byte[] data, int piece) {
        for (int off = 0; off < data.length; off += piece) {
            byte[] b = Arrays.copyOfRange(data, off, Math.min(off + piece, data.length));
            p.WriteBuffer(b, b.length);
        }
    }

    @Test
    public void playsTcpStreamThroughPrivateAndRtspUntilItCloses() throws Exception {
        byte[] data = units(12, 200);
        File dir = Files.createTempDirectory("rec").toFile();
        for (String url : new String[] {"private://user:pass@127.0.0.1:", "rtsp://127.0.0.1:"}) {
            try (ServerSocket ss = serve(data)) {
                Player p = new Player();
                p.init(640, 480);
                p.startRecordVideo(dir + "/", "rec.h264");
                assertEquals(0, p.play(url + ss.getLocalPort() + "/live"));
                await(() -> p.events.contains("stopped"));
                p.stopRecordVideo();
                assertEquals(url, List.of("playing", "320x240", "networkError", "stopped"), p.events);
                // the IDR slice sizes the view, the last slice waits for a start code that never comes
                assertEquals(10, p.frames.get());
                assertEquals(data.length, p.queryFlow(), 0.5);
                assertArrayEquals(data, Files.readAllBytes(new File(dir, "rec.h264").toPath()));
                assertEquals("320x240", p.getSnapShot().getWidth() + "x" + p.getSnapShot().getHeight());
                p.release();
            }
        }
    }

    @Test
    public void cutsUnitsAtFourByteStartCodesFromTheFirstSps() throws Exception {
        Player p = new Player();
        p.init(320, 240);
        assertEquals(0, p.play("buffer://user:pass@127.0.0.1/"));
        feed(p, concat(unit("00000001", 0x65, 300), unit("00000001", 0x41, 300)), 7);
        await(() -> p.QueryVideoQueueSize() == 0);
        Thread.sleep(200);
        assertEquals(List.of("playing"), p.events);
        assertEquals(List.of(), p.units);

        byte[] spsPps = concat(VideoMiniPlayerExample.SPS, unit("000001", 0x68, 3));
        byte[] idr = unit("00000001", 0x65, 300);
        byte[] twoSlices = concat(unit("00000001", 0x41, 250), unit("000001", 0x41, 251));
        byte[] p2 = unit("00000001", 0x41, 252);
        feed(p, concat(spsPps, idr, twoSlices, p2, unit("00000001", 0x41, 253)), 7);
        await(() -> p.units.size() == 4 && p.frames.get() == 2);
        assertEquals(List.of("playing", "320x240"), p.events);
        assertEquals(Arrays.stream(new byte[][] {spsPps, idr, twoSlices, p2})
                .map(HexFormat.of()::formatHex).toList(), p.units);
        p.stopVideo();
        await(() -> p.events.contains("stopped"));
        p.release();
    }

    @Test
    public void pausesFileInPlaceAndReplaysStream() throws Exception {
        File file = File.createTempFile("units", ".h264");
        Files.write(file.toPath(), units(8, 3000)); // one start code per 2048-byte read
        Player p = new Player();
        p.init(320, 240);
        p.play("file://" + file.getPath());
        await(() -> p.frames.get() >= 2);
        p.pause();
        Thread.sleep(300);
        int frames = p.frames.get();
        Thread.sleep(300);
        assertEquals(frames, p.frames.get());
        assertTrue(p.isPlaying());
        p.resume();
        await(() -> p.events.contains("stopped"));
        assertEquals(6, p.frames.get());

        Player b = new Player();
        b.init(320, 240);
        b.play("buffer://user:pass@127.0.0.1/");
        feed(b, units(4, 200), 1000);
        await(() -> b.events.contains("320x240"));
        b.pause();
        b.resume();
        feed(b, units(4, 200), 1000);
        await(() -> b.count("320x240") == 2);
        assertEquals(List.of("playing", "320x240", "stopped", "playing", "320x240"), b.events);
        b.stopVideo();
        await(() -> b.count("stopped") == 2);
        b.release();
    }

    @Test
    public void ffmpegPlayerShowsSlicesAfterTheSpsAndStops() throws Exception {
        File file = File.createTempFile("units", ".h264");
        Files.write(file.toPath(), concat(unit("00000001", 0x41, 100), unit("00000001", 0x41, 101), units(5, 200)));
        Player p = new Player();
        p.init(320, 240, VideoMiniPlayer.PLAYER_FFMPEG);
        p.play("file://" + file.getPath());
        await(() -> p.events.contains("stopped"));
        assertEquals(List.of("playing", "320x240", "stopped"), p.events);
        assertEquals(5, p.frames.get());

        p.events.clear();
        p.play("file://" + file.getPath() + ".missing");
        await(() -> p.events.contains("stopped"));
        assertEquals(List.of("playing", "stopped"), p.events);

        Files.write(file.toPath(), units(100, 200));
        p.events.clear();
        p.frames.set(0);
        p.play("file://" + file.getPath());
        await(() -> p.frames.get() >= 3);
        p.stopVideo();
        await(() -> p.events.contains("stopped"));
        assertTrue(p.frames.get() < 50);
        p.release();
    }

    @Test
    public void meetingClientPlaysAndCarriesTheTalk() throws Exception {
        byte[] data = units(6, 200);
        ConcurrentLinkedQueue<byte[]> video = new ConcurrentLinkedQueue<>();
        for (int i = 0, next; i < data.length; i = next) { // one unit per recvVideoBuf
            for (next = i + 4; next < data.length && !(data[next] == 0 && data[next + 1] == 0
                    && data[next + 2] == 0 && data[next + 3] == 1); next++) {
            }
            video.add(Arrays.copyOfRange(data, i, next));
        }
        List<String> calls = new CopyOnWriteArrayList<>();
        AtomicInteger sent = new AtomicInteger();
        Set<Integer> sizes = ConcurrentHashMap.newKeySet();
        MeetingClient client = new MeetingClient() {
            public int recvAudioBuf(byte[] buf) { return 0; }
            public int recvVideoBuf(byte[] buf) {
                byte[] u = video.poll();
                if (u == null) return 0;
                System.arraycopy(u, 0, buf, 0, u.length);
                return u.length;
            }
            public int queryVideoQueueSize() { return video.size(); }
            public int startSpeaking() { calls.add("start"); return 0; }
            public void stopSpeaking() { calls.add("stop"); }
            public void sendAudioData(byte[] buf, int len) {
                sizes.add(len);
                sent.addAndGet(len);
            }
        };
        Player p = new Player();
        p.init(320, 240);
        assertEquals(0, p.play(client));
        assertEquals(0, p.startRecord(VideoMiniPlayer.CODEC_ID_MEETING));
        await(() -> p.frames.get() == 5 && sent.get() >= 6400);
        assertEquals(0, p.stopRecord());
        assertEquals(Set.of(640), sizes);
        assertEquals(List.of("start", "stop"), calls);
        assertEquals(List.of("playing", "320x240"), p.events);
        p.stopVideo();
        await(() -> p.events.contains("stopped") && !p.isPlaying());
        assertEquals(0, p.startRecord(VideoMiniPlayer.CODEC_ID_MEETING)); // talk without the stream
        assertEquals(0, p.stopRecord());
        assertEquals(List.of("start", "stop", "start", "stop"), calls);
    }

    @Test
    public void rtmpPlayerSetupFailureStopsTheStream() throws Exception {
        Player p = new Player() {
            @Override public int InitPlayer(String f, int[] w, int[] h, String n, Context c, byte[] b, int l) {
                return -1;
            }
        };
        p.init(320, 240);
        for (int i = 1; i <= 2; i++) { // the flags are clear, so the same player plays again
            try (ServerSocket ss = serve(units(4, 200))) {
                assertEquals(0, p.play("rtmp://127.0.0.1:" + ss.getLocalPort() + "/live"));
                final int stops = i;
                await(() -> p.count("stopped") == stops && !p.isPlaying());
            }
        }
        assertEquals(List.of("playing", "stopped", "playing", "stopped"), p.events);
    }

    @Test
    public void addressWithoutUserAndPasswordFailsThePlay() {
        Player p = new Player();
        p.init(320, 240);
        for (String url : new String[] {"private://127.0.0.1:1/", "buffer://user@127.0.0.1/", "avapi://UID/"}) {
            assertEquals(url, -1, p.play(url));
        }
        assertEquals(List.of(), p.events);
    }

    @Test
    public void httpStreamEndsWhenTheConnectionBreaks() throws Exception {
        byte[] data = units(6, 200);
        try (ServerSocket ss = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> { // each answer breaks off inside its chunk
                while (true) {
                    try (Socket s = ss.accept()) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        while (!r.readLine().isEmpty()) {
                        }
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                                + Integer.toHexString(data.length + 100) + "\r\n").getBytes());
                        s.getOutputStream().write(data);
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            Player p = new Player();
            p.init(320, 240);
            p.play("http://127.0.0.1:" + ss.getLocalPort() + "/live.h264");
            await(() -> p.events.contains("stopped"));
            assertEquals(List.of("playing", "320x240", "stopped"), p.events);
            assertEquals(4, p.frames.get());
        }
    }

    @Test
    public void drawWaitsWhileTheDecoderReplacesTheBuffer() throws Exception {
        File file = File.createTempFile("units", ".h264");
        Files.write(file.toPath(), units(4, 200));
        List<Boolean> drawn = new CopyOnWriteArrayList<>();
        Player p = new Player() {
            @Override public void freeNativeBuffer(ByteBuffer buffer) { // the 320 x 240 SPS resizes
                Thread draw = new Thread(() -> onDraw(new Canvas()));
                draw.start();
                try {
                    draw.join(300);
                } catch (InterruptedException e) {
                }
                drawn.add(!draw.isAlive());
                super.freeNativeBuffer(buffer);
            }
        };
        p.init(320, 240, VideoMiniPlayer.PLAYER_FFMPEG);
        p.play("file://" + file.getPath());
        await(() -> p.events.contains("stopped"));
        assertEquals(List.of(false), drawn);
    }

    @Test
    public void bufferQueueWrapsReadsCountAndDropsWhenFull() {
        BufferQueue q = new BufferQueue(8);
        byte[] out = new byte[10];
        q.append(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
        assertEquals(4, q.read(out, 0, 4));
        q.append(new byte[] {0, 7, 8, 9, 10, 11, 12, 13}, 1, 7);
        assertEquals(8, q.getCount());
        assertEquals(8, q.read(out, 1, 10));
        assertArrayEquals(new byte[] {1, 5, 6, 7, 8, 9, 10, 11, 12, 0}, out);
        assertEquals(0, q.read(out, 0, 4));
        q.append(new byte[] {14}, 0, 1);
        q.clear();
        assertEquals(0, q.getCount());
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
