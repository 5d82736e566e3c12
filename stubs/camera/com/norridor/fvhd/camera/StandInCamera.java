/*
 * Stand-in for the body camera, a device: it answers the app over the hotspot network as
 * ../shared/GUIDE.md describes the protocol (UDP alive and log-off, the TCP command session on
 * port 7123, RTSP DESCRIBE on 8554 for live and 7664 for recorded videos), from its own state.
 * Tests set that state through the constructor and setters; what the app sends changes it. It binds
 * to FVHD_CAMERA_ADDRESS, the camera's side of the test network namespace.
 */
package com.norridor.fvhd.camera;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import javax.imageio.ImageIO;

public class StandInCamera implements AutoCloseable {

    public static final int STANDBY = 0, RECORDING = 1, PRE_EVENT = 2;

    /** A mark of a video: source 0 camera, 1 mobile app; time in seconds. */
    public static class Mark {
        public final int source, time;
        public final String title, notes;

        public Mark(int source, int time, String title, String notes) {
            this.source = source;
            this.time = time;
            this.title = title;
            this.notes = notes;
        }
    }

    /** A video and its metadata. */
    public static class Video {
        public final String name, event, date, time, duration;
        public final int size;
        public byte[] thumbnail;
        public String eventDesc = "", incident = "", reference = "";
        public char gender, age, ethnicity;
        public int reviewed, gps, latitude, longitude;
        public byte[] eventId = new byte[5], workflowId = new byte[16];
        public final List<Mark> marks = new ArrayList<Mark>();

        /** date "dd/MM/yyyy", time and duration "HH:mm:ss", size in bytes; a thumbnail of its own. */
        public Video(String name, String event, String date, String time, String duration, int size) {
            this.name = name;
            this.event = event;
            this.date = date;
            this.time = time;
            this.duration = duration;
            this.size = size;
            this.thumbnail = image(new Color(40, 90, 160));
        }

        int seconds() {
            String[] parts = duration.split(":");
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        }
    }

    private final String name;
    private final int serial;
    private final Map<String, String> users = new HashMap<String, String>();
    private final List<Video> videos = new ArrayList<Video>();
    private final List<int[]> gpsPositions = new ArrayList<int[]>();
    private final List<String> listRequests = new ArrayList<String>();
    private final List<Session> sessions = new ArrayList<Session>();
    private final List<AutoCloseable> servers = new ArrayList<AutoCloseable>();
    private final List<Thread> serverThreads = new ArrayList<Thread>();
    private volatile int state;
    private volatile int batteryMillivolts = 4000, secondsLeft = 7200;
    private volatile int timeFormat, dst, utcOffsetMinutes;
    private volatile int identifyCount;
    private volatile String stream;
    private final InetAddress address;

