/*
 * Shows one user's profile from the server and handles the follow, message, report and purchase
 * actions built on it. onResume calls GetProfile, whose reply fills the text views, gallery pager,
 * posts grid and follow button, and stores followed, isprivate and starts. The click handlers
 * later read those three fields to choose between Follow and UnFollow, the start-chat dialog and
 * the buy dialogs. Every network call goes through one Volley queue under the tag
 * "ProfileActivity", so onDestroy can cancel them together. Purchases run through mHelper with
 * request code 100, come back through onActivityResult and end in mPurchaseFinishedListener, while
 * free users also get Tapsell or Adivery ads chosen by the random adrnd drawn in onCreate.
 */
package com.zendetro.bodogap;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.adivery.sdk.Adivery;
import com.adivery.sdk.AdiveryNativeAdView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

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

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Start-chat confirmation dialog built in onSendMessageClick; kept in a field so
     * dismissStartDialog and handleStartResponse can close it after the start request returns.
     */
    private Dialog startDialog;
    /**
     * Created anew in purchase and released in onDestroy; onActivityResult, startPurchase and
     * ConsumePurchase all dereference it, so they depend on purchase having run first in this
     * activity instance.
     */
    private p00 mHelper;
    private ViewPager mImageViewPager;

    private TextView id_tv, fullname_tv,last_seen_tv,register_tv,work_tv,education_tv,height_tv,weight_tv,about_tv,followings_tv,followers_tv,posts_tv,nullTxt;
    private Button follow_btn,send_msg_btn;
    private ProgressBar follow_prrsbar;
    private ViewGroup private_lyt;
    private ImageView profile_iv;
    private PostsAdapter rcyclerAdapter;

    /**
     * Id of the profile being shown, read from the launching intent's "user2" extra. It is sent
     * with the profile request and passed on to the followings, followers and chat screens, and
     * the value "0" hides the settings button.
     */
    public String user2;
    private boolean usesocket=false;
    /**
     * Each request is kept in its own field so onDestroy can cancel it by reference, in addition
     * to the tag-based cancel.
     */
    private StringRequest stringRequestGetProfile,stringRequestFollow,stringRequestUnFollow,stringRequestSaveStart,stringRequestClearLastChats,stringRequestReportUser;
    private RequestQueue requestQueue;
    /**
     * Follow state from the last profile reply: 1 shows "following", 0 shows "requested", any
     * other value shows "follow". onFollowButtonClick unfollows on 0 or 1 and follows only on -1.
     */
    private int followed;
    /**
     * Chats already started, from the profile reply. onSendMessageClick subtracts it from the
     * level's quota, and a confirmed extra-chat purchase sets it back to 0.
     */
    private int starts=0;
    /**
     * Starts at 1, so until the first reply arrives the followings and followers lists stay
     * closed, because openFollowingsList and openFollowersList require 0.
     */
    private int isprivate=1;

    public int nlimit=0;

    /**
     * Plan picker inside the buy dialog, reassigned each time ShowBuyDlg builds a new dialog.
     */
    public  DiscreteScrollView ds_scrollView;

    private Button dialog_confirm_btn;
    /**
     * Kept in a field so the cancel button, the purchase selection and the rewarded-ad callback
     * can all dismiss the same dialog.
     */
    Dialog buyDialog;
    /**
     * Receives the purchase outcome. When result.a() is true, purchase.b is compared with known
     * product strings. "extrachat" clears the last chats on the server and returns early. Each
     * subscription product maps to a level, and the sub and nsub forms of the same length give the
     * same level, so nsub90 and sub90 both give 3. Any other string leaves the level unchanged but
     * still hides the private overlay and shows the success toast. A false result sets the stored
     * level to 0 whatever it was before.
     */
    m00 mPurchaseFinishedListener = (result, purchase) -> {
        boolean success = result.a() ? true : false;
        if (success) // here we got the purchased item
        {
            if (purchase.b.equals("extrachat")) {
                Toast.makeText(ProfileActivity.this, R.string.profile_act_pay_success, Toast.LENGTH_LONG).show();
                ClearLastChatsInServer(purchase);
                return;
            }

            String sku = purchase.b;
            switch (sku) {
                case "sub30":
                    Globals.setSubscriptionLevel(ProfileActivity.this,1);
                    break;
                case "sub60":
                    Globals.setSubscriptionLevel(ProfileActivity.this,2);
                    break;
                case "sub90":
                    Globals.setSubscriptionLevel(ProfileActivity.this,3);
                    break;
                case "sub180":
                    Globals.setSubscriptionLevel(ProfileActivity.this,4);
                    break;
                case "sub365":
                    Globals.setSubscriptionLevel(ProfileActivity.this,5);
                    break;
                case "nsub30":
                    Globals.setSubscriptionLevel(ProfileActivity.this,1);
                    break;
                case "nsub60":
                    Globals.setSubscriptionLevel(ProfileActivity.this,2);
                    break;
                case "nsub90":
                    Globals.setSubscriptionLevel(ProfileActivity.this,3);
                    break;
                case "nsub180":
                    Globals.setSubscriptionLevel(ProfileActivity.this,4);
                    break;
                case "nsub365":
                    Globals.setSubscriptionLevel(ProfileActivity.this,5);
                    break;
            }

            // Removes the private overlay as soon as a subscription is bought, before any profile
            // reload. The null check covers a layout without that view.
            ViewGroup private_lyt = ProfileActivity.this.findViewById(R.id.private_lyt);
            if(private_lyt!=null)
                private_lyt.setVisibility(View.GONE);
            Toast.makeText(ProfileActivity.this, R.string.profile_act_pay_success, Toast.LENGTH_LONG).show();
        } else {
            Globals.setSubscriptionLevel(ProfileActivity.this, 0);
            Toast.makeText(ProfileActivity.this, R.string.profile_act_pay_unsuccess, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Response id of the prepared Tapsell interstitial. It is set only when adrnd is 0 or 1 and
     * the request succeeds, and onBackPressed passes it to showInterstitialAd.
     */
    private String respid=null;
    /**
     * Reset in onOpened, set in onRewarded and read in onClosed, so only a reward earned during
     * the current showing opens the chat.
     */
    private boolean isRewardedTapsellAd=false;

    /**
     * Random value from 0 to 15, drawn once per onCreate. Values below 8 pick Tapsell for the
     * native and rewarded ads and 8 or more pick Adivery. In addition, 0 or 1 prepares a Tapsell
     * interstitial and 14 or 15 prepares an Adivery one, so each interstitial network has a 2 in
     * 16 chance.
     */
    private int adrnd=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        //Get values
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, user2 stays null and is passed unchanged to GetProfile and the other
            // screens.
            user2 = extras.getString("user2");
        }

        //request queue for entire page
        requestQueue = Volley.newRequestQueue(this);


        id_tv = findViewById(R.id.id_tv);
        fullname_tv = findViewById(R.id.fullname_tv);
        last_seen_tv = findViewById(R.id.last_seen_tv);
        register_tv = findViewById(R.id.register_tv);
        work_tv = findViewById(R.id.work_tv);
        education_tv = findViewById(R.id.education_tv);
        about_tv = findViewById(R.id.about_tv);
        height_tv = findViewById(R.id.height_tv);
        weight_tv = findViewById(R.id.weight_tv);
        send_msg_btn = findViewById(R.id.send_msg_btn);

        profile_iv = findViewById(R.id.profile_iv);

        followings_tv = findViewById(R.id.followings_tv);
        followers_tv = findViewById(R.id.followers_tv);
        posts_tv = findViewById(R.id.posts_tv);
        nullTxt = findViewById(R.id.nullTxt);
        follow_btn = findViewById(R.id.follow_btn);
        follow_prrsbar = findViewById(R.id.follow_prrsbar);
        private_lyt = findViewById(R.id.private_lyt);

        // Each info field shows a short toast naming what it holds when tapped.
        work_tv.setOnClickListener(v -> showWorkHint(v));
        education_tv.setOnClickListener(v -> showEducationHint(v));
        last_seen_tv.setOnClickListener(v -> showLastSeenHint(v));
        height_tv.setOnClickListener(v -> showHeightHint(v));
        weight_tv.setOnClickListener(v -> showWeightHint(v));
        register_tv.setOnClickListener(v -> showAgeHint(v));
        about_tv.setOnClickListener(v -> showAboutHint(v));

        //Posts
        RecyclerView rcyclerView=(RecyclerView)findViewById(R.id.recyclerView);
        // Fixed size means later adapter updates from GetProfile do not make the RecyclerView
        // re-measure itself. The grid has three columns and scrolls vertically.
        rcyclerView.setHasFixedSize(true);
        rcyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        // Empty arrays make the grid valid before the first reply. GetProfile later replaces the
        // adapter's posts, preUrl and videos fields and notifies it.
        JSONArray sstr = new JSONArray();
        JSONArray share = new JSONArray();
        rcyclerAdapter=new PostsAdapter(this, sstr, share);
        rcyclerView.setAdapter(rcyclerAdapter);

        View close_btn=findViewById(R.id.close_btn);
        close_btn.setOnClickListener(v -> onBackPressed());

        follow_btn.setOnClickListener(v -> onFollowButtonClick(v));
        View followings_lyt=findViewById(R.id.followings_lyt);
        followings_lyt.setOnClickListener(v -> openFollowingsList(v));

        View followers_lyt=findViewById(R.id.followers_lyt);
        followers_lyt.setOnClickListener(v -> openFollowersList(v));

        ImageButton settings_btn=findViewById(R.id.settings_btn);
        if(Globals.isNotEmpty(user2)){
            // A user2 of "0" hides the options menu entirely.
            if(user2.equals("0"))
            {
                settings_btn.setVisibility(View.GONE);
            }
        }
        settings_btn.setOnClickListener(v -> showOptionsMenu(v));
        // On the viewer's own profile the menu stays visible but disabled, so the report option
        // cannot be reached. The follow and message handlers repeat the same own-id check.
        if(Globals.getUserId(this)!=null){
            if(Globals.getUserId(this).equals(user2)){
                settings_btn.setEnabled(false);
            }    
        }

        mImageViewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_dots);
        // Links the dot indicator to the gallery pager, which gets its adapter in GetProfile.
        tabLayout.setupWithViewPager(mImageViewPager, false);
        send_msg_btn.setOnClickListener(v -> onSendMessageClick(v));

        //if not vip
        adrnd=new Random().nextInt(16);
        // Ads are requested only at subscription level 0.
        if(Globals.getSubscriptionLevel(ProfileActivity.this)==0) {
            if(adrnd<8)
            {
                ViewGroup adContainer = findViewById(R.id.adContainer);
                // The native ad is inflated into adContainer with the template layout. The
                // container becomes visible only when an ad arrives and is hidden again on a
                // request or show error.
                AdHolder adHolder = TapsellPlus.createAdHolder(this, adContainer, R.layout.native_ad_temp_1);
                TapsellPlus.requestNativeAd(this, "YOUR_TAPSELL_NATIVE_ZONE_ID", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        adContainer.setVisibility(View.VISIBLE);
                        TapsellPlus.showNativeAd(ProfileActivity.this, tapsellPlusAdModel.getResponseId(), adHolder, new AdShowListener() {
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
            }else
            {
                // Adivery branch: loads a native ad into its own view and prepares a rewarded ad.
                // The buy dialog's gift button later shows that rewarded ad through showRewardedAd
                // when adrnd is 8 or more.
                AdiveryNativeAdView nativeAdView = findViewById(R.id.native_ad_view);
                nativeAdView.setListener(new NativeAdCallback(nativeAdView));
                nativeAdView.loadAd("YOUR_ADIVERY_NATIVE_PLACEMENT_ID");

                Adivery.addPlacementListener("", new RewardedPlacementListener(this));
                Adivery.prepareRewardedAd(this, "");
            }

            // The interstitial is prepared here so onBackPressed can show it at once instead of
            // waiting for a request.
            if(adrnd==0 || adrnd==1) {
                TapsellPlus.requestInterstitialAd(this, "", new AdRequestCallback() {
                    @Override
                    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                        super.response(tapsellPlusAdModel);
                        respid=tapsellPlusAdModel.getResponseId();
                    }

                    @Override
                    public void error(String s) {
                    }
                });
            }else if(adrnd==14 || adrnd==15) {
                Adivery.prepareInterstitialAd(this, "");
            }
        }
        if(Globals.getSubscriptionLevel(ProfileActivity.this)==0) {
            // House ad from stored JSON, also shown to free users only.
            ShowMyAd();
        }
    }

       @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_host) == null) {
            if(adrnd==0 || adrnd==1) {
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
            }else if(adrnd==14 || adrnd==15) {
                // Adivery's interstitial is shown only if it finished loading by now; otherwise
                // the screen closes with no ad.
                if(Adivery.isLoaded("")) {
                    Adivery.showAd("");
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass on the activity result to the helper for handling
        if(requestCode== 100) {
            if (!mHelper.g(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(ProfileActivity.this, R.string.profile_act_pay_cancelled, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so counts and follow state are current after coming back from
        // the chat or list screens.
        GetProfile(user2);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll by tag drops every pending request of this screen, so no reply callback
        // touches views after destruction.
        if(requestQueue!=null)
            requestQueue.cancelAll("ProfileActivity");
        if (stringRequestReportUser != null)
            stringRequestReportUser.cancel();
        if (stringRequestGetProfile != null)
            stringRequestGetProfile.cancel();
        if (stringRequestFollow != null)
            stringRequestFollow.cancel();
        if (stringRequestUnFollow != null)
            stringRequestUnFollow.cancel();
        if (stringRequestSaveStart != null)
            stringRequestSaveStart.cancel();
        if (stringRequestClearLastChats != null)
            stringRequestClearLastChats.cancel();



        // Releases the helper and clears the field, so later purchase callbacks find mHelper null.
        if (mHelper != null) mHelper.e();
        mHelper = null;
    }

    /**
     * Reads the JSON from Globals.getMyAds, which holds parallel arrays: index i of myads_img,
     * myads_dsc, myads_btn and myads_lnk describes the ad placed at myads_plc[i]. The first entry
     * placed on "profile" fills and shows myad_lyt. If none matches, a key is missing or an array
     * is shorter than myads_plc, the JSONException is swallowed and the layout keeps its current
     * state.
     */
    private void ShowMyAd(){
        String myads_gdt=Globals.getMyAds(this);
        if(Globals.isNotEmpty(myads_gdt)) {
            ViewGroup myad_lyt=findViewById(R.id.myad_lyt);
            ImageView myad_img=findViewById(R.id.myad_img);
            TextView myad_tv=findViewById(R.id.myad_tv);
            TextView myad_btn=findViewById(R.id.myad_btn);
            try {
                JSONObject jsondata = new JSONObject(myads_gdt);
                JSONArray myads_img = jsondata.getJSONArray("myads_img");
                JSONArray myads_dsc = jsondata.getJSONArray("myads_dsc");
                JSONArray myads_btn = jsondata.getJSONArray("myads_btn");
                JSONArray myads_lnk = jsondata.getJSONArray("myads_lnk");
                JSONArray myads_plc = jsondata.getJSONArray("myads_plc");

                for(int i = 0; i < myads_plc.length(); i++){
                    if(myads_plc.getString(i).equals("profile")){
                        Glide.with(this).load(myads_img.getString(i)).into(myad_img);
                        myad_tv.setText(myads_dsc.getString(i));
                        myad_btn.setText(myads_btn.getString(i));
                        // Copied into an effectively final local so the click lambda captures this
                        // entry's link.
                        String ad_lnk=myads_lnk.getString(i);
                        myad_btn.setOnClickListener(v -> openAdLink(ad_lnk,v));
                        myad_lyt.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
    /**
     * Hands the link to whichever app handles ACTION_VIEW for that URI.
     */
    private void openAdLink(String lnk,View v){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(lnk));
        startActivity(i);
    }

    /**
     * Requests user2's profile and on success fills the whole screen from the JSON reply. Every
     * key is read with a getter that throws if the key is missing or has the wrong type, so one
     * bad field stops the rest of the update and shows the error toast. Success, parse failure and
     * network failure all end by showing follow_btn and hiding its progress bar, which undoes what
     * Follow and UnFollow set.
     */
    final void GetProfile(String user2){
        stringRequestGetProfile=new ProfileRequest(this,
                response -> {
                    // The raw reply is stored in the public sresponse field before parsing, so it
                    // is set even when parsing fails.
                    sresponse=response;
                    JSONArray sstr,share;
                    try {
                        JSONObject jsondata = new JSONObject(response);
                        String uid = jsondata.getString("uid");
                        String uname = jsondata.getString("name");
                        String gender = jsondata.getString("gender");
                        String age = jsondata.getString("age");
                        String city = jsondata.getString("city");
                        String work = jsondata.getString("work");
                        String education = jsondata.getString("education");
                        String pinf = jsondata.getString("about");
                        String height = jsondata.getString("height");
                        String weight = jsondata.getString("weight");

                        int rgseconds = jsondata.getInt("rgseconds");
                        int onseconds = jsondata.getInt("onseconds");
                        share=jsondata.getJSONArray("gallery");
                        String profile=jsondata.getString("profile");
                        String followings=jsondata.getString("followings");
                        String followers=jsondata.getString("followers");
                        sstr=jsondata.getJSONArray("posts");
                        String preurl=jsondata.getString("preurl");
                        JSONArray ssvideo=jsondata.getJSONArray("videos");
                        followed=jsondata.getInt("followed");
                        isprivate=jsondata.getInt("isprivate");
                        starts=jsondata.getInt("starts");
                        boolean allowed=jsondata.getBoolean("allowed");
                        String nposts=jsondata.getString("nposts");
                        usesocket=jsondata.getBoolean("usesocket");

                        // A session refused by the server clears the login info and starts the
                        // login screen with task-clearing flags. The method does not return here,
                        // so the views below are still filled from this reply.
                        if(!allowed) {
                            Globals.setLoginInfo(ProfileActivity.this, null);
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        send_msg_btn.setEnabled(true);

                        //Gallery
                        if(share.length()==0){
                            findViewById(R.id.noimg_lyt).setVisibility(View.VISIBLE);
                        }
                        // Each gallery entry is a relative path appended to the media base URL
                        // from Globals.
                        String[] images=new String[share.length()];
                        for(int i = 0; i < share.length(); i++){
                            images[i]= Globals.getMediaBaseUrl(this)+share.getString(i);
                        }


                        // Builds the header from the name, or the generic user label, then the
                        // gender label for "m" or "f", then age and city each preceded by the
                        // spacer. Empty parts are skipped, so a user with only a name and a city
                        // gets name, spacer, city.
                        String PersMSG="";
                        //profile display info
                        if(Globals.isNotEmpty(uname)){PersMSG+=uname;}
                        else{PersMSG+=getString(R.string.profile_act_user);}
                        if(Globals.isNotEmpty(gender)){
                            if(gender.equals("m")){PersMSG+=getString(R.string.profile_act_male);}
                            else if(gender.equals("f")){PersMSG+=getString(R.string.profile_act_female);}
                        }
                        if(Globals.isNotEmpty(age)){
                            PersMSG+= getString(R.string.glob_nameagecity_spacer) +age;
                        }
                        if(Globals.isNotEmpty(city)){
                            PersMSG+=getString(R.string.glob_nameagecity_spacer) +city;
                        }

                        // A char plus a String concatenates to a String, so this shows "@"
                        // followed by uid.
                        id_tv.setText('@' + uid);
                        fullname_tv.setText(PersMSG);
                        // rgseconds is cut into whole days. Under 1 day the one-day label is used,
                        // under 30 days whole days, under 365 days 30-day months, and after that
                        // 365-day years. For example, 90000 s is 1 day; 5184000 s is 60 days,
                        // which gives 2 months; and 40000000 s is 462 days, which gives 1 year.
                        if(Globals.isNotEmpty(String.valueOf(rgseconds))) {
                            int rday = rgseconds / 86400;
                            String dayStr;
                            if (rday < 1) {
                                dayStr = getString(R.string.srvrtime_one_day);
                            } else if (rday < 30) {
                                dayStr = rday + " " + getString(R.string.srvrtime_day);
                                if (rday > 1) {
                                    // The plural is made by appending s to the unit label only
                                    // when the count is above 1 and the device language is "en";
                                    // other languages use the label unchanged.
                                    if (Locale.getDefault().getLanguage().equals("en")) {
                                        dayStr = dayStr.replace(getString(R.string.srvrtime_day), getString(R.string.srvrtime_day) + 's');
                                    }
                                }
                            } else if (rday < 365) {
                                dayStr = (rday / 30) + " " + getString(R.string.srvrtime_month);
                                if ((rday / 30) > 1) {
                                    if (Locale.getDefault().getLanguage().equals("en")) {
                                        dayStr = dayStr.replace(getString(R.string.srvrtime_month), getString(R.string.srvrtime_month) + 's');
                                    }
                                }
                            } else {
                                dayStr = (rday / 365) + " " + getString(R.string.srvrtime_year);
                                if ((rday / 365) > 1) {
                                    if (Locale.getDefault().getLanguage().equals("en")) {
                                        dayStr = dayStr.replace(getString(R.string.srvrtime_year), getString(R.string.srvrtime_year) + 's');
                                    }
                                }
                            }
                            register_tv.setText(dayStr);
                        }else{
                            register_tv.setText("…");
                        }

                        if(Globals.isNotEmpty(String.valueOf(onseconds))) {
                            // onseconds is counted in 5-minute steps of 300 s. Under one step
                            // shows the online label; under 12 steps shows steps × 5 minutes;
                            // under 288 steps whole hours (steps / 12); under 8640 steps whole
                            // days (steps / 288); under 103680 steps 30-day months (steps / 8640);
                            // beyond that the long-ago label. For example, 4000 s is 13 steps, so
                            // it shows 1 hour ago, while 900 s is 3 steps and shows 15 minutes
                            // ago.
                            int onlineseconds=Integer.parseInt(String.valueOf(onseconds)); //(last_seen)
                            int onlineTime = onlineseconds / 300;
                            String onlineTimeStr;
                            if (onlineTime < 1) {
                                onlineTimeStr = getString(R.string.srvrtime_online);
                            } else {
                                if (onlineTime < 12) {
                                    onlineTimeStr = (onlineTime * 5) + " " + getString(R.string.srvrtime_minute_ago);
                                    // The minute branch always pluralizes, since the smallest
                                    // value it can show is 5.
                                    if (Locale.getDefault().getLanguage().equals("en")) {
                                        onlineTimeStr = onlineTimeStr.replace(getString(R.string.srvrtime_minute), getString(R.string.srvrtime_minute) + 's');
                                    }
                                } else if (onlineTime < 288) {
                                    onlineTimeStr = (onlineTime / 12) + " " + getString(R.string.srvrtime_hour_ago);
                                    if ((onlineTime / 12) > 1) {
                                        if (Locale.getDefault().getLanguage().equals("en")) {
                                            onlineTimeStr = onlineTimeStr.replace(getString(R.string.srvrtime_hour), getString(R.string.srvrtime_hour) + 's');
                                        }
                                    }
                                } else if (onlineTime < 8640) {
                                    onlineTimeStr = (onlineTime / 288) + " " + getString(R.string.srvrtime_day_ago);
                                    if ((onlineTime / 288) > 1) {
                                        if (Locale.getDefault().getLanguage().equals("en")) {
                                            onlineTimeStr = onlineTimeStr.replace(getString(R.string.srvrtime_day), getString(R.string.srvrtime_day) + 's');
                                        }
                                    }
                                } else if (onlineTime < 103680) {
                                    onlineTimeStr = (onlineTime / 8640) + " " + getString(R.string.srvrtime_month_ago);
                                    if ((onlineTime / 8640) > 1) {
                                        if (Locale.getDefault().getLanguage().equals("en")) {
                                            onlineTimeStr = onlineTimeStr.replace(getString(R.string.srvrtime_month), getString(R.string.srvrtime_month) + 's');
                                        }
                                    }
                                } else {
                                    onlineTimeStr = getString(R.string.srvrtime_long_time_ago);
                                }
                            }
                            last_seen_tv.setText(onlineTimeStr);
                        }else{
                            last_seen_tv.setText("…");
                        }

                        // Empty fields show an ellipsis, and height and weight get "cm" and "kg"
                        // appended.
                        if(Globals.isNotEmpty(work)){work_tv.setText(work);}else{work_tv.setText("…");}
                        if(Globals.isNotEmpty(education)){education_tv.setText(education);}else{education_tv.setText("…");}
                        if(Globals.isNotEmpty(pinf)){about_tv.setText(pinf);}else{about_tv.setText("…");}
                        if(Globals.isNotEmpty(height)){
                            height_tv.setText(height+" cm");}else{height_tv.setText("…");
                        }
                        if(Globals.isNotEmpty(weight)){
                            weight_tv.setText(weight+" kg");
                        }else{weight_tv.setText("…");
                        }

                        // Both the following (1) and requested (0) states use the gray outline;
                        // every other value gets the blue follow style.
                        if (followed==1) {
                            follow_btn.setText(getString(R.string.profile_act_following));
                            follow_btn.setBackgroundResource(R.drawable.gray_outline_shape);
                            follow_btn.setTextColor(Color.GRAY);
                        } else if (followed==0) {
                            follow_btn.setText(getString(R.string.profile_act_frequested));
                            follow_btn.setBackgroundResource(R.drawable.gray_outline_shape);
                            follow_btn.setTextColor(Color.GRAY);
                        } else {
                            follow_btn.setText(getString(R.string.profile_act_follow));
                            follow_btn.setBackgroundResource(R.drawable.blue_sqr_btn_shape);
                            follow_btn.setTextColor(Color.WHITE);
                        }


                        // A new pager adapter is installed on each load. With more than one image
                        // the pager opens on index 1, the second image.
                        mImageViewPager.setAdapter(new ImagePagerAdapter(this,images));
                        if(images.length>1) {
                            mImageViewPager.setCurrentItem(1);
                        }

                        // Tapping the avatar opens the gallery only when the reply had at least
                        // one image.
                        if(images.length>0)
                        {
                            profile_iv.setOnClickListener(v -> openGallery(images,v));
                        }


                        // When isprivate is 1 the private overlay is shown and nullTxt is left
                        // untouched. Otherwise the overlay is hidden and nullTxt appears only when
                        // there are no posts. The posts go to the adapter in both cases.
                        if(isprivate==1){
                            private_lyt.setVisibility(View.VISIBLE);
                        }else{
                            private_lyt.setVisibility(View.GONE);

                            if(sstr.length()==0){
                                nullTxt.setVisibility(View.VISIBLE);
                            }else{
                                nullTxt.setVisibility(View.GONE);
                            }
                        }
                        //Posts
                        rcyclerAdapter.posts=sstr;
                        rcyclerAdapter.preUrl=preurl;
                        rcyclerAdapter.videos=ssvideo;
                        rcyclerAdapter.notifyDataSetChanged();

                        // Empty counts fall back to "0"; nposts is shown as received.
                        if(Globals.isNotEmpty(followings)) {
                            followings_tv.setText(followings);
                        }else{
                            followings_tv.setText("0");
                        }
                        if(Globals.isNotEmpty(followers)) {
                            followers_tv.setText(followers);
                        }else{
                            followers_tv.setText("0");
                        }
                        posts_tv.setText(nposts);

                        if(Globals.isNotEmpty(profile)) {
                            String profuri = Globals.getMediaBaseUrl(this) + profile;
                            // The placeholder colour is the colour resource named pclr0, found by
                            // name at run time, and the loaded avatar is cropped to a circle.
                            ColorDrawable imgclr = new ColorDrawable(getColor(getResources().getIdentifier("pclr"+0, "color",getPackageName())));
                            Glide.with(this).load(profuri).placeholder(imgclr).circleCrop().into(profile_iv);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
                    }
                    follow_btn.setVisibility(View.VISIBLE);
                    follow_prrsbar.setVisibility(View.INVISIBLE);
                },
                error -> {
                    Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
                    follow_btn.setVisibility(View.VISIBLE);
                    follow_prrsbar.setVisibility(View.INVISIBLE);
                },user2);
        // 10-second timeout and no retries, the same policy the follow, unfollow, start and report
        // requests use.
        stringRequestGetProfile.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what onDestroy's cancelAll matches.
        stringRequestGetProfile.setTag("ProfileActivity");
        requestQueue.add(stringRequestGetProfile);
    }

    public String sresponse;
    private void showWorkHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_work, Toast.LENGTH_SHORT).show();
    }
    private void showEducationHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_education, Toast.LENGTH_SHORT).show();
    }

    private void showLastSeenHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_last_activity, Toast.LENGTH_SHORT).show();
    }
    private void showHeightHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_height, Toast.LENGTH_SHORT).show();
    }
    private void showWeightHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_weight, Toast.LENGTH_SHORT).show();
    }
    private void showAgeHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_bodochat_age, Toast.LENGTH_SHORT).show();
    }
    private void showAboutHint(View view){
        Toast.makeText(ProfileActivity.this, R.string.profile_act_about_user, Toast.LENGTH_SHORT).show();
    }

    /**
     * Refuses on the viewer's own profile. Otherwise the last loaded followed value decides: 0 or
     * 1 sends UnFollow, -1 sends Follow, and any other value does nothing, for example before the
     * first reply when followed is still 0 by default and so unfollows.
     */
    private void onFollowButtonClick(View v){
        if(Globals.getUserId(ProfileActivity.this)!=null){
            if(Globals.getUserId(ProfileActivity.this).equals(user2)){
                Toast.makeText(ProfileActivity.this, R.string.profile_act_cant_follow_yourself, Toast.LENGTH_LONG).show();
                return;
            }
        }

        boolean unfollow=false;
        if(followed==0){unfollow=true;}
        if(followed==1){unfollow=true;}
        if(unfollow){
            UnFollow();
        }else if(followed==-1){
            Follow();
        }
    }

    private boolean IsValidReport(){
        return true;
    }

    /**
     * Remaining chats are the quota minus starts. The quota is 3 at level 0 and 20, 40, 60, 80,
     * 100 or 10 for levels 1 to 6; any other level keeps 3 without subtracting. A free user with
     * starts 2 has 1 left and gets the start dialog, while level 2 with starts 45 has -5 and gets
     * the extra-chat dialog. When chats remain but the profile is private, unfollowed and the
     * viewer is free, the subscription-only buy dialog replaces the start dialog.
     */
    private void onSendMessageClick(View v){
        if(Globals.getUserId(this)!=null){
            if(Globals.getUserId(this).equals(user2)){
                Toast.makeText(ProfileActivity.this, R.string.profile_act_cant_message_yourself, Toast.LENGTH_LONG).show();
                return;
            }
        }

        int remainingchat=3;
        if(Globals.getSubscriptionLevel(this)==0){
            remainingchat=3-starts;
        }else if(Globals.getSubscriptionLevel(this)>0) {
            switch (Globals.getSubscriptionLevel(this))
            {
                case 1:
                    remainingchat=20-starts;
                    break;
                case 2:
                    remainingchat=40-starts;
                    break;
                case 3:
                    remainingchat=60-starts;
                    break;
                case 4:
                    remainingchat=80-starts;
                    break;
                case 5:
                    remainingchat=100-starts;
                    break;
                case 6:
                    remainingchat=10-starts;
                    break;
            }
        }
        if(remainingchat>0) {
            if(isprivate==1 && Globals.getSubscriptionLevel(this)==0 && followed!=1){
                //only sub
                ShowBuyDlg(true);
            }else {
                // Clears the gift-video flag through Globals before each start dialog is shown.
                Globals.setShowedGiftVideo(this, false);

                startDialog = new Dialog(this, R.style.dialogAnim);
                startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (startDialog.getWindow() != null)
                    startDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                startDialog.setContentView(R.layout.dialog_start);
                // Message is the first label, a space, the remaining count, a space, then the
                // second label.
                String RemaingChatString = getString(R.string.profile_act_with_start1) + ' ' + remainingchat + ' ' + getString(R.string.profile_act_with_start2);
                TextView star_descr_tv = startDialog.findViewById(R.id.dialog_tv);
                star_descr_tv.setText(RemaingChatString);
                View cancel_btn = startDialog.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(v2 -> dismissStartDialog(v2));
                dialog_confirm_btn = startDialog.findViewById(R.id.confirm_btn);
                // Confirming sends the start request; the dialog stays open until
                // handleStartResponse closes it on success.
                dialog_confirm_btn.setOnClickListener(v2 -> onStartButtonClick(v2));
                startDialog.show();
            }
        }else {
            if(Globals.getSubscriptionLevel(this)==0){
                ShowBuyDlg(false);
            }else if(Globals.getSubscriptionLevel(this)!=0){
                ShowBuyExtraDlg();
            }
        }
    }
    private void dismissStartDialog(View v){
        startDialog.dismiss();
    }

    private void onStartButtonClick(View v){
        SaveStart();
    }

    /**
     * Replaces fragment_host with GalleryFragment opened at item 0 and adds it to the back stack
     * under "bck". Back then closes the gallery first, and onBackPressed sees the host occupied
     * and shows no interstitial.
     */
    private void openGallery(String[] images,View v){
        Bundle bundle = new Bundle();
        bundle.putInt("item", 0);
        bundle.putStringArray("img_array",images);
        getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .replace(R.id.fragment_host, GalleryFragment.class, bundle)
                .addToBackStack("bck").commit();
    }

    /**
     * Hides the confirm button while the request runs so it cannot be sent twice;
     * handleStartResponse and handleStartError show it again.
     */
    private void SaveStart(){
        if(dialog_confirm_btn!=null)
            dialog_confirm_btn.setVisibility(View.GONE);

        // the char argument selects the save-start variant of FollowRequest
        stringRequestSaveStart=new FollowRequest(this,
                response -> {
                    handleStartResponse(response);
                },
                error -> {
                    handleStartError(error);
                }, '\0');
        stringRequestSaveStart.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestSaveStart.setTag("ProfileActivity");
        requestQueue.add(stringRequestSaveStart);
    }


    /**
     * Swaps the button for the progress bar. A successful reply reloads the profile, whose
     * callbacks restore the button with its new label.
     */
    private void Follow(){
        follow_btn.setVisibility(View.INVISIBLE);
        follow_prrsbar.setVisibility(View.VISIBLE);

        stringRequestFollow=new FollowRequest(this,
                response -> {
                    handleFollowResponse(response);
                },
                error -> {
                    handleFollowError(error);
                });
        stringRequestFollow.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestFollow.setTag("ProfileActivity");
        requestQueue.add(stringRequestFollow);
    }

    private void UnFollow(){
        follow_btn.setVisibility(View.INVISIBLE);
        follow_prrsbar.setVisibility(View.VISIBLE);
        // the byte argument selects the unfollow variant of FollowRequest
        stringRequestUnFollow=new FollowRequest(this,
                response -> {
                    handleUnFollowResponse(response);
                },
                error -> {
                    handleUnFollowError(error);
                }, (byte) 0);
        stringRequestUnFollow.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestUnFollow.setTag("ProfileActivity");
        requestQueue.add(stringRequestUnFollow);
    }
    /**
     * Runs after an extrachat purchase succeeds. It shows a wait dialog and sends the purchase to
     * the server with up to 2 retries, more than the other requests. handleClearChatsResponse
     * consumes the purchase only after the server confirms.
     */
    private void ClearLastChatsInServer(ll0 purchase){
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.followers_act_wait));
        progressDialog.show();
        stringRequestClearLastChats = new ServerRequest(
                this,
                response -> {
                    handleClearChatsResponse(purchase,progressDialog, response);
                },
                error -> {
                    handleClearChatsError(progressDialog, error);
                }, purchase);
        stringRequestClearLastChats.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestClearLastChats.setTag("ProfileActivity");
        requestQueue.add(stringRequestClearLastChats);
    }
    /**
     * Sends the report text as the reason; a successful reply closes this screen in
     * handleReportResponse.
     */
    private void ReportUser(String reason){
        // the byte argument selects the report variant of ProfileRequest
        stringRequestReportUser=new ProfileRequest(this,
                response -> {
                    handleReportResponse(response);
                },
                error -> {
                    handleReportError(error);
                }, reason, (byte) 0);
        stringRequestReportUser.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestReportUser.setTag("ProfileActivity");
        requestQueue.add(stringRequestReportUser);

    }



    /**
     * status true opens NewChatActivity for user2 and closes the start dialog; status false shows
     * the text Globals.getServerMessage gives for stnum. allowed false starts the login screen but
     * does not stop the status handling. The confirm button is shown again in every case,
     * including parse errors.
     */
    private void handleStartResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean status = jObj.getBoolean("status");
            boolean allowed = jObj.getBoolean("allowed");
            int msgnum = jObj.getInt("stnum");

            String srvmsg = Globals.getServerMessage(this, msgnum);

            if (!allowed) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            if (status) {
                    Intent intent = new Intent(ProfileActivity.this, NewChatActivity.class);
                    intent.putExtra("user2", user2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    if (startDialog != null)
                        startDialog.dismiss();
            } else {
                Toast.makeText(ProfileActivity.this, srvmsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
        }
        if(dialog_confirm_btn!=null)
            dialog_confirm_btn.setVisibility(View.VISIBLE);
    }
    private void handleStartError(VolleyError error) {
        Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
        if(dialog_confirm_btn!=null)
            dialog_confirm_btn.setVisibility(View.VISIBLE);
    }

    /**
     * On success the purchase is consumed and starts is set to 0 locally, so the next message tap
     * counts the full quota without a reload. The catch takes any Exception thrown in the block,
     * including one from ConsumePurchase, and still dismisses the progress dialog.
     */
    private void handleClearChatsResponse(ll0 purchase,ProgressDialog progressDialog,String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean status = jObj.getBoolean("status");
            boolean allowed=jObj.getBoolean("allowed");
            if(!allowed) {
                Globals.setLoginInfo(ProfileActivity.this,null);
                Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            if (status) {
                ConsumePurchase(purchase);
                starts=0;
                Toast.makeText(ProfileActivity.this, getString(R.string.srvrmsg_num_1), Toast.LENGTH_SHORT).show();
            }

            else
                Toast.makeText(ProfileActivity.this, getString(R.string.editinfo_act_error), Toast.LENGTH_LONG).show();
            // The wait dialog closes after both the success and failure toasts.
            progressDialog.dismiss();

        } catch (Exception e) {
            progressDialog.dismiss();
            Toast.makeText(ProfileActivity.this, R.string.editinfo_act_error_try, Toast.LENGTH_LONG).show();
        }
    }
    private void handleClearChatsError(ProgressDialog progressDialog, VolleyError error) {
        progressDialog.dismiss();
        Toast.makeText(ProfileActivity.this, R.string.editinfo_act_error_try, Toast.LENGTH_LONG).show();
    }

    /**
     * Success reloads the profile, which also restores the follow button; failure shows the server
     * message for stnum.
     */
    private void handleFollowResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean status = jObj.getBoolean("status");
            int msgnum = jObj.getInt("stnum");
            String srvmsg = Globals.getServerMessage(this, msgnum);
            boolean allowed = jObj.getBoolean("allowed");
            // Only CLEAR_TOP is set here, unlike the profile handler, which also clears the task
            // and starts a new one.
            if (!allowed) {
                Globals.setLoginInfo(ProfileActivity.this, null);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            if (status) {
                GetProfile(user2);
            } else {
                Toast.makeText(ProfileActivity.this, srvmsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
        }
    }
    private void handleFollowError(VolleyError error) {
        Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
    }

    /**
     * Same flow as handleFollowResponse: success reloads the profile and failure shows the server
     * message.
     */
    private void handleUnFollowResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean status = jObj.getBoolean("status");
            int msgnum = jObj.getInt("stnum");
            String srvmsg = Globals.getServerMessage(this, msgnum);

            boolean allowed = jObj.getBoolean("allowed");
            if (!allowed) {
                Globals.setLoginInfo(ProfileActivity.this, null);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            if (status) {
                GetProfile(user2);
            } else {
                Toast.makeText(ProfileActivity.this, srvmsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
        }

    }
    private void handleUnFollowError(VolleyError error) {
        Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
    }


    /**
     * A successful report closes this profile screen; failure leaves it open with an error toast.
     */
    private void handleReportResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            boolean status = jObj.getBoolean("status");

            boolean allowed = jObj.getBoolean("allowed");
            if (!allowed) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            if (status) {
                Toast.makeText(ProfileActivity.this, getString(R.string.profile_act_done), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ProfileActivity.this, getString(R.string.profile_act_err), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
        }
    }
    private void handleReportError(VolleyError error) {
        Toast.makeText(ProfileActivity.this, R.string.profile_act_error_try, Toast.LENGTH_LONG).show();
    }

    /**
     * Both lists open only for profiles loaded as not private, that is isprivate of 0.
     */
    private void openFollowingsList(View v){
        if(isprivate==0)
        {
            Intent intent = new Intent(this, UserFollowingsActivity.class);
            intent.putExtra("user2", user2);
            startActivity(intent);
        }
    }
    private void openFollowersList(View v){
        if(isprivate==0) {
            Intent intent = new Intent(this, UserFollowersActivity.class);
            intent.putExtra("user2", user2);
            startActivity(intent);
        }
    }
    /**
     * Only the report item is handled: it opens a dialog whose confirm button sends the trimmed
     * text as the reason. The listener returns false for every item, so no click is reported as
     * consumed.
     */
    private void showOptionsMenu(View v) {
        PopupMenu popup = new PopupMenu(ProfileActivity.this, v);
        popup.getMenuInflater().inflate(R.menu.profile_options_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_report) {
                Dialog reportDialog = new Dialog(ProfileActivity.this, R.style.dialogAnim);
                reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (reportDialog.getWindow() != null)
                    reportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                reportDialog.setContentView(R.layout.dialog_report_user);

                EditText edtxt= reportDialog.findViewById(R.id.report_edtxt);
                View cancel_btn = reportDialog.findViewById(R.id.cancel_btn);
                cancel_btn.setOnClickListener(v2 -> dismissDialog(reportDialog, v2));

                View confirm_btn = reportDialog.findViewById(R.id.confirm_btn);
                confirm_btn.setOnClickListener(v2 -> submitReport(edtxt,reportDialog, v2));

                reportDialog.show();
                
            }
            return false;
        });
        popup.show();
    }
    private static void dismissDialog(Dialog dialog,View view){
        dialog.dismiss();
    }
    /**
     * The dialog is dismissed before the request is sent, so a failed report needs the menu opened
     * again.
     */
    private  void submitReport(EditText edtxt, Dialog reportDialog, View view){
        String reason= edtxt.getText().toString().trim();
        if (IsValidReport()) {
            reportDialog.dismiss();
            ReportUser(reason);
        }
    }

    //Start Buy
    private void ShowBuyDlg(boolean bdlg_Sub_needed){
        buyDialog = new Dialog(this, R.style.dialogAnim);
        buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (buyDialog.getWindow() != null)
            buyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        buyDialog.setContentView(R.layout.dialog_buy);

        Button confirm_btn = buyDialog.findViewById(R.id.confirm_btn);

        // read but not used here
        SimpleCache mediaCache = Globals.mediaCache;
        SharedPreferences shPref = getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE);
        boolean IsShowedGiftVideo = shPref.getBoolean("IsShowedGiftVideo", false);
        if(IsShowedGiftVideo){
            buyDialog.findViewById(R.id.gift_chat_btn).setVisibility(View.INVISIBLE);
        }else {
            buyDialog.findViewById(R.id.gift_chat_btn).setVisibility(View.VISIBLE);
        }

        ds_scrollView = buyDialog.findViewById(R.id.picker);

        // Wraps the plan adapter so the picker scrolls endlessly; getRealCurrentPosition maps back
        // to the plan index.
        InfiniteScrollAdapter infiniteAdapter = InfiniteScrollAdapter.wrap(new SubscriptionPlanAdapter(this));

        ds_scrollView.setAdapter(infiniteAdapter);
        ds_scrollView.setSlideOnFling(true);
        ds_scrollView.setItemTransitionTimeMillis(100);
        ds_scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        // Relabels the confirm button each time the centred plan changes.
        ds_scrollView.addOnItemChangedListener(((viewHolder, newPosition) -> {
            updateBuyButtonText(infiniteAdapter, confirm_btn, viewHolder, newPosition);
        }));
        // Opens the picker at wrapper position 3.
        ds_scrollView.scrollToPosition(3);

        if (bdlg_Sub_needed) {
            TextView dialog_tv=(TextView)buyDialog.findViewById(R.id.dialog_tv);
            dialog_tv.setText(getString(R.string.profile_act_private_need_sub));
            buyDialog.findViewById(R.id.gift_chat_btn).setVisibility(View.GONE);
        }


        buyDialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismissBuyDialog(v));
        confirm_btn.setOnClickListener(v -> purchaseSelectedSubscription(infiniteAdapter,v));
        buyDialog.findViewById(R.id.gift_chat_btn).setOnClickListener(v -> showRewardedAd(v));
        buyDialog.show();
    }

    /**
     * Positions 0 to 4 set the labels for the 30, 60, 90, 180 and 365 plans.
     * purchaseSelectedSubscription uses the same order, so changing one switch without the other
     * would label one plan and buy another.
     */
    private void updateBuyButtonText(InfiniteScrollAdapter adapter, Button confirm_btn, RecyclerView.ViewHolder viewHolder, int newPosition){
        int realPosition = adapter.getRealCurrentPosition();
        switch (realPosition) {
            case 0:
                confirm_btn.setText(getString(R.string.profile_act_buy_sub30));
                break;
            case 1:
                confirm_btn.setText(getString(R.string.profile_act_buy_sub60));
                break;
            case 2:
                confirm_btn.setText(getString(R.string.profile_act_buy_sub90));
                break;
            case 3:
                confirm_btn.setText(getString(R.string.profile_act_buy_sub180));
                break;
            case 4:
                confirm_btn.setText(getString(R.string.profile_act_buy_sub365));
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses first, then maps the centred plan to its nsub product. Any position outside 0 to 4
     * buys nothing.
     */
    private void purchaseSelectedSubscription(InfiniteScrollAdapter adapter, View v){
        buyDialog.dismiss();
        int realPosition = adapter.getRealCurrentPosition();
        switch (realPosition) {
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
            default:
                break;
        }
    }

    /**
     * Stops with a message if the market app's package is absent. Otherwise a new mHelper is
     * created and mHelper.m is given a callback that continues in startPurchase, where the
     * purchase itself is launched.
     */
    public void purchase(String inapp_sku){
        if (!marketIsInstalled()) {
            Toast.makeText(ProfileActivity.this, getMarketNotInstalledMsg(), Toast.LENGTH_LONG).show();
            return;
        }
        mHelper = new p00(ProfileActivity.this);

        mHelper.m(result -> startPurchase(inapp_sku, result));
    }
    /**
     * When result.a() is true, mHelper.h is called with the product, request code 100 (matched in
     * onActivityResult), the finish listener and a payload of "PayForProfile:" plus the viewer's
     * id; otherwise a retry toast is shown.
     */
    private void startPurchase(String inapp_sku, q00 result){
        if (result.a()) {
            mHelper.h(this,inapp_sku, 100, mPurchaseFinishedListener , "PayForProfile:" + Globals.getUserId(this) );
        } else {
            Toast.makeText(ProfileActivity.this, R.string.profile_act_errtry, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * adrnd below 8 requests a Tapsell rewarded video behind a wait dialog and shows it once it
     * arrives. With 8 or more, the Adivery rewarded ad prepared in onCreate is shown if loaded,
     * else a try-later toast appears, and what follows an Adivery reward is left to
     * RewardedPlacementListener.
     */
    private void showRewardedAd(View v){
        if(adrnd<8) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.profile_act_wait));
            progressDialog.show();

            TapsellPlus.requestRewardedVideoAd(ProfileActivity.this, "", new AdRequestCallback() {
                @Override
                public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.response(tapsellPlusAdModel);
                    progressDialog.dismiss();
                    TapsellPlus.showRewardedVideoAd(ProfileActivity.this, tapsellPlusAdModel.getResponseId(), new AdShowListener() {
                        @Override
                        public void onRewarded(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onRewarded(tapsellPlusAdModel);
                            isRewardedTapsellAd = true;
                        }

                        @Override
                        public void onClosed(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onClosed(tapsellPlusAdModel);
                            // Only a rewarded showing opens the chat with user2, closes the buy
                            // dialog and records through Globals that the gift video was used;
                            // closing early shows the watch-fully toast.
                            if (isRewardedTapsellAd) {
                                Intent intent = new Intent(ProfileActivity.this, NewChatActivity.class);
                                intent.putExtra("user2", user2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                buyDialog.dismiss();
                                Globals.setShowedGiftVideo(ProfileActivity.this, true);
                            } else {
                                Toast.makeText(ProfileActivity.this, R.string.profile_act_need_full_ad, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                            super.onError(tapsellPlusErrorModel);
                            Toast.makeText(ProfileActivity.this, R.string.profile_act_errtry, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onOpened(tapsellPlusAdModel);
                            isRewardedTapsellAd = false;
                        }

                    });
                }

                @Override
                public void error(String s) {
                    progressDialog.dismiss();
                }
            });
        }else{
            if(Adivery.isLoaded("")) {

                Adivery.showAd("");
            }else{
                Toast.makeText(ProfileActivity.this, R.string.tryagainlater, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void dismissBuyDialog(View v){
        buyDialog.dismiss();
    }

    /**
     * Appends the current level's quota to tv1, using the same numbers as onSendMessageClick: 20,
     * 40, 60, 80 and 100 for levels 1 to 5 and 10 for level 6. Other levels append nothing.
     */
    private void ShowBuyExtraDlg(){
        Dialog dialog = new Dialog(this, R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_buyextra);

        TextView textView_tv= dialog.findViewById(R.id.tv1);
        switch (Globals.getSubscriptionLevel(ProfileActivity.this))
        {
            case 1:
                textView_tv.append(": 20"+getString(R.string.chat));
                break;
            case 2:
                textView_tv.append(": 40"+getString(R.string.chat));
                break;
            case 3:
                textView_tv.append(": 60"+getString(R.string.chat));
                break;
            case 4:
                textView_tv.append(": 80"+getString(R.string.chat));
                break;
            case 5:
                textView_tv.append(": 100"+getString(R.string.chat));
                break;
            case 6:
                textView_tv.append(": 10"+getString(R.string.chat));
                break;
        }
        Button confirm_btn = dialog.findViewById(R.id.confirm_btn);

        SharedPreferences shPref = getSharedPreferences("SnetworkPrefs", Context.MODE_PRIVATE);
        boolean IsShowedGiftVideo = shPref.getBoolean("IsShowedGiftVideo", false);
        if(IsShowedGiftVideo){
            dialog.findViewById(R.id.gift_chat_btn).setVisibility(View.INVISIBLE);
        }else {
            dialog.findViewById(R.id.gift_chat_btn).setVisibility(View.VISIBLE);
        }


        // This call runs after the preference check, so the gift button always ends up GONE in
        // this dialog.
        dialog.findViewById(R.id.gift_chat_btn).setVisibility(View.GONE);

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismissDialog(dialog, v));
        confirm_btn.setOnClickListener(v -> confirmExtraChatPurchase(dialog,v));
        dialog.show();
    }
    /**
     * Buys "extrachat", which mPurchaseFinishedListener sends on to ClearLastChatsInServer instead
     * of changing the level.
     */
    private void confirmExtraChatPurchase(Dialog dialog, View v){
        dialog.dismiss();
        purchase("extrachat");
    }

    /**
     * Called only from handleClearChatsResponse after the server confirms, so an extra-chat
     * purchase is consumed only once the chats are cleared.
     */
    private void ConsumePurchase(ll0 purchase){
        mHelper.d(purchase,null);
    }
    private String getMarketNotInstalledMsg(){
        String msg = getString(R.string.profile_act_err);
        msg = getString(R.string.profile_act_need_bazaar);
        return msg;
    }
    /**
     * Looks up the market's package by name; NameNotFoundException means it is not installed.
     */
    private boolean marketIsInstalled(){
        PackageManager pm = getPackageManager();
        try{
            pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }
    //End Buy
}
