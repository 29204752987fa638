/*
 * Runs a one-to-one chat screen against a server, either over a live socket or, when socket setup
 * fails, by polling with HTTP requests. Socket event handlers are built in the constructor and
 * registered in onCreate. Each handler moves to the UI thread, rewrites the eight parallel ja_*
 * arrays and passes them to RcyclerAdapter through updateItems. In polling mode FChat fetches the
 * whole conversation and replaces those arrays. Sends, deletes, blocks and image or voice uploads
 * all go through one request queue under the tag "NewChatActivity", which onDestroy cancels.
 * socketmode selects the path, and every send, reload and teardown branches on it.
 */
package com.zendetro.bodogap;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryNativeAdView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.masoudss.lib.WaveformSeekBar;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTheming;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.vanniktech.emoji.recent.RecentEmojiManager;
import com.vanniktech.emoji.search.SearchEmojiManager;
import com.vanniktech.emoji.variant.VariantEmojiManager;
import com.yalantis.ucrop.UCrop;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the message list, the screen shows random native and interstitial ads when premium
 * status is 0. It also crops and uploads gallery images and records voice clips into one fixed
 * cache file that the record dialog, upload and playback all share.
 */
public class NewChatActivity extends AppCompatActivity {

    /**
     * Text the status label returns to when a typing indicator ends; it is set by basic info, by
     * the online event and by the support case in onCreate.
     */
    private String lastSeen;
    public SwipeRefreshLayout refreshLayout;
    /**
     * One handle per request kind, kept only so onDestroy can call b() on the most recent request
     * of each kind; sending a newer request of the same kind overwrites the handle.
     */
    private StringRequest stringRequestUpload;
    private StringRequest stringRequestAUpload;
    private StringRequest stringRequestBlockuser;
    private StringRequest stringRequestDelConv;
    private StringRequest stringRequestDelMsg;
    private StringRequest stringRequestFChat;
    /**
     * Socket taken from ChatSocket.create() in the constructor; events are sent with emit, handlers
     * attached with on, and the chat-message handler is detached with off in onDestroy.
     */
    public Socket mSocket;

    /**
     * Built in onCreate by Volley.newRequestQueue; every HTTP request in this class is added here
     * and carries the tag NewChatActivity.
     */
    private RequestQueue requestQueue;

    private ImageView profile_iv;
    private TextView name_tv;
    private TextView last_seen_tv;
    private ViewGroup null_lyt;

    /**
     * Reply preview bar; these views are public and this class never fills them, it only hides
     * lytok3 when a reply is sent or cleared.
     */
    public TextView rep_name;
    public TextView rep_msg;
    public ViewGroup lytok3;
    public ImageButton send_btn;
    private EditText msg_edt;
    public RecyclerView recyclerView;
    /**
     * Peer display name from basic info; a null name is replaced by the generic user label.
     */
    public String gusname;
    private RcyclerAdapter mRcyclerAdapter;

    /**
     * Short sounds created in onCreate at 0.4 volume: player_out plays for type 1 messages and
     * successful polling sends, player_in for other incoming messages.
     */
    private MediaPlayer player_out;
    private MediaPlayer player_in;

    /**
     * Id at index 0 of the last polled type 2 message; it stays 0 until the first such poll, which
     * keeps the incoming sound silent on the initial load.
     */
    private int msgidnew;
    /**
     * True until socket setup throws; false switches the screen to HTTP polling with a reversed
     * list layout and pull-to-refresh.
     */
    public boolean socketmode = true;

    private EmojiPopup emojiPopup;

    boolean canLoad = false;
    int nload = 1;

    ToggleButton tempTglBtn = null;

    public ProgressBar connect_progressbar;

    /**
     * Eight parallel arrays holding one entry per message at the same index in each; an append
     * must touch every array or the indices drift apart. The adapter gets these references at
     * construction and new ones through updateItems whenever a load replaces them.
     */
    JSONArray ja_messageids = new JSONArray();
    JSONArray ja_messages = new JSONArray();
    private JSONArray ja_images = new JSONArray();
    private JSONArray ja_audios = new JSONArray();
    JSONArray ja_types = new JSONArray();
    private JSONArray ja_times = new JSONArray();
    private JSONArray ja_seens = new JSONArray();
    private JSONArray ja_repids = new JSONArray();

    /**
     * Random value from 0 to 15 chosen in onCreate: 0 to 7 picks a TapsellPlus native ad and 8 to
     * 15 an Adivery one, while 0, 1, 14 and 15 also prepare an interstitial shown on back press.
     */
    private int adrnd;
    /**
     * Timer from OnlineTimer, started in onCreate and cancelled in onStop.
     */
    private CountDownTimer myCountDT;

    private final int nlimit = 0;

    /**
     * Non-null only between startRecording and stopRecording; the record dialog's dismiss listener
     * relies on this to decide whether to stop.
     */
    private MediaRecorder recorder = null;

    /**
     * Preview player for the recorded clip, non-null only while it plays; the seek bar listener
     * and the dismiss listener check it before use.
     */
    public MediaPlayer player = null;
    public MediaPlayer Vplayer = null;
    /**
     * Views of the record dialog currently shown; ShowRecordDialog replaces them each time it
     * builds a dialog.
     */
    public WaveformSeekBar voice_seekbar;
    private ToggleButton play_btn;
    private ViewGroup reclyt;

    public final Handler mHandler = new Handler();

    public final Handler mvHandler = new Handler();

    /**
     * Id of the message being replied to, 0 for none; it goes out as the third field of a socket
     * message and resets after a send or when the reply bar is closed.
     */
    public int reply_id = 0;
    /**
     * Peer id from the user2 extra; the value "0" marks the support chat, which hides the settings
     * button, ignores profile taps and uses fixed labels.
     */
    public String user2;
    private String respid;

    /**
     * pickMediaImage is the photo picker used on API 33 and up, and mGetContent the ACTION_PICK
     * route for older versions; both hand the chosen image to UCrop.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMediaImage;
    ActivityResultLauncher<Intent> mGetContent;

    /**
     * Shows the first socket argument as a long toast and closes the chat; it serves the block
     * response event.
     */
    private void showChatErrorAndFinish(Object[] args) {
        Toast.makeText(this, (String) args[0], Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Socket handlers, each assigned in the constructor and registered in onCreate under its own
     * event name.
     */
    private final Emitter.Listener onConnected;
    private final Emitter.Listener onUpdateMessage;
    private final Emitter.Listener onBasicInfo;
    private final Emitter.Listener onSetOnlineResponse;
    private final Emitter.Listener onTyping;
    private final Emitter.Listener onNewMessage;
    private final Emitter.Listener onMessages;
    private final Emitter.Listener onSeenResponse;
    private final Emitter.Listener onBlockResponse;
    private final Emitter.Listener onCloseChat;

    /**
     * registerForActivityResult must be called before the activity is started, so the launchers
     * are created here rather than on click.
     */
    public NewChatActivity() {
        // socket events arrive off the UI thread
        onBlockResponse = args -> runOnUiThread(() -> showChatErrorAndFinish(args));
        // The close chat event only finishes the screen.
        onCloseChat = args -> runOnUiThread(this::finish);

        mGetContent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onGalleryResult);

        pickMediaImage = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onImagePicked);

        onUpdateMessage = args -> runOnUiThread(() -> onMessageIdUpdated(args));
        // Handlers that need no arguments drop them and call a method reference.
        onSeenResponse = args -> runOnUiThread(this::onSeenAll);
        onMessages = args -> runOnUiThread(() -> onMessagesLoaded(args));
        onNewMessage = args -> runOnUiThread(() -> onNewMessageReceived(args));
        onSetOnlineResponse = args -> runOnUiThread(this::onOnlineStatus);
        onBasicInfo = args -> runOnUiThread(() -> onBasicInfoReceived(args));
        onTyping = args -> runOnUiThread(() -> onTypingChanged(args));
        onConnected = args -> runOnUiThread(this::onSocketReconnect);

        // If building the socket throws, the screen falls back to polling: the views don't exist
        // yet, so onCreate's handler registration fails on the null socket and sets polling up.
        try {
            mSocket = ChatSocket.create();
        } catch (URISyntaxException e) {
            socketmode = false;
        }
    }

