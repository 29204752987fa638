/*
 * Robolectric tests of GroupActivity, the group chat room, each against a fresh TestServer started
 * and closed around the test. The open helper signs a user in with a subscription level and builds
 * the room until its random adrnd field fits the test, then waits for the messages. Other helpers
 * lay out list rows, type and send, swipe a row to reply and read the group messages the server
 * stored. A media info provider on ShadowMediaPlayer records the file name of each music track set
 * on a player, so tests can check the order of tracks. Checks that follow a server reply wait with
 * TestServer.idleUntil or waitToast.
 */
package com.zendetro.bodogap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/** The group room: enter, members, live messages, send with reply and wait, deletion, ban, locked room, music, rules, leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
    /**
     * A new server for each test, so every test starts from the server's initial three group
     * messages.
     */
    private TestServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * File names of music tracks in the order players were given them, filled by the provider set
     * in start.
     */
    private final List<String> tracks = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        server.pointApp();
        // DataSource keeps its path in a private field, read by reflection because the provider is
        // handed only the DataSource.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {   // notes each track set on a player
            try {
                String s = (String) source.get(ds);
                // Only paths holding musics/ count, kept as the part after the last slash, such as
                // m0.mp3.
                if (s.contains("musics/")) tracks.add(s.replaceAll(".*/", ""));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            // Every source gets a 250 ms length and no preparation delay, so a track ends within
            // finishedLastTrackPlaysTheFirst's 300 ms idle.
            return new ShadowMediaPlayer.MediaInfo(250, 0);
        });
    }

    @After
    public void stop() throws Exception {
        server.close();
        // Switches payments back off, since buySubscriptionFromThePlanDialog turns them on.
        TestServer.pay(false);
    }

    /** Signs user in with that subscription level, opens the room once adrnd passes adOk, waits for the messages. */
    private ActivityController<GroupActivity> open(String user, int level, IntPredicate adOk) throws Exception {
        server.signIn(user);
        Globals.setSubscriptionLevel(app, level);
        // adrnd is read right after create, before the room starts; a value the predicate rejects
        // destroys that activity and builds another, so a predicate no value can pass loops
        // forever.
        while (true) {
            ActivityController<GroupActivity> c = Robolectric.buildActivity(GroupActivity.class).create();
            Field f = GroupActivity.class.getDeclaredField("adrnd");
            f.setAccessible(true);
            if (adOk.test(f.getInt(c.get()))) {
                GroupActivity a = c.start().resume().visible().get();
                // Returns only once chat_user_id has left -1, the sign the room's first load is
                // in.
                TestServer.idleUntil(() -> a.chat_user_id != -1, 10000);
                return c;
            }
            c.destroy();
        }
    }

    private GroupActivity open(String user) throws Exception {
        // Level 1 with any adrnd gives an open room, the default for tests not about the lock.
        return open(user, 1, n -> true).get();
    }

    private static void frame() {
        // Runs main-looper tasks due in the next 100 ms of looper time, enough for lists to lay
        // out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Object in, int id) {
        // Looks the id up in a dialog, a view, or else the room, so one helper reads dialogs, rows
        // and the screen.
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : in instanceof View ? ((View) in).findViewById(id)
                : ((GroupActivity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void click(GroupActivity a, int id) {
        a.findViewById(id).performClick();
        // Idles the main looper so work posted by the click runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row at pos, laid out by the list. */
    private static GroupMessageViewHolder row(GroupActivity a, int pos) {
        // The list binds only rows in view, so scrolling and a frame come first; otherwise
        // findViewHolderForAdapterPosition would find no holder.
        a.recyclerView.scrollToPosition(pos);
        frame();
        return (GroupMessageViewHolder) a.recyclerView.findViewHolderForAdapterPosition(pos);
    }

    private static void send(GroupActivity a, String msg) {
        ((TextView) a.findViewById(R.id.msg_edt)).setText(msg);
        // Lets work posted by the text change run before the send click.
        frame();
        click(a, R.id.send_btn);
    }

    private JSONArray group() throws Exception {
        return server.state().getJSONArray("group");
    }

    private JSONObject lastGroupMessage() throws Exception {
        JSONArray g = group();
        return g.getJSONObject(g.length() - 1);
    }

    private static void swipe(GroupActivity a, int pos) throws Exception {
        // ItemTouchHelper keeps its callback in a private mCallback field; the helper is the
        // list's first item decoration, and onSwiped with RIGHT acts as a reply swipe without
        // touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(a.recyclerView.getItemDecorationAt(0));
        cb.onSwiped(row(a, pos), ItemTouchHelper.RIGHT);
    }

    private void waitToast(int res) {
        TestServer.waitToast(app.getString(res));
    }

    @Test
    public void enterShowsMessagesAndMembers() throws Exception {
        GroupActivity a = open("1");
        // The member count waits on the server: one member reads "1 online member", two read "2
        // online members".
        TestServer.idleUntil(() -> text(a, R.id.online_tv).equals("1 online member"), 10000);
        assertEquals(3, a.recyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.null_lyt).getVisibility());
        assertEquals(View.VISIBLE, a.send_btn.getVisibility());
        // Row 1 is a reply, so it shows the sender's name, its text, and the quoted author and
        // text in the reply block.
        GroupMessageViewHolder h = row(a, 1);
        assertEquals("Reza Ahmadi", h.rcyclr_name_tv.getText().toString());
        assertEquals("Hi Mina", h.rcyclr_tv.getText().toString());
        assertEquals(View.VISIBLE, h.rpplyt.getVisibility());
        assertEquals("Mina Rahimi", h.rcyclr_rpname_tv.getText().toString());
        assertEquals("Hello everyone", h.rcyclr_rptv.getText().toString());
        assertEquals(View.VISIBLE, h.rcyclr_iv.getVisibility());
        h = row(a, 2);   // own message: avatar on the other side, no name
        assertEquals(View.GONE, h.rcyclr_name_tv.getVisibility());
        assertEquals(View.VISIBLE, h.rcyclr_biv.getVisibility());
        assertEquals(View.GONE, h.rpplyt.getVisibility());
        click(a, R.id.online_tv);
        // The members dialog's list needs a frame to lay out before its single child is read.
        RecyclerView members = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        frame();
        assertEquals(1, members.getAdapter().getItemCount());
        assertEquals("Sam Taylor", text(members.getChildAt(0), R.id.member_name_tv));
    }

    @Test
    public void othersMessagesArriveLiveAndLeavingTellsTheServer() throws Exception {
        GroupActivity a = open("1");
        // The second room is kept as a controller so the test can run it through pause, stop and
        // destroy later.
        ActivityController<GroupActivity> cb = open("2", 1, n -> true);
        GroupActivity b = cb.get();
        TestServer.idleUntil(() -> text(a, R.id.online_tv).equals("2 online members"), 10000);
        send(b, "Hi all");
        // Both rooms must hold four messages: the first room gets the new one live, the sender
        // gets its id back.
        TestServer.idleUntil(() -> a.ja_messages.length() == 4 && b.ja_messageids.length() == 4, 10000);
        GroupMessageViewHolder h = row(a, 3);
        assertEquals("Mina Rahimi", h.rcyclr_name_tv.getText().toString());
        assertEquals("Hi all", h.rcyclr_tv.getText().toString());
        assertEquals(lastGroupMessage().getInt("id"), b.ja_messageids.getInt(3));
        click(b, R.id.close_btn);
        assertTrue(b.isFinishing());
        // Destroying the second room is what brings the first room's count back to one member.
        cb.pause().stop().destroy();
        TestServer.idleUntil(() -> text(a, R.id.online_tv).equals("1 online member"), 10000);
    }

    @Test
    public void sendWithReplyThenWait() throws Exception {
        GroupActivity a = open("1");
        // Swiping row 0 fills the reply bar, lytok3, with that message's author and text.
        swipe(a, 0);
        assertEquals(View.VISIBLE, a.lytok3.getVisibility());
        assertEquals("Mina Rahimi", text(a, R.id.rep_name));
        assertEquals("Hello everyone", text(a, R.id.rep_msg));
        send(a, "Welcome back");
        // The field clears and the reply bar hides at once, before the server answers.
        assertEquals("", text(a, R.id.msg_edt));
        assertEquals(View.GONE, a.lytok3.getVisibility());
        TestServer.idleUntil(() -> a.ja_messages.length() == 4, 10000);
        JSONObject m = lastGroupMessage();
        assertEquals("Welcome back", m.getString("text"));
        assertEquals("1", m.getString("user"));
        // The server stores the replied-to message's id and text with the new message.
        assertEquals("1", m.getString("repid"));
        assertEquals("Hello everyone", m.getString("reptext"));
        assertEquals("Hello everyone", row(a, 3).rcyclr_rptv.getText().toString());
        // After a send the button hides and a countdown from 10 shows; 11 seconds of looper time
        // bring the button back and hide the timer.
        assertEquals(View.INVISIBLE, a.send_btn.getVisibility());
        assertEquals(View.VISIBLE, a.timer_tv.getVisibility());
        assertEquals("10", text(a, R.id.timer_tv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, a.send_btn.getVisibility());
        assertEquals(View.GONE, a.timer_tv.getVisibility());
    }

    @Test
    public void closedReplyIsNotSent() throws Exception {
        GroupActivity a = open("1");
        swipe(a, 1);
        // Closing the reply bar drops the reply, so the server stores an empty repid and the new
        // row hides its reply block.
        click(a, R.id.rep_cl);
        assertEquals(View.GONE, a.lytok3.getVisibility());
        send(a, "No reply here");
        TestServer.idleUntil(() -> a.ja_messages.length() == 4, 10000);
        assertEquals("", lastGroupMessage().getString("repid"));
        assertEquals(View.GONE, row(a, 3).rpplyt.getVisibility());
    }

    @Test
    public void longPressDeletesOnlyOwnMessagesEverywhere() throws Exception {
        GroupActivity a = open("1");
        GroupActivity b = open("2");
        row(a, 0).itemView.performLongClick();   // Mina's message: not Sam's to delete
        row(a, 2).itemView.performLongClick();   // Sam's own
        // Only the own message goes, in both rooms and on the server, so three messages become
        // two.
        TestServer.idleUntil(() -> a.ja_messages.length() == 2 && b.ja_messages.length() == 2, 10000);
        assertEquals("Hello everyone", a.ja_messages.getString(0));
        assertEquals(2, group().length());
        assertEquals(2, a.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void bannedWordBansTheSender() throws Exception {
        GroupActivity a = open("4");
        // A banned word closes the room, toasts the ban reason, stores isKicked in SnetworkPrefs
        // and marks user 4 kicked on the server, which keeps three messages.
        send(a, "you BADWORD");
        TestServer.idleUntil(a::isFinishing, 10000);
        assertEquals(app.getString(R.string.group_act_ban_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("SnetworkPrefs", 0).getBoolean("isKicked", false));
        assertTrue(server.user("4").getBoolean("kicked"));
        assertEquals(3, group().length());
    }

    @Test
    public void arrowShowsNewMessagesWhileScrolledUp() throws Exception {
        GroupActivity a = open("1");
        GroupActivity b = open("2");
        // Five-line messages make the list taller than the screen.
        send(a, "one\ntwo\nthree\nfour\nfive");
        send(b, "a\nb\nc\nd\ne");
        TestServer.idleUntil(() -> a.ja_messages.length() == 5, 10000);
        // Lets the 10 s send wait end so the second room can send again; showing row 0 then
        // scrolls to the top and sets isScrolledToUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        row(a, 0);
        assertTrue(a.isScrolledToUp);
        send(b, "Are you there?");
        TestServer.idleUntil(() -> a.ja_messages.length() == 6, 10000);
        // A message arriving while scrolled up shows the down arrow; clicking it hides the arrow
        // and clears isScrolledToUp.
        assertEquals(View.VISIBLE, a.findViewById(R.id.arw_drpdwn).getVisibility());
        click(a, R.id.arw_drpdwn);
        assertEquals(View.GONE, a.findViewById(R.id.arw_drpdwn).getVisibility());
        assertFalse(a.isScrolledToUp);
    }

    @Test
    public void refusesEmptyLongAndRepeatedText() throws Exception {
        GroupActivity a = open("1");
        // Blank text is dropped without a toast, while six lines are refused with
        // group_act_max_line and leave the send button shown.
        send(a, "   ");
        send(a, "1\n2\n3\n4\n5\n6");
        assertEquals(app.getString(R.string.group_act_max_line), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.send_btn.getVisibility());
        send(a, "Good evening all");   // the same as Sam's last message
        assertEquals(app.getString(R.string.group_act_forbiden_repetitive), ShadowToast.getTextOfLatestToast());
        // Gives any request that was sent time to reach the server before the count of three is
        // checked.
        Thread.sleep(300);
        assertEquals(3, group().length());
    }

    @Test
    public void lockedRoomOpensWithTapsellRewardedAd() throws Exception {
        // Level 0 locks the room; adrnd below 8 picks the Tapsell rewarded ad, whose reward
        // unlocks chat and stores AdVisitTime.
        GroupActivity a = open("1", 0, n -> n < 8).get();
        assertEquals(View.VISIBLE, a.lytok1.getVisibility());
        assertEquals(View.GONE, a.lytok2.getVisibility());
        click(a, R.id.adv_cond);
        waitToast(R.string.group_act_chat_enabled);
        assertEquals(View.VISIBLE, a.lytok2.getVisibility());
        long t = app.getSharedPreferences("SnetworkPrefs", 0).getLong("AdVisitTime", 0);
        // AdVisitTime must fall within the last minute, so this ad watch wrote it.
        assertTrue(System.currentTimeMillis() - t < 60000);
    }

    @Test
    public void lockedRoomOpensWithAdiveryRewardedAd() throws Exception {
        // adrnd from 8 to 13 picks the Adivery rewarded ad instead.
        GroupActivity a = open("1", 0, n -> n >= 8 && n < 14).get();   // 14, 15 also prepare an interstitial
        click(a, R.id.adv_cond);
        waitToast(R.string.group_act_chat_enabled);
        assertEquals(View.GONE, a.lytok1.getVisibility());
        // Calls the listener directly with isRewarded false, which only toasts
        // group_act_need_full_ad.
        new AdPlacementListener(a).onRewardedAdClosed("", false);   // an ad closed early
        assertEquals(app.getString(R.string.group_act_need_full_ad), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adVisitOpensTheRoomForTwentyMinutes() throws Exception {
        long now = System.currentTimeMillis();
        // An ad watched 19 minutes ago still opens the room and one watched 21 minutes ago leaves
        // it locked, so the window ends between the two.
        app.getSharedPreferences("SnetworkPrefs", 0).edit().putLong("AdVisitTime", now - 19 * 60000).commit();
        assertEquals(View.VISIBLE, open("1", 0, n -> true).get().lytok2.getVisibility());
        app.getSharedPreferences("SnetworkPrefs", 0).edit().putLong("AdVisitTime", now - 21 * 60000).commit();
        assertEquals(View.VISIBLE, open("1", 0, n -> true).get().lytok1.getVisibility());
    }

    @Test
    public void buySubscriptionFromThePlanDialog() throws Exception {
        GroupActivity a = open("1", 0, n -> true).get();
        click(a, R.id.buy_cond);
        Dialog d = ShadowDialog.getLatestDialog();
        // Waits until the confirm button reads the 365-day buy text before clicking.
        TestServer.idleUntil(() -> text(d, R.id.confirm_btn).equals(app.getString(R.string.group_act_buy_sub365)), 10000);
        d.findViewById(R.id.confirm_btn).performClick();
        // Without the market app the click only toasts; with it but payments off, the payment
        // fails, the level stays 0 and the room stays locked.
        assertEquals(app.getString(R.string.group_act_need_bazaar), ShadowToast.getTextOfLatestToast());
        TestServer.installMarket();
        click(a, R.id.buy_cond);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitToast(R.string.group_act_pay_unsuccess);
        assertEquals(0, Globals.getSubscriptionLevel(app));
        assertEquals(View.VISIBLE, a.lytok1.getVisibility());
        // With payments on, the purchase succeeds, the level becomes 5 and the room opens.
        TestServer.pay(true);
        click(a, R.id.buy_cond);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitToast(R.string.group_act_pay_success);
        assertEquals(5, Globals.getSubscriptionLevel(app));
        assertEquals(View.VISIBLE, a.lytok2.getVisibility());
    }

    @Test
    public void musicButtonsWrapOverTheTracks() throws Exception {
        GroupActivity a = open("1");
        click(a, R.id.music_play);
        assertEquals(View.VISIBLE, a.musicgif_iv.getVisibility());
        // From m0, previous wraps back to m9 and next wraps forward to m0 then m1, so the tracks
        // loop both ways.
        click(a, R.id.music_previus);
        click(a, R.id.music_next);
        click(a, R.id.music_next);
        assertEquals(List.of("m0.mp3", "m9.mp3", "m0.mp3", "m1.mp3"), tracks);
        // Play toggles pause and resume on the same player without setting a new track.
        click(a, R.id.music_play);
        Field f = GroupActivity.class.getDeclaredField("bodochatMusicPlayer");
        f.setAccessible(true);
        assertFalse(((MediaPlayer) f.get(a)).isPlaying());
        click(a, R.id.music_play);
        assertTrue(((MediaPlayer) f.get(a)).isPlaying());
        click(a, R.id.music_play);
        // With music toggled off, next sets no track and the gif hides, leaving four tracks
        // recorded.
        click(a, R.id.music_next);   // toggle off: no track plays
        assertEquals(View.INVISIBLE, a.musicgif_iv.getVisibility());
        assertEquals(4, tracks.size());
    }

    @Test
    public void finishedLastTrackPlaysTheFirst() throws Exception {
        GroupActivity a = open("1");
        // Previous from the start selects m9; once its 250 ms length ends, playback moves on to
        // m0.
        click(a, R.id.music_previus);
        click(a, R.id.music_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("m9.mp3", "m0.mp3"), tracks);
    }

    @Test
    public void rulesDialogOpensAndCloses() throws Exception {
        GroupActivity a = open("1");
        // The rules dialog shows the group_act_rules_text once, and confirm_btn closes it.
        click(a, R.id.grprls_btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.group_act_rules_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        d.findViewById(R.id.confirm_btn).performClick();
        assertFalse(d.isShowing());
    }
}
