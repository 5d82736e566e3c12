/*
 * Covers the screens before the camera list: the config check on the splash, the login form, help,
 * configuration details, Ready and logout. A config file is written first, the splash is built and
 * the next started activity is taken as the login screen; a new config raises an alert whose OK
 * loads it. Failures show as popups whose text is compared with string resources. One test turns
 * the host's network links down and up with the ip command, and tearDown runs after every test.
 */
package com.norridor.fvhd.ui;

import static com.norridor.fvhd.DAHost.next;
import static com.norridor.fvhd.DAHost.popup;
import static com.norridor.fvhd.DAHost.text;
import static com.norridor.fvhd.DAHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norridor.fvhd.DAConfigFile;
import com.norridor.fvhd.DAHost;
import com.norridor.fvhd.R;
import com.norridor.fvhd.utils.DACustomDialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs before the cameras: the config check at start, login, help and configuration details. */
@RunWith(RobolectricTestRunner.class)
public class DALoginJobsTest {

    /**
     * The same ID links the config's user to its hotspot entry.
     */
    static final String AURORA_ID = "A1B2C3D4E5F6G7H8";

    @After
    public void stop() {
        DAHost.tearDown();
    }

    /** A config file with one user, its hotspot, an event and a workflow. */
    static File writeConfig() throws Exception {
        // One user, a hotspot, two events and a workflow keyed by a 16-byte array; the login and
        // details tests depend on the user and hotspot values.
        File file = new DAConfigFile().user(AURORA_ID, "officer", "secret")
                .mobileAp("FVHD-AP", "ap-pass", AURORA_ID)
                .event("0007", "Arrest").event("0003", "Accident")
                .workflow(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, "Court")
                .write();
        // File times keep milliseconds here: the stored date must keep them too.
        file.setLastModified(1765000000123L);
        return file;
    }

    static DALoginActivity loginScreen() {
        // Builds the splash and takes the login screen it starts; with no config written, the
        // popup on it is the missing-config error.
        DAHost.build(DASplashActivity.class, null);
        return next(DALoginActivity.class);
    }

    /** From the splash with a new config file: OK on the new-configuration popup loads it. */
    static DALoginActivity loadedLoginScreen() throws Exception {
        writeConfig();
        DALoginActivity login = loginScreen();
        DACustomDialog popup = popup();
        // A config file newer than the stored one gives this alert before anything is loaded.
        assertEquals("Alert: " + login.getString(R.string.strErrNewConfig), text(popup));
        popup.findViewById(R.id.OkButton).performClick();
        // Loading is done once the parser reports error 0 and no popup is shown.
        waitUntil("the config is loaded", () -> login.getParserError() == 0 && DAHost.shownPopup() == null);
        return login;
    }

