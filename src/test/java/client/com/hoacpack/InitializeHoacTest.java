/*
 * Drives the startup activity against a local HoacServiceOne that ServerTest publishes. Each test
 * sets the version and the active flag the server reports, then checks which screen startup opens.
 * On IssuesActivity, msg 1 follows a version mismatch and msg 2 follows an inactive or unreachable
 * server.
 */
package client.com.hoacpack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InitializeHoacTest extends ServerTest {

    /**
     * Builds a new startup activity and polls until it starts another activity, because the server
     * check finishes off the main thread.
     */
    private Intent start() {
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(InitializeHoac.class).setup().get());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void sameVersionAndActiveOpensSignIn() {
        server.version = Settings.app_version;
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void anotherVersionAsksForTheUpdateAndInactiveSaysNoServer() {
        // Any version other than Settings.app_version is treated as outdated.
        server.version = "2.0.0";
        Intent next = start();
        assertEquals(IssuesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("msg", -1));

        server.version = Settings.app_version;
        server.active = 0;
        assertEquals(2, start().getIntExtra("msg", -1));
    }

    @Test
    public void serverDownSaysNoServer() {
        // The endpoint is stopped before the activity is built, so the startup request cannot
        // connect.
        stopServer();
        Intent next = start();
        assertEquals(IssuesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("msg", -1));
    }

    @Test
    public void replyWithoutAVersionSaysNetworkProblem() {
        // A reply without a version shows this snackbar instead of starting another screen.
        server.version = null;
        waitForSnackbar(Robolectric.buildActivity(InitializeHoac.class).setup().get(), "Network problem.Please try again later.");
    }
}
