/*
 * Starts the package's launch intent as a Robolectric activity, then runs the first activity that
 * one started, and prints both class names, the second screen's title and its visible texts. The
 * second screen is found only through the intent recorded on the launcher's shadow, so the
 * launcher must start it during setup.
 */
package com.zalvabex.photokeypadlockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric: the manifest's launcher activity,
 * then the screen it hands on to, and prints that screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible, so a startActivity made in
        // those callbacks is already recorded when it is read next.
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("launcher: " + launcher.getClass().getName());
        // Null when the launcher started nothing, and activityClass then fails with a
        // NullPointerException.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println("screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
        printTexts(screen.getWindow().getDecorView());
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; asSubclass throws ClassCastException when the named class
        // is not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so text inside a hidden parent is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Depth-first in child index order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
