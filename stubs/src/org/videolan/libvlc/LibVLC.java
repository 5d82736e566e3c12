/*
 * Stand-in for libVLC's org.videolan.libvlc.LibVLC, a plain player that renders nothing. Opening
 * a media asks its RTSP server for the session description (DESCRIBE) on the player's own thread;
 * the length comes from "a=range:npt=0-<seconds>" (a live stream has none). Then it posts Playing
 * and, while playing, TimeChanged and PositionChanged about twice a second from a clock that
 * play, pause and setTime drive, and EndReached at the length. A refused connection or an answer
 * other than 200 posts EncounteredError.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class LibVLC {

    private static LibVLC instance;

    private final MediaList mediaList = new MediaList();
    private String mrl;
    private Thread player;
    private long length = -1;
    private long base;
    private long startedAt;
    private boolean opened;
    private boolean playing;

    public static synchronized LibVLC getInstance() {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }

    public static String PathToURI(String path) {
        return path.contains("://") ? path : "file://" + path;
    }

    /**
     * Like the setters and surface calls below, this does nothing here, whereas libVLC sets up its
     * native instance in init.
     */
    public void init(Context context) {
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setAout(int aout) {
    }

    public void setTimeStretching(boolean enable) {
    }

    public void setChroma(String chroma) {
    }

    public void attachSurface(Surface surface, IVideoPlayer videoPlayer) {
    }

    public void detachSurface() {
    }

    public void stopDebugBuffer() {
    }

    public void closeAout() {
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void playIndex(int position) {
        playMRL(mediaList.getMRL(position));
    }

    public synchronized void playMRL(final String mrl) {
        close();
        this.mrl = mrl;
        length = -1;
        player = new Thread(new Runnable() {
            @Override
            public void run() {
                play(mrl);
            }
        }, "LibVLC");
        player.start();
    }

    public synchronized void play() {
        if (player == null && mrl != null) {
            playMRL(mrl);
        } else if (opened && !playing) {
            startClock();
        }
    }

    public synchronized void pause() {
        if (playing) {
            base = getTime();
            playing = false;
            EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
        }
    }

    public synchronized void stop() {
        close();
        EventHandler.getInstance().callback(EventHandler.MediaPlayerStopped);
    }

    public synchronized void destroy() {
        close();
        synchronized (LibVLC.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getLength() {
        return length;
    }

    public synchronized long getTime() {
        long time = playing ? base + System.currentTimeMillis() - startedAt : base;
        return length > 0 ? Math.min(time, length) : time;
    }

    /**
     * Seeking only restarts the clock from the given time, with no upper bound and no event
     * posted, whereas libVLC seeks within the media itself.
     */
    public synchronized void setTime(long time) {
        base = Math.max(time, 0);
        startedAt = System.currentTimeMillis();
    }

    private void startClock() {
        startedAt = System.currentTimeMillis();
        playing = true;
        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
    }

    private void close() {
        if (player != null) {
            player.interrupt();
            player = null;
        }
        opened = false;
        playing = false;
        base = 0;
    }

    /** The player's thread: opens the media, then runs the clock until it is closed. */
    private void play(String mrl) {
        Thread self = Thread.currentThread();
        long mediaLength;
        try {
            mediaLength = describe(mrl);
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                if (player == self) {
                    player = null;
                    EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
                }
            }
            return;
        }
        synchronized (this) {
            if (player != self) {
                return;
            }
            length = mediaLength;
            opened = true;
            startClock();
        }
        try {
            while (true) {
                Thread.sleep(500);
                synchronized (this) {
                    if (player != self) {
                        return;
                    }
                    if (playing && length > 0 && getTime() >= length) {
                        close();
                        base = length;
                        EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
                        return;
                    }
                    if (playing) {
                        EventHandler.getInstance().callback(EventHandler.MediaPlayerTimeChanged);
                        EventHandler.getInstance().callback(EventHandler.MediaPlayerPositionChanged);
                    }
                }
            }
        } catch (InterruptedException e) {
            // closed
        }
    }

    /**
     * Sends DESCRIBE to the MRL's host and port.
     *
     * @return the length in ms from the session description's range, or -1 when it has none
     */
    private static long describe(String mrl) throws IOException {
        String address = mrl.substring(mrl.indexOf("://") + 3);
        int slash = address.indexOf('/');
        String hostPort = slash < 0 ? address : address.substring(0, slash);
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        int port = colon < 0 ? 554 : Integer.parseInt(hostPort.substring(colon + 1));
        try (Socket socket = new Socket(host, port)) {
            socket.getOutputStream().write(("DESCRIBE " + mrl + " RTSP/1.0\r\nCSeq: 1\r\n"
                    + "Accept: application/sdp\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String status = in.readLine();
            if (status == null || !status.startsWith("RTSP/1.0 200")) {
                throw new IOException("DESCRIBE " + mrl + ": " + status);
            }
            int contentLength = 0;
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                    contentLength = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[contentLength];
            int read = 0;
            while (read < contentLength) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            for (String sdp : new String(body, 0, read).split("\r?\n")) {
                // Only a range that starts at 0 is read, so "a=range:npt=0-12.5" gives 12500 ms,
                // while "npt=now-" or no range line at all leaves the length at -1.
                if (sdp.startsWith("a=range:npt=0-")) {
                    return (long) (Double.parseDouble(sdp.substring(14).trim()) * 1000);
                }
            }
            return -1;
        }
    }
}
