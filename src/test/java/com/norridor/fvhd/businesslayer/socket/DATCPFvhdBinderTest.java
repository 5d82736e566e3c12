package com.norridor.fvhd.businesslayer.socket;

import static com.norridor.fvhd.DAHost.waitUntil;

import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.camera.StandInCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DATCPFvhdBinderTest {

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
            binder.registerCallBack(answers::add, "test");
            binder.connectToFvHdSocket(System.getenv("FVHD_CAMERA_ADDRESS"));
            waitUntil("it connects", () -> answered(answers, 32));
            for (int i = 0; i < 150; i++) {
                binder.identifyMsg();
            }
            waitUntil("the camera hears them", () -> camera.identifyCount() == 150);
            binder.getDiagnosticInfo();
            waitUntil("the answer to request 152 arrives", () -> answered(answers, 20));
            binder.onDestroy();
        }
    }
}
