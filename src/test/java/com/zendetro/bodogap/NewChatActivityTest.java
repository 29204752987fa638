/*
 * Drives NewChatActivity for signed-in user 1 against a fresh TestServer in every test. In socket
 * mode the activity talks socket.io, and a second plain client, peer, acts as the other user: it
 * emits events at the app and records in heard what the server passes on to it. Polling mode comes
 * from building the activity while the server address is no valid URI, so no socket can be made,
 * while requests use the working address on each timer round. Results are read from the views, the
 * activity's fields and the server's stored messages and blocks, and time moves only when the main
 * looper is idled.
 */
package com.zendetro.bodogap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.IO;
import io.socket.client.Socket;

/** The one-to-one chat over the socket and by polling: header, messages, live events, send, reply, delete, block, image, voice, background, profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class NewChatActivityTest {
    /**
     * Not static here: each test gets its own server from start and closes it in stop, so stored
     * messages and blocks begin the same every time.
     */
    private TestServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /** The other user's phone: a plain socket.io client, and what it heard. */
    private Socket peer;
    /**
     * Socket.io listeners run on the client's own threads while the test reads on the main thread,
     * hence a list that tolerates reads during appends.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = TestServer.start();
        server.pointApp();
        server.signIn("1");
        // Every media source reports 250 ms of length and no preparation delay, so the voice
        // player can start and its seek bars can move.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    @After
    public void stop() {
        if (peer != null) peer.close();
        server.close();
    }

    private ActivityController<NewChatActivity> build(String user2) {
        // Only builds the controller; setup comes later, which lets openPolling change addresses
        // in between.
        return Robolectric.buildActivity(NewChatActivity.class, new Intent(app, NewChatActivity.class).putExtra("user2", user2));
    }

    /** Opens the chat with user2 over the socket and waits for the header and the messages (or the empty text). */
    private NewChatActivity open(String user2) {
        NewChatActivity a = build(user2).setup().get();
        // Ready means the send button shows, the other user's name has arrived, and either rows or
        // the empty-chat layout appear; 20 seconds leaves room for the socket to connect.
        TestServer.idleUntil(() -> a.send_btn.getVisibility() == View.VISIBLE && a.gusname != null
                && (count(a) > 0 || a.findViewById(R.id.null_lyt).getVisibility() == View.VISIBLE), 20000);
        return a;
    }

    /** Opens the chat in polling mode: the socket's address is no URI, the requests' address works. */
    private NewChatActivity openPolling(String user2, int rows) {
        Globals.setServerUrl("http://bad url/");
        // The order matters: the activity is built while the bad address is set and set up only
        // after pointApp restores the working one.
        ActivityController<NewChatActivity> c = build(user2);
        server.pointApp();
        NewChatActivity a = c.setup().get();
        frame(6000); // the first ChatTimer round
        // rows is how many messages the first fetch should show, for example 5 for the stored chat
        // with user 2.
        TestServer.idleUntil(() -> count(a) == rows, 10000);
        return a;
    }

    /**
     * Connects the other user's socket as me talking to with, and blocks until the server's basic
     * info reaches it, so later emits go out on a registered socket.
     */
    private void peer(String me, String with) {
        IO.Options o = new IO.Options();
        // Without forceNew the socket.io client reuses a cached connection for the same address,
        // which the app's own socket could share in this JVM.
        o.forceNew = true;
        try {
            peer = IO.socket(server.url(), o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (String e : new String[]{"basic info", "chat message", "set typing", "set online", "seen response", "close chat"}) {
            // Each event becomes one string of its name and a JSON array of its arguments; set
            // typing with true is kept as "set typing [true]", the form waitHeard matches by
            // prefix.
            peer.on(e, args -> heard.add(e + " " + new JSONArray(java.util.Arrays.asList(args))));
        }
        // Registers with the token form "token" plus the user id, the same form post uses as
        // token2.
        peer.on(Socket.EVENT_CONNECT, args -> peer.emit("setSocket", "token" + me, with));
        peer.connect();
        waitHeard("basic info");
    }

    private void waitHeard(String prefix) {
        TestServer.idleUntil(() -> heard.stream().anyMatch(s -> s.startsWith(prefix)), 10000);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due, which is how
     * timers and animations advance here.
     */
    private static void frame(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int count(NewChatActivity a) {
        return a.recyclerView.getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scrolls first and runs 100 ms of frames so the row is laid out; a holder is found only for
     * an attached position.
     */
    private static ChatMessageViewHolder row(NewChatActivity a, int pos) {
        a.recyclerView.scrollToPosition(pos);
        frame(100);
        return (ChatMessageViewHolder) a.recyclerView.findViewHolderForAdapterPosition(pos);
    }

    private static void type(NewChatActivity a, String s) {
        ((TextView) a.findViewById(R.id.msg_edt)).setText(s);
    }

    private static void send(NewChatActivity a, String s) {
        type(a, s);
        a.send_btn.performClick();
        frame(10);
    }

    /** Drags a finger over v from (x, y) by (dx, dy), then lets the animations run. */
    private static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frame(1000);
    }

    private static void swipe(NewChatActivity a, int pos) {
        View v = row(a, pos).itemView;
        // Starts 20 px from the left edge at the row's vertical middle and drags 350 px right on
        // the list itself, the gesture that opens a reply.
        drag(a.recyclerView, 20, v.getTop() + v.getHeight() / 2f, 350, 0);
    }

    /** Picks the item with that id from the chat's options menu. */
    private void menu(NewChatActivity a, int id) {
        a.findViewById(R.id.settings).performClick();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // An id not in the list clicks nothing and fails no check here, so a wrong id shows up
            // only in later asserts.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) list.performItemClick(null, i, i);
        }
        frame(10);
    }

    private static void confirmDialog() {
        // Acts on whichever dialog opened last, so it must directly follow the step that opened
        // the confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        frame(10);
    }

    /** The stored messages between users 1 and 2 that are not deleted. */
    private JSONArray chat12() {
        JSONArray out = new JSONArray();
        try {
            JSONArray all = server.state().getJSONArray("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                // Sender and receiver ids are joined and matched whole against 12 or 21: from 1 to
                // 2 gives "12" and is kept, from 1 to 3 gives "13" and is left out.
                if (!m.getBoolean("deleted") && (m.getString("from") + m.getString("to")).matches("12|21")) out.put(m);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    private JSONObject last12() {
        JSONArray c = chat12();
        // On an empty chat the index is -1 and optJSONObject returns null.
        return c.optJSONObject(c.length() - 1);
    }

    /** A request to the server as another user would send it. */
    private void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the whole body waits until the server has handled the request; HttpURLConnection
        // throws on an error status, so a refused request fails the test.
        new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void socketModeShowsHeaderAndMessages() {
        // The stored chat with user 2 holds five messages, and rows are checked in list order with
        // the oldest at position 0.
        NewChatActivity a = open("2");
        assertEquals(View.INVISIBLE, a.connect_progressbar.getVisibility());
        assertEquals("Mina Rahimi", text(a, R.id.name_tv));
        assertEquals("Online", text(a, R.id.last_seen_tv));
        assertEquals(5, count(a));
        ChatMessageViewHolder h = row(a, 0);   // the peer's
        assertEquals("Hi Sam!", h.rcyclr_tv.getText().toString());
        // Masking keeps only the horizontal part of the gravity, so the peer's rows lean to START
        // and own rows to END whatever the vertical setting.
        assertEquals(Gravity.START, ((LinearLayout) h.parentView).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.GONE, h.rcyclr_chckvie.getVisibility());
        h = row(a, 1);   // own, seen
        assertEquals(Gravity.END, ((LinearLayout) h.parentView).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, h.rcyclr_chckvie.getVisibility());
        h = row(a, 2);   // answers message 3
        assertEquals(View.VISIBLE, h.rpplyt.getVisibility());
        assertEquals("You", h.rcyclr_rpname_tv.getText().toString());
        assertEquals("Hello Mina, how are you?", h.rcyclr_rptv.getText().toString());
        assertEquals(View.VISIBLE, row(a, 3).rcyclr_iv.getVisibility());
        h = row(a, 4);   // own, not seen yet, answers the photo
        assertEquals(View.INVISIBLE, h.rcyclr_chckvie.getVisibility());
        assertEquals("Photo", h.rcyclr_rptv.getText().toString());
    }

    @Test
    public void headerLastSeenEmptyChatAndSupport() {
        // User 3 has no messages with user 1, so the empty-chat layout shows and the header gives
        // a last-seen time instead of Online.
        NewChatActivity a = open("3");
        assertEquals("Reza Ahmadi", text(a, R.id.name_tv));
        assertEquals("3 hours ago", text(a, R.id.last_seen_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.null_lyt).getVisibility());
        // User 0 is the support chat: Online in the header, no options menu, and no profile opened
        // on a click.
        NewChatActivity s = open("0");
        assertEquals("Support", text(s, R.id.name_tv));
        assertEquals("Online", text(s, R.id.last_seen_tv));
        assertEquals(View.GONE, s.findViewById(R.id.settings).getVisibility());
        s.findViewById(R.id.profile_iv).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void disallowedSessionOpensLogin() throws Exception {
        // A login whose token the server does not accept; org.json's lenient parser allows the
        // unquoted keys.
        Globals.setLoginInfo(app, new JSONObject("{userid:1,token:old,phone:x}"));
        NewChatActivity a = build("2").setup().get();
        // The refusal clears the stored token, which marks that the activity has reacted before
        // LoginActivity is checked.
        TestServer.idleUntil(() -> Globals.getSessionToken(app) == null, 10000);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesArriveLiveOnBothSidesAndGetSeen() throws Exception {
        peer("2", "1");
        NewChatActivity a = open("2");
        // Fields are split by "#_*_#": the pair of user ids, the text, and a last field of 0.
        peer.emit("chat message", "2_1#_*_#Are you there?#_*_#0");
        TestServer.idleUntil(() -> count(a) == 6, 10000);
        assertEquals("Are you there?", row(a, 5).rcyclr_tv.getText().toString());
        // Showing the message makes the app mark it seen: the peer hears a seen response with no
        // arguments and the server stores it as seen.
        TestServer.idleUntil(() -> heard.contains("seen response []"), 10000);
        assertTrue(last12().getBoolean("seen"));
        // The padded text reaches the peer trimmed to "Yes!", and the prefix match ignores any
        // later arguments.
        send(a, "  Yes!  ");
        waitHeard("chat message [\"Yes!\",\"\",2,");
        // Waits until the id kept for the new row, index 6, equals the id the server stored, tying
        // the row to the stored message.
        TestServer.idleUntil(() -> a.ja_messageids.optInt(6) == last12().optInt("id"), 10000);
        assertEquals("", text(a, R.id.msg_edt));
        assertEquals(View.INVISIBLE, row(a, 6).rcyclr_chckvie.getVisibility());
        peer.emit("seen message", "2", "1");
        TestServer.idleUntil(() -> row(a, 6).rcyclr_chckvie.getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void typingShowsOnBothSides() {
        peer("2", "1");
        NewChatActivity a = open("2");
        // The first typed character sends set typing true and hides the voice and image buttons
        // until the field is empty again.
        type(a, "H");
        waitHeard("set typing [true]");
        assertEquals(View.GONE, a.findViewById(R.id.send_voice_btn).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.send_img_btn).getVisibility());
        type(a, "");
        waitHeard("set typing [false]");
        assertEquals(View.VISIBLE, a.findViewById(R.id.send_img_btn).getVisibility());
        // The peer's typing flag replaces the header's Online text while true and brings Online
        // back when false.
        peer.emit("set typing", "2", "1", true);
        TestServer.idleUntil(() -> text(a, R.id.last_seen_tv).equals("is typing…"), 10000);
        peer.emit("set typing", "2", "1", false);
        TestServer.idleUntil(() -> text(a, R.id.last_seen_tv).equals("Online"), 10000);
    }

    @Test
    public void onlineShowsOnBothSides() throws Exception {
        // User 3 starts offline with a last-seen time, so the switch to Online shows the peer's
        // connection reached the app.
        NewChatActivity a = open("3");
        assertEquals("3 hours ago", text(a, R.id.last_seen_tv));
        peer("3", "1");
        TestServer.idleUntil(() -> text(a, R.id.last_seen_tv).equals("Online"), 10000);
        // The server's last-seen time for user 1 is read before a 10 second round and after it, so
        // a later value shows the app reported itself online.
        long before = server.user("1").getLong("lastseen");
        frame(10000); // OnlineTimer's next round
        waitHeard("set online");
        assertTrue(server.user("1").getLong("lastseen") > before);
    }

    @Test
    public void closeChatEventClosesTheScreen() {
        peer("2", "1");
        NewChatActivity a = open("2");
        peer.emit("block user", "2", "1");
        TestServer.idleUntil(a::isFinishing, 10000);
    }

    @Test
    public void emptyTextIsNotSentAndSwipeSendsAReply() throws Exception {
        NewChatActivity a = open("2");
        // Spaces only: after 300 ms the stored chat still has five messages, so nothing went out.
        send(a, "   ");
        frame(300);
        assertEquals(5, chat12().length());
        swipe(a, 0);
        assertEquals(View.VISIBLE, a.lytok3.getVisibility());
        assertEquals("Mina Rahimi", text(a, R.id.rep_name));
        assertEquals("Hi Sam!", text(a, R.id.rep_msg));
        // rep_cl closes the reply bar and sets reply_id back to 0.
        a.findViewById(R.id.rep_cl).performClick();
        assertEquals(View.GONE, a.lytok3.getVisibility());
        assertEquals(0, a.reply_id);
        // Swiping row 2 picks that message, so the sent text is stored with its id, "4", as reply
        // and the new row quotes its text.
        swipe(a, 2);
        send(a, "Thanks");
        assertEquals(View.GONE, a.lytok3.getVisibility());
        TestServer.idleUntil(() -> count(a) == 6, 10000);
        assertEquals("4", last12().getString("reply"));
        assertEquals("Fine, thanks. Look at this:", row(a, 5).rcyclr_rptv.getText().toString());
    }

    @Test
    public void longPressDeletesOwnMessage() throws Exception {
        NewChatActivity a = open("2");
        row(a, 0).parentView.performLongClick();   // the peer's: nothing offered
        assertNull(ShadowDialog.getLatestDialog());
        // Only own messages offer deletion; the confirm dialog's positive button carries it out.
        row(a, 4).parentView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> count(a) == 4, 10000);
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, chat12().length());
        // The removed row was the newest, so the last stored message now has id "5" and the rest
        // keep their order.
        assertEquals("5", last12().getString("id"));
        assertEquals("Hi Sam!", row(a, 0).rcyclr_tv.getText().toString());   // still oldest first
        // A live message after the delete still lands at the end of the list.
        peer("2", "1");
        peer.emit("chat message", "2_1#_*_#Still there?#_*_#0");
        TestServer.idleUntil(() -> count(a) == 5, 10000);
        assertEquals("Still there?", row(a, 4).rcyclr_tv.getText().toString());
    }

    @Test
    public void blockOverSocketClosesTheChat() throws Exception {
        NewChatActivity a = open("2");
        // The menu pick opens a confirm dialog; the toast then shows the block went through and
        // the screen is finishing.
        menu(a, R.id.menu_block);
        confirmDialog();
        TestServer.waitToast("The user was blocked.");
        assertTrue(a.isFinishing());
        // Blocking keeps the messages: all five remain, and the block is stored from 1 to 2.
        JSONObject b = server.state().getJSONArray("blocks").getJSONObject(0);
        assertEquals("1", b.getString("from"));
        assertEquals("2", b.getString("to"));
        assertEquals(5, chat12().length());
    }

    @Test
    public void deleteConversationOverSocketEmptiesTheList() throws Exception {
        NewChatActivity a = open("2");
        // Deleting the whole conversation empties both the list and the server's messages between
        // users 1 and 2.
        menu(a, R.id.menu_delconv);
        confirmDialog();
        TestServer.idleUntil(() -> count(a) == 0, 10000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.null_lyt).getVisibility());
        assertEquals(0, chat12().length());
    }

    @Test
    public void sendImageOnlyAfterThePeerWrote() throws Exception {
        NewChatActivity c = open("3");
        // User 3 never wrote to user 1, so the image button gives a toast and starts no picker.
        c.findViewById(R.id.send_img_btn).performClick();
        assertEquals(c.getString(R.string.need_resp_to_send_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());

        // With the permission granted the button goes straight to the picker; an 8 by 8 PNG in the
        // cache folder is the file it returns.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File pic = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream os = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        NewChatActivity a = open("2");
        a.findViewById(R.id.send_img_btn).performClick();
        ShadowActivity sa = shadowOf(a);
        TestServer.idleUntil(() -> sa.peekNextStartedActivityForResult() != null, 10000);
        // The picker's result hands back the file's URI, after which the app starts the crop
        // screen for a result.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        TestServer.idleUntil(() -> sa.peekNextStartedActivityForResult() != null, 10000);
        Intent crop = sa.getNextStartedActivityForResult().intent;
        // UCropActivity is set up from the app's own crop intent; the click is expected to finish
        // it with a result that is then delivered to the chat.
        UCropActivity u = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ((ViewGroup) ((ViewGroup) u.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // While this server runs the upload gets an HTML page in reply, so the chat shows its
        // retry toast and closes the progress dialog.
        HttpServer broken = TestServer.replying("<html>Bad gateway</html>", new AtomicInteger());
        sa.receiveResult(crop, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        TestServer.waitToast(a.getString(R.string.chat_act_error_try));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the upload's progress dialog
        broken.stop(0);
        // pointApp turns the app back to the test server before the same crop result is delivered
        // again, this time ending in a stored image with a .jpg name.
        server.pointApp();
        sa.receiveResult(crop, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        TestServer.waitToast("The image was sent.");
        TestServer.idleUntil(() -> count(a) == 6, 10000);
        assertEquals(View.VISIBLE, row(a, 5).rcyclr_iv.getVisibility());
        assertTrue(last12().getString("image").endsWith(".jpg"));
    }

    @Test
    public void recordPlayAndSendVoice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NewChatActivity a = open("2");
        // The file the voice dialog is expected to read the recording from; the test writes and
        // checks it directly.
        File clip = new File(a.getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
        a.findViewById(R.id.send_voice_btn).performClick();
        ToggleButton rec = ShadowDialog.getLatestDialog().findViewById(R.id.recBtn);
        // Starting and stopping the recorder leaves no file, so confirming gives the no-clip
        // toast.
        rec.performClick();
        rec.performClick();
        confirmDialog();   // the host's recorder wrote nothing
        assertEquals("No voice clip was recorded.", ShadowToast.getTextOfLatestToast());

        try (FileOutputStream os = new FileOutputStream(clip)) {
            os.write(new byte[]{1, 2, 3, 4});   // what the microphone would have recorded
        }
        a.findViewById(R.id.send_voice_btn).performClick();
        // With the clip present the dialog shows its playback layout, and the 250 ms media length
        // lets playback advance.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.reclyt).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.play_btn).performClick();
        frame(100);
        assertTrue(a.voice_seekbar.getProgress() > 0);   // VoiceSeekBarUpdater moves it
        // Cancel deletes the clip, so each later round writes it again.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(clip.exists());

        try (FileOutputStream os = new FileOutputStream(clip)) {
            os.write(new byte[]{1, 2, 3, 4});
        }
        HttpServer broken = TestServer.replying("<html>Bad gateway</html>", new AtomicInteger());
        a.findViewById(R.id.send_voice_btn).performClick();
        confirmDialog();
        TestServer.waitToast(a.getString(R.string.chat_act_error_try));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the upload's progress dialog
        broken.stop(0);
        server.pointApp();

        try (FileOutputStream os = new FileOutputStream(clip)) {
            os.write(new byte[]{1, 2, 3, 4});
        }
        // A successful send deletes the local clip and stores the file under an .m4a name.
        a.findViewById(R.id.send_voice_btn).performClick();
        confirmDialog();
        TestServer.waitToast("The voice message was sent.");
        TestServer.idleUntil(() -> count(a) == 6, 10000);
        assertFalse(clip.exists());
        assertTrue(last12().getString("audio").endsWith(".m4a"));
        ChatMessageViewHolder h = row(a, 5);
        assertEquals(View.VISIBLE, h.audiolyt.getVisibility());
        // The same button starts and stops the row's audio through Vplayer.
        h.audio_btn.performClick();
        frame(100);
        assertTrue(a.Vplayer.isPlaying());
        assertTrue(h.audio_seekbar.getProgress() > 0);
        h.audio_btn.performClick();
        assertFalse(a.Vplayer.isPlaying());
    }

    @Test
    public void backgroundPickerStoresAndShowsTheChoice() {
        NewChatActivity a = open("2");
        menu(a, R.id.menu_bg);
        View picker = a.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery_host).requireView();
        // chatbg_btn_3 is stored as 2 under Chatbg, the picker fragment is removed and the list's
        // background takes the matching colour.
        picker.findViewById(R.id.chatbg_btn_3).performClick();
        frame(10);
        assertEquals(2, a.getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE).getInt("Chatbg", 0));
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fragment_gallery_host));
        assertEquals(0xFFFFF8E1, ((GradientDrawable) a.recyclerView.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void profileFromHeaderAndMenuAndOwnAd() throws Exception {
        // A cached profile reply whose ad lists place one ad in the chat, so the screen shows that
        // ad's text.
        app.getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE).edit().putString("UserFragResponse",
                "{myads_img:['a'],myads_dsc:['Music lessons online'],myads_btn:['Join'],myads_lnk:['https://e.com'],myads_plc:['chat']}").apply();
        NewChatActivity a = open("2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.myad_lyt).getVisibility());
        assertEquals("Music lessons online", text(a, R.id.myad_tv));
        // Both the header picture and the menu's profile item open ProfileActivity with user2 set
        // to the chat partner.
        a.findViewById(R.id.profile_iv).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("user2"));
        menu(a, R.id.menu_profile);
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("user2"));
    }

    @Test
    public void emojiButtonTogglesTheEmojiKeyboard() {
        NewChatActivity a = open("2");
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard becomes insets with a 600 px IME area and hiding it becomes none,
        // so the activity sees the keyboard come and go.
        shadowOf(imm).setSoftInputVisibilityHandler(shown -> a.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, shown ? 600 : 0))
                        .setVisible(WindowInsets.Type.ime(), shown).build()));   // the keyboard takes space
        ImageButton b = a.findViewById(R.id.emoji_btn);
        // The first click shows the emoji popup and swaps in the keyboard icon; the second hides
        // it and restores the emoji icon.
        b.performClick();
        frame(500);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.ic_baseline_keyboard_24, shadowOf(b.getDrawable()).getCreatedFromResId());
        b.performClick();
        frame(500);
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.ic_baseline_insert_emoticon_24, shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pollingFetchesSendsAndPolls() throws Exception {
        // In polling mode ja_messages keeps the newest message first, which is why index 0 is
        // checked after each arrival.
        NewChatActivity a = openPolling("2", 5);
        assertFalse(a.socketmode);
        assertEquals(View.VISIBLE, a.send_btn.getVisibility());
        assertEquals(View.INVISIBLE, a.connect_progressbar.getVisibility());
        assertEquals("Mina Rahimi", text(a, R.id.name_tv));
        assertEquals("Nice one!", a.ja_messages.getString(0));   // newest first, at the bottom
        send(a, "Polled hello");
        TestServer.idleUntil(() -> count(a) == 6, 10000);
        assertEquals("Polled hello", last12().getString("text"));
        // A message from user 2 posted outside the app appears after the next 6 second round.
        post("chat", "userid=2&token=token2&user2=1&message=Got+it");
        frame(6000);
        TestServer.idleUntil(() -> count(a) == 7, 10000);
        assertEquals("Got it", a.ja_messages.getString(0));
        post("chat", "userid=2&token=token2&user2=1&message=Pull");
        // A 900 px drag down from near the top starts the refresh spinner.
        drag(a.refreshLayout, 100, 200, 0, 900);   // pull to refresh
        assertTrue(a.refreshLayout.isRefreshing());
        // the spinner calls the listener when its view animation ends, which needs frames the host doesn't draw
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.refreshLayout)).onRefresh();
        TestServer.idleUntil(() -> count(a) == 8, 10000);
    }

    @Test
    public void pollingDeletesAndBlocksOverHttp() throws Exception {
        NewChatActivity a = openPolling("2", 5);
        row(a, 0).parentView.performLongClick();   // own "Nice one!"
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(() -> count(a) == 4, 10000);
        // Over HTTP too, deleting the conversation clears it on the server, and blocking finishes
        // the screen and stores a block against user 2.
        menu(a, R.id.menu_delconv);
        confirmDialog();
        TestServer.idleUntil(() -> count(a) == 0, 10000);
        assertEquals("Done.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat12().length());
        menu(a, R.id.menu_block);
        confirmDialog();
        TestServer.idleUntil(a::isFinishing, 10000);
        assertEquals("2", server.state().getJSONArray("blocks").getJSONObject(0).getString("to"));
    }

    @Test
    public void pollingSendToABlockerIsRefused() throws Exception {
        // User 2 blocks user 1 first, so the app's send is refused with a toast and nothing is
        // stored.
        post("block", "userid=2&token=token2&user2=1");
        NewChatActivity a = openPolling("2", 5);
        send(a, "Hello?");
        TestServer.waitToast("You can't send messages in this chat.");
        assertEquals(5, chat12().length());
    }

    @Test
    public void pollingWithAnEndedSessionOpensLogin() throws Exception {
        // The same stale login as the socket case, now in polling mode: after the first 6 second
        // round the token is cleared and LoginActivity opens.
        Globals.setLoginInfo(app, new JSONObject("{userid:1,token:old,phone:x}"));
        Globals.setServerUrl("http://bad url/");
        ActivityController<NewChatActivity> c = build("2");
        server.pointApp();
        NewChatActivity a = c.setup().get();
        frame(6000);
        TestServer.idleUntil(() -> Globals.getSessionToken(app) == null, 10000);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
