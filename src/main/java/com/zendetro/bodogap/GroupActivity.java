/*
 * Runs a group chat screen over a socket.io connection and keeps every loaded message as one index
 * across nine parallel JSONArrays (id, sender id, profile, text, time, name, reply id, reply name,
 * reply text) that GroupMessageAdapter reads. Socket listeners built in the constructor hop onto
 * the UI thread, then load the history, append, update or remove rows; append and delete touch all
 * nine arrays together so the indexes stay aligned. Users with subscription level 0 get a locked
 * or unlocked panel based on a 20-minute rewarded-ad window, and one of two ad networks picked at
 * random for each visit. It also streams a ten-track looping playlist and sells subscriptions
 * through a helper whose result comes back via onActivityResult.
 */
package com.zendetro.bodogap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryNativeAdView;
import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTheming;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.vanniktech.emoji.recent.RecentEmojiManager;
import com.vanniktech.emoji.search.SearchEmojiManager;
import com.vanniktech.emoji.variant.VariantEmojiManager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.m00;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.p00;
import ir.tapsell.plus.q00;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends AppCompatActivity {
    /**
     * Reply preview views; the reply text and name fields below are sent with the next message and
     * then cleared by sendMessage or clearReply.
     */
    public TextView rep_msg;
    public TextView rep_name;
    public String reply_msg;
    public String reply_name;
    public ImageButton send_btn;

    private final boolean isLoadedAd = false;
    private final String sLoadedAd = null;
    /**
     * Random value from 0 to 15 set in onCreate. Values below 8 use Tapsell for native and
     * rewarded ads and 8 to 15 use Adivery; for interstitials only 0 and 1 (Tapsell) or 14 and 15
     * (Adivery) load anything.
     */
    private int adrnd;
    private boolean showAdAdivery;
    /**
     * Created in purchase(); onActivityResult dereferences it whenever the request code is 100.
     */
    private p00 mHelper;
    /**
     * Forwards the kickedUser2 arguments to onBanned on the UI thread.
     */
    private final Emitter.Listener onKickedMember = ref -> runOnUiThread(() -> onBanned(ref));
    private EditText msg_edt;
    private EmojiPopup emojiPopup;
    private boolean isRewardedTapsellAd;
    ImageView musicgif_iv;
    public ViewGroup lytok3;
    ViewGroup lytok1;
    ViewGroup lytok2;
    private ViewGroup null_lyt;
    /**
     * Last member map received on changeMember2; its length is the online count and it is passed
     * to the members dialog.
     */
    private JSONObject members;
    private ProgressBar connect_progressbar;
    private View arw_drpdwn;
    /**
     * Stays -1 until the gmessages history arrives; sendMessage refuses to emit while it is -1.
     */
    public int chat_user_id;
    private String chat_user_name;
    /**
     * Parallel arrays: index i of each one describes the same message, so any insert or removal
     * must touch all nine at the same index.
     */
    public JSONArray ja_messageids;
    private JSONArray ja_userids;
    private JSONArray ja_profs;
    public JSONArray ja_messages;
    private JSONArray ja_times;
    public JSONArray ja_names;
    private JSONArray ja_rpids;
    private JSONArray ja_rpnames;
    private JSONArray ja_rpmessages;
    private String chat_user_prof;
    private GroupMessageAdapter mRcyclerAdapter;
    public Socket mSocket;
    private MediaPlayer bodochatMusicPlayer;
    private MediaPlayer mp_out, mp_in;
    /**
     * Playlist index, kept in the range 0 to 9 by the wrap-around in previousMusic, nextMusic and
     * onTrackCompleted.
     */
    private int current_music;
    public RecyclerView recyclerView;
    /**
     * Response id from the last Tapsell interstitial request; null until that request answers, and
     * passed to showInterstitialAd on back press.
     */
    private String respid;
    public TextView timer_tv;
    private TextView online_tv;
    private ToggleButton music_play;
    public DiscreteScrollView ds_scrollView;

    /**
     * When true, incoming messages show the down arrow instead of jumping to the bottom;
     * scrollToLatest sets it back to false.
     */
    public boolean isScrolledToUp = false;
    /**
     * Started after every sent message; built once, so each send restarts the same timer.
     */
    private final CountDownTimer gtmCountDT;

    /**
     * The final listener fields are assigned here because they capture this activity; each one
     * wraps its work in runOnUiThread since socket events are delivered off the main thread.
     */
    public GroupActivity() {
        // When result.a() is true the purchase is applied by onPurchaseResult; otherwise the
        // stored level is reset to 0 and a failure toast is shown.
        mPurchaseFinishedListener = (result, purchase) -> {
            if (result.a()) {
                onPurchaseResult(result, purchase);
            } else {
                Globals.setSubscriptionLevel(this, 0);
                Toast.makeText(this, getString(R.string.group_act_pay_unsuccess), Toast.LENGTH_LONG).show();
            }
        };
        // objects[0] is the member map. With 3 entries the label becomes "3 " plus the online
        // string, and in an English locale an "s" is appended to the word; a single member keeps
        // the singular form.
        onChangeMembers = objects -> runOnUiThread(() -> {
            members = (JSONObject) objects[0];
            String on = members.length() + " " + getString(R.string.group_act_member_online);
            if (members.length() > 1) {
                if (Locale.getDefault().getLanguage().equals("en"))
                    on = on.replace(getString(R.string.group_act_member_online), getString(R.string.group_act_member_online) + "s");
            }
            online_tv.setText(on);
            // The click listener is attached only after the first member event, so the dialog
            // always gets a non-null map.
            online_tv.setOnClickListener(view -> showMembersDialog(view));

        });
        ja_messageids = new JSONArray();
        onUpdateMessage = arg -> runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int userid = (Integer) arg[0];
                // The last message takes the received id, then the row holding that id is refreshed
                if (ja_messageids.length() > 0) {
                    try {
                        ja_messageids.put(ja_messageids.length() - 1, userid);
                    } catch (JSONException e) {
                    }
                }
                // The search stops at the first match. Example: ids [5, 7, 0] and an update of 9
                // give [5, 7, 9] and refresh row 2; had an earlier row already held 9, that
                // earlier row would be refreshed instead.
                int idx = -1;
                for (int i = 0; i < ja_messageids.length(); i++) {
                    try {
                        if (ja_messageids.getInt(i) == userid) {
                            idx = i;
                            break;
                        }
                    } catch (JSONException e) {
                    }
                }
                if (idx != -1) mRcyclerAdapter.notifyItemChanged(idx);
            }
        });
        current_music = 0;
        ja_messages = new JSONArray();
        ja_times = new JSONArray();
        ja_userids = new JSONArray();
        ja_names = new JSONArray();
        ja_profs = new JSONArray();
        ja_rpids = new JSONArray();
        ja_rpnames = new JSONArray();
        ja_rpmessages = new JSONArray();
        ondMessages = objects -> runOnUiThread(() -> onMessageDeleted(objects));
        // Arguments arrive in a fixed order: message id, sender id, profile, text, time, name,
        // reply id, reply name, reply text.
        onNewMessage = args -> runOnUiThread(() -> {
            int msgid = (Integer) args[0];
            int userid = (Integer) args[1];
            String userprof = (String) args[2];
            String msg = (String) args[3];
            String time = (String) args[4];
            String name = (String) args[5];
            int rpid = (Integer) args[6];
            String rpname = (String) args[7];
            String rpmsg = (String) args[8];

            // Appending to all nine arrays in one step keeps them aligned for the adapter.
            ja_messageids.put(msgid);
            ja_userids.put(userid);
            ja_profs.put(userprof);
            ja_messages.put(msg);
            ja_times.put(time);
            ja_names.put(name);
            ja_rpids.put(rpid);
            ja_rpnames.put(rpname);
            ja_rpmessages.put(rpmsg);

            // After the appends the length is at least one, so this hides the empty-state layout.
            if (ja_messageids.length() == 0) null_lyt.setVisibility(View.VISIBLE);
            else null_lyt.setVisibility(View.GONE);
            mRcyclerAdapter.notifyItemInserted(ja_messageids.length() - 1);
            // A reader who has scrolled up is not moved; they get the arrow, which calls
            // scrollToLatest.
            if (isScrolledToUp) arw_drpdwn.setVisibility(View.VISIBLE);
            else {
                arw_drpdwn.setVisibility(View.GONE);
                recyclerView.scrollToPosition(ja_messageids.length() - 1);
            }
        });
        chat_user_id = -1;
        onMessages = args -> runOnUiThread(() -> onInitialData(args));
        respid = null;
        isRewardedTapsellAd = false;
        onConnected = args -> runOnUiThread(this::onSocketConnected);

        // The socket exists before onCreate registers listeners on it; if its address cannot be
        // parsed the activity finishes.
        try {
            mSocket = ChatSocket.create();
        } catch (URISyntaxException e) {
            Toast.makeText(this, getString(R.string.group_act_socket_connect_error), Toast.LENGTH_LONG).show();
            finish();
        }
        gtmCountDT = new ChatTimer(this);
    }

    private final Emitter.Listener onConnected;

    /**
     * The null checks cover a connect event that arrives before onCreate has looked up these
     * views. Each connect event emits setSocket2 with the session token.
     */
    private void onSocketConnected() {
        if (connect_progressbar != null)
            connect_progressbar.setVisibility(View.INVISIBLE);
        if (send_btn != null)
            send_btn.setVisibility(View.VISIBLE);
        mSocket.emit("setSocket2", Globals.getSessionToken(this));
    }

    /**
     * Only the networks picked by adrnd 0–1 or 14–15 get an interstitial loaded; for values 2 to
     * 13 nothing is requested and onBackPressed shows nothing.
     */
    private void LoadInterstitialAd(String adcode) {
        // The single | evaluates both sides but gives the same result as || here.
        if (adrnd == 0 | adrnd == 1)
            TapsellPlus.requestInterstitialAd(this, adcode, new AdRequestCallback() {
                @Override
                public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.response(tapsellPlusAdModel);
                    respid = tapsellPlusAdModel.getResponseId();
                }

                @Override
                public void error(String s) {
                }
            });
        else if (adrnd == 14 | adrnd == 15)
            Adivery.prepareInterstitialAd(this, adcode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        online_tv = findViewById(R.id.online_tv);
        ImageButton music_prev = findViewById(R.id.music_previus);
        music_play = findViewById(R.id.music_play);
        ImageButton music_next = findViewById(R.id.music_next);
        null_lyt = findViewById(R.id.null_lyt);
        lytok1 = findViewById(R.id.lytok1);
        lytok2 = findViewById(R.id.lytok2);
        TextView buy_cond = findViewById(R.id.buy_cond);
        TextView adv_cond = findViewById(R.id.adv_cond);
        arw_drpdwn = findViewById(R.id.arw_drpdwn);
        lytok3 = findViewById(R.id.lytok3);
        rep_name = findViewById(R.id.rep_name);
        timer_tv = findViewById(R.id.timer_tv);
        rep_msg = findViewById(R.id.rep_msg);
        ImageButton rep_cl = findViewById(R.id.rep_cl);
        musicgif_iv = findViewById(R.id.musicgif_iv);
        connect_progressbar = findViewById(R.id.connect_progressbar);
        send_btn = findViewById(R.id.send_btn);

        // The animated drawable stays hidden until a track starts playing.
        Glide.with(this).load(R.drawable.musicgif).into(musicgif_iv);

        music_prev.setOnClickListener(v -> {
            previousMusic(v);
        });
        music_play.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onMusicToggled(buttonView, isChecked);
        });
        music_next.setOnClickListener(v -> {
            nextMusic(v);
        });
        rep_cl.setOnClickListener(v -> {
            clearReply(v);
        });
        findViewById(R.id.grprls_btn).setOnClickListener(v -> {
            showRulesDialog(v);
        });
        buy_cond.setOnClickListener(v -> {
            showSubscriptionDialog(v);
        });
        adv_cond.setOnClickListener(v -> {
            showRewardedAd(v);
        });

        // Short sound players at 40% volume, released in onDestroy.
        mp_out = MediaPlayer.create(this, R.raw.sound_out);
        mp_in = MediaPlayer.create(this, R.raw.sound_in);
        mp_out.setVolume(0.4f, 0.4f);
        mp_in.setVolume(0.4f, 0.4f);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Stacking from the end fills the list from the bottom, as chat views do.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Built on the still-empty arrays; onInitialData replaces both arrays and adapter when the
        // history arrives.
        mRcyclerAdapter = new GroupMessageAdapter(this, ja_messageids, ja_userids, ja_names, ja_profs, ja_messages, ja_times, ja_rpids, ja_rpnames, ja_rpmessages);
        recyclerView.setAdapter(mRcyclerAdapter);
        recyclerView.addOnScrollListener(new GroupScrollListener(this, linearLayoutManager));
        GroupItemTouchCallback callback = new GroupItemTouchCallback(this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        msg_edt = findViewById(R.id.msg_edt);
        arw_drpdwn.setOnClickListener(v -> {
            scrollToLatest(v);
        });
        // adrnd picks the ad network used during this visit
        adrnd = new Random().nextInt(16);
        // Level 0 means no plan. Example: a rewarded ad finished at time T and the screen opens at
        // T + 15 min gives 900000 ms, under 1200000 (20 min), so lytok2, the layout shown once
        // chat is unlocked, appears; at T + 25 min lytok1 shows instead.
        if (Globals.getSubscriptionLevel(this) == 0) {
            long lastAdVisitTime = getSharedPreferences("SnetworkPrefs", MODE_PRIVATE).getLong("AdVisitTime", 0);
            if (new Date().getTime() - lastAdVisitTime < 20 * 60 * 1000) {
                lytok1.setVisibility(View.GONE);
                lytok2.setVisibility(View.VISIBLE);
            } else {
                lytok1.setVisibility(View.VISIBLE);
                lytok2.setVisibility(View.GONE);
            }
            // 8 of the 16 adrnd values take the Tapsell native ad; its container is hidden on
            // request or show errors.
            if (adrnd < 8) {
                ViewGroup adContainer = findViewById(R.id.adContainer);
                AdHolder adHolder = TapsellPlus.createAdHolder(this, adContainer, R.layout.native_ad_temp_1);
                TapsellPlus.requestNativeAd(this, "", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        adContainer.setVisibility(View.VISIBLE);
                        TapsellPlus.showNativeAd(GroupActivity.this, tapsellPlusAdModel.getResponseId(), adHolder, new AdShowListener() {
                            @Override
                            public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                super.onError(tapsellPlusErrorModel);
                                adContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                super.onOpened(tapsellPlusAdModel);
                            }
                        });
                    }

                    @Override
                    public void error(@NonNull String s) {
                        adContainer.setVisibility(View.GONE);
                    }
                });
            } else {
                // The Adivery branch also prepares a rewarded ad so showRewardedAd can play it
                // right away.
                AdiveryNativeAdView adiveryNativeAdView = findViewById(R.id.native_ad_view);
                adiveryNativeAdView.setListener(new NativeAdCallback(adiveryNativeAdView));
                adiveryNativeAdView.loadAd("");
                Adivery.addPlacementListener("", new AdPlacementListener(this));
                Adivery.prepareRewardedAd(this, "");

            }
            // Interstitials are loaded only for users on level 0.
            LoadInterstitialAd("");
        } else {
            // Subscribers always get the unlocked layout and no ads are requested.
            lytok1.setVisibility(View.GONE);
            lytok2.setVisibility(View.VISIBLE);
        }

        ImageButton emoji_btn = findViewById(R.id.emoji_btn);
        View act_bar = findViewById(R.id.act_bar);
        // The emoji provider is installed before the popup is built; the two trailing callbacks
        // switch the emoji button between the keyboard and emoji icons as the popup opens and
        // closes.
        EmojiManager.install(new GoogleEmojiProvider());
        emojiPopup = new EmojiPopup(act_bar, msg_edt, EmojiTheming.Companion.from(this),
                new RecentEmojiManager(this), new SearchEmojiManager(), new VariantEmojiManager(this), null, 0, 0,
                () -> showKeyboardIcon(emoji_btn), null, null, null, null, () -> showEmojiIcon(emoji_btn));

        // Every listener is registered before connect() so no early event is missed; any exception
        // here ends the activity.
        try {
            mSocket.on("gmessages", onMessages);
            mSocket.on("sendMsg2", onNewMessage);
            mSocket.on("UpdateMsg2", onUpdateMessage);
            mSocket.on("gdmessages", ondMessages);
            mSocket.on("changeMember2", onChangeMembers);
            mSocket.on("kickedUser2", onKickedMember);
            mSocket.on("connect", onConnected);
            mSocket.connect();
        } catch (Exception e) {
            finish();
        }

        send_btn.setOnClickListener(v -> {
            sendMessage(v);
        });

        findViewById(R.id.close_btn).setOnClickListener(v -> {
            goBack(v);
        });
    }

    /**
     * Toggles the emoji popup; the icon swap is left to the popup callbacks set in onCreate.
     */
    public void onBtnClickEmoji(View view) {
        emojiPopup.toggle();
    }

    /**
     * The ad is shown using the same adrnd ranges as LoadInterstitialAd; super.onBackPressed runs
     * right after, without waiting for the ad to close.
     */
    @Override
    public void onBackPressed() {
        if (adrnd == 0 | adrnd == 1)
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
        else if ((adrnd == 14 | adrnd == 15) && Adivery.isLoaded(""))
            Adivery.showAd("");
        super.onBackPressed();
    }

    private final Emitter.Listener onNewMessage;

    private final Emitter.Listener ondMessages;

    private final Emitter.Listener onMessages;

    private final Emitter.Listener onChangeMembers;

    private final Emitter.Listener onUpdateMessage;

    m00 mPurchaseFinishedListener;

    @Override
    public void onDestroy() {
        // Tells the server which user leaves before disconnecting; chat_user_id is still -1 if the
        // history never arrived.
        mSocket.emit("leaveChat2", chat_user_id);
        mSocket.disconnect();
        mSocket.off("sendMsg2", onNewMessage);
        StopMusic();
        mp_out.release();
        mp_in.release();
        super.onDestroy();
    }

    /**
     * Maps each product id, with or without the "n" prefix, to a level from 1 to 5, e.g. "nsub90"
     * gives 3. An id not listed leaves the level as it was but still unlocks the layout and shows
     * the success toast.
     */
    private void onPurchaseResult(final q00 result, final ll0 purchase) {
        switch (purchase.b) {
            case "sub30":
            case "nsub30":
                Globals.setSubscriptionLevel(this, 1);
                break;
            case "sub60":
            case "nsub60":
                Globals.setSubscriptionLevel(this, 2);
                break;
            case "sub90":
            case "nsub90":
                Globals.setSubscriptionLevel(this, 3);
                break;
            case "sub180":
            case "nsub180":
                Globals.setSubscriptionLevel(this, 4);
                break;
            case "sub365":
            case "nsub365":
                Globals.setSubscriptionLevel(this, 5);
                break;
        }
        lytok1.setVisibility(View.GONE);
        lytok2.setVisibility(View.VISIBLE);
        Toast.makeText(this, getString(R.string.group_act_pay_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSocket.connected()) {
            connect_progressbar.setVisibility(View.INVISIBLE);
            send_btn.setVisibility(View.VISIBLE);
        } else {
            connect_progressbar.setVisibility(View.VISIBLE);
            send_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nulling the field after release lets the music methods test for null to know whether a
     * player exists.
     */
    private void StopMusic() {
        if (bodochatMusicPlayer != null) {
            bodochatMusicPlayer.stop();
            bodochatMusicPlayer.release();
            bodochatMusicPlayer = null;
            musicgif_iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the message purchase() shows when the market app is missing.
     */
    private String getMarketNotInstalledMsg() {
        String err = getString(R.string.group_act_err);
        return getString(R.string.group_act_need_bazaar);
    }

    /**
     * args[0] is the kicked flag, stored through Globals before the screen closes.
     */
    private void onBanned(Object[] args) {
        Globals.setKicked(this, (boolean) args[0]);
        finish();
        Toast.makeText(this, getString(R.string.group_act_ban_reason), Toast.LENGTH_SHORT).show();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which is read
     * as false.
     */
    private boolean marketIsInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always replaces any current player. For i = 3 the source is the media base URL plus
     * "musics/m3.mp3". prepare() is synchronous; if it fails the method returns with the player
     * unstarted and the animation hidden, and an IOException from setDataSource is ignored.
     */
    private void prepareMusic(int i) {
        try {
            StopMusic();
            bodochatMusicPlayer = new MediaPlayer();
            String folder = Globals.getMediaBaseUrl(this) + "musics/";
            bodochatMusicPlayer.setDataSource(folder + "m" + i + ".mp3");
            try {
                bodochatMusicPlayer.prepare();
            } catch (Exception e) {
                return;
            }
            bodochatMusicPlayer.start();
            musicgif_iv.setVisibility(View.VISIBLE);
            // Each finished track chains to the next through onTrackCompleted, so the playlist
            // loops on its own.
            bodochatMusicPlayer.setOnCompletionListener(mp -> {
                onTrackCompleted(mp);
            });
        } catch (IOException e) {
        }
    }

    /**
     * Wraps 0 to 9. With the toggle off the player is only released, so the next toggle-on
     * prepares the newly chosen index.
     */
    private void previousMusic(View v) {
        if (current_music == 0)
            current_music = 9;
        else
            --current_music;
        if (music_play.isChecked())
            prepareMusic(current_music);
        else
            StopMusic();
    }

    /**
     * Wraps 9 to 0; otherwise mirrors previousMusic.
     */
    private void nextMusic(View v) {
        if (current_music == 9)
            current_music = 0;
        else
            ++current_music;
        if (music_play.isChecked())
            prepareMusic(current_music);
        else
            StopMusic();
    }

    private void onTrackCompleted(MediaPlayer mp) {
        // Advances and stores the index in one step, e.g. (9 + 1) % 10 = 0 restarts the playlist.
        int next_music = current_music = (current_music + 1) % 10;
        prepareMusic(next_music);
    }

    /**
     * Turning on resumes an existing paused player, or prepares the current index if none exists;
     * turning off only pauses, so the position is kept.
     */
    private void onMusicToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (bodochatMusicPlayer != null) {
                bodochatMusicPlayer.start();
                musicgif_iv.setVisibility(View.VISIBLE);
            } else prepareMusic(current_music);
        } else {
            bodochatMusicPlayer.pause();
        }
    }

    /**
     * A new helper is created on each purchase; its callback goes to onPurchaseReady with the
     * chosen product id.
     */
    private void purchase(String Cond) {
        String err;
        if (marketIsInstalled()) {
            mHelper = new p00(this);
            mHelper.m(result -> {
                onPurchaseReady(Cond, result);
            });
        } else {
            err = getMarketNotInstalledMsg();
            Toast.makeText(this, err, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code passed to mHelper.h in onPurchaseReady; when mHelper.g
        // returns false, super is called again with the same arguments.
        if (requestCode == 100) {
            if (!mHelper.g(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, getString(R.string.group_act_pay_cancelled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The payload carries the user id, e.g. user 42 gives "PayForGroup:42". When result.a() is
     * false no purchase flow starts and an error toast is shown.
     */
    private void onPurchaseReady(String Cond, q00 result) {
        if (result.a()) mHelper.h(this, Cond, 100, mPurchaseFinishedListener, "PayForGroup:" + Globals.getUserId(this));
        else
            Toast.makeText(this, getString(R.string.group_act_errtry), Toast.LENGTH_LONG).show();
    }

    /**
     * Argument layout: 0 user id, 1 profile, 2 to 6 arrays, 7 skipped, 8 user name, 9 to 12
     * arrays. A missing profile or name becomes "" so later emits never send null for them.
     */
    private void onInitialData(Object[] args) {
        chat_user_id = (int) args[0];
        chat_user_prof = (String) args[1];
        if (!Globals.isNotEmpty(chat_user_prof)) chat_user_prof = "";
        ja_messageids = (JSONArray) args[2];
        ja_userids = (JSONArray) args[3];
        ja_profs = (JSONArray) args[4];
        ja_messages = (JSONArray) args[5];
        ja_times = (JSONArray) args[6];
        chat_user_name = (String) args[8];
        if (!Globals.isNotEmpty(chat_user_name)) chat_user_name = "";
        ja_names = (JSONArray) args[9];
        ja_rpids = (JSONArray) args[10];
        ja_rpnames = (JSONArray) args[11];
        ja_rpmessages = (JSONArray) args[12];
        if (ja_messageids.length() == 0) null_lyt.setVisibility(View.VISIBLE);
        else null_lyt.setVisibility(View.GONE);
        // A new adapter is built because the old one was created with the arrays that were just
        // replaced.
        mRcyclerAdapter = new GroupMessageAdapter(this, ja_messageids, ja_userids, ja_names, ja_profs, ja_messages, ja_times, ja_rpids, ja_rpnames, ja_rpmessages);
        recyclerView.setAdapter(mRcyclerAdapter);
    }

    /**
     * Finds the first row with the deleted id and removes that index from all nine arrays.
     * Example: 10 rows, id found at 3; after removal the length is 9 and rows 3 to 8 (a count of
     * 6) are rebound. An id not found changes nothing.
     */
    private void onMessageDeleted(Object[] args) {
        int msgid = (int) args[0];
        int idx = -1;
        for (int i = 0; i < ja_messageids.length(); i++) {
            try {
                if (ja_messageids.getInt(i) == msgid) {
                    idx = i;
                    break;
                }
            } catch (JSONException e) {
            }
        }
        if (idx != -1) {
            ja_messageids.remove(idx);
            ja_userids.remove(idx);
            ja_profs.remove(idx);
            ja_messages.remove(idx);
            ja_times.remove(idx);
            ja_names.remove(idx);
            ja_rpids.remove(idx);
            ja_rpnames.remove(idx);
            ja_rpmessages.remove(idx);
            mRcyclerAdapter.notifyItemRemoved(idx);
            mRcyclerAdapter.notifyItemRangeChanged(idx, ja_messageids.length() - idx);
        }
    }

    private void sendMessage(View v) {
        String msg = msg_edt.getText().toString().trim();
        // getLineCount counts the lines as laid out on screen, so wrapped text counts too; more
        // than 5 blocks the send before any other check.
        if (msg_edt.getLineCount() > 5) {
            Toast.makeText(this, getString(R.string.group_act_max_line), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Rejects repeating one's own last message. On empty arrays index -1 throws
            // JSONException, which is caught so the check is skipped.
            if (ja_userids.getInt(ja_userids.length() - 1) == chat_user_id &&
                    ja_messages.getString(ja_messages.length() - 1).equals(msg)) {
                Toast.makeText(GroupActivity.this, getString(R.string.group_act_forbiden_repetitive),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
        }
        // Blank text, or history not yet received, sends nothing and keeps the input.
        if (msg.trim().isEmpty() || chat_user_id == -1) return;
        msg_edt.setText(null);
        // reply_id is 0 when the message is not a reply; nothing is added to the local arrays
        // here.
        mSocket.emit("sendMsg2", chat_user_id, chat_user_prof, msg, chat_user_name, reply_id, reply_name, reply_msg);
        lytok3.setVisibility(View.GONE);
        recyclerView.scrollToPosition(ja_messageids.length() - 1);
        arw_drpdwn.setVisibility(View.GONE);
        reply_id = 0;
        reply_msg = null;
        reply_name = null;
        lytok3.setVisibility(View.GONE);
        gtmCountDT.start();
    }

    private static void showEmojiIcon(ImageButton img) {
        img.setImageResource(R.drawable.ic_baseline_insert_emoticon_24);
    }

    private static void showKeyboardIcon(ImageButton img) {
        img.setImageResource(R.drawable.ic_baseline_keyboard_24);
    }

    /**
     * Jumps to the last row and clears isScrolledToUp so new messages auto-scroll again.
     */
    private void scrollToLatest(View v) {
        recyclerView.scrollToPosition(ja_messageids.length() - 1);
        arw_drpdwn.setVisibility(View.GONE);
        isScrolledToUp = false;
    }

    /**
     * 0 means no reply is selected; sendMessage and clearReply reset it to 0.
     */
    public int reply_id;


    /**
     * The Tapsell branch uses the same adrnd < 8 split as the native ad. isRewardedTapsellAd is
     * reset when the ad opens, set by onRewarded and read on close; only a finished reward unlocks
     * the layout and stores AdVisitTime, which starts the 20-minute window checked in onCreate.
     */
    private void showRewardedAd(View v) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.group_act_wait));
        progressDialog.show();

        // The dialog cannot be cancelled, so each path below dismisses it, on response, on request
        // error or right away for Adivery.
        if (adrnd < 8) {
            TapsellPlus.requestRewardedVideoAd(this, "", new AdRequestCallback() {
                @Override
                public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.response(tapsellPlusAdModel);
                    progressDialog.dismiss();
                    TapsellPlus.showRewardedVideoAd(GroupActivity.this, tapsellPlusAdModel.getResponseId(), new AdShowListener() {


                        @Override
                        public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onOpened(tapsellPlusAdModel);
                            isRewardedTapsellAd = false;
                        }

                        @Override
                        public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onClosed(tapsellPlusAdModel);
                            if (isRewardedTapsellAd) {
                                lytok1.setVisibility(View.GONE);
                                lytok2.setVisibility(View.VISIBLE);
                                Toast.makeText(GroupActivity.this, getString(R.string.group_act_chat_enabled), Toast.LENGTH_SHORT).show();
                                long time = new Date().getTime();
                                GroupActivity.this.getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE).edit()
                                        .putLong("AdVisitTime", time).apply();
                            } else {
                                Toast.makeText(GroupActivity.this, getString(R.string.group_act_need_full_ad), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onRewarded(tapsellPlusAdModel);
                            isRewardedTapsellAd = true;
                        }

                        @Override
                        public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                            super.onError(tapsellPlusErrorModel);
                            Toast.makeText(GroupActivity.this, getString(R.string.group_act_errtry), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void error(String s) {
                    progressDialog.dismiss();
                }
            });
        } else {
            // The Adivery rewarded ad was prepared in onCreate; if it has not loaded yet the user
            // is asked to try later.
            progressDialog.dismiss();
            if (Adivery.isLoaded(""))
                Adivery.showAd("");
            else
                Toast.makeText(GroupActivity.this, getString(R.string.tryagainlater), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plans are shown in an infinite carousel that scales side items down to 80%; the item-changed
     * listener relabels the confirm button from the real plan position.
     */
    private void showSubscriptionDialog(View view) {
        final InfiniteScrollAdapter infiniteAdapter;
        final Dialog dialog = new Dialog(this, R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_buy);
        Button confirm_btn = dialog.findViewById(R.id.confirm_btn);

        ds_scrollView = dialog.findViewById(R.id.picker);

        final SubscriptionPlanAdapter adapter = new SubscriptionPlanAdapter(this);
        infiniteAdapter = InfiniteScrollAdapter.wrap(adapter);
        ds_scrollView.setAdapter(infiniteAdapter);
        ds_scrollView.setSlideOnFling(true);
        ds_scrollView.setItemTransitionTimeMillis(100);
        ds_scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        ds_scrollView.addOnItemChangedListener((viewHolder, i) -> {
            updateBuyButton(infiniteAdapter, confirm_btn, viewHolder, i);
        });
        ds_scrollView.scrollToPosition(4);
        ((TextView) dialog.findViewById(R.id.dialog_tv)).setText(getString(R.string.group_act_need_sub));
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            dismissBuyDialog(dialog, v);
        });
        confirm_btn.setOnClickListener(v -> {
            confirmPurchase(dialog, infiniteAdapter, v);
        });
        dialog.show();
    }

    /**
     * Real positions 0 to 4 map to the 30, 60, 90, 180 and 365 plans in the same order
     * confirmPurchase uses; any other position leaves the text unchanged.
     */
    private void updateBuyButton(InfiniteScrollAdapter infiniteAdapter, Button confirm_btn, RecyclerView.ViewHolder viewHolder, int i) {
        switch (infiniteAdapter.getRealCurrentPosition()) {
            case 0:
                confirm_btn.setText(getString(R.string.group_act_buy_sub30));
                break;
            case 1:
                confirm_btn.setText(getString(R.string.group_act_buy_sub60));
                break;
            case 2:
                confirm_btn.setText(getString(R.string.group_act_buy_sub90));
                break;
            case 3:
                confirm_btn.setText(getString(R.string.group_act_buy_sub180));
                break;
            case 4:
                confirm_btn.setText(getString(R.string.group_act_buy_sub365));
                break;
        }
    }


    /**
     * Clears the selected reply so the next message is sent as a plain message.
     */
    private void clearReply(View v) {
        reply_id = 0;
        reply_msg = null;
        reply_name = null;
        lytok3.setVisibility(View.GONE);
    }

    /**
     * Shows the latest member map in a four-column grid.
     */
    private void showMembersDialog(View v) {
        final Dialog dialog = new Dialog(this, R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_members);
        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        MembersAdapter adapter = new MembersAdapter(this, members);
        recyclerView.setAdapter(adapter);
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(view -> {
            dismissMembersDialog(dialog, view);
        });
        dialog.show();
    }

    private void showRulesDialog(View view) {
        final Dialog dialog = new Dialog(this, R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_grules);
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
            dismissRulesDialog(dialog, v);
        });
        dialog.show();
    }

    private static void dismissMembersDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Routes the close button through onBackPressed so the interstitial logic runs there too.
     */
    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * The dialog closes first, then the real position picks the "n"-prefixed product id, e.g.
     * position 2 buys "nsub90", which onPurchaseResult maps to level 3.
     */
    private void confirmPurchase(Dialog dialog, InfiniteScrollAdapter infiniteAdapter, View v) {
        dialog.dismiss();
        switch (infiniteAdapter.getRealCurrentPosition()) {
            case 0:
                purchase("nsub30");
                break;
            case 1:
                purchase("nsub60");
                break;
            case 2:
                purchase("nsub90");
                break;
            case 3:
                purchase("nsub180");
                break;
            case 4:
                purchase("nsub365");
                break;
        }
    }

    private static void dismissBuyDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private static void dismissRulesDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
