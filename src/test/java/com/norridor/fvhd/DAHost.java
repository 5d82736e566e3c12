/*
 * Holds, in static fields, the test host's view of the app: the TCP service built once and bound
 * by everyone, the UDP service created and destroyed as the app starts and stops it, and every
 * activity built so far. Tests build activities through build or next and move work along through
 * waitUntil, which also runs pending service starts and stops. Every test must call tearDown
 * afterwards, because the static fields otherwise carry over into the next test. startTcpService
 * has to run before any activity binds the service.
 */
package com.norridor.fvhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norridor.fvhd.businesslayer.socket.DATCPSocketService;
import com.norridor.fvhd.businesslayer.socket.DAUDPSocketListenerService;
import com.norridor.fvhd.utils.DACustomDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part that Robolectric leaves to a test: the app's two services (one instance each,
 * as Android keeps), the started activities, and waiting on the main looper.
 */
public final class DAHost {

    /**
     * Null until startTcpService runs; tearDown calls its onDestroy and clears the field.
     */
    private static ServiceController<DATCPSocketService> tcpService;
    /**
     * Non-null only between the app's first start of the UDP service and its stop.
     */
    private static ServiceController<DAUDPSocketListenerService> udpService;
    /**
     * Every controller built, in build order, including those whose activity has already finished;
     * controller and tearDown both search this list.
     */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private DAHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds the real TCP service and hands its binder to whoever binds it. As on Android, an
     * unbind does not call onServiceDisconnected (that is for a service's crash).
     */
    public static void startTcpService() {
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        tcpService = Robolectric.buildService(DATCPSocketService.class).create();
        // Every later bindService for this component receives this one binder, so all activities
        // talk to the same service instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DATCPSocketService.class), tcpService.get().onBind(null));
    }

    /** Runs the UDP service the app started, and destroys it when the app stops it. */
    public static void runServices() {
        Intent intent;
        // Drains every start the app has requested since the last turn; each start becomes a
        // startCommand on one instance, which is created with the first intent.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (udpService == null) {
                udpService = Robolectric.buildService(DAUDPSocketListenerService.class, intent).create();
            }
            // Flags 0 and start id 1 are passed on every start.
            udpService.startCommand(0, 1);
        }
        // Stops are drained after starts, so a start and a stop in the same turn leave no UDP
        // service running.
        while (shadowOf(app()).getNextStoppedService() != null) {
            if (udpService != null) {
                udpService.destroy();
                udpService = null;
            }
        }
    }

    /** Builds an activity as the system does, and keeps it to be ended by tearDown. */
    public static <T extends Activity> T build(Class<T> type, Intent intent) {
        return build(type, intent, activity -> { });
    }

    /** The same, with the window system's part done once the activity is created. */
    public static <T extends Activity> T build(Class<T> type, Intent intent, Consumer<T> created) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // The controller is kept before create runs, so tearDown still reaches an activity whose
        // create threw.
        activities.add(controller);
        created.accept(controller.create().get());
        // Finishes the launch in the system's order: start, post-create, resume, then making the
        // window visible.
        return controller.start().postCreate(null).resume().visible().get();
    }

    /**
     * The controller of an activity built here, to do the system's part when the user leaves the
     * activity and comes back (pause, resume) or when it is recreated (a rotation).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            // Compares by identity, so only the exact object built here matches; the unchecked
            // cast holds because that controller built this very activity.
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError("not built here: " + activity);
    }

    /**
     * Ends the activities that are still running (so that their timers stop) and both services,
     * as Android does when the app's process ends.
     */
    public static void tearDown() {
        try {
            for (ActivityController<? extends Activity> controller : activities) {
                try {
                    // Ends each activity in the system's order; a controller whose activity has
                    // already finished throws, and the exception is ignored so the others still
                    // end.
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already ended
                }
            }
            // Handles the starts and stops still pending, so udpService reflects the app's last
            // request before it is destroyed.
            runServices();
            if (udpService != null) {
                // onDestroy is called directly on the service objects rather than through their
                // controllers.
                udpService.get().onDestroy();
            }
            if (tcpService != null) {
                tcpService.get().onDestroy();
            }
        } finally {
            // Cleared in finally, so even a failure above leaves the next test with no activities
            // and no services.
            activities.clear();
            udpService = null;
            tcpService = null;
        }
    }

    /**
     * Idles the main looper, as the app's threads post to it, until the condition holds. The
     * looper's clock goes on with real time, 20 ms a turn.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Thirty seconds of real time by default.
        waitUntil(what, 30000, condition);
    }

    public static void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Services start first, so any work they post reaches the looper that is idled next.
            runServices();
            // Moves the looper's clock on by 20 ms and runs everything due, including delayed
            // posts that fall inside that window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after an idle, so a condition that already holds still
            // costs one turn.
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is measured in real time, not looper time; missing it fails the test
            // and names what was awaited.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                // The real sleep gives the app's background threads time to run and post before
                // the next turn.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a popup of the app's own (DACustomDialog) to show, and returns the newest. */
    public static DACustomDialog popup() {
        // Looks the popup up again after the wait, so the newest one at that moment is returned.
        waitUntil("a popup shows", () -> shownPopup() != null);
        return shownPopup();
    }

    public static DACustomDialog shownPopup() {
        DACustomDialog shown = null;
        // Later entries replace earlier ones, so the last showing DACustomDialog in the list wins;
        // other dialog types are passed over, and null means there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DACustomDialog && dialog.isShowing()) {
                shown = (DACustomDialog) dialog;
            }
        }
        return shown;
    }

    /** The title and message of a popup, as one text. */
    public static String text(Dialog popup) {
        TextView message = popup.findViewById(R.id.dialogMessage);
        // A popup without a message gives its title followed by ': ' and nothing more; the title
        // view must exist.
        return ((TextView) popup.findViewById(R.id.dialogTitle)).getText() + ": "
                + (message == null ? "" : message.getText());
    }

    /** The text of one of the activity's TextViews. */
    public static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the next activity the app starts, then builds it with that intent. */
    public static <T extends Activity> T next(Class<T> type) {
        return next(type, activity -> { });
    }

    public static <T extends Activity> T next(Class<T> type, Consumer<T> created) {
        // Peeks first so the intent stays queued until the wait ends, then takes it off the queue.
        waitUntil("an activity starts", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Only the exact class name is accepted; any other activity, a subclass included, fails
        // the test.
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        return build(type, intent, created);
    }
}