    /**
     * Fills both fields and the remember box, then presses Login; empty strings reach the form
     * unchanged.
     */
    static void logIn(DALoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.et_UserName)).setText(user);
        ((EditText) login.findViewById(R.id.et_Password)).setText(password);
        ((CheckBox) login.findViewById(R.id.bt_savePassword)).setChecked(remember);
        login.findViewById(R.id.bt_Login).performClick();
    }

    /** Logs in as the config's user and returns the configuration details screen. */
    public static DAConfigDetailsActivity loggedIn() throws Exception {
        logIn(loadedLoginScreen(), "officer", "secret", false);
        return next(DAConfigDetailsActivity.class);
    }

    @Test
    public void missingConfigShowsErrorWhoseButtonOpensHelp() {
        DALoginActivity login = loginScreen();
        DACustomDialog popup = popup();
        assertEquals("Error: " + login.getString(R.string.strErrConfigMissing), text(popup));
        // OK on the missing-config error opens help rather than closing the popup only.
        popup.findViewById(R.id.OkButton).performClick();
        DAHelpActivity help = next(DAHelpActivity.class);
        help.findViewById(R.id.buttonOk).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void newConfigLoadsAndTheUserLogsIn() throws Exception {
        DAConfigDetailsActivity details = loggedIn();
        assertEquals("FVHD-AP", ((TextView) details.findViewById(R.id.tvNetworkSSID)).getText().toString());
        assertEquals("ap-pass", ((TextView) details.findViewById(R.id.tvNetworkPassword)).getText().toString());
        // The security type is shown as WPA2 PSK although the config only gave SSID, password and
        // ID.
        assertEquals("WPA2 PSK", ((TextView) details.findViewById(R.id.tvNetworkSecurity)).getText().toString());
        android.content.SharedPreferences pref = DAHost.app().getSharedPreferences("userInfo", 0);
        assertFalse("a password not to be remembered is not stored", pref.contains("key_password"));
        // The hotspot password appears on screen but is not kept in userInfo.
        assertFalse(pref.contains("key_network_password"));
    }

    @Test
    public void configThatFailsToLoadShowsItsError() throws Exception {
        // Each case pairs a config with the error it must give: no user makes it invalid, version
        // 9 is unsupported, and no hotspot gives the no-AP error.
        Object[][] cases = {
            {new DAConfigFile().mobileAp("AP", "pass", AURORA_ID), R.string.strErrInvalidConfig},
            {new DAConfigFile().version(9).user(AURORA_ID, "officer", "secret").mobileAp("AP", "p", AURORA_ID),
                R.string.strErrVerNotSupported},
            {new DAConfigFile().user(AURORA_ID, "officer", "secret").event("0001", "Stop"), R.string.strErrNoAP},
        };
        // Every pass writes a new config and builds the splash again, so each one begins with the
        // new-config alert.
        for (Object[] c : cases) {
            ((DAConfigFile) c[0]).write();
            DALoginActivity login = loginScreen();
            DACustomDialog popup = popup();
            popup.findViewById(R.id.OkButton).performClick();
            // Waits for a popup other than the new-config alert just clicked, which is the load
            // error.
            waitUntil("the load fails", () -> DAHost.shownPopup() != null && DAHost.shownPopup() != popup);
            assertEquals("Error: " + login.getString((Integer) c[1]), text(DAHost.shownPopup()));
            // Dismissing the error leaves no popup for the next case.
            DAHost.shownPopup().dismiss();
        }
    }

    @Test
    public void loginRefusesEmptyUnknownAndWrongCredentials() throws Exception {
        DALoginActivity login = loadedLoginScreen();
        // An empty user name or password fails the form check; an unknown user or a wrong password
        // fails the credential check with a different title.
        String[][] cases = {
            {"", "secret", "Alert: " + login.getString(R.string.strLoginValidation)},
            {"officer", "", "Alert: " + login.getString(R.string.strLoginValidation)},
            {"nobody", "secret", login.getString(R.string.strWrongCredentials) + ": " + login.getString(R.string.strLoginError)},
            {"officer", "wrong", login.getString(R.string.strWrongCredentials) + ": " + login.getString(R.string.strLoginError)},
        };
        for (String[] c : cases) {
            logIn(login, c[0], c[1], false);
            assertEquals(c[2], text(popup()));
            DAHost.shownPopup().dismiss();
        }
        // No refused attempt may start another activity.
        assertEquals(null, shadowOf(DAHost.app()).peekNextStartedActivity());
    }

    @Test
    public void rememberedPasswordIsFilledInOnTheNextVisit() throws Exception {
        logIn(loadedLoginScreen(), "officer", "secret", true);
        next(DAConfigDetailsActivity.class);
        // Builds the login screen directly, without the splash, to see what it fills in from
        // stored data.
        DALoginActivity again = DAHost.build(DALoginActivity.class, null);
        assertEquals("officer", ((EditText) again.findViewById(R.id.et_UserName)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.et_Password)).getText().toString());
    }

    @Test
    public void helpOpensFromLoginAndBackCloses() {
        DALoginActivity login = loginScreen();
        popup().dismiss();
        login.findViewById(R.id.bt_Help).performClick();
        DAHelpActivity help = next(DAHelpActivity.class);
        assertEquals(help.getString(R.string.strHelp),
                ((TextView) help.findViewById(R.id.tv_titlebar_title)).getText().toString());
        help.findViewById(R.id.ib_titlebar_left_button).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void readyOpensCameraListWhenHotspotIsUp() throws Exception {
        loggedIn().findViewById(R.id.bt_Ready).performClick();
        DAHost.startTcpService();
        next(DACameraListActivity.class);
    }

    @Test
    public void readyWithoutHotspotOffersWirelessSettings() throws Exception {
        DAConfigDetailsActivity details = loggedIn();
        // With wlan0 down there is no hotspot, so Ready shows the no-network error.
        ip("link", "set", "wlan0", "down");
        try {
            details.findViewById(R.id.bt_Ready).performClick();
            DACustomDialog popup = popup();
            assertEquals("Error: " + details.getString(R.string.strErrorNoNetwork), text(popup));
            // Cancel on that error opens the system wireless settings.
            popup.findViewById(R.id.CancelButton).performClick();
            Intent settings = shadowOf(DAHost.app()).getNextStartedActivity();
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        } finally {
            // The finally block brings wlan0 back even if an assertion fails, so later tests keep
            // their network.
            ip("link", "set", "wlan0", "up");
            // The camera's side comes up again after it, so broadcasts leave through wlan0 as before.
            ip("link", "set", "cam0", "down");
            ip("link", "set", "cam0", "up");
        }
    }

    @Test
    public void logoutForgetsPasswordAndNetwork() throws Exception {
        logIn(loadedLoginScreen(), "officer", "secret", true);
        DAConfigDetailsActivity details = next(DAConfigDetailsActivity.class);
        details.findViewById(R.id.ib_titlebar_right_logout_button).performClick();
        popup().findViewById(R.id.OkButton).performClick();
        next(DALoginActivity.class);
        android.content.SharedPreferences pref = DAHost.app().getSharedPreferences("userInfo", 0);
        // The user name survives logout while the password and SSID are removed.
        assertEquals("officer", pref.getString("key_username", null));
        assertFalse(pref.contains("key_password"));
        assertFalse(pref.contains("key_network_ssid"));
    }

    static void ip(String... args) throws Exception {
        // Prepends "ip" to the arguments, inherits the test's console for output, and fails the
        // test unless the command exits with 0.
        String[] command = new String[args.length + 1];
        command[0] = "ip";
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
