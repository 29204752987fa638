/*
 * Drives LoginActivity against a local TestServer that is started once for the class and closed
 * after it. A launcher with no stored login hands over to LoginActivity, and a known phone then
 * stores the user's id, token and phone and reopens MainActivity. A blank phone is refused at
 * once, and an unreachable server ends in a try-later toast; both failures leave the button
 * enabled and no user stored.
 */
package com.zendetro.bodogap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by phone: the stored login, the launcher it opens, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Shared by every test in the class, so anything one test leaves on the server can be seen by
     * the next.
     */
    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void point() {
        // Runs before each test so the app's server address is set again after a test, such as the
        // unreachable-server one, replaces it.
        server.pointApp();
    }

    /**
     * Returns right after the click without waiting, so each caller picks its own wait: idling the
     * looper, polling with idleUntil, or waiting for a toast.
     */
    private LoginActivity loginWith(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.phone_edt)).setText(phone);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void refusedThenSignedInOpensTheProfile() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each check takes the next started intent off the queue, so this returns once the
        // launcher has started LoginActivity, within 10 seconds.
        TestServer.idleUntil(() -> {
            Intent i = shadowOf(first).getNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        }, 10000);
        LoginActivity a = loginWith("09120000002");
        // The user id is stored once the server answers, so the test polls for it before reading
        // the other stored values.
        TestServer.idleUntil(() -> Globals.getUserId(a) != null, 10000);
        assertEquals("2", Globals.getUserId(a));
        assertEquals(server.user("2").getString("token"), Globals.getSessionToken(a));
        assertEquals("09120000002", Globals.getPhone(a));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Checked as a bit mask, so other flags on the intent do not matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Opening MainActivity with the very intent it was handed shows the stored login now
        // passes the gate and user 2's profile loads.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestServer.idleUntil(() -> {
            TextView id = main.findViewById(R.id.id_tv);
            return id != null && "@mina".equals(id.getText().toString());
        }, 10000);
    }

    @Test
    public void emptyPhoneIsRefusedAndNothingSent() {
        // Two spaces are expected to count as no phone at all.
        LoginActivity a = loginWith("  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.login_act_enter_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.login_btn).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(Globals.getUserId(a));
    }

    @Test
    public void unreachableServerAsksToTryLater() {
        // Port 1 on the loopback address, where nothing listens, so the request cannot connect.
        Globals.setServerUrl("http://127.0.0.1:1/");
        LoginActivity a = loginWith("09120000001");
        TestServer.waitToast(a.getString(R.string.tryagainlater));
        assertTrue(a.findViewById(R.id.login_btn).isEnabled());
        assertNull(Globals.getUserId(a));
    }
}