    /**
     * Timer from ChatTimer; it is started only in polling mode (fallback and onResume) and cancelled
     * in onPause, onStop and onDestroy.
     */
    public final CountDownTimer countDownTimer = new ChatTimer(this);

    /**
     * Runs on every connect event. In socket mode it hides the progress bar, shows send, and
     * announces this chat with setSocket, the session token and the peer id; otherwise it makes
     * the same disconnect call that onDestroy makes.
     */
    private void onSocketReconnect() {
        if (socketmode) {
            if (connect_progressbar != null) {
                connect_progressbar.setVisibility(View.INVISIBLE);
            }
            if (send_btn != null) {
                send_btn.setVisibility(View.VISIBLE);
            }
            mSocket.emit("setSocket", Globals.getSessionToken(this), user2);
        } else {
            mSocket.disconnect();
        }
    }

    /**
     * Online event: the peer is online now, so the label and the lastSeen fallback both take the
     * online text.
     */
    private void onOnlineStatus() {
        last_seen_tv.setText(getString(R.string.newchat_act_online));
        lastSeen = getString(R.string.newchat_act_online);
    }

    /**
     * Arguments by position are name, profile path, last seen text, allowed flag, and online
     * seconds as a Double; a value of another type throws ClassCastException.
     */
    private void onBasicInfoReceived(Object[] args) {
        String name = (String) args[0];
        gusname = name;
        if (name == null) {
            gusname = getString(R.string.newchat_act_bodochat_user);
        }
        String profile = (String) args[1];
        String last_seen = args[2].toString();
        boolean allowed = (Boolean) args[3];
        double onlineSeconds = (Double) args[4];

        // A disallowed session clears the stored token and opens login in a cleared task, but the
        // method still goes on to fill in the header.
        if (!allowed) {
            Globals.setLoginInfo(this, null);
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // Support chat: the name falls back to the support label, the peer always shows as online,
        // and the launcher icon replaces a missing profile image.
        if (user2.equals("0")) {
            if (Globals.isNotEmpty(name)) {
                name_tv.setText(name);
            } else {
                name_tv.setText(getString(R.string.newchat_act_support));
            }
            last_seen_tv.setText(getString(R.string.newchat_act_online));
            lastSeen = getString(R.string.newchat_act_online);
            if (Globals.isNotEmpty(profile)) {
                Glide.with(this).load(Globals.getBaseUrl(this) + profile).circleCrop().into(profile_iv);
            } else {
                Glide.with(this).load(R.mipmap.ic_launcher_round).into(profile_iv);
            }
        } else {
            name_tv.setText(name);

            lastSeen = last_seen;
            String result;
            // Converts seconds since last online into 5-minute units. Example: 3 days is 259200 s,
            // so t is 864, which lands in the day range and gives 864 / 288 = 3. The bounds are 12
            // units per hour, 288 per day, 8640 per thirty days and 103680 for twelve such months.
            int t = (int) (onlineSeconds / 300);
            if (t < 1) {
                result = getString(R.string.srvrtime_online);
            } else if (t < 12) {
                // Under an hour: 1800 s gives t = 6 and the text "30" plus the minute wording; in
                // English the minute word always gets an s, because t2 is at least 5 here.
                int t2 = t * 5;
                result = t2 + " " + getString(R.string.srvrtime_minute_ago);

                if (Locale.getDefault().getLanguage().equals("en")) {
                    result = result.replace(getString(R.string.srvrtime_minute), getString(R.string.srvrtime_minute) + "s");
                }
            } else if (t < 288) {
                int t2 = t / 12;
                result = t2 + " " + getString(R.string.srvrtime_hour_ago);

                // Hours, days and months get the English plural s only when the count is above 1;
                // for example t = 20 gives 1 hour with no s.
                if (t2 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                    result = result.replace(getString(R.string.srvrtime_hour), getString(R.string.srvrtime_hour) + "s");
                }

            } else if (t < 8640) {
                int t2 = t / 288;
                result = t2 + " " + getString(R.string.srvrtime_day_ago);

                if (t2 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                    result = result.replace(getString(R.string.srvrtime_day), getString(R.string.srvrtime_day) + "s");
                }

            } else if (t < 103680) {
                int t2 = t / 8640;
                result = t2 + " " + getString(R.string.srvrtime_month_ago);

                if (t2 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                    result = result.replace(getString(R.string.srvrtime_month), getString(R.string.srvrtime_month) + "s");
                }

            } else {
                result = getString(R.string.srvrtime_long_time_ago);
            }
            last_seen_tv.setText(result);

            // The peer's image always loads from the base URL plus the profile path, even when the
            // path is empty.
            Glide.with(getApplicationContext()).load(Globals.getBaseUrl(this) + profile).circleCrop().into(profile_iv);
        }
    }

    /**
     * A true flag shows the typing text and false restores lastSeen; if lastSeen has not been set
     * yet, the label is cleared.
     */
    private void onTypingChanged(Object[] args) {
        boolean typing = (Boolean) args[0];
        if (typing) {
            last_seen_tv.setText(getString(R.string.newchat_act_is_typing));
        } else {
            last_seen_tv.setText(lastSeen);
        }
    }

    /**
     * Arguments by position are text, image path, type, id, time, audio path, and reply id as a
     * string; a non-numeric reply id throws NumberFormatException.
     */
    private void onNewMessageReceived(Object[] args) {
        String type1 = (String) args[0];
        String picpath = (String) args[1];
        int type = (Integer) args[2];
        int type2 = (Integer) args[3];
        String type3 = (String) args[4];
        String type4 = (String) args[5];
        String type5 = (String) args[6];
        int repid = Integer.parseInt(type5);

        // Type 1 plays the outgoing sound and any other type plays the incoming one.
        if (type == 1) {
            player_out.start();
        } else {
            player_in.start();
        }

        // Appends one entry to every parallel array, with seen set to 0, so the indices stay
        // aligned.
        ja_messageids.put(type2);
        ja_messages.put(type1);
        ja_images.put(picpath);
        ja_audios.put(type4);
        ja_types.put(type);
        ja_times.put(type3);
        ja_seens.put(0);
        ja_repids.put(repid);

        // After the append the list can't be empty, so this branch always hides the placeholder.
        if (ja_messageids.length() == 0) {
            null_lyt.setVisibility(View.VISIBLE);
        } else {
            null_lyt.setVisibility(View.GONE);
        }
        mRcyclerAdapter.updateItems(ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_repids, true);

        // Tells the server the conversation was seen as soon as a message arrives while the chat
        // is open.
        mSocket.emit("seen message", Globals.getUserId(this), user2);
    }

    /**
     * Replaces every array with the server's. Arguments 0 to 8 interleave the arrays with the
     * settotop flag at 6 and audios at 7, which is not the order updateItems takes them in.
     */
    private void onMessagesLoaded(Object[] args) {
        ja_messageids = (JSONArray) args[0];
        ja_messages = (JSONArray) args[1];
        ja_images = (JSONArray) args[2];
        ja_types = (JSONArray) args[3];
        ja_times = (JSONArray) args[4];
        ja_seens = (JSONArray) args[5];
        boolean settotop = (Boolean) args[6];
        ja_audios = (JSONArray) args[7];
        ja_repids = (JSONArray) args[8];

        if (ja_messageids.length() == 0) {
            null_lyt.setVisibility(View.VISIBLE);
        } else {
            null_lyt.setVisibility(View.GONE);
        }
        mRcyclerAdapter.updateItems(ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_repids, settotop);
    }

    /**
     * Marks every message seen in place; the index is always in range, so the catch only satisfies
     * the checked exception.
     */
    private void onSeenAll() {
        for (int i = 0; i < ja_seens.length(); i++) {
            try {
                ja_seens.put(i, 1);
            } catch (JSONException e) {
                // do nothing
            }
        }
        mRcyclerAdapter.updateItems(ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_repids, false);
    }

    /**
     * Overwrites the id of the last entry, which is the latest append from onNewMessageReceived;
     * on an empty list the index is -1, put throws, and nothing changes.
     */
    private void onMessageIdUpdated(Object[] args) {
        int type = (Integer) args[0];
        try {
            ja_messageids.put(ja_messageids.length() - 1, type);
        } catch (JSONException e) {
            // do nothing
        }
        mRcyclerAdapter.updateItems(ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_repids, false);
    }

    /**
     * Gallery result for the route before API 33: only an OK result carrying a URI goes on to
     * cropping into a fixed cache file. The crop outcome comes back in onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    private void onGalleryResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            UCrop.Options options = new UCrop.Options();
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
            if (result.getData() != null && result.getData().getData() != null) {
                UCrop.of(result.getData().getData(), Uri.fromFile(new File(getCacheDir(), "myImageForUploadInBodochat.jpg"))).withOptions(options).start(NewChatActivity.this);
            }
        }
    }

    private void clearReply(View v) {
        reply_id = 0;
        lytok3.setVisibility(View.GONE);
    }

    private static void closeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Blocking goes through the socket or BlockUser, and a checked box also deletes the
     * conversation by the same route; in polling mode BlockUser finishes the screen on success.
     */
    private void onBlockConfirmed(Dialog dialog, CheckBox checkBox1, View view) {
        dialog.dismiss();
        if (socketmode) {
            mSocket.emit("block user", Globals.getUserId(this), user2);
        } else {
            BlockUser();
        }
        if (checkBox1.isChecked()) {
            if (socketmode) {
                mSocket.emit("delete conversation", Globals.getUserId(this), user2);
            } else {
                DelConv();
            }
        }
    }

    private static void closeDialogOnly(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onDeleteConvConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        if (socketmode) {
            mSocket.emit("delete conversation", Globals.getUserId(this), user2);
        } else {
            DelConv();
        }
    }

    /**
     * Handles profile, block, delete conversation and background choices, then returns false for
     * every item.
     */
    private boolean onChatMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_profile) {
            Intent intent = new Intent(NewChatActivity.this, ProfileActivity.class);
            intent.putExtra("user2", user2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NewChatActivity.this.startActivity(intent);
        } else if (item.getItemId() == R.id.menu_block) {
            final Dialog dialog = new Dialog(NewChatActivity.this, R.style.dialogAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setContentView(R.layout.dialog_block);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> closeDialog(dialog, v));
            CheckBox checkBox1 = dialog.findViewById(R.id.checkbox);
            dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> onBlockConfirmed(dialog, checkBox1, v));
            dialog.show();
        } else if (item.getItemId() == R.id.menu_delconv) {
            final Dialog dialog = new Dialog(NewChatActivity.this, R.style.dialogAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setContentView(R.layout.dialog_delconv);
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> closeDialogOnly(dialog, v));
            dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> onDeleteConvConfirmed(dialog, v));
            dialog.show();
        } else if (item.getItemId() == R.id.menu_bg) {
            // The background picker fragment goes on the back stack so back returns to the chat;
            // SetChatBackground reads the stored choice.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .replace(R.id.fragment_gallery_host, ChatbgFragment.class, null)
                    .addToBackStack("bck")
                    .commit();
        }
        return false;
    }

    private void showChatOptionsMenu(View view) {
        PopupMenu popup = new PopupMenu(NewChatActivity.this, view);
        popup.getMenuInflater().inflate(R.menu.chat_options_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(this::onChatMenuItemSelected);

        popup.show();
    }

    /**
     * A file can be sent only after the peer has sent something (see CanSendFile). Then the picker
     * opens or storage permission is requested, and a granted permission reopens the picker
     * through onRequestPermissionsResult.
     */
    private void onSendFileClick(View v) {
        if (CanSendFile()) {
            if (isAllowedPermission()) {
                pickImage();
            } else {
                requestPermission();
            }
        }
    }

    /**
     * Same gate as images, but for the microphone; a grant under request code 126 opens the record
     * dialog.
     */
    private void onSendVoiceClick(View v) {
        if (CanSendFile()) {
            if (isAllowedPermissionVoice()) {
                ShowRecordDialog();
            } else {
                requestPermissionVoice();
            }
        }
    }

    /**
     * The support chat has no profile to open.
     */
    private void onProfileClick(View v) {
        if (!user2.equals("0")) {
            Intent intent = new Intent(NewChatActivity.this, ProfileActivity.class);
            intent.putExtra("user2", user2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NewChatActivity.this.startActivity(intent);
        }
    }

    private static void showKeyboardIcon(ImageButton btnClickEmojiKey) {
        btnClickEmojiKey.setImageResource(R.drawable.ic_baseline_keyboard_24);
    }

    private static void showEmojiIcon(ImageButton btnClickEmojiKey) {
        btnClickEmojiKey.setImageResource(R.drawable.ic_baseline_insert_emoticon_24);
    }

    /**
     * Socket messages join sender_receiver, the trimmed text and reply_id with #_*_#, and split
     * uses the escaped regex. Example: empty text gives "5_9#_*_##_*_#0", which splits to ["5_9",
     * "", "0"] and is not sent because aStr[1] is empty.
     */
    private void onSendMessageClick(View v) {
        if (socketmode) {
            String temp_str2 = Globals.getUserId(NewChatActivity.this) + "_" + user2;
            String rmsg = msg_edt.getText().toString();
            String temp_str3 = temp_str2 + "#_*_#" + rmsg.trim() + "#_*_#" + reply_id;
            String[] aStr = temp_str3.split("#_\\*_#");
            if (aStr.length > 1 && Globals.isNotEmpty(aStr[1])) {
                msg_edt.getText().clear();
                mSocket.emit("chat message", temp_str3);
                reply_id = 0;
                lytok3.setVisibility(View.GONE);
            }
        } else {
            // Polling mode passes the text to FChat, which sends it and fetches the conversation
            // in the same request.
            String message = msg_edt.getText().toString().trim();
            if (Globals.isNotEmpty(message)) {
                msg_edt.getText().clear();
                FChat(false, message);
            }
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Toggling unchecks the play button, and its listener then releases the player; the waveform
     * rewinds to the start.
     */
    private void onPlaybackFinished(MediaPlayer mp) {
        if (play_btn != null) {
            play_btn.toggle();
            voice_seekbar.setProgress(0);
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, and returns an
     * empty string when the query gives no row or no value.
     */
    private String getPath(Uri uri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                res = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (res == null) {
            return "";
        } else {
            return res;
        }
    }

    /**
     * from true means a visible refresh with a spinner and error toasts, and a non-empty
     * sendmessage sends text with the fetch. Timer polls pass false and null, so their failures
     * stay silent.
     */
    public final void FChat(final boolean from, final String sendmessage) {
        if (from) {
            refreshLayout.setRefreshing(true);
        }

        stringRequestFChat = new MessageRequest(this, (String response) -> {
            if (from) {
                refreshLayout.setRefreshing(false);
            }
            try {
                JSONObject jsonobj = new JSONObject(response);

                final boolean status1 = jsonobj.getBoolean("status1");
                final int stnum1 = jsonobj.getInt("stnum1");
                // Server status codes map to string resources by name; for example, stnum1 of 3
                // reads srvrmsg_num_3.
                final String updateinfo1 = Globals.getServerMessage(this, stnum1);

                final boolean status2 = jsonobj.getBoolean("status2");
                final int stnum2 = jsonobj.getInt("stnum2");
                final String updateinfo2 = Globals.getServerMessage(this, stnum2);

                final String namestr = jsonobj.getString("name");
                final String profpic = jsonobj.getString("profile");
                final int onseconds = jsonobj.getInt("onseconds");

                // The arrays are replaced even when status2 is false, but the adapter only gets
                // them in the status2 branch.
                ja_messages = jsonobj.getJSONArray("messages");
                ja_images = jsonobj.getJSONArray("images");
                ja_audios = jsonobj.getJSONArray("audios");
                ja_messageids = jsonobj.getJSONArray("messageids");
                ja_types = jsonobj.getJSONArray("types");
                ja_times = jsonobj.getJSONArray("times");
                ja_seens = jsonobj.getJSONArray("seens");
                ja_repids = jsonobj.getJSONArray("repids");

                boolean gallowed = jsonobj.getBoolean("allowed");
                if (!gallowed) {
                    //logout user and return to login activity

                    Globals.setLoginInfo(NewChatActivity.this, null);

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                if (status1) {
                    // a message was sent: play the outgoing sound and scroll to the newest one
                    if (Globals.isNotEmpty(sendmessage)) {
                        player_out.start();

                        RecyclerView.LayoutManager temp_lm = recyclerView.getLayoutManager();
                        Objects.requireNonNull(temp_lm);
                        // Position 0 is the newest message in the reversed polling layout.
                        temp_lm.smoothScrollToPosition(recyclerView, null, 0);
                    }
                } else {
                    Toast.makeText(NewChatActivity.this, updateinfo1, Toast.LENGTH_SHORT).show();
                }
                if (status2) {
                    if (ja_messages.length() == 0) {
                        null_lyt.setVisibility(View.VISIBLE);
                    } else {
                        null_lyt.setVisibility(View.GONE);
                    }
                    // The sound plays only when the id at index 0 changed, its type is 2 and this
                    // is not the first such poll. msgidnew only moves for type 2, so a newer
                    // message of another type leaves it unchanged.
                    if (ja_messageids.length() > 0) {
                        if (msgidnew != ja_messageids.getInt(0)) {
                            if (ja_types.getInt(0) == 2) {
                                if (msgidnew != 0) {
                                    player_in.start();
                                }
                                msgidnew = ja_messageids.getInt(0);
                            }
                        }
                    }
                    if (user2.equals("0")) {
                        if (Globals.isNotEmpty(namestr)) {
                            name_tv.setText(namestr);
                        } else {
                            name_tv.setText(getString(R.string.chat_act_support));
                        }

                        last_seen_tv.setText(getString(R.string.chat_act_online));

                        if (Globals.isNotEmpty(profpic)) {
                            Glide.with(NewChatActivity.this).load(Globals.getBaseUrl(NewChatActivity.this) + profpic).circleCrop().into(profile_iv);
                        } else {
                            Glide.with(NewChatActivity.this).load(R.mipmap.ic_launcher_round).into(profile_iv);
                        }
                    } else {
                        name_tv.setText(namestr);

                        String result;
                        // Same 5-minute bucketing as onBasicInfoReceived, here on whole seconds;
                        // 7200 gives t = 24, which is 2 hours.
                        int t = onseconds / 300;
                        if (t < 1) {
                            result = getString(R.string.srvrtime_online);
                        } else if (t < 12) {
                            int t2 = t * 5;
                            result = t2 + " " + getString(R.string.srvrtime_minute_ago);

                            if (Locale.getDefault().getLanguage().equals("en")) {
                                result = result.replace(getString(R.string.srvrtime_minute), getString(R.string.srvrtime_minute) + "s");
                            }
                        } else if (t < 288) {
                            int t2 = t / 12;
                            result = t2 + " " + getString(R.string.srvrtime_hour_ago);

                            if (t2 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                                result = result.replace(getString(R.string.srvrtime_hour), getString(R.string.srvrtime_hour) + "s");
                            }

                        } else if (t < 8640) {
                            int t2 = t / 288;
                            result = t2 + " " + getString(R.string.srvrtime_day_ago);

                            if (t2 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                                result = result.replace(getString(R.string.srvrtime_day), getString(R.string.srvrtime_day) + "s");
                            }

                        } else if (t < 103680) {
                            int t2 = t / 8640;
                            result = t2 + " " + getString(R.string.srvrtime_month_ago);

                            if (t2 > 1 && Locale.getDefault().getLanguage().equals("en")) {
                                result = result.replace(getString(R.string.srvrtime_month), getString(R.string.srvrtime_month) + "s");
                            }

                        } else {
                            result = getString(R.string.srvrtime_long_time_ago);
                        }
                        last_seen_tv.setText(result);
                        Glide.with(NewChatActivity.this).load(Globals.getBaseUrl(NewChatActivity.this) + profpic).circleCrop().into(profile_iv);
                    }

                    // settotop is false so that periodic polls don't move the scroll position.
                    mRcyclerAdapter.updateItems(ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_repids, false);
                } else {
                    Toast.makeText(NewChatActivity.this, updateinfo2, Toast.LENGTH_SHORT).show();
                }
            } catch (final JSONException e) {
                // Parse failures show a toast only for user-triggered calls.
                if (from | Globals.isNotEmpty(sendmessage)) {
                    Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
                }
            }
        }, error -> {
            if (from | Globals.isNotEmpty(sendmessage)) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
            }
        }, sendmessage);
        // Regular requests wait 10 s and uploads 100 s, with no retry; the tag is the string
        // onDestroy passes to requestQueue.cancelAll.
        stringRequestFChat.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestFChat.setTag("NewChatActivity");
        requestQueue.add(stringRequestFChat);
    }

    /**
     * Deletes the whole conversation over HTTP, and on success reloads through FChat with the
     * spinner.
     */
    private void DelConv() {
        stringRequestDelConv = new ConversationRequest(this, (String response) -> {
            try {
                JSONObject jsonobj = new JSONObject(response);

                final boolean status1 = jsonobj.getBoolean("status");
                final boolean settels = jsonobj.getBoolean("allowed");
                final int serverstnum = jsonobj.getInt("stnum");
                final String updateinfo = Globals.getServerMessage(this, serverstnum);

                // Unlike the upload paths, this logout intent adds only CLEAR_TOP, without
                // NEW_TASK or CLEAR_TASK.
                if (!settels) {
                    //logout user and return to login activity

                    Globals.setLoginInfo(NewChatActivity.this, null);

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                if (status1) {
                    Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_done), Toast.LENGTH_LONG).show();
                    FChat(true, null);
                } else {
                    Toast.makeText(NewChatActivity.this, updateinfo, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show(), (byte) 0);
        stringRequestDelConv.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestDelConv.setTag("NewChatActivity");
        requestQueue.add(stringRequestDelConv);
    }

    /**
     * Deletes one message by id over HTTP and on success reloads the way the uploads do; the method is public so it can
     * be called from outside this class.
     */
    public final void DelMsg(final String messageid) {
        stringRequestDelMsg = new MessageRequest(this, (String response) -> {
            try {
                JSONObject jsonobj = new JSONObject(response);

                final boolean status1 = jsonobj.getBoolean("status");
                final boolean settels = jsonobj.getBoolean("allowed");
                final int serverstnum = jsonobj.getInt("stnum");
                final String updateinfo = Globals.getServerMessage(this, serverstnum);

                if (!settels) {
                    //logout user and return to login activity

                    Globals.setLoginInfo(NewChatActivity.this, null);

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                if (status1) {
                    Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_done), Toast.LENGTH_LONG).show();
                    if (socketmode) {
                        mSocket.emit("load messages", Globals.getUserId(NewChatActivity.this), user2);
                    } else {
                        FChat(true, null);
                    }
                } else {
                    Toast.makeText(NewChatActivity.this, updateinfo, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show(), messageid, (byte) 0);
        stringRequestDelMsg.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestDelMsg.setTag("NewChatActivity");
        requestQueue.add(stringRequestDelMsg);
    }

    /**
     * Builds a non-cancelable dialog around the fixed cache file. Recording deletes any old clip,
     * play previews the clip, confirm uploads it if it has bytes and cancel deletes it. Dismissal
     * stops any recorder or player still running.
     */
    private void ShowRecordDialog() {
        final Dialog dialog = new Dialog(NewChatActivity.this, R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_record);
        dialog.setCancelable(false);
        ImageView gif_iv = dialog.findViewById(R.id.gif_iv);
        Glide.with(this).load(R.drawable.record_gif).into(gif_iv);
        ToggleButton recBtn = dialog.findViewById(R.id.recBtn);
        reclyt = dialog.findViewById(R.id.reclyt);
        recBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                File f = new File(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
                if (f.exists()) f.delete();
                reclyt.setVisibility(View.INVISIBLE);
                gif_iv.setVisibility(View.VISIBLE);
                startRecording();
                // Confirm stays disabled while recording so an unfinished clip can't be uploaded.
                dialog.findViewById(R.id.confirm_btn).setEnabled(false);
            } else {
                stopRecording();
                dialog.findViewById(R.id.confirm_btn).setEnabled(true);
                gif_iv.setVisibility(View.INVISIBLE);
            }
        });
        play_btn = dialog.findViewById(R.id.play_btn);
        play_btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                startPlaying();
            } else {
                stopPlaying();
            }
        });
        voice_seekbar = dialog.findViewById(R.id.voice_seekbar);
        // Fixed bar pattern drawn on the waveform; it is not taken from the recorded audio.
        int[] Asample = new int[]{0, 1, 2, 3, 4, 3, 2, 1, 2, 4, 5, 4, 5, 4, 2, 3, 2, 1, 2, 3, 4, 3, 2, 1, 0, 1, 2, 3, 4, 3, 6, 5, 2, 3, 2, 1};
        voice_seekbar.setSampleFrom(Asample);
        voice_seekbar.setOnProgressChanged((waveformSeekBar, percent, fromUser) -> {
            if (player != null) {
                if (fromUser) {
                    player.seekTo((int) percent);
                }
            }
        });
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dialog.dismiss();
            File f = new File(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
            if (f.exists()) f.delete();
        });
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            File f = new File(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
            // A missing or zero-length file produces the no-voice toast instead of an upload.
            if (f.exists() && f.length() > 0) {
                UploadAudio(new File(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp"));
            } else {
                Toast.makeText(NewChatActivity.this, getString(R.string.newchat_act_not_find_voice), Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialog1 -> {
            if (player != null) {
                stopPlaying();
            }
            if (recorder != null) {
                stopRecording();
            }
        });
        // The playback row shows only if a clip from an earlier dialog is still in the cache.
        File f = new File(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
        if (!f.exists()) {
            reclyt.setVisibility(View.INVISIBLE);
        } else {
            reclyt.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    private void onImagePicked(Uri uri) {
        if (uri != null) {
            UCrop.Options options = new UCrop.Options();
            options.setActiveControlsWidgetColor(getResources().getColor(R.color.colorPrimary));
            UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), "myImageForUploadInBodochat.jpg"))).withOptions(options).start(NewChatActivity.this);
        }
    }

    private void pickImage() {
        // API 33 and up use the photo picker limited to images; older versions send ACTION_PICK
        // for external images.
        if (Build.VERSION.SDK_INT >= 33) {
            pickMediaImage.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mGetContent.launch(intent);
        }
    }

    /**
     * Applies the EXIF orientation of the file at url. Only the 90, 180 and 270 rotations are
     * handled; any other value, including the default 0, and any read failure return the bitmap
     * unchanged.
     */
    private Bitmap GetOriginalRotatedBitMap(Bitmap bitmap, String url) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(url);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (IOException e) {
            // unreadable file: keep the bitmap as it is
        }
        return bitmap;
    }

    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap; for 90 and 270 its width and height are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Compresses at JPEG quality 100 and, while the result is above 1024 KB, scales both sides by
     * 0.9 and tries again. Example: 4000x3000 becomes 3600x2700, then 3240x2430, until it fits.
     * The bytes are returned as Base64 with line breaks (DEFAULT).
     */
    public final String getStringImageFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // sizekb is rounded down, so any output under 1025 KB ends the loop.
        int sizekb = byteArray.length / 1024;
        while (sizekb > 1024) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            int nw = (int) (bitmap.getWidth() * 0.9);
            int nh = (int) (bitmap.getHeight() * 0.9);
            bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
            sizekb = byteArray.length / 1024;
        }
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns it Base64-encoded.
     */
    public final String getStringImageFromAudio(File file) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (FileInputStream is = new FileInputStream(file.getAbsolutePath())) {
            int len;
            byte[] buffer = new byte[1024];
            while (-1 != (len = is.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Uploads a cropped image behind a non-cancelable progress dialog, then reloads the
     * conversation with the load messages event or a silent FChat.
     */
    private void Upload(final Bitmap bm) {
        final ProgressDialog bar = new ProgressDialog(NewChatActivity.this);
        bar.setMessage(getString(R.string.newchat_act_uploading_img));
        bar.setCancelable(false);
        bar.show();

        stringRequestUpload = new ServerRequest(this, (String response) -> {
            try {
                JSONObject jsonobj = new JSONObject(response);

                final boolean status1 = jsonobj.getBoolean("status");
                final int serverstnum = jsonobj.getInt("stnum");
                final String updateinfo = Globals.getServerMessage(this, serverstnum);

                final boolean gallowed = jsonobj.getBoolean("allowed");
                if (!gallowed) {
                    //logout user and return to login activity

                    Globals.setLoginInfo(NewChatActivity.this, null);

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                if (status1) {
                    Toast.makeText(NewChatActivity.this, updateinfo, Toast.LENGTH_LONG).show();
                    bar.dismiss();
                } else {
                    bar.dismiss();
                    Toast.makeText(NewChatActivity.this, updateinfo, Toast.LENGTH_LONG).show();
                }
                if (socketmode) {
                    mSocket.emit("load messages", Globals.getUserId(NewChatActivity.this), user2);
                } else {
                    FChat(false, null);
                }
            } catch (JSONException e) {
                bar.dismiss();
                Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            bar.dismiss();
            Toast.makeText(NewChatActivity.this, getString(R.string.newchat_act_connect_error), Toast.LENGTH_LONG).show();
        }, bm);
        stringRequestUpload.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestUpload.setTag("NewChatActivity");
        requestQueue.add(stringRequestUpload);
    }

    /**
     * Uploads the recorded clip. The cache file is deleted after any response, whether it parses
     * or not, while a network error leaves the file in place.
     */
    private void UploadAudio(File ImgStr) {
        final ProgressDialog bar = new ProgressDialog(NewChatActivity.this);
        bar.setMessage(getString(R.string.newchat_act_sending_voice));
        bar.setCancelable(false);
        bar.show();

        stringRequestAUpload = new ServerRequest(this, (String response) -> {
            try {
                JSONObject jsonobj = new JSONObject(response);

                final boolean status1 = jsonobj.getBoolean("status");
                final int serverstnum = jsonobj.getInt("stnum");
                final String updateinfo = Globals.getServerMessage(this, serverstnum);

                final boolean gallowed = jsonobj.getBoolean("allowed");
                if (!gallowed) {
                    //logout user and return to login activity

                    Globals.setLoginInfo(NewChatActivity.this, null);

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                if (status1) {
                    Toast.makeText(NewChatActivity.this, updateinfo, Toast.LENGTH_LONG).show();
                    bar.dismiss();
                } else {
                    bar.dismiss();
                    Toast.makeText(NewChatActivity.this, updateinfo, Toast.LENGTH_LONG).show();
                }
                if (socketmode) {
                    mSocket.emit("load messages", Globals.getUserId(NewChatActivity.this), user2);
                } else {
                    // Unlike the image upload, the polling reload here shows the spinner.
                    FChat(true, null);
                }
            } catch (JSONException e) {
                bar.dismiss();
                Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
            }
            File f = new File(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
            if (f.exists()) f.delete();
        }, error -> {
            bar.dismiss();
            Toast.makeText(NewChatActivity.this, getString(R.string.newchat_act_connect_error), Toast.LENGTH_LONG).show();
        }, ImgStr);
        stringRequestAUpload.setRetryPolicy(new DefaultRetryPolicy(100000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestAUpload.setTag("NewChatActivity");
        requestQueue.add(stringRequestAUpload);
    }

    /**
     * Blocks the peer over HTTP; success finishes the chat, and a refusal shows the generic error
     * text rather than a server status message.
     */
    private void BlockUser() {
        stringRequestBlockuser = new ConversationRequest(this, (String response) -> {
            try {
                JSONObject jsonobj = new JSONObject(response);

                final boolean status1 = jsonobj.getBoolean("status");
                final boolean settels = jsonobj.getBoolean("allowed");

                if (!settels) {
                    //logout user and return to login activity

                    Globals.setLoginInfo(NewChatActivity.this, null);

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                if (status1) {
                    Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_done), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show();
            }
        }, error -> Toast.makeText(NewChatActivity.this, getString(R.string.chat_act_error_try), Toast.LENGTH_LONG).show());
        stringRequestBlockuser.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestBlockuser.setTag("NewChatActivity");
        requestQueue.add(stringRequestBlockuser);
    }

    @Override
    public void onStop() {
        // Both timers stop once the screen is hidden; onResume restarts only countDownTimer, and
        // only in polling mode.
        super.onStop();
        countDownTimer.cancel();
        myCountDT.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        countDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        // Clears the typing state on the server and disconnects the socket. It detaches only
        // the chat-message handler, releases the two sounds, then cancels the tagged queue and each
        // stored request.
        super.onDestroy();
        countDownTimer.cancel();
        if (socketmode) {
            mSocket.emit("set typing", Globals.getUserId(this), user2, false);
            mSocket.disconnect();
            mSocket.off("chat message", onNewMessage);
        }
        player_out.release();
        player_in.release();
        if (requestQueue != null) {
            requestQueue.cancelAll("NewChatActivity");
        }
        if (stringRequestUpload != null) {
            stringRequestUpload.cancel();
        }
        if (stringRequestAUpload != null) {
            stringRequestAUpload.cancel();
        }
        if (stringRequestBlockuser != null) {
            stringRequestBlockuser.cancel();
        }
        if (stringRequestDelConv != null) {
            stringRequestDelConv.cancel();
        }
        if (stringRequestDelMsg != null) {
            stringRequestDelMsg.cancel();
        }
        if (stringRequestFChat != null) {
            stringRequestFChat.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before the adapter, and the adapter before the socket
        // handlers that call updateItems.
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording of the chat.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_new_chat);

        // The user2 extra is required; without it the user2.equals call below throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            user2 = extras.getString("user2");
        }

        refreshLayout = findViewById(R.id.rfrsh_lyt);
        // Pull-to-refresh stays off unless polling mode turns it on.
        refreshLayout.setEnabled(false);
        connect_progressbar = findViewById(R.id.connect_progressbar);

        myCountDT = new OnlineTimer(this).start();

        requestQueue = Volley.newRequestQueue(this);

        name_tv = findViewById(R.id.name_tv);

        last_seen_tv = findViewById(R.id.last_seen_tv);
        profile_iv = findViewById(R.id.profile_iv);
        null_lyt = findViewById(R.id.null_lyt);
        lytok3 = findViewById(R.id.lytok3);
        rep_name = findViewById(R.id.rep_name);
        rep_msg = findViewById(R.id.rep_msg);
        send_btn = findViewById(R.id.send_btn);
        findViewById(R.id.rep_cl).setOnClickListener(this::clearReply);

        if (user2.equals("0")) {
            name_tv.setText(getString(R.string.newchat_act_support));
            last_seen_tv.setText(getString(R.string.newchat_act_online));
            lastSeen = getString(R.string.newchat_act_online);
            Glide.with(this).load(R.mipmap.ic_launcher_round).into(profile_iv);
        }

        player_out = MediaPlayer.create(this, R.raw.sound_out);
        player_in = MediaPlayer.create(this, R.raw.sound_in);
        player_out.setVolume(0.4f, 0.4f);
        player_in.setVolume(0.4f, 0.4f);

        ImageButton settings = findViewById(R.id.settings);
        if (Globals.isNotEmpty(user2)) {
            if (user2.equals("0")) {
                settings.setVisibility(View.GONE);
            }
        }
        settings.setOnClickListener(this::showChatOptionsMenu);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(NewChatActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(false);
        // Socket layout: not reversed and stacked from the end, so index 0 is at the top and the
        // latest messages rest at the bottom; polling mode flips both settings.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        mRcyclerAdapter = new RcyclerAdapter(this, ja_messageids, ja_messages, ja_images, ja_audios, ja_types, ja_times, ja_seens, ja_repids);
        recyclerView.setAdapter(mRcyclerAdapter);

        // Swipe gestures on rows are handled by ChatItemTouchCallback, which gets this activity.
        ChatItemTouchCallback itemTouchHelperCallback = new ChatItemTouchCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        ImageButton send_img_btn = findViewById(R.id.send_img_btn);
        send_img_btn.setOnClickListener(this::onSendFileClick);
        ImageButton send_voice_btn = findViewById(R.id.send_voice_btn);
        send_voice_btn.setOnClickListener(this::onSendVoiceClick);

        msg_edt = findViewById(R.id.msg_edt);
        msg_edt.addTextChangedListener(new TypingWatcher(this, send_voice_btn, send_img_btn));

        profile_iv.setOnClickListener(this::onProfileClick);

        Random rand = new Random();
        adrnd = rand.nextInt(16);

        // Ads load only when premium status is 0.
        if (Globals.getSubscriptionLevel(NewChatActivity.this) == 0) {
            // insert ads
            if (adrnd < 8) {
                final ViewGroup adContainer = findViewById(R.id.adContainer);

                final AdHolder adHolder;
                // adrnd 0 to 3 uses native_ad_temp_1 and 4 to 7 uses native_ad_temp_2.
                if (adrnd < 4) {
                    adHolder = TapsellPlus.createAdHolder(NewChatActivity.this, adContainer, R.layout.native_ad_temp_1);
                } else {
                    adHolder = TapsellPlus.createAdHolder(NewChatActivity.this, adContainer, R.layout.native_ad_temp_2);
                }

                TapsellPlus.requestNativeAd(NewChatActivity.this, "YOUR_TAPSELL_NATIVE_ZONE_ID", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellAd) {
                        super.response(tapsellAd);
                        // The container appears only once an ad comes back, and hides again on any
                        // request or show error.
                        adContainer.setVisibility(View.VISIBLE);
                        TapsellPlus.showNativeAd(NewChatActivity.this, tapsellAd.getResponseId(), adHolder, new AdShowListener() {
                            @Override
                            public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                super.onError(tapsellPlusErrorModel);
                                adContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onOpened(TapsellPlusAdModel tapsellAd) {
                                super.onOpened(tapsellAd);
                            }
                        });
                    }

                    @Override
                    public void error(@NonNull String message) {
                        adContainer.setVisibility(View.GONE);
                    }
                });

            } else {
                AdiveryNativeAdView nativeAdView = findViewById(R.id.native_ad_view);
                nativeAdView.setListener(new NativeAdCallback(nativeAdView));
                nativeAdView.loadAd("YOUR_ADIVERY_NATIVE_PLACEMENT_ID");
            }
            // adrnd 0 or 1 preloads a TapsellPlus interstitial whose response id onBackPressed
            // shows; 14 or 15 prepares an Adivery one. That is 4 of the 16 values.
            if ((adrnd == 0) | (adrnd == 1)) {
                TapsellPlus.requestInterstitialAd(NewChatActivity.this, "", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellAd) {
                        super.response(tapsellAd);
                        respid = tapsellAd.getResponseId();
                    }

                    @Override
                    public void error(String message) {
                        // do nothing
                    }
                });
            } else if ((adrnd == 14) | (adrnd == 15)) {
                Adivery.prepareInterstitialAd(this, "");
            }
        }

        ImageButton btnClickEmoji = findViewById(R.id.emoji_btn);
        View actBar = findViewById(R.id.act_bar);
        EmojiManager.install(new GoogleEmojiProvider());
        // The shown and dismissed callbacks swap the emoji button icon between keyboard and emoji.
        emojiPopup = new EmojiPopup(actBar, msg_edt, EmojiTheming.Companion.from(this),
                new RecentEmojiManager(this), new SearchEmojiManager(), new VariantEmojiManager(this), null, 0, 0,
                () -> showKeyboardIcon(btnClickEmoji), null, null, null, null, () -> showEmojiIcon(btnClickEmoji));

        // Registers every handler before connecting; any exception here switches to
        // polling mode instead.
        try {
            mSocket.on("basic info", onBasicInfo);
            mSocket.on("chat message", onNewMessage);
            mSocket.on("update message", onUpdateMessage);
            mSocket.on("messages", onMessages);
            mSocket.on("seen response", onSeenResponse);
            mSocket.on("block response", onBlockResponse);
            mSocket.on("set online", onSetOnlineResponse);
            mSocket.on("set typing", onTyping);
            mSocket.on("close chat", onCloseChat);
            mSocket.on("connect", onConnected);

            mSocket.connect();
        } catch (Exception e) {
            socketmode = false;
            if (connect_progressbar != null) {
                connect_progressbar.setVisibility(View.INVISIBLE);
            }
            if (send_btn != null) {
                send_btn.setVisibility(View.VISIBLE);
            }
            // Polling mode: pull-to-refresh runs a visible FChat, and countDownTimer runs the
            // background polls.
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(() -> FChat(true, null));
            countDownTimer.start();
            RecyclerView.LayoutManager temp_layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager layoutManager2 = (LinearLayoutManager) temp_layoutManager;
            if (layoutManager2 != null) {
                layoutManager2.setReverseLayout(true);
                layoutManager2.setStackFromEnd(false);
            }
        }

        // initial chat codes with ajax or sockets

        send_btn.setOnClickListener(this::onSendMessageClick);

        findViewById(R.id.close_btn).setOnClickListener(this::onBackClick);

        // The app's own ads use the "chat" placement.
        if (Globals.getSubscriptionLevel(NewChatActivity.this) == 0) {
            ShowMyAd("chat");
        }
    }

    public void onBtnClickEmoji(View btnClickEmoji) {
        // Delegates the emoji button to emojiPopup.toggle().
        emojiPopup.toggle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background is reapplied on every resume, so a changed preference shows when the
        // screen returns.
        SetChatBackground();

        if (!socketmode) {
            countDownTimer.start();
        }

        // In polling mode or when mSocket is connected the send button shows; otherwise the progress
        // bar shows and send stays hidden until the connect handler swaps them.
        if (!socketmode || mSocket.connected()) {
            connect_progressbar.setVisibility(View.INVISIBLE);
            send_btn.setVisibility(View.VISIBLE);
        } else {
            connect_progressbar.setVisibility(View.VISIBLE);
            send_btn.setVisibility(View.INVISIBLE);
        }
    }

    public void SetChatBackground() {
        Resources resources = this.getResources();
        // The stored index is zero-based and the drawable names one-based: Chatbg 0 selects
        // chatbg_1 and 2 selects chatbg_3. A name that doesn't exist gives id 0, which removes the
        // background.
        int index = (getSharedPreferences("SnetworkPrefs", MODE_PRIVATE).getInt("Chatbg", 0)) + 1;
        int resourceId = resources.getIdentifier("chatbg_" + index, "drawable", this.getPackageName());
        recyclerView.setBackgroundResource(resourceId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Handles UCrop output: decodes the cropped file, corrects EXIF rotation using the path
        // from getPath, and uploads it.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == UCrop.REQUEST_CROP)) {
            if (intent != null) {
                Uri resultUri = UCrop.getOutput(intent);
                InputStream imageStream = null;
                try {
                    if (resultUri != null) {
                        imageStream = getContentResolver().openInputStream(resultUri);
                    }
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    if (imageStream != null) imageStream.close();
                    selectedImage = GetOriginalRotatedBitMap(selectedImage, getPath(resultUri));
                    Upload(selectedImage);
                } catch (IOException e) {
                    // do nothing
                }
            } else {
                Toast.makeText(this, getString(R.string.newchat_act_errtry), Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, getString(R.string.newchat_act_errtry), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the interstitial with respid, which stays null until the preload in onCreate
        // responds. super.onBackPressed runs right after, without waiting for the ad to close.
        if ((adrnd == 0) | (adrnd == 1)) {
            TapsellPlus.showInterstitialAd(this, respid, new AdShowListener() {
                @Override
                public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.onOpened(tapsellPlusAdModel);
                }

                @Override
                public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.onClosed(tapsellPlusAdModel);
                }

                @Override
                public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                    super.onError(tapsellPlusErrorModel);
                }
            });
        } else if ((adrnd == 14) | (adrnd == 15)) {
            if (Adivery.isLoaded("")) {
                Adivery.showAd("");
            }
        }
        super.onBackPressed();
    }

    /**
     * Reads the locally stored own ads as parallel JSON arrays and shows the first entry whose
     * placement equals usedfor; malformed JSON leaves the layout hidden.
     */
    private void ShowMyAd(String usedfor) {
        String temps = Globals.getMyAds(this);

        if (Globals.isNotEmpty(temps)) {
            ViewGroup lynomp = findViewById(R.id.myad_lyt);
            ImageView myadimg = findViewById(R.id.myad_img);
            TextView myadtv = findViewById(R.id.myad_tv);
            TextView myadbtn = findViewById(R.id.myad_btn);
            try {
                JSONObject jsonobj = new JSONObject(temps);

                final JSONArray myads_img = jsonobj.getJSONArray("myads_img");
                final JSONArray myads_dsc = jsonobj.getJSONArray("myads_dsc");
                final JSONArray myads_btn = jsonobj.getJSONArray("myads_btn");
                final JSONArray myads_lnk = jsonobj.getJSONArray("myads_lnk");
                final JSONArray myads_plc = jsonobj.getJSONArray("myads_plc");

                for (int i = 0; i < myads_plc.length(); i++) {

                    String selplc = myads_plc.getString(i);

                    if (selplc.equals(usedfor)) {

                        Glide.with(this).load(myads_img.getString(i)).into(myadimg);
                        myadtv.setText(myads_dsc.getString(i));
                        myadbtn.setText(myads_btn.getString(i));

                        String temp_link = myads_lnk.getString(i);
                        myadbtn.setOnClickListener(v -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(temp_link));
                            startActivity(intent);
                        });

                        lynomp.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
    }

    /**
     * True only if at least one message has type 2. An unreadable type entry stops with an error
     * toast, and an empty history shows the need-reply toast.
     */
    private boolean CanSendFile() {
        boolean cansend = false;
        for (int i = 0; i < ja_types.length(); i++) {
            int temp_type = 0;
            try {
                temp_type = ja_types.getInt(i);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.chat_act_error), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (temp_type == 2) {
                cansend = true;
                break;
            }
        }
        if (!cansend) {
            Toast.makeText(this, R.string.need_resp_to_send_file, Toast.LENGTH_SHORT).show();
        }
        return cansend;
    }

    /**
     * API 34 and up accept either full image access or access to selected photos only; 33 needs
     * READ_MEDIA_IMAGES, and earlier versions READ_EXTERNAL_STORAGE.
     */
    private boolean isAllowedPermission() {
        if (Build.VERSION.SDK_INT >= 34) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED | ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT == 33) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private boolean isAllowedPermissionVoice() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 125 is images, 126 the microphone and 127 write storage;
     * onRequestPermissionsResult acts only on 125 and 126.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= 34) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, 125);
        } else if (Build.VERSION.SDK_INT == 33) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 125);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 125);
        }
    }

    private void requestPermissionVoice() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 126);
    }

    public final boolean isAllowedPermissionWr() {
        // API 29 and up report true without checking.
        if (Build.VERSION.SDK_INT >= 29) return true;
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public final void requestPermissionWr() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 127);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request on API 33 and below returns one result and the one on 34 and up returns two;
        // either grant reopens the picker, matching the OR in isAllowedPermission.
        if (requestCode == 125) {
            if ((grantResults.length > 0) && (grantResults.length == 1)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
            } else if ((grantResults.length > 0) && (grantResults.length == 2)) {
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) | (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    pickImage();
                }
            }
        }

        if (requestCode == 126) {
            // A granted microphone opens the record dialog right away.
            if ((grantResults.length > 0)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShowRecordDialog();
                }
            }
        }
    }

    /**
     * Records AAC in an MPEG-4 container at 128 kbps and 44.1 kHz, written to the same cache path
     * that ShowRecordDialog and UploadAudio use.
     */
    private void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(128000);
        recorder.setAudioSamplingRate(44100);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // nothing can be recorded: no recorder is left for stopRecording to stop
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
    }

    /**
     * Releases the recorder and sets it to null so the dismiss listener won't stop it a second
     * time; the playback row becomes visible for the new clip.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        reclyt.setVisibility(View.VISIBLE);
        voice_seekbar.setProgress(0);
    }

    /**
     * Plays the cached clip from the start; the completion listener later resets the button and
     * the waveform.
     */
    private void startPlaying() {
        player = new MediaPlayer();
        try {
            player.setDataSource(getExternalCacheDir().getAbsolutePath() + "myBodochatVoice.3gp");
            player.prepare();
            player.setOnCompletionListener(this::onPlaybackFinished);
            player.start();
            runOnUiThread(new VoiceSeekBarUpdater(this));
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Releases the player and sets it to null; callers must check for null first, because a null
     * player throws here.
     */
    private void stopPlaying() {
        player.release();
        player = null;
    }
}
