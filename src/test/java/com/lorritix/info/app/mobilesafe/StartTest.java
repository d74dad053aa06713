/*
 * Finds the launcher activity through the package manager instead of naming it, starts it, and
 * advances the main looper two seconds past its delay. It then builds whatever activity the splash
 * launched and checks that it is the tutorial and that the splash is finishing. The test runs on
 * the plain Robolectric runner rather than AppTestCase, so no user is signed in beforehand.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorritix.info.app.mobilesafe.activity.TutorialActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's launcher activity runs its splash delay and opens the next screen,
 * which on a fresh install is the tutorial. Prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallReachesTutorial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);

        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // idleFor runs only the delayed callbacks due within two seconds; a longer splash delay
        // would leave no started activity, and the next assertion would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        // The next screen is built from the intent itself, so it gets the extras the splash set.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        System.out.println("Started " + launcher.getSimpleName() + ", reached "
                + screen.getClass().getSimpleName());

        assertEquals(TutorialActivity.class, screen.getClass());
        assertEquals(true, splash.isFinishing());
    }
}
