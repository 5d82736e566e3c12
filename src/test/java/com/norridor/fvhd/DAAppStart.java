/*
 * Drives the app from its launcher intent through every activity it starts on its own. Each
 * activity is built with DAHost, and its class name, its visible texts and any new popup are
 * printed. The TCP service is bound in before the first activity is built. The loop ends when a
 * screen starts no next activity, and tearDown then ends the activities and services.
 */
package com.norridor.fvhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the launcher activity as the launcher does and prints each screen the app
 * reaches (its activity and visible texts) until the app waits for the user. An example, not a
 * test; run it with: mvn test -Dtest=DAAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class DAAppStart {

    @After
    public void stop() {
        DAHost.tearDown();
    }

    @Test
    public void start() throws Exception {
        DAHost.startTcpService();
        Intent intent = DAHost.app().getPackageManager().getLaunchIntentForPackage(DAHost.app().getPackageName());
        Dialog shown = null;
        while (intent != null) {
            Activity activity = DAHost.build(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // Each screen gets up to three seconds of real time to settle, or less if it starts
            // another activity sooner.
            long quiet = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < quiet && shadowOf(DAHost.app()).peekNextStartedActivity() == null) {
                // One DAHost turn with an always-true condition: it runs pending service starts
                // and stops and idles the main looper for 20 ms.
                DAHost.waitUntil("the app idles", () -> true);
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // shown remembers the popup already printed, so a dialog that stays open is not
            // printed again under every later screen.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                System.out.println("== popup");
                print(dialog.getWindow().getDecorView());
                shown = dialog;
            }
            // A null intent means nothing else was started, which ends the walk.
            intent = shadowOf(DAHost.app()).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // isShown is false when the view or any of its parents is hidden, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels print too; an empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
