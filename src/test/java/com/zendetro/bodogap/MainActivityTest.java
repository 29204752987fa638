/*
 * Drives MainActivity against a local TestServer shared by the class. Without a stored login it
 * must hand over to LoginActivity. With one, UserFragment fills fragment_container, the menu swaps
 * in the private and rules pages, and their close button brings UserFragment back. Account 4 is
 * shown the tutorial dialog, and a paid plan sets the subscription level.
 */
package com.zendetro.bodogap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher: the sign-in gate, the pages its menu opens, and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
        server.pointApp();
    }

    /**
     * Class of the fragment now in fragment_container; an empty container makes this throw.
     */
    private static Class<?> shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    @Test
    public void noStoredLoginEndsOnLogin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // peek leaves the intent queued, so the next line can still take it.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, Globals.getUserId(a));
    }

    @Test
    public void menuOpensPrivateAndRulesAndCloseComesBack() throws Exception {
        server.signIn("1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(UserFragment.class, shown(a));
        // Each round opens one page from the menu and closes it, and idling the looper after each
        // click lets the fragment transaction run before the check.
        for (int item : new int[]{R.id.menu_private, R.id.menu_rules}) {
            assertTrue(shadowOf(a).clickMenuItem(item));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(item == R.id.menu_private ? PrivateFragment.class : RulesFragment.class, shown(a));
            a.findViewById(R.id.close_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(UserFragment.class, shown(a));
        }
    }

    @Test
    public void newAccountGetsTheTutorial() throws Exception {
        server.signIn("4");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the activity has heard back from the server, hence the
        // wait.
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.main_act_tutorial_msg), shadowOf(d).getMessage().toString());
    }

    @Test
    public void paidPlanSetsTheLevelItNames() throws Exception {
        server.signIn("1");
        // pay is static, so the finally block resets it to false even when an assertion fails,
        // keeping later tests off the paid path.
        TestServer.installMarket();
        TestServer.pay(true);
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            a.purchase("nsub180");
            // The plan "nsub180" is expected to end at subscription level 4 once the purchase is
            // confirmed.
            TestServer.idleUntil(() -> Globals.getSubscriptionLevel(a) == 4, 10000);
            assertEquals(a.getString(R.string.promote_act_pay_success), ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.pay(false);
        }
    }
}
