package com.norridor.fvhd.businesslayer.socket;

import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.camera.StandInCamera;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DATCPFvhdBinderTest {

    /**
     * Linear scan for any answer carrying the given command; the lists are copy-on-write because
     * reader threads append while the test thread polls.
     */
    static boolean answered(List<DATCPMsgCoder> answers, int command) {
        for (DATCPMsgCoder answer : answers) {
            if (answer.getCommand() == command) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void answersStillReachTheCallerOnceSequenceNumbersPass127() throws Exception {
        try (StandInCamera camera = new StandInCamera("CAM-1", 1, StandInCamera.STANDBY)) {
            DATCPFvhdBinder binder = new DATCPFvhdBinder();
            binder.onCreate(DAHost.app());
            List<DATCPMsgCoder> answers = new CopyOnWriteArrayList<DATCPMsgCoder>();
            List<Boolean> onMainThread = new CopyOnWriteArrayList<Boolean>();
            // Besides the answer, the callback records whether it ran on the main looper, so the
            // test can check which thread delivered it.
            binder.registerCallBack(answer -> {
                answers.add(answer);
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }, "test");
            binder.connectToFvHdSocket(System.getenv("FVHD_CAMERA_ADDRESS"));
            waitUntil("it connects", () -> answered(answers, 32));
            assertTrue("the screens get the connection on their own thread", onMainThread.get(0));
            // 150 identify requests come before the diagnostic one, which the wait label numbers
            // 152, above 127; the answer to it must still reach the callback.
            for (int i = 0; i < 150; i++) {
                binder.identifyMsg();
            }
            waitUntil("the camera hears them", () -> camera.identifyCount() == 150);
            binder.getDiagnosticInfo();
            waitUntil("the answer to request 152 arrives", () -> answered(answers, 20));
            binder.onDestroy();
        }
    }

    @Test
    public void withoutALoginOrWithAnUnknownAddressTheConnectionFailsAndTheBinderGoesOn() {
        DATCPFvhdBinder binder = new DATCPFvhdBinder();
        binder.onCreate(DAHost.app());
        List<DATCPMsgCoder> answers = new CopyOnWriteArrayList<DATCPMsgCoder>();
        binder.registerCallBack(answers::add, "test");
        // authenticate runs before any login data exists, and the host ends in the reserved
        // .invalid domain, which never resolves; the test passes if answer 33 arrives and
        // onDestroy still runs.
        binder.authenticate();
        binder.connectToFvHdSocket("camera.invalid");
        waitUntil("the connection fails", () -> answered(answers, 33));
        binder.onDestroy();
    }

    @Test
    public void headerSplitOverTwoSegmentsIsReadWhole() throws Exception {
        // Port 0 takes a free port on loopback, and a backlog of 1 holds the phone's connection
        // until accept returns the camera end.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket phone = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket camera = server.accept()) {
            List<DATCPMsgCoder> answers = new CopyOnWriteArrayList<DATCPMsgCoder>();
            // The handler unwraps each message's obj into the answers list, so whatever the reader
            // decodes is what the test sees.
            DAReadThread reader = new DAReadThread(phone, new Handler(Looper.getMainLooper(), message -> {
                answers.add((DATCPMsgCoder) message.obj);
                return true;
            }));
            reader.start();
            OutputStream out = camera.getOutputStream();
            // The bytes go out in two writes with a pause between, so the reader gets them in
            // separate reads and must join them before decoding one answer with command 19.
            out.write(new byte[] {0, 19, 1, 5});
            out.flush();
            Thread.sleep(200);
            out.write(new byte[] {0, 0, 0, 1, StandInCamera.RECORDING});
            out.flush();
            waitUntil("the answer is read", () -> !answers.isEmpty());
            assertEquals(19, answers.get(0).getCommand());
            assertEquals(StandInCamera.RECORDING, answers.get(0).getRecievedObj());
            // Stops the reader before the sockets are closed on leaving the try block.
            reader.stopRunning();
        }
    }
}
