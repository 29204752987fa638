/*
 * Robolectric tests that drive the account screens against one HTTP TestServer shared by the whole
 * class: the private switch in MainActivity's PrivateFragment, account deletion in
 * DeleteAccountActivity behind a mobile code and a market payment, and post promotion in
 * PromoteActivity. Each test signs a user in on the server, builds an activity, clicks its views
 * and waits with TestServer.idleUntil or waitToast for the reply. It then checks the screen,
 * toasts, started intents and the state the server stored. Before each test the app is pointed at
 * the server and user 1 is made public again; after each test payments are switched back off.
 */
package com.zendetro.bodogap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Private flag, rules, account deletion behind a code, and paid post promotion. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The server is started once and kept across tests, so codes, flags and promotions one test
     * leaves are seen by later ones; point resets only user 1's private flag.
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
    public void point() throws Exception {
        // Points the app's server address here again, because
        // privateSwitchUnreachableServerAsksToRetry moves it to an unreachable port.
        server.pointApp();
        // the class shares one server: each test starts with user 1 public, whatever ran before
        server.post("private", "userid=1&token=" + server.user("1").getString("token") + "&set=0");
    }

    @After
    public void unpay() {
        // Tests that call TestServer.pay(true) would otherwise leave payments succeeding for later
        // tests, which expect a failed payment.
        TestServer.pay(false);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the activity started one of the given class (or action) since the last look. */
    private static boolean started(Activity a, String what) {
        // Each read consumes a queued intent, so a second call sees only intents started after the
        // first; a match returns early and leaves later intents queued.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // Matches either an action such as Intent.ACTION_CALL or an explicit component's class
            // name; && binds tighter than ||, so the component is read only when it is not null.
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private static PrivateFragment openPrivate(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.menu_private);
        // The switch exists once the fragment shows and is enabled only after the fragment's
        // request has come back, so waiting on both lets later checks see the loaded flag.
        TestServer.idleUntil(() -> a.findViewById(R.id.switch_pv) != null && a.findViewById(R.id.switch_pv).isEnabled(), 10000);
        return (PrivateFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static DeleteAccountActivity deleteScreen(String mobile) {
        DeleteAccountActivity a = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        // The typed word and the mobile together enable the get-code button, as
        // fieldsEnableTheirButtonsOnlyWhenComplete shows; the click sends the request, so callers
        // wait for its outcome.
        a.delword_edt.setText("delete");
        a.mobile_edt.setText(mobile);
        a.getcode_btn.performClick();
        return a;
    }

    private static void submitCode(DeleteAccountActivity a, String code) {
        a.vcode_edt.setText(code);
        a.submit_btn.performClick();
    }

    @Test
    public void privateSwitchShowsAndStoresTheFlag() throws Exception {
        // User 1 starts public because of point, so the switch is off and the label reads public;
        // a click disables the switch until the server's reply, which stores the flag.
        server.signIn("1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPrivate(a);
        SwitchCompat sw = a.findViewById(R.id.switch_pv);
        TextView label = a.findViewById(R.id.pv_tv);
        assertFalse(sw.isChecked());
        assertEquals(a.getString(R.string.private_frg_status_public), label.getText().toString());
        sw.performClick();
        assertFalse(sw.isEnabled());
        TestServer.idleUntil(() -> sw.isEnabled(), 10000);
        assertEquals(a.getString(R.string.private_frg_status_private), label.getText().toString());
        assertTrue(server.user("1").getBoolean("private"));
        a.findViewById(R.id.delete_account_btn).performClick();
        assertTrue(started(a, DeleteAccountActivity.class.getName()));
    }

    @Test
    public void privateSwitchOnEndedSessionSignsOut() throws Exception {
        server.signIn("1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPrivate(a);
        // Empties the started-intent queue so the later LoginActivity check sees only what the
        // failed request starts.
        started(a, "");
        SwitchCompat sw = a.findViewById(R.id.switch_pv);
        boolean before = server.user("1").getBoolean("private");
        // Keeps user id 1 but stores a token the server does not know, so the request is refused
        // as an ended session.
        Globals.setLoginInfo(a, new JSONObject().put("userid", "1").put("token", "stale"));
        sw.performClick();
        // That refusal shows the srvrmsg_num_3 text, re-enables the switch, clears the stored
        // sign-in and opens LoginActivity, while the server's flag stays as it was.
        TestServer.waitToast(a.getString(R.string.srvrmsg_num_3));
        assertTrue(sw.isEnabled());
        assertNull(Globals.getUserId(a));
        assertTrue(started(a, LoginActivity.class.getName()));
        assertEquals(before, server.user("1").getBoolean("private"));
    }

    @Test
    public void privateSwitchUnreachableServerAsksToRetry() throws Exception {
        server.signIn("1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPrivate(a);
        // Nothing takes connections on port 1 of the local host, so the request fails and the
        // retry toast shows; point restores the address for the next test.
        Globals.setServerUrl("http://127.0.0.1:1/");
        SwitchCompat sw = a.findViewById(R.id.switch_pv);
        sw.performClick();
        TestServer.waitToast(a.getString(R.string.private_frg_errtry));
        assertTrue(sw.isEnabled());
    }

    @Test
    public void codeCheckedThenPaidDeletionDeletesTheAccount() throws Exception {
        server.signIn("2");
        DeleteAccountActivity a = deleteScreen("09120000002");
        TestServer.idleUntil(() -> a.vcode_edt.getVisibility() == View.VISIBLE, 10000);
        assertFalse(a.mobile_edt.isEnabled());
        // A first code request for a mobile does not dial; repeatedCodeRequestDialsUssd shows that
        // a second one does.
        assertFalse(started(a, Intent.ACTION_CALL));
        // The code sent to each mobile is read from the server's state under that mobile; the
        // right code locks the code field and turns the deletion button on.
        submitCode(a, server.state().getJSONObject("codes").getString("09120000002"));
        TestServer.idleUntil(() -> a.delacnt_btn.isEnabled(), 10000);
        assertFalse(a.vcode_edt.isEnabled());
        // Deletion needs the market app installed and a successful payment; then the server marks
        // user 2 deleted and the app drops the sign-in, opens LoginActivity and finishes.
        TestServer.installMarket();
        TestServer.pay(true);
        a.delacnt_btn.performClick();
        TestServer.idleUntil(() -> Globals.getUserId(a) == null, 10000);
        assertTrue(server.user("2").getBoolean("deleted"));
        assertTrue(started(a, LoginActivity.class.getName()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void deletionRefusesWrongMobileWrongCodeAndUnpaid() throws Exception {
        server.signIn("4");
        DeleteAccountActivity a = deleteScreen("09120000009");
        TestServer.idleUntil(() -> a.getcode_btn.getVisibility() == View.VISIBLE, 10000);
        // A mobile that is not user 4's brings back the get-code button with the srvrmsg_num_21
        // text.
        assertEquals(a.getString(R.string.srvrmsg_num_21), toast());
        a.mobile_edt.setText("09120000004");
        a.getcode_btn.performClick();
        TestServer.idleUntil(() -> a.vcode_edt.getVisibility() == View.VISIBLE, 10000);
        String code = server.state().getJSONObject("codes").getString("09120000004");
        // Picks a code sure to differ from the real one: 22222 if the real one is 11111, else
        // 11111.
        submitCode(a, code.equals("11111") ? "22222" : "11111");
        // A wrong code clears the field and shows srvrmsg_num_25, and the deletion button stays
        // off.
        TestServer.idleUntil(() -> a.vcode_edt.getText().length() == 0, 10000);
        assertEquals(a.getString(R.string.srvrmsg_num_25), toast());
        assertFalse(a.delacnt_btn.isEnabled());
        submitCode(a, code);
        TestServer.idleUntil(() -> a.delacnt_btn.isEnabled(), 10000);
        // Without the market app the click only toasts, at once; with it but payments off, the
        // payment fails and both the account and the sign-in stay.
        a.delacnt_btn.performClick();
        assertEquals(a.getString(R.string.promote_act_need_bazaar), toast());
        TestServer.installMarket();
        a.delacnt_btn.performClick();
        TestServer.waitToast(a.getString(R.string.promote_act_pay_unsuccess));
        assertFalse(server.user("4").getBoolean("deleted"));
        assertEquals("4", Globals.getUserId(a));
    }

    @Test
    public void repeatedCodeRequestDialsUssd() throws Exception {
        server.signIn("3");
        DeleteAccountActivity first = deleteScreen("09120000003");
        TestServer.idleUntil(() -> first.vcode_edt.getVisibility() == View.VISIBLE, 10000);
        // A second screen asks for a code for the same mobile; this repeated request is the one
        // answered by dialing.
        DeleteAccountActivity a = deleteScreen("09120000003");
        TestServer.idleUntil(() -> a.vcode_edt.getVisibility() == View.VISIBLE, 10000);
        assertFalse(started(a, Intent.ACTION_CALL));   // not without the right to call: it is asked for
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric does not answer permission requests itself: the grant is set on the
        // application and the result is delivered by hand with the activity's own request code,
        // after which ACTION_CALL is started and the USSD button shows.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(started(a, Intent.ACTION_CALL));
        assertEquals(View.VISIBLE, a.ussd_btn.getVisibility());
    }

    @Test
    public void codeWithoutTextShowsTheGenericError() throws Exception {
        // A separate HTTP server whose every reply is a failure with stnum 999, which has no text
        // of its own, so the screen falls back to login_act_err; finally stops it even when an
        // assertion fails.
        HttpServer other = TestServer.replying("{\"status\":false,\"stnum\":999,\"veriftype\":1}", new AtomicInteger());
        try {
            DeleteAccountActivity a = deleteScreen("09120000001");
            TestServer.idleUntil(() -> a.getcode_btn.getVisibility() == View.VISIBLE, 10000);
            assertEquals(a.getString(R.string.login_act_err), toast());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void fieldsEnableTheirButtonsOnlyWhenComplete() {
        DeleteAccountActivity a = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        Button getcode = a.getcode_btn, submit = a.submit_btn;
        // Get-code needs the word and an 11-digit mobile: 09120000001 has 11 digits, 0912000000
        // only 10; the code field needs five digits, as 1234 stays off and 12345 turns submit on.
        a.mobile_edt.setText("09120000001");
        assertFalse(getcode.isEnabled());
        a.delword_edt.setText("delete");
        assertTrue(getcode.isEnabled());
        a.mobile_edt.setText("0912000000");
        assertFalse(getcode.isEnabled());
        a.vcode_edt.setText("1234");
        assertFalse(submit.isEnabled());
        a.vcode_edt.setText("12345");
        assertTrue(submit.isEnabled());
        a.vcode_edt.setText("");
        assertFalse(submit.isEnabled());
        a.findViewById(R.id.close_btn).performClick();
        assertTrue(a.isFinishing());
    }

    private static PromoteActivity promote(String post) {
        // The post's file name goes in the "post" extra; here names begin with the owner's id, so
        // user 3 may promote 3_2.jpg but not 1_1.jpg.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PromoteActivity.class).putExtra("post", post);
        return Robolectric.buildActivity(PromoteActivity.class, i).setup().get();
    }

    @Test
    public void paidPromotionIsRecordedForThePost() throws Exception {
        server.signIn("3");
        TestServer.installMarket();
        TestServer.pay(true);
        PromoteActivity a = promote("3_2.jpg");
        ((RadioButton) a.findViewById(R.id.prorbtn2)).setChecked(true);
        // The second plan is recorded on the server with sku promote20, checked below on the
        // newest promotion entry as one joined string of user, post and sku.
        a.findViewById(R.id.promote_btn).performClick();
        TestServer.idleUntil(() -> a.isFinishing(), 10000);
        assertEquals(a.getString(R.string.promote_act_promoted), toast());
        assertFalse(a.progressDialog.isShowing());
        JSONArray list = server.state().getJSONArray("promotions");
        JSONObject p = list.getJSONObject(list.length() - 1);
        assertEquals("3 3_2.jpg promote20", p.getString("user") + " " + p.getString("post") + " " + p.getString("sku"));
    }

    @Test
    public void promotionNeedsPlanMarketAndPayment() throws Exception {
        server.signIn("3");
        PromoteActivity a = promote("3_1.jpg");
        // The clicks meet each gate in turn: no plan chosen, no market app, then a failed payment,
        // none of which closes the screen or stores a promotion.
        a.findViewById(R.id.promote_btn).performClick();
        assertEquals(a.getString(R.string.promote_act_select_promote_type), toast());
        ((RadioButton) a.findViewById(R.id.prorbtn1)).setChecked(true);
        a.findViewById(R.id.promote_btn).performClick();
        assertEquals(a.getString(R.string.promote_act_need_bazaar), toast());
        TestServer.installMarket();
        a.findViewById(R.id.promote_btn).performClick();
        TestServer.waitToast(a.getString(R.string.promote_act_pay_unsuccess));
        assertFalse(a.isFinishing());
        assertFalse(server.state().getJSONArray("promotions").toString().contains("3_1.jpg"));
        // A cancelled result for request code 306, delivered by hand, shows
        // promote_act_pay_cancelled.
        a.onActivityResult(306, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.promote_act_pay_cancelled), toast());
    }

    @Test
    public void promotionOfSomeoneElsesPostIsRefused() throws Exception {
        server.signIn("3");
        TestServer.installMarket();
        TestServer.pay(true);
        PromoteActivity a = promote("1_1.jpg");
        ((RadioButton) a.findViewById(R.id.prorbtn3)).setChecked(true);
        // User 3 pays for user 1's post; the server refuses it, so promote_act_err shows, the
        // progress dialog closes and the screen stays open.
        a.findViewById(R.id.promote_btn).performClick();
        TestServer.waitToast(a.getString(R.string.promote_act_err));
        assertFalse(a.progressDialog.isShowing());
        assertFalse(a.isFinishing());
    }
}