    public StandInCamera(String name, int serial, int state) throws IOException {
        this.name = name;
        this.serial = serial;
        this.state = state;
        address = InetAddress.getByName(System.getenv("FVHD_CAMERA_ADDRESS"));
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(6000));
        servers.add(udp);
        DatagramSocket reply = new DatagramSocket(0, address);
        servers.add(reply);
        serverThreads.add(start(() -> answerDatagrams(udp, reply)));
        ServerSocket tcp = server(7123);
        serverThreads.add(start(() -> {
            while (true) {
                Session session = new Session(tcp.accept());
                synchronized (sessions) {
                    sessions.add(session);
                }
                start(session::run);
            }
        }));
        for (int port : new int[] {8554, 7664}) {
            ServerSocket rtsp = server(port);
            serverThreads.add(start(() -> {
                while (true) {
                    try (Socket socket = rtsp.accept()) {
                        describe(socket, port);
                    }
                }
            }));
        }
    }

    public void addUser(String user, String password) {
        users.put(user, password);
    }

    public synchronized void addVideo(Video video) {
        videos.add(video);
    }

    public synchronized void deleteVideo(String videoName) {
        videos.remove(video(videoName));
    }

    public synchronized List<Video> videos() {
        return new ArrayList<Video>(videos);
    }

    public synchronized Video video(String videoName) {
        for (Video video : videos) {
            if (video.name.equals(videoName)) {
                return video;
            }
        }
        return null;
    }

    public int state() {
        return state;
    }

    /** The stream the camera is serving: "live", a video's name, or null. */
    public String stream() {
        return stream;
    }

    public int identifyCount() {
        return identifyCount;
    }

    public synchronized List<int[]> gpsPositions() {
        return new ArrayList<int[]>(gpsPositions);
    }

    /** The video list requests, as "count from start". */
    public synchronized List<String> listRequests() {
        return new ArrayList<String>(listRequests);
    }

    public int sessionCount() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    public void setTimeSettings(int timeFormat, int dst, int utcOffsetMinutes) {
        this.timeFormat = timeFormat;
        this.dst = dst;
        this.utcOffsetMinutes = utcOffsetMinutes;
    }

    public void setSecondsLeft(int secondsLeft) {
        this.secondsLeft = secondsLeft;
    }

    /** Changes the battery and tells the connected phones (notification 20). */
    public void setBatteryMillivolts(int batteryMillivolts) {
        this.batteryMillivolts = batteryMillivolts;
        notifyAll(20, diagnostics());
    }

    /** Changes the state, as the camera's own button would, without telling anyone. */
    public void setState(int state) {
        this.state = state;
    }

    /** Starts recording and tells the connected phones (notification 18). */
    public void startRecording() {
        state = RECORDING;
        notifyAll(18, new byte[] {0});
    }

    /** Stops recording: one more video exists, made now; the phones get notification 19. */
    public void stopRecording() {
        recordingStopped();
        notifyAll(19, new byte[] {(byte) state});
    }

    private synchronized void recordingStopped() {
        state = STANDBY;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(new SimpleTimeZone(utcOffsetMinutes * 60000, "camera"));
        String[] now = format.format(new Date()).split(" ");
        videos.add(new Video(String.format("VID%04d.mp4", videos.size() + 1), "Recorded", now[0], now[1], "00:00:10", 1000000));
    }

    /** Closes every server and session: the camera goes away. */
    @Override
    public void close() {
        for (AutoCloseable server : servers) {
            try {
                server.close();
            } catch (Exception e) {
                // already closed
            }
        }
        // A socket closed while a thread waits in accept goes on listening until that thread
        // wakes, and could still take a connection: wait for the threads to end.
        for (Thread thread : serverThreads) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (sessions) {
            for (Session session : new ArrayList<Session>(sessions)) {
                session.close();
            }
        }
    }

    private interface Job {
        void run() throws Exception;
    }

    private Thread start(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // closed
            }
        }, "StandInCamera");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        servers.add(server);
        return server;
    }

    private void answerDatagrams(DatagramSocket udp, DatagramSocket reply) throws IOException {
        byte[] buffer = new byte[263];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.receive(packet);
            if (packet.getAddress().equals(address) || packet.getLength() < 1) {
                continue;
            }
            if (buffer[0] == 10) {
                byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
                ByteBuffer ack = ByteBuffer.allocate(8 + nameBytes.length);
                ack.put((byte) 11).put((byte) state).putShort((short) nameBytes.length).put(nameBytes).putInt(serial);
                reply.send(new DatagramPacket(ack.array(), ack.capacity(), packet.getAddress(), 5000));
            } else if (buffer[0] == 13) {
                // A phone on this machine reaches the camera from a local address of its own.
                boolean local = NetworkInterface.getByInetAddress(packet.getAddress()) != null;
                synchronized (sessions) {
                    for (Session session : new ArrayList<Session>(sessions)) {
                        InetAddress phone = session.socket.getInetAddress();
                        if (phone.equals(packet.getAddress()) || local && NetworkInterface.getByInetAddress(phone) != null) {
                            session.close();
                        }
                    }
                }
            }
        }
    }

    private void describe(Socket socket, int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // headers
        }
        String sdp = "v=0\r\no=- 0 0 IN IP4 " + address.getHostAddress() + "\r\ns=" + name + "\r\nt=0 0\r\n";
        String status = "200 OK";
        if (port == 7664) {
            String path = request.substring(request.indexOf("://") + 3, request.lastIndexOf(" RTSP/"));
            Video video = video(path.substring(path.indexOf('/') + 1));
            if (video == null) {
                status = "404 Not Found";
                sdp = "";
            } else {
                sdp += "a=range:npt=0-" + video.seconds() + "\r\n";
            }
        }
        sdp += sdp.isEmpty() ? "" : "m=video 0 RTP/AVP 96\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(("RTSP/1.0 " + status + "\r\nCSeq: 1\r\nContent-Type: application/sdp\r\nContent-Length: "
                + sdp.length() + "\r\n\r\n" + sdp).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private byte[] diagnostics() {
        return ByteBuffer.allocate(9).putInt(secondsLeft).putInt(batteryMillivolts).put((byte) state).array();
    }

    private void notifyAll(int command, byte[] data) {
        synchronized (sessions) {
            for (Session session : sessions) {
                session.send(command, 0, 0, data);
            }
        }
    }

    static byte[] image(Color color) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** One phone's TCP session. */
    private class Session {
        final Socket socket;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() throws IOException {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            try {
                while (true) {
                    int command = in.readUnsignedShort();
                    in.readByte();
                    int seq = in.readUnsignedByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    if (!answer(command, seq, ByteBuffer.wrap(data))) {
                        break;
                    }
                }
            } finally {
                close();
            }
        }

        void close() {
            synchronized (sessions) {
                sessions.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }

        synchronized void send(int command, int msgType, int seq, byte[] data) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(ByteBuffer.allocate(8 + data.length).putShort((short) command).put((byte) msgType)
                        .put((byte) seq).putInt(data.length).put(data).array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        /** @return false when the session ends */
        boolean answer(int command, int seq, ByteBuffer data) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            switch (command) {
            case 12: {
                String user = text(data, data.get());
                String password = text(data, data.get());
                if (password.equals(users.get(user))) {
                    out.writeBytes(ByteBuffer.allocate(8).putShort((short) videos().size()).put((byte) timeFormat)
                            .put((byte) dst).putInt(utcOffsetMinutes).array());
                    send(25, 1, seq, out.toByteArray());
                } else {
                    send(26, 1, seq, new byte[0]);
                }
                return true;
            }
            case 13:
                return false;
            case 14: {
                int count = data.get() & 0xFF;
                int start = data.getShort();
                synchronized (StandInCamera.this) {
                    listRequests.add(count + " from " + start);
                }
                List<Video> all = videos();
                List<Video> page = all.subList(Math.min(start, all.size()), Math.min(start + count, all.size()));
                out.writeBytes(new byte[] {(byte) (page.size() >> 8), (byte) page.size()});
                for (Video video : page) {
                    for (String field : new String[] {video.name, video.event, video.date, video.duration, video.time}) {
                        writeText(out, field);
                    }
                    byte[] thumbnail = video.thumbnail == null ? new byte[0] : video.thumbnail;
                    out.writeBytes(ByteBuffer.allocate(7).putInt(video.size).put((byte) 1)
                            .putShort((short) thumbnail.length).array());
                    out.writeBytes(thumbnail);
                }
                break;
            }
            case 18:
                state = RECORDING;
                out.write(0);
                break;
            case 19:
                recordingStopped();
                out.write(state);
                break;
            case 20:
                out.writeBytes(diagnostics());
                break;
            case 21:
                identifyCount++;
                return true;
            case 22: {
                Video video = video(text(data, data.get()));
                if (video == null) {
                    return true;
                }
                writeText(out, video.name);
                out.write(0);
                for (String field : new String[] {video.eventDesc, video.incident, video.reference}) {
                    writeText(out, field);
                }
                out.writeBytes(new byte[] {(byte) video.gender, (byte) video.age, (byte) video.ethnicity,
                        (byte) video.reviewed, (byte) video.gps});
                out.writeBytes(ByteBuffer.allocate(8).putInt(video.latitude).putInt(video.longitude).array());
                out.writeBytes(video.eventId);
                out.writeBytes(video.workflowId);
                break;
            }
            case 23: {
                Video video = video(text(data, data.get()));
                List<Mark> marks = video == null ? new ArrayList<Mark>() : marks(video);
                out.write(marks.size());
                writeText(out, video == null ? "" : video.name);
                for (Mark mark : marks) {
                    out.writeBytes(ByteBuffer.allocate(5).put((byte) mark.source).putInt(mark.time).array());
                    writeLongText(out, mark.title);
                    writeLongText(out, mark.notes);
                }
                break;
            }
            case 24:
                synchronized (StandInCamera.this) {
                    gpsPositions.add(new int[] {data.getInt(), data.getInt()});
                }
                return true;
            case 27: {
                int count = data.get();
                Video video = video(text(data, data.get()));
                int images = video == null || video.thumbnail == null ? 0 : Math.min(count, 1);
                out.write(images);
                writeText(out, video == null ? "" : video.name);
                if (images == 1) {
                    out.write(1);
                    out.writeBytes(new byte[] {(byte) (video.thumbnail.length >> 8), (byte) video.thumbnail.length});
                    out.writeBytes(video.thumbnail);
                }
                break;
            }
            case 16:
            case 17:
                stream = null;
                return true;
            case 28:
                stream = "live";
                break;
            case 29:
                stream = text(data, data.get());
                break;
            case 30:
                editMetadata(data);
                return true;
            case 31: {
                data.get();
                Video video = video(text(data, data.get()));
                int source = data.get();
                int time = data.getInt();
                String title = longText(data);
                Mark mark = new Mark(source, time, title, longText(data));
                if (video != null) {
                    synchronized (StandInCamera.this) {
                        video.marks.add(mark);
                    }
                }
                return true;
            }
            default:
                return true;
            }
            send(command, 1, seq, out.toByteArray());
            return true;
        }

        private void editMetadata(ByteBuffer data) {
            Video video = video(text(data, data.get()));
            if (video == null) {
                return;
            }
            synchronized (StandInCamera.this) {
                data.get();
                video.eventDesc = text(data, data.get());
                video.incident = text(data, data.get());
                video.reference = text(data, data.get());
                video.gender = (char) data.get();
                video.age = (char) data.get();
                video.ethnicity = (char) data.get();
                video.reviewed = data.get();
                video.gps = data.get();
                video.latitude = data.getInt();
                video.longitude = data.getInt();
                data.get(video.eventId);
                data.get(video.workflowId);
            }
        }
    }

    private synchronized List<Mark> marks(Video video) {
        return new ArrayList<Mark>(video.marks);
    }

    private static String text(ByteBuffer data, int length) {
        byte[] bytes = new byte[length & 0xFF];
        data.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String longText(ByteBuffer data) {
        byte[] bytes = new byte[data.getShort()];
        data.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.writeBytes(bytes);
    }

    private static void writeLongText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeBytes(new byte[] {(byte) (bytes.length >> 8), (byte) bytes.length});
        out.writeBytes(bytes);
    }
}
