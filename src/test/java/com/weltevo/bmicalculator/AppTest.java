/*
 * Shared base for the app tests. Each launch builds MainActivity with Robolectric and then runs
 * the main looper, and every click is followed by the same settle. Tests therefore only look at
 * the screen after timers, dialogs and scroll listeners have done their work. restart keeps the
 * app's stored preferences and database, since Robolectric keeps them for the whole test.
 */
package com.weltevo.bmicalculator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Launches MainActivity as the app is started, and works its screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static MainActivity launch() {
        return start().get();
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(controller.get());
        return controller;
    }

    /** Closes the activity as the system does, and launches the app again on the same storage. */
    static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        return start();
    }

    /**
     * Runs the main looper past the startup ad phase, then sends what a device's next frame would:
     * the window's scroll notice, when a view scrolled. Robolectric's window has no surface and
     * draws no frames, so it never sends that notice itself.
     */
    static void settle(MainActivity activity) {
        // Eleven seconds of looper time runs every delayed task posted in that span, not only the
        // ad phase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        View root = activity.getWindow().getDecorView();
        // mAttachInfo is null when the decor view is not attached, such as after destroy, and then
        // there is nothing to send.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null && (boolean) ReflectionHelpers.getField(attachInfo, "mViewScrollChanged")) {
            // Clearing the flag first means the notice goes out once per scroll, as a real frame
            // would send it.
            ReflectionHelpers.setField(attachInfo, "mViewScrollChanged", false);
            ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
        }
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }
}
