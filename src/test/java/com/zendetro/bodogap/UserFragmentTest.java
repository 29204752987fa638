/*
 * Robolectric tests of the UserFragment profile screen in MainActivity, run against one local
 * TestServer that is started once for the whole class. Most tests sign a user in and build
 * MainActivity through open(), which idles the main looper until the server's reply is on screen.
 * The tests then tap or scroll views and check texts, visibilities, toasts, dialogs and the
 * intents that were started. Every test shares the server and its payment flag, so @Before points
 * the app back at it and @After turns payment off. Cached state is read back through the
 * "SnetworkPrefs" preferences and Globals.
 */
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
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The own profile inside MainActivity: what it shows, the screens it opens, its two purchases. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private static TestServer server;
    /**
     * Replaced by each buildActivity call; text, click and grid always read the latest activity,
     * so a test that builds several activities checks only the last one.
     */
    private MainActivity main;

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

    @After
    public void unpay() {
        TestServer.pay(false);
    }

    /**
     * The same preferences file the app writes; the tests check the keys GlobalStorageLink,
     * UserFragResponse and isKicked in it.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE);
    }

    /** Signs the user in, opens MainActivity and waits until the fresh reply is on screen. */
    private void open(String id) throws Exception {
        server.signIn(id);
        // id_tv shows the uid with an "@" in front, so waiting for it proves the fresh reply has
        // been bound. For user "1" the uid is "sam_t", so open waits for "@sam_t".
        String uid = "@" + server.user(id).getString("uid");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil(() -> uid.equals(text(R.id.id_tv)), 10000);
    }

    private UserFragment fragment() {
        // The cast holds only while UserFragment is the fragment MainActivity puts in
        // fragment_container when it starts.
        return (UserFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Idling after the click runs the work the click posted, so a toast, dialog or started
        // activity it causes can be asserted straight away.
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Activity a, Class<?> screen) {
        // Each call takes the intent off Robolectric's queue, so consecutive calls check
        // consecutive launches. If nothing was started, the null intent fails with a
        // NullPointerException instead of an assertion.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.recyclerView);
    }

    private void scrollGridTo(int position) {
        grid().scrollToPosition(position);
        // The idle lets the layout and the fragment's scroll listener run, which is what the
        // paging test counts on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheProfileAndCachesIt() throws Exception {
        open("1");
        assertEquals("Sam Taylor · 27 · Tabriz", text(R.id.name_age_city_tv));
        assertEquals("1", text(R.id.followings_tv));
        assertEquals("2", text(R.id.followers_tv));
        assertEquals("40", text(R.id.posts_tv));
        assertEquals("Engineer", text(R.id.work_tv));
        assertEquals("180 cm", text(R.id.height_tv));
        assertEquals("75 kg", text(R.id.weight_tv));
        assertEquals("1 year", text(R.id.register_tv));
        assertEquals("5 minutes ago", text(R.id.last_seen_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notif_badgev).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.profile_biv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nullTxt).getVisibility());
        assertEquals("Learn a new language", text(R.id.myad_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.myad_lyt).getVisibility());
        // The first reply fills the grid with 30 items, while user 1 has 40 posts in all.
        assertEquals(30, grid().getAdapter().getItemCount());
        // The fragment stores the server's base address as the storage link, so it must equal the
        // test server's URL.
        assertEquals(server.url(), prefs().getString("GlobalStorageLink", ""));
        assertEquals("sam_t", new JSONObject(Globals.getUserFragResponse(main)).getString("uid"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pagingAsksOnceForTheNextPage() throws Exception {
        open("1");
        assertEquals(0, fragment().nlimit);
        assertEquals(30, grid().getAdapter().getItemCount());
        // Reaching position 26 of 30 makes the fragment request the next page, which moves nlimit
        // from 0 to 1.
        scrollGridTo(26);
        assertEquals(1, fragment().nlimit);
        TestServer.idleUntil(() -> grid().getAdapter().getItemCount() == 40, 20000);   // the second page of user 1's 40
        scrollGridTo(0);
        // Going back to the top and down to 29 again, after the second page has arrived, leaves
        // nlimit at 1: the request is not repeated.
        scrollGridTo(29);
        assertEquals(1, fragment().nlimit);
    }

    @Test
    public void postAndPostsCounterOpenMyPostsWithAllPagesWhichOpenPromote() throws Exception {
        open("1");
        scrollGridTo(9);
        grid().findViewHolderForAdapterPosition(9).itemView.performClick();
        Intent post = nextStarted(main, MyPostsActivity.class);
        // A tapped grid item sends its own index and nlimit 0, the grid's page. The posts counter
        // instead sends index "0" and nlimit 100.
        assertEquals("9", post.getStringExtra("item"));
        assertEquals(0, post.getIntExtra("nlimit", -1));
        click(R.id.posts_lyt);
        Intent all = nextStarted(main, MyPostsActivity.class);
        assertEquals("0", all.getStringExtra("item"));
        assertEquals(100, all.getIntExtra("nlimit", -1));

        MyPostsActivity posts = Robolectric.buildActivity(MyPostsActivity.class, post).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = posts.findViewById(R.id.recyclerView);
        // The list opens scrolled so that the tapped post, row 9, is the first one visible.
        assertEquals(9, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.promote_btn).performClick();
        assertEquals("v1_10.jpg", nextStarted(posts, PromoteActivity.class).getStringExtra("post"));

        // The counter asks for every page: all 40 posts, not only the 30 of the grid's reply.
        MyPostsActivity every = Robolectric.buildActivity(MyPostsActivity.class, all).setup().get();
        RecyclerView rows = every.findViewById(R.id.recyclerView);
        // Row 35 exists only because this activity loads every page; the grid's reply stops at 30.
        TestServer.idleUntil(() -> rows.getAdapter().getItemCount() == 40, 10000);
        rows.scrollToPosition(35);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(35).itemView.findViewById(R.id.promote_btn).performClick();
        assertEquals("1_36.jpg", nextStarted(every, PromoteActivity.class).getStringExtra("post"));
    }

    @Test
    public void infoRowsExplainThemselves() throws Exception {
        open("1");
        int[][] rows = {{R.id.work_tv, R.string.user_frg_work}, {R.id.education_tv, R.string.user_frg_education},
                {R.id.last_seen_tv, R.string.user_frg_status}, {R.id.height_tv, R.string.user_frg_height},
                {R.id.weight_tv, R.string.user_frg_weight}, {R.id.register_tv, R.string.user_frg_bodochat_age},
                {R.id.about_tv, R.string.user_frg_about_you}};
        for (int[] row : rows) {
            click(row[0]);
            // Each click idles the looper, so the latest toast belongs to the row that was just
            // tapped.
            assertEquals(main.getString(row[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        open("1");
        Object[][] buttons = {{R.id.notifs_imgbtn, NotifsActivity.class}, {R.id.addpost_btn, AddPostActivity.class},
                {R.id.followings_lyt, FollowingsActivity.class}, {R.id.followers_lyt, FollowersActivity.class},
                {R.id.editprof_btn, EditProfileActivity.class}, {R.id.profile_iv, EditProfileActivity.class},
                {R.id.edit_info, EditInfoActivity.class}, {R.id.group_btn, GroupActivity.class}};
        // The check fails if a button starts no screen or a different one. Each intent is taken
        // off the queue, so every button is checked on its own launch.
        for (Object[] b : buttons) {
            click((int) b[0]);
            nextStarted(main, (Class<?>) b[1]);
        }
        click(R.id.edit_support);
        // The support entry opens a chat whose user2 extra is "0".
        assertEquals("0", nextStarted(main, NewChatActivity.class).getStringExtra("user2"));
    }

    @Test
    public void unpaidPlanKeepsLevelZero() throws Exception {
        // Installed before open, so the purchase path gets past its market check
        // (penaltyNeedsTheMarket shows the case where it is not installed).
        TestServer.installMarket();
        open("1");
        click(R.id.buysub_imgbtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.user_frg_sub_dsc), ((TextView) d.findViewById(R.id.dialog_tv)).getText().toString());
        Button confirm = d.findViewById(R.id.confirm_btn);
        // The confirm button gets its 365-day plan label after the dialog is shown, so the test
        // polls until the label appears before clicking.
        TestServer.idleUntil(() -> main.getString(R.string.user_frg_buy_sub365).equals(confirm.getText().toString()), 10000);
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals(main.getString(R.string.promote_act_pay_unsuccess), ShadowToast.getTextOfLatestToast());
        // A failed purchase closes the dialog and leaves the stored subscription level at 0.
        assertEquals(0, Globals.getSubscriptionLevel(main));
    }

    @Test
    public void subscribedLevelNamesItsPlan() throws Exception {
        // Set before open so the fragment reads level 4 when it builds. Level 4 yields the 180-day
        // plan message, and the own-ad row is hidden.
        Globals.setSubscriptionLevel(RuntimeEnvironment.getApplication(), 4);
        open("1");
        click(R.id.buysub_imgbtn);
        assertEquals(main.getString(R.string.user_frg_type_sub180), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.myad_lyt).getVisibility());
    }

    /** Opens the penalty dialog of a banned user and confirms it. */
    private void payPenalty() throws Exception {
        Globals.setKicked(RuntimeEnvironment.getApplication(), true);
        open("1");
        click(R.id.group_btn);
        // A kicked user's group button opens the penalty dialog instead of GroupActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void penaltyNeedsTheMarket() throws Exception {
        payPenalty();
        // Without the market installed, confirming only shows the market-required toast.
        assertEquals(main.getString(R.string.messages_frg_need_bazaar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidPenaltyStaysBanned() throws Exception {
        TestServer.installMarket();
        payPenalty();
        assertEquals(main.getString(R.string.messages_frg_pay_unsuccess), ShadowToast.getTextOfLatestToast());
        // After an unpaid attempt the local isKicked flag is still true.
        assertTrue(prefs().getBoolean("isKicked", false));
    }

    /**
     * Wraps checked JSON errors in an AssertionError so the method can serve as an idleUntil
     * condition, which cannot throw checked exceptions.
     */
    private static boolean kickedOnServer() {
        try {
            return server.state().getJSONObject("users").getJSONObject("1").getBoolean("kicked");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void paidPenaltyLiftsTheBan() throws Exception {
        // The group room bans user 1 for a banned word.
        io.socket.client.Socket group = io.socket.client.IO.socket(server.url()).connect();
        // The socket is registered under "token1" before it sends the banned word, so the ban
        // falls on that session's user, user 1.
        group.emit("setSocket2", "token1");
        group.emit("sendMsg2", 1, "", "badword", "", 0, "", "");
        // Polls until the server records the ban, so the fragment later starts from a real
        // server-side kick and not only from the local flag.
        TestServer.idleUntil(UserFragmentTest::kickedOnServer, 10000);
        group.disconnect();
        TestServer.installMarket();
        // Turns payment on so the purchase succeeds; @After turns it off again for the next test.
        TestServer.pay(true);
        payPenalty();
        TestServer.waitToast(main.getString(R.string.messages_frg_ban_lifted));
        assertFalse(prefs().getBoolean("isKicked", true));
        // A paid penalty clears the ban both in preferences and on the server, and the group
        // button then opens GroupActivity again.
        assertFalse(kickedOnServer());
        click(R.id.group_btn);
        nextStarted(main, GroupActivity.class);
    }

    @Test
    public void emptyDetailsShowPlaceholders() throws Exception {
        open("4");
        // Missing age and city show as "-", missing work and height as "…", and a user with no
        // posts gets the nullTxt placeholder.
        assertEquals("Lena · - · -", text(R.id.name_age_city_tv));
        assertEquals("0", text(R.id.followers_tv));
        assertEquals("…", text(R.id.work_tv));
        assertEquals("…", text(R.id.height_tv));
        assertEquals("1 day", text(R.id.register_tv));
        assertEquals("Online", text(R.id.last_seen_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nullTxt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notif_badgev).getVisibility());
        // With no profile image, the default user_icon drawable is shown.
        assertEquals(R.drawable.user_icon, shadowOf(((android.widget.ImageView) main.findViewById(R.id.profile_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cachedReplyStaysOfflineOrOnABrokenReplyAndTheFreshOneReplacesIt() throws Exception {
        server.signIn("3");
        String cached = "{\"uid\":\"reza\",\"name\":\"Old\",\"age\":\"\",\"city\":\"\",\"btick\":1,\"profile\":\"\","
                + "\"followings\":\"\",\"followers\":\"\",\"images\":[],\"preurl\":\"\",\"videos\":[],\"work\":\"\","
                + "\"education\":\"\",\"about\":\"\",\"height\":\"\",\"weight\":\"\",\"rgseconds\":90000000,"
                + "\"onseconds\":0,\"hasnotif\":false,\"allowed\":true,\"nposts\":\"0\",\"cdnurl\":\"\","
                + "\"myads_img\":[],\"myads_dsc\":[],\"myads_btn\":[],\"myads_lnk\":[],\"myads_plc\":[]}";
        // Stored before the activity is built, so the fragment has a cached reply to show before
        // any network answer.
        prefs().edit().putString("UserFragResponse", cached).apply();
        // Port 1 on localhost refuses the connection, so the request fails and the screen stays on
        // the cached reply.
        Globals.setServerUrl("http://127.0.0.1:1/");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sleep gives the request time to fail on its own thread before the main looper is
        // idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Old · - · -", text(R.id.name_age_city_tv));
        // The cached rgseconds of 90,000,000 is about 2.85 years at 31,536,000 seconds a year, and
        // it is shown as "2 years".
        assertEquals("2 years", text(R.id.register_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_biv).getVisibility());

        AtomicInteger served = new AtomicInteger();
        // The stub server answers with HTML instead of JSON and counts its requests, so the test
        // can wait until the fragment has actually asked.
        HttpServer broken = TestServer.replying("<html>Bad gateway</html>", served);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil(() -> served.get() > 0, 10000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        broken.stop(0);
        // The unparsable reply leaves the cached profile on screen.
        assertEquals("Old · - · -", text(R.id.name_age_city_tv));

        server.pointApp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.idleUntil(() -> "Reza Ahmadi · 31 · Tehran".equals(text(R.id.name_age_city_tv)), 10000);
        assertEquals("3 hours ago", text(R.id.last_seen_tv));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.profile_biv).getVisibility());
        // The fresh reply replaces the cached one, both on screen and in UserFragResponse.
        assertEquals("Reza Ahmadi", new JSONObject(Globals.getUserFragResponse(main)).getString("name"));
    }
}
