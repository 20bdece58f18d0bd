/*
 * Checks what the application object sets up at start: its static instance, the analytics tracker
 * and the stored version name. Each test then sends a crash through the default uncaught-exception
 * handler and expects the landing screen to be started again. The first test calls the handler
 * itself on the test thread, which has a looper and so can show a toast. The second lets a real
 * worker thread die.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.app.framework.AnalyticsTrackers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import medicine.medsonway.main.AnalyticsApp;
import medicine.medsonway.main.LandingActivityMaterial;

/**
 * The application object: it starts with the tracker made, and a crash reopens the landing screen.
 */
public class StartUpTest extends AppTestCase {

    @Test
    public void applicationStartsAndACrashReopensTheLandingScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The static instance must be the very application object that Robolectric created for the
        // test.
        assertSame(app, AnalyticsApp.getInstance());
        assertNotNull(((AnalyticsApp) app).getDefaultTracker());
        assertNotNull(AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP));
        assertEquals("1.0", prefs().getString("version_name", ""));
        logIn();

        // Calls the default handler directly rather than throwing, so the test thread survives and
        // can inspect the toast and the started intent afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingActivityMaterial.class.getName(), reopen.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each is set while still allowing other flags;
        // clear-task makes the reopened screen the root of a fresh task.
        assertEquals(flags, reopen.getFlags() & flags);

        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, reopen).setup().get();
        TextView offersTitle = landing.findViewById(R.id.getstarted_tv);
        // The landing screen rebuilt from the crash intent must still load its content, with the
        // title filling once the page has arrived.
        waitFor("the landing page", () -> offersTitle.getText().length() > 0);
    }

    /** A thread without a looper can show no toast; the crash still reopens landing and reaches the crash reporter. */
    @Test
    public void aCrashOnAnotherThreadReopensTheLandingScreenAndIsReported() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        // The uncaught-exception handler runs on the dying worker thread before it ends, so after
        // join the started intent and the log entry are already in place.
        worker.join();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(LandingActivityMaterial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.startsWith("Crash in thread " + worker.getName())));
    }
}
