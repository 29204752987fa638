package com.zendetro.bodogap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.IntPredicate;

/** Another user's profile: display, follow, chat starts and their limits, purchases, gift ad, report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * Replaced in every test by start(), so follows and chat starts made by one test never reach
     * the next.
     */
    private TestServer server;
    /**
     * Application context, used to build intents, write shared preferences and set login info
     * before any activity exists.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = TestServer.start();   // fresh store per test: the tests change follows and starts
        // Must run before any activity is built so that the app's requests reach this test's
        // server port, which is picked anew on each start.
        server.pointApp();
    }

    @After
    public void stop() {
        // Destroys the node process so that servers do not pile up across tests.
        server.close();
    }

    /** Opens user2's profile once its random ad choice adrnd passes adOk, and waits for the reply. */
    private ProfileActivity open(String user2, IntPredicate adOk) throws Exception {
        // Has no retry limit; a narrow predicate loops until the random adrnd value lands in its
        // range, destroying each rejected controller.
        while (true) {
            ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class,
                    new Intent(app, ProfileActivity.class).putExtra("user2", user2)).create();
            // Read by reflection after create() but before start(), so the ad choice is known
            // before the screen runs any further.
            Field f = ProfileActivity.class.getDeclaredField("adrnd");
            f.setAccessible(true);
            if (adOk.test(f.getInt(c.get()))) {
                ProfileActivity a = c.start().resume().visible().get();
                // An enabled message button is taken as the sign that the profile reply has
                // arrived; a started activity covers the redirect to login, where the button may
                // stay disabled.
                TestServer.idleUntil(() -> a.findViewById(R.id.send_msg_btn).isEnabled()
                        || shadowOf(a).peekNextStartedActivity() != null, 10000);
                return a;
            }
            c.destroy();
        }
    }

    private ProfileActivity open(String user2) throws Exception {
        // Accepts any ad choice.
        return open(user2, n -> true);
    }

    /** The view id in an activity, a dialog or a view. */
    private static View find(Object in, int id) {
        // Anything that is neither an Activity nor a Dialog must be a View, or the cast throws
        // ClassCastException.
        if (in instanceof Activity) return ((Activity) in).findViewById(id);
        return in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    private static String text(Object in, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) find(in, id)).getText().toString();
    }

    private static void click(Object in, int id) {
        find(in, id).performClick();
        // Runs posted main-thread work so that dialogs, toasts and fragment changes exist before
        // the assertions; server replies still need idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        // Returns null when no dialog has been shown, which ownProfileRefusesFollowAndMessage
        // relies on.
        return ShadowDialog.getLatestDialog();
    }

    /** Uses chat starts of the signed-in user "1" straight on the server (test set-up). */
    private void useStarts(int n) throws Exception {
        // Each POST records one chat start by user 1 towards user 2 using user 1's token, whoever
        // is signed in, and must get 200.
        for (int i = 0; i < n; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "chatstart").openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write("userid=1&token=token1&user2=2".getBytes());
            }
            assertEquals(200, c.getResponseCode());
        }
    }

    @Test
    public void showsTheProfile() throws Exception {
        server.signIn("2");
        // Copies the server's myads arrays under myads_ keys into the UserFragResponse preference,
        // so the ad text checked below comes from this cache.
        JSONObject ads = server.state().getJSONObject("myads"), cached = new JSONObject();
        for (String k : new String[]{"img", "dsc", "btn", "lnk", "plc"}) cached.put("myads_" + k, ads.getJSONArray(k));
        app.getSharedPreferences("SnetworkPrefs", 0).edit().putString("UserFragResponse", cached.toString()).commit();
        // User 2 views user 1.
        ProfileActivity a = open("1");
        assertEquals("@sam_t", text(a, R.id.id_tv));
        assertEquals("Sam Taylor ♂ · 27 · Tabriz", text(a, R.id.fullname_tv));
        assertEquals("5 minutes ago", text(a, R.id.last_seen_tv));
        assertEquals("1 year", text(a, R.id.register_tv));
        assertEquals("180 cm", text(a, R.id.height_tv));
        assertEquals("Hiking and photos.", text(a, R.id.about_tv));
        assertEquals("2", text(a, R.id.followers_tv));
        assertEquals("40", text(a, R.id.posts_tv));
        // Following shows because the signed-in user 2 is already among user 1's seeded followers.
        assertEquals(a.getString(R.string.profile_act_following), text(a, R.id.follow_btn));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The first page holds 30 of user 1's 40 posts.
        assertEquals(30, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.private_lyt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.myad_lyt).getVisibility());
        assertEquals("Fresh fruit delivered", text(a, R.id.myad_tv));
    }

    @Test
    public void emptyProfileShowsPlaceholders() throws Exception {
        server.signIn("1");
        ProfileActivity a = open("4");
        assertEquals("Lena ♀", text(a, R.id.fullname_tv));
        assertEquals("1 day", text(a, R.id.register_tv));
        // Fields with no value show an ellipsis.
        assertEquals("…", text(a, R.id.work_tv));
        assertEquals("…", text(a, R.id.weight_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noimg_lyt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nullTxt).getVisibility());
    }

    @Test
    public void avatarOpensTheGalleryAndCloseReturns() throws Exception {
        server.signIn("2");
        ProfileActivity a = open("1");
        click(a, R.id.profile_iv);
        // The gallery is hosted in fragment_host; pressing close removes it, so the lookup
        // afterwards is null.
        Fragment g = a.getSupportFragmentManager().findFragmentById(R.id.fragment_host);
        assertTrue(g instanceof GalleryFragment);
        assertEquals(3, ((ViewPager) g.requireView().findViewById(R.id.gallery_pager)).getAdapter().getCount());
        click(g.requireView(), R.id.gallery_close_btn);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_host));
    }

    @Test
    public void postsGridAsksForTheNextPageNearItsEnd() throws Exception {
        server.signIn("2");
        ProfileActivity a = open("1");
        // nlimit is the page index; scrolling to item 29, the last one loaded, makes the activity
        // request page 1, and 30 + 10 gives 40.
        assertEquals(0, a.nlimit);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals(30, rv.getAdapter().getItemCount());
        rv.scrollToPosition(29);
        TestServer.idleUntil(() -> a.nlimit == 1, 10000);
        TestServer.idleUntil(() -> rv.getAdapter().getItemCount() == 40, 20000);   // the second page of user 1's 40
    }

    @Test
    public void followPublicAccountThenUnfollow() throws Exception {
        server.signIn("4");
        ProfileActivity a = open("1");
        assertEquals(a.getString(R.string.profile_act_follow), text(a, R.id.follow_btn));
        click(a, R.id.follow_btn);
        TestServer.idleUntil(() -> text(a, R.id.follow_btn).equals(a.getString(R.string.profile_act_following)), 10000);
        // Searches the JSON text for the quoted id, so an id such as 14 does not count as 4.
        assertTrue(server.user("1").getJSONArray("followers").toString().contains("\"4\""));
        click(a, R.id.follow_btn);
        TestServer.idleUntil(() -> text(a, R.id.follow_btn).equals(a.getString(R.string.profile_act_follow)), 10000);
        assertFalse(server.user("1").getJSONArray("followers").toString().contains("\"4\""));
    }

    @Test
    public void followPrivateAccountAsksThenWithdraws() throws Exception {
        server.signIn("4");
        // User 3 is private, so the first click files a follow request rather than a follow, and
        // the second click withdraws it.
        ProfileActivity a = open("3");
        click(a, R.id.follow_btn);
        TestServer.idleUntil(() -> text(a, R.id.follow_btn).equals(a.getString(R.string.profile_act_frequested)), 10000);
        assertEquals("[\"4\"]", server.user("3").getJSONArray("requests").toString());
        assertFalse(server.user("3").getJSONArray("followers").toString().contains("\"4\""));
        click(a, R.id.follow_btn);
        TestServer.idleUntil(() -> text(a, R.id.follow_btn).equals(a.getString(R.string.profile_act_follow)), 10000);
        assertEquals(0, server.user("3").getJSONArray("requests").length());
    }

    @Test
    public void ownProfileRefusesFollowAndMessage() throws Exception {
        server.signIn("1");
        ProfileActivity a = open("1");
        click(a, R.id.follow_btn);
        assertEquals(a.getString(R.string.profile_act_cant_follow_yourself), ShadowToast.getTextOfLatestToast());
        click(a, R.id.send_msg_btn);
        assertEquals(a.getString(R.string.profile_act_cant_message_yourself), ShadowToast.getTextOfLatestToast());
        // No dialog and the unchanged server values below (starts still 1, followers still 2) show
        // that neither refusal reached the server.
        assertNull(dialog());
        assertEquals(1, server.user("1").getInt("starts"));
        assertEquals(2, server.user("1").getJSONArray("followers").length());
    }

    @Test
    public void sendMessageSavesTheStartAndOpensTheChat() throws Exception {
        server.signIn("1");
        ProfileActivity a = open("2");
        click(a, R.id.send_msg_btn);
        // The seeded user 1 has one start used, so 2 are left at level 0; confirming records a
        // start, taking starts to 2.
        assertTrue(text(dialog(), R.id.dialog_tv).startsWith("You have 2 chat starts left"));
        click(dialog(), R.id.confirm_btn);
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("user2"));
        assertEquals(2, server.user("1").getInt("starts"));
    }

    @Test
    public void remainingChatsFollowTheSubscriptionLevel() throws Exception {
        server.signIn("1");   // one start used
        ProfileActivity a = open("2");
        // With one start used, the figures mean totals of 3, 20, 40, 60, 80, 100 and 10 for levels
        // 0 to 6; for example, level 6 gives 10 − 1 = 9.
        int[] left = {2, 19, 39, 59, 79, 99, 9};
        for (int level = 0; level <= 6; level++) {
            // The level is set on the live activity before each click; cancel closes the dialog
            // without recording a start.
            Globals.setSubscriptionLevel(a, level);
            click(a, R.id.send_msg_btn);
            Dialog d = dialog();
            assertTrue("level " + level, text(d, R.id.dialog_tv).startsWith("You have " + left[level] + " chat"));
            click(d, R.id.cancel_btn);
        }
    }

    @Test
    public void privateAccountNeedsSubscriptionOrFollow() throws Exception {
        server.signIn("4");
        ProfileActivity a = open("3");
        assertEquals(View.VISIBLE, a.findViewById(R.id.private_lyt).getVisibility());
        // A private account hides posts, disables the followers list and, without a subscription,
        // offers no gift chat.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        click(a, R.id.followers_lyt);
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.send_msg_btn);
        Dialog d = dialog();
        assertEquals(a.getString(R.string.profile_act_private_need_sub), text(d, R.id.dialog_tv));
        assertEquals(View.GONE, d.findViewById(R.id.gift_chat_btn).getVisibility());
        dialog().dismiss();
        Globals.setSubscriptionLevel(a, 1);
        click(a, R.id.send_msg_btn);
        // User 4 has no starts used, so level 1 leaves all 20.
        assertTrue(text(dialog(), R.id.dialog_tv).startsWith("You have 20 chat"));
    }

    @Test
    public void buyPlanWhenNoChatsLeftIsUnpaid() throws Exception {
        server.signIn("1");
        // The seeded start plus these 2 makes 3, which is the whole level-0 total, so none are
        // left and the dialog offers a plan and a gift chat.
        useStarts(2);
        ProfileActivity a = open("2");
        click(a, R.id.send_msg_btn);
        Dialog d = dialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.gift_chat_btn).getVisibility());
        // The confirm button's label changes to the plan offer only after an asynchronous step, so
        // the test waits for it.
        TestServer.idleUntil(() -> text(d, R.id.confirm_btn).equals(a.getString(R.string.profile_act_buy_sub180)), 10000);
        click(d, R.id.confirm_btn);
        assertEquals(a.getString(R.string.profile_act_need_bazaar), ShadowToast.getTextOfLatestToast());
        TestServer.installMarket();
        click(a, R.id.send_msg_btn);
        click(dialog(), R.id.confirm_btn);
        TestServer.waitToast(a.getString(R.string.profile_act_pay_unsuccess));
        assertEquals(0, Globals.getSubscriptionLevel(a));
    }

    /** adrnd 0..7 shows a Tapsell rewarded ad, 8..13 an Adivery one (14, 15 also prepare an interstitial). */
    private void giftChat(IntPredicate adOk) throws Exception {
        // Uses up all level-0 starts, as in the unpaid-plan test, so that only the gift chat can
        // open a chat.
        server.signIn("1");
        useStarts(2);
        ProfileActivity a = open("2", adOk);
        click(a, R.id.send_msg_btn);
        click(dialog(), R.id.gift_chat_btn);
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("user2"));
        click(a, R.id.send_msg_btn);
        // After the one gift is used, the gift button is hidden rather than gone.
        assertEquals(View.INVISIBLE, dialog().findViewById(R.id.gift_chat_btn).getVisibility());
    }

    @Test
    public void giftChatByTapsellRewardedAd() throws Exception {
        giftChat(n -> n < 8);
    }

    @Test
    public void giftChatByAdiveryRewardedAd() throws Exception {
        giftChat(n -> n >= 8 && n < 14);
    }

    @Test
    public void extraChatsAtPlanLimitUnpaidThenPaidResetsStarts() throws Exception {
        server.signIn("1");
        // 1 seeded + 9 = 10 starts, which equals the level-6 total, so the dialog offers 10 extra
        // chats.
        useStarts(9);
        TestServer.installMarket();
        ProfileActivity a = open("2");
        Globals.setSubscriptionLevel(a, 6);
        click(a, R.id.send_msg_btn);
        assertTrue(text(dialog(), R.id.tv1).endsWith(": 10 chats"));
        click(dialog(), R.id.confirm_btn);
        TestServer.waitToast(a.getString(R.string.profile_act_pay_unsuccess));
        // An unpaid purchase leaves the starts untouched.
        assertEquals(10, server.user("1").getInt("starts"));
        TestServer.pay(true);
        try {
            Globals.setSubscriptionLevel(a, 6);
            click(a, R.id.send_msg_btn);
            click(dialog(), R.id.confirm_btn);
            TestServer.waitToast(a.getString(R.string.srvrmsg_num_1));
            // A paid purchase resets the used starts to zero.
            assertEquals(0, server.user("1").getInt("starts"));
        } finally {
            TestServer.pay(false);
        }
    }

    @Test
    public void reportSendsTheReasonAndCloses() throws Exception {
        server.signIn("1");
        ProfileActivity a = open("2");
        click(a, R.id.settings_btn);
        // settings_btn opens a popup whose list is searched out, and item 0 is clicked; the null
        // view is accepted by performItemClick.
        findList(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.report_edtxt)).setText("spam ");
        click(d, R.id.confirm_btn);
        TestServer.waitToast(a.getString(R.string.profile_act_done));
        // After a successful report the activity finishes itself.
        assertTrue(a.isFinishing());
        JSONArray reports = server.state().getJSONArray("reports");
        assertEquals("2", reports.getJSONObject(0).getString("user"));
        // The trailing space typed into the report box is trimmed before storing.
        assertEquals("spam", reports.getJSONObject(0).getString("reason"));
    }

    /**
     * Depth-first search for the first ListView; returns null if the tree holds none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void publicListsOpenAndRowsGiveHints() throws Exception {
        server.signIn("2");
        ProfileActivity a = open("1");
        click(a, R.id.followers_lyt);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(UserFollowersActivity.class.getName(), i.getComponent().getClassName());
        // The list screens receive the profile owner's id as user2.
        assertEquals("1", i.getStringExtra("user2"));
        click(a, R.id.followings_lyt);
        assertEquals(UserFollowingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.work_tv);
        // Tapping a profile field shows a hint toast instead of opening anything.
        assertEquals(a.getString(R.string.profile_act_work), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedSessionGoesToLogin() throws Exception {
        // A token that does not match user 1's stored token makes the server reject the session.
        Globals.setLoginInfo(app, new JSONObject("{\"userid\":\"1\",\"token\":\"gone\",\"phone\":\"\"}"));
        ProfileActivity a = open("2");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The redirect also clears the stored login.
        assertNull(Globals.getUserId(a));
    }
}
