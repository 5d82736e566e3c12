/*
 * Checks the config pipeline end to end on Robolectric. DAConfigFile writes frames to the path the
 * app reads, and DAConfigParser parses them. DAParseConfigAsync, run through check, loads them
 * into the tables that DASQLiteHelper queries, and check keeps moving the main looper along until
 * the task's callback reports a result. All tests share one file path, so each test writes its own
 * file before reading.
 */
package com.norridor.fvhd.businesslayer;

import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.norridor.fvhd.DAConfigFile;
import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.businesslayer.configparser.DAConfigParser;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config file's parsing, the password check, and the tables the parse fills. */
@RunWith(RobolectricTestRunner.class)
public class DAConfigStoreTest {

    /**
     * Sixteen distinct bytes, so a workflow id read back in the wrong order or at the wrong length
     * would not match.
     */
    static final byte[] WORKFLOW = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    @Test
    public void parserReadsEachFrameAndSkipsUnknownTypes() throws Exception {
        // The unknown type-99 frame comes first, so the known frames after it are read correctly
        // only if the skip uses up exactly its three bytes.
        File file = new DAConfigFile().other(99, new byte[] {1, 2, 3})
                .user("AAAABBBBCCCCDDDD", "officer", "secret").user("EEEEFFFFGGGGHHHH", "other", "pw")
                .mobileAp("FVHD-AP", "ap-pass", "AAAABBBBCCCCDDDD", "EEEEFFFFGGGGHHHH")
                .event("0007", "Arrest").workflow(WORKFLOW, "Court").write();
        // reset comes before initConfigParser and parseConfigFile on the instance that getInstance
        // returns.
        DAConfigParser parser = DAConfigParser.getInstance();
        parser.reset();
        parser.initConfigParser(file.getPath());
        assertEquals(0, parser.parseConfigFile());
        // 10 is DAConfigFile's default version.
        assertEquals(10, parser.getFileVersion());
        assertEquals(2, parser.getNumberOfUsers());
        assertEquals("officer", parser.getUserInfo(0).getAuroraUserName());
        assertEquals("FVHD-AP", parser.getMobileAPDetails().get(0).getSsIdVal());
        assertEquals("ap-pass", parser.getMobileAPDetails().get(0).getPassword());
        // The access point's GUID text is read back into the original 16-character ids, in the
        // order they were written.
        assertEquals("[AAAABBBBCCCCDDDD, EEEEFFFFGGGGHHHH]", parser.getMobileAPDetails().get(0).getUserIds().toString());
        assertEquals("0007", parser.getEventInfo().get(0).getEventID());
        assertEquals("Arrest", parser.getEventInfo().get(0).getEventDescription());
        assertArrayEquals(WORKFLOW, parser.getWorkflowInfo().get(0).getWorkflowID());
        assertEquals("Court", parser.getWorkflowInfo().get(0).getWorkflowDescription());
    }

    @Test
    public void validateUserChecksThePasswordAgainstTheHash() {
        String hash = DAConfigFile.passwordHash("officer", "secret");
        assertTrue(DAConfigParser.validateUser("officer", "secret", hash));
        assertTrue("ASCII letters of the name are folded", DAConfigParser.validateUser("OFFICER", "secret", hash));
        // The password is hashed exactly as typed, unlike the lowered name, so its case matters.
        assertFalse(DAConfigParser.validateUser("officer", "Secret", hash));
        // A different name changes the first hash round, so the same password fails.
        assertFalse(DAConfigParser.validateUser("officer2", "secret", hash));
    }

    @Test
    public void onlyUsersOfAnAccessPointGetItsNetwork() throws Exception {
        // An id holding characters past 0x7F, so the trip through GUID text and back must keep
        // every byte as its ISO-8859-1 character.
        String guidId = "\u00c4\u009f\u00e1ABBBBCCCCDDDD";
        new DAConfigFile().user("AAAABBBBCCCCDDDD", "officer", "secret").user("EEEEFFFFGGGGHHHH", "other", "pw")
                .user(guidId, "sergeant", "pw2").mobileAp("FVHD-AP", "ap-pass", "AAAABBBBCCCCDDDD", guidId)
                .workflow(WORKFLOW, "Court").write();
        // Runs the load the way the new-config popup does, which fills the tables queried below.
        assertEquals(0, check(true, false));
        DASQLiteHelper helper = new DASQLiteHelper(DAHost.app(), null, null, 1);
        helper.openDB();
        assertEquals("FVHD-AP", helper.getNetworkInfo("officer", "secret").getNetSSID());
        // getNetworkInfo needs both a matching password and membership of an access point, so a
        // wrong password and a non-member both give null.
        assertNull(helper.getNetworkInfo("officer", "wrong"));
        assertNull("not a user of the access point", helper.getNetworkInfo("other", "pw"));
        assertEquals("an id with bytes past 0x7F", "FVHD-AP", helper.getNetworkInfo("sergeant", "pw2").getNetSSID());
        assertEquals("Court", helper.getWorkflowDescription(WORKFLOW));
        assertNull(helper.getWorkflowDescription(new byte[16]));
        helper.close();
    }

    @Test
    public void storedFileDateComesBackToTheMillisecond() throws Exception {
        DASQLiteHelper helper = new DASQLiteHelper(DAHost.app(), null, null, 1);
        helper.openDB();
        // A time with 123 ms in it shows that the stored date keeps its milliseconds, not just
        // whole seconds.
        helper.addVersionInfo(new DAVersionInfo(new Date(1765000000123L)));
        assertEquals(new Date(1765000000123L), helper.getVersionInfo().getConfigFileDate());
        helper.close();
    }

    @Test
    public void startCheckReportsNewConfigUntilLoadedAndAgainWhenTheFileChanges() throws Exception {
        File file = new DAConfigFile().user("AAAABBBBCCCCDDDD", "officer", "secret")
                .mobileAp("FVHD-AP", "ap-pass", "AAAABBBBCCCCDDDD").write();
        // A fixed modification time gives the stored value something exact to compare against.
        file.setLastModified(1765000000123L);
        // While this file's content is not yet loaded, the splash-style check reports -4.
        assertEquals(-4, check(false, true));
        assertEquals(0, check(true, false));
        // Once loaded, the same file passes the splash check.
        assertEquals(0, check(false, true));
        // Moving the time 9000 ms forward with the content unchanged makes the check report -4
        // again, so the check goes by modification time.
        file.setLastModified(1765000009123L);
        assertEquals(-4, check(false, true));
    }

    /** Runs the check as the splash (false, true) or the new-config popup (true, false) does. */
    static int check(boolean login, boolean newFileFromLogin) {
        // A one-element array lets the callback lambda write the result, and MIN_VALUE marks that
        // the callback has not run yet.
        int[] result = {Integer.MIN_VALUE};
        // The task runs on a fresh helper and reports only the error code through its callback.
        new DAParseConfigAsync(new ProgressDialog(DAHost.app()), (error, file) -> result[0] = error,
                login, newFileFromLogin).execute(new DASQLiteHelper(DAHost.app(), null, null, 1));
        waitUntil("the check ends", () -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }
}
