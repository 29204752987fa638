/*
 * Shows the signed-in user's own profile: counters, profile details, a grid of post thumbnails,
 * subscription state and a promotion slot, and it runs two purchase flows. onResume first renders
 * the cached profile JSON through SetupFrag, then sends GetBasicInfo, whose reply handleBasicInfo
 * caches and re-renders only when it has changed. The grid adapter asks for more posts by raising
 * nlimit and sending that request again. Plans are bought from a picker dialog through
 * MainActivity.purchase, while the penalty purchase runs through the static mHelper and the
 * listener fields and ends in DelGreps. All requests go through requestQueue with the
 * "UserFragment" tag that onDestroy passes back.
 */
package com.zendetro.bodogap;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import ir.tapsell.plus.h20;
import ir.tapsell.plus.l00;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.m00;
import ir.tapsell.plus.o00;
import ir.tapsell.plus.p00;
import ir.tapsell.plus.q00;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment {


    /**
     * Obtained once per view in onCreateView from Volley.newRequestQueue. Both requests are added
     * to it with the tag "UserFragment", the same string onDestroy hands to requestQueue.cancelAll.
     */
    private RequestQueue requestQueue;

    /**
     * Kept so onDestroy can call b() on them. Each new GetBasicInfo or DelGreps call replaces the
     * reference, so only the latest request of each kind is reached.
     */
    private StringRequest stringRequestGetBasicInfo, stringRequestDelGreps;

    private TextView followings_tv, followers_tv, posts_tv, last_seen_tv, register_tv, nullTxt,work_tv, height_tv, weight_tv, name_age_city_tv;
    private TextView id_tv;

    private TextView about_tv;
    private TextView education_tv;

    private ViewGroup posts_lyt;
    /**
     * Highest page number the grid adapter has asked for so far. It starts at 0, only grows, and
     * openPost passes it to MyPostsActivity.
     */
    public int nlimit = 0;

    private RcyclerAdapter rcyclerAdapter;


    private ImageButton buysub_imgbtn;


    private ImageView profile_iv, profile_biv;

    private View notif_badgev;

    /**
     * Raw text of the latest basic-info reply, set in handleBasicInfo and forwarded by openPost.
     * It stays null until the first reply arrives.
     */
    private String sresponse;

    //Purchase variables .........

    public static p00 mHelper;


    /**
     * Set each time ShowBuyDialog builds a dialog, so it only ever holds the picker of the most
     * recent dialog.
     */
    public DiscreteScrollView ds_scrollView;

    // Listener that's called when we finish querying the items and subscriptions we own
    o00 mGotInventoryListener = this::handleSubscriptionPurchase;

    // Called when consumption is complete
    l00 mConsumeFinishedListener = new ConsumeFinishedListener(this);

    /**
     * Passed to mHelper.h when the inventory holds no penalty purchase, so the outcome of the new
     * purchase reaches handlePenaltyPurchase.
     */
    m00 mPurchaseFinishedListener = this::handlePenaltyPurchase;



    public UserFragment() {
        // Required empty public constructor
    }


    /**
     * Inflates the layout, looks up the views and wires the click handlers. It loads no data
     * itself: onResume fills the views, first from the cached reply and then from the fresh one.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_user, container, false);

        requestQueue = Volley.newRequestQueue(requireContext());

        ImageButton notifs_imgbtn = root.findViewById(R.id.notifs_imgbtn);
        buysub_imgbtn = root.findViewById(R.id.buysub_imgbtn);
        followings_tv = root.findViewById(R.id.followings_tv);
        followers_tv = root.findViewById(R.id.followers_tv);
        posts_tv = root.findViewById(R.id.posts_tv);
        nullTxt = root.findViewById(R.id.nullTxt);
        last_seen_tv = root.findViewById(R.id.last_seen_tv);
        register_tv = root.findViewById(R.id.register_tv);
        work_tv = root.findViewById(R.id.work_tv);
        education_tv = root.findViewById(R.id.education_tv);
        about_tv = root.findViewById(R.id.about_tv);
        height_tv = root.findViewById(R.id.height_tv);
        weight_tv = root.findViewById(R.id.weight_tv);
        notif_badgev = root.findViewById(R.id.notif_badgev);

        // Each info row only shows a toast naming what the field means. Editing happens through
        // the separate edit buttons wired below.
        work_tv.setOnClickListener(this::showWorkHint);

        education_tv.setOnClickListener(this::showEducationHint);

        last_seen_tv.setOnClickListener(this::showStatusHint);

        height_tv.setOnClickListener(this::showHeightHint);
        weight_tv.setOnClickListener(this::showWeightHint);
        register_tv.setOnClickListener(this::showBodoChatAgeHint);

        about_tv.setOnClickListener(this::showAboutHint);
        notifs_imgbtn.setOnClickListener(this::openNotifs);
        root.findViewById(R.id.addpost_btn).setOnClickListener(this::openAddPost);
        root.findViewById(R.id.followings_lyt).setOnClickListener(this::openFollowings);
        root.findViewById(R.id.followers_lyt).setOnClickListener(this::openFollowers);
        posts_lyt = root.findViewById(R.id.posts_lyt);

        buysub_imgbtn.setOnClickListener(this::onBuySubClick);

        root.findViewById(R.id.editprof_btn).setOnClickListener(this::openEditProfile);

        root.findViewById(R.id.edit_info).setOnClickListener(this::openEditInfo);
        root.findViewById(R.id.edit_support).setOnClickListener(this::openChat);

        profile_iv = root.findViewById(R.id.profile_iv);
        profile_biv = root.findViewById(R.id.profile_biv);

        profile_iv.setOnClickListener(this::openProfileEditor);

        id_tv = root.findViewById(R.id.id_tv);
        name_age_city_tv = root.findViewById(R.id.name_age_city_tv);

        // A three-column vertical grid. The adapter starts with empty arrays, so it shows no rows
        // until SetupFrag calls Update.
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        GridLayoutManager glmanager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(glmanager);
        rcyclerAdapter = new RcyclerAdapter(new JSONArray(), "", new JSONArray());
        recyclerView.setAdapter(rcyclerAdapter);



        root.findViewById(R.id.group_btn).setOnClickListener(this::onGroupClick);


        return root;
    }

    /**
     * Tapping the avatar opens the same EditProfileActivity screen as the edit-profile button.
     */
    private void openProfileEditor(View v){
        Intent intent = new Intent(getContext(),  EditProfileActivity.class);
        startActivity(intent);
    }

    private void openEditProfile(View v){
        Intent intent = new Intent(getContext(),  EditProfileActivity.class);
        startActivity(intent);
    }

    private void openEditInfo(View v){
        Intent intent = new Intent(requireActivity(),  EditInfoActivity.class);
        startActivity(intent);
    }

    private void openAddPost(View view){
        Intent intent = new Intent(requireActivity(),  AddPostActivity.class);
        startActivity(intent);
    }


    private void openFollowings(View view){
        Intent intent = new Intent(requireActivity(),  FollowingsActivity.class);
        startActivity(intent);
    }

    private void openFollowers(View view){
        Intent intent = new Intent(requireActivity(),  FollowersActivity.class);
        startActivity(intent);
    }

    /**
     * A subscription value of 0 resets the icon and opens the plan picker. Values 1 to 5 show a
     * toast naming the 30, 60, 90, 180 or 365 day plan. Any other non-zero value keeps the generic
     * status text in the toast.
     */
    private void onBuySubClick(View view){

        if (Globals.getSubscriptionLevel(requireActivity()) == 0) {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_shopping_bag_24);
            ShowBuyDialog();
        } else {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_verified_24);


            String status = getString(R.string.user_frg_status);

            switch (Globals.getSubscriptionLevel(requireActivity())){
                default:
                    break;
                case 1:
                    status = getString(R.string.user_frg_type_sub30);
                    break;
                case 2:
                    status = getString(R.string.user_frg_type_sub60);
                    break;
                case 3:
                    status = getString(R.string.user_frg_type_sub90);
                    break;
                case 4:
                    status = getString(R.string.user_frg_type_sub180);
                    break;
                case 5:
                    status = getString(R.string.user_frg_type_sub365);
                    break;
            }



            Toast.makeText(requireActivity(), status, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reads isKicked from the SnetworkPrefs file. When it is set, a penalty dialog appears instead
     * of GroupActivity, and its confirm button starts purchase().
     */
    private void onGroupClick(View view){

        SharedPreferences prefs =  requireActivity().getSharedPreferences("SnetworkPrefs",  Context.MODE_PRIVATE);
        boolean iskicked = prefs.getBoolean("isKicked", false);

        if(iskicked){

            final Dialog dialog = new Dialog(requireActivity(), R.style.dialogAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.setContentView(R.layout.dialog_penalty);


            dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismissPenaltyDialog(dialog, v));

            dialog.findViewById(R.id.confirm_btn).setOnClickListener(v -> payPenalty(dialog, v));

            dialog.show();

        }else {
            Intent intent = new Intent(requireActivity(), GroupActivity.class);
            startActivity(intent);
        }
    }

    private static void dismissPenaltyDialog(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Closes the dialog first, then starts the penalty flow. If the market app is missing, that
     * flow only shows a toast.
     */
    private void payPenalty(Dialog dialog, View view){
        dialog.dismiss();
        purchase();
    }

    private void showWorkHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_work), Toast.LENGTH_SHORT).show();
    }

    private void showEducationHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_education), Toast.LENGTH_SHORT).show();
    }

    private void showStatusHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_status), Toast.LENGTH_SHORT).show();
    }

    private void showHeightHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_height), Toast.LENGTH_SHORT).show();
    }

    private void showWeightHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_weight), Toast.LENGTH_SHORT).show();
    }

    private void showBodoChatAgeHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_bodochat_age), Toast.LENGTH_SHORT).show();
    }

    private void showAboutHint(View view){
        Toast.makeText(requireActivity(), getString(R.string.user_frg_about_you), Toast.LENGTH_SHORT).show();
    }

    private void openNotifs(View view){
        Intent intent = new Intent(requireActivity(),  NotifsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the post viewer at the tapped grid index, passing the last basic-info reply and the
     * current page count. Before the first reply arrives, the response extra is null.
     */
    private void openPost(int postitem, View view){
        Intent intent = new Intent(requireActivity(),  MyPostsActivity.class);
        intent.putExtra("response", sresponse);
        intent.putExtra("item", String.valueOf(postitem));
        intent.putExtra("nlimit", nlimit);
        startActivity(intent);
    }

    /**
     * Bound to the posts counter by handleBasicInfo. It always starts at item "0" with a fixed
     * limit of 100 and passes the reply that was current when the listener was set.
     */
    private void openMyPosts(String response, View view){
        Intent intent = new Intent(requireActivity(),  MyPostsActivity.class);
        intent.putExtra("response", response);
        intent.putExtra("item", "0");
        intent.putExtra("nlimit", 100);
        startActivity(intent);
    }

    /**
     * Opens whatever link the cached reply lists for the promotion, using an ACTION_VIEW intent.
     */
    private void openAdLink(String link, View view){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     RecyclerAdapter for Posts RecyclerView
     ......................................
     */
    public class RcyclerAdapter extends RecyclerView.Adapter<PostViewHolder> {


        /**
         * posts and videos are parallel arrays indexed by grid position. preurl is the prefix for
         * video entries only; post entries get Globals.getPostsUrl instead.
         */
        JSONArray posts, videos;
        String preurl;


        public RcyclerAdapter(JSONArray posts, String preurl, JSONArray videos) {
            this.posts = posts;
            this.videos = videos;
            this.preurl = preurl;
        }


        /**
         * Replaces all three arrays at once and redraws every row. Old data is dropped rather than
         * merged, so the grid shows exactly what the latest reply held.
         */
        public void Update(JSONArray posts, String preurl, JSONArray videos){
            this.posts = posts;
            this.videos = videos;
            this.preurl = preurl;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Only posts sets the row count. A row whose post entry is empty reads videos at the
            // same index.
            return posts.length();
        }


        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {

            // An image name wins over a video entry at the same index, and a row with neither is
            // hidden. If videos is shorter than posts, getString throws. The empty catch swallows
            // it, and the view keeps the visibility it had from its previous binding.
            try {

                if(Globals.isNotEmpty(posts.getString(position))){
                    holder.imageView.setVisibility(View.VISIBLE);
                    Glide.with(requireActivity())
                            .load(Globals.getPostsUrl(requireActivity())+posts.getString(position))
                            .into(holder.imageView);
                }else if(Globals.isNotEmpty(videos.getString(position))){
                    holder.imageView.setVisibility(View.VISIBLE);
                    Glide.with(requireActivity())
                            .load(preurl+videos.getString(position))
                            .into(holder.imageView);
                }else {
                    holder.imageView.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
            }

            // The listener is set outside the try, so every row opens the post viewer even when
            // its thumbnail failed to bind.
            holder.itemView.setOnClickListener(v -> openPost(position, v));

            // load the next page of posts when the list nears its end
            if(position % 30 == 26){
                // Rows 26, 56, 86 and so on ask for pages 1, 2, 3 and so on. For example, position
                // 56 gives 56 / 30 + 1 = 2. Because nextLimit must exceed nlimit, scrolling back
                // over row 56 or rebinding it sends no second request.
                int nextLimit = (position / 30) + 1;
                if (nextLimit > nlimit) {
                    nlimit = nextLimit;
                    GetBasicInfo();
                }
            }
        }


        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The holder's imageView is looked up once here, so onBindViewHolder never searches
            // the item view again.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_usrpost, parent, false);
            PostViewHolder holder =  new PostViewHolder(view);
            holder.imageView = view.findViewById(R.id.post_iv);
            return holder;

        }

    }


    private static void dismissBuyDialog(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Runs when the picker settles on an item. getRealCurrentPosition maps the looping adapter's
     * position back to one of the five plans, 0 to 4, and the button text names that plan.
     */
    @SuppressLint("SetTextI18n")
    private void updateBuyButtonText(InfiniteScrollAdapter adapter, Button confirm_btn, RecyclerView.ViewHolder holder, int item){
        switch (adapter.getRealCurrentPosition()){
            case 0:
                confirm_btn.setText(getString(R.string.user_frg_buy_sub30));
                break;
            case 1:
                confirm_btn.setText(getString(R.string.user_frg_buy_sub60));
                break;
            case 2:
                confirm_btn.setText(getString(R.string.user_frg_buy_sub90));
                break;
            case 3:
                confirm_btn.setText(getString(R.string.user_frg_buy_sub180));
                break;
            case 4:
                confirm_btn.setText(getString(R.string.user_frg_buy_sub365));
                break;
        }
    }

    /**
     * Reads the real position again when the user confirms, so the product id sent to
     * MainActivity.purchase matches the plan the button names. A position outside 0 to 4 only
     * closes the dialog.
     */
    private void purchaseSelectedPlan(Dialog dialog, InfiniteScrollAdapter adapter, View view){
        dialog.dismiss();
        switch (adapter.getRealCurrentPosition()){
            case 0:
                ((MainActivity) requireActivity()).purchase("nsub30");
                break;
            case 1:
                ((MainActivity) requireActivity()).purchase("nsub60");
                break;
            case 2:
                ((MainActivity) requireActivity()).purchase("nsub90");
                break;
            case 3:
                ((MainActivity) requireActivity()).purchase("nsub180");
                break;
            case 4:
                ((MainActivity) requireActivity()).purchase("nsub365");
                break;
        }
    }

    /**
     * Builds a dialog with no title and a transparent background. Its picker loops endlessly over
     * the plans supplied by SubscriptionPlanAdapter.
     */
    private void ShowBuyDialog(){
        final Dialog dialog = new Dialog(requireActivity(), R.style.dialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.dialog_buy);

        Button confirm_btn = dialog.findViewById(R.id.confirm_btn);

        ds_scrollView = dialog.findViewById(R.id.picker);

        InfiniteScrollAdapter<?> infiniteAdapter = InfiniteScrollAdapter.wrap(new SubscriptionPlanAdapter(this));
        ds_scrollView.setAdapter(infiniteAdapter);
        ds_scrollView.setSlideOnFling(true);
        ds_scrollView.setItemTransitionTimeMillis(100);
        ds_scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        ds_scrollView.addOnItemChangedListener((holder, position) -> updateBuyButtonText(infiniteAdapter, confirm_btn, holder, position));
        // Starts the picker at position 4 of the wrapped adapter.
        ds_scrollView.scrollToPosition(4);

        TextView dialog_tv = dialog.findViewById(R.id.dialog_tv);
        dialog_tv.setText(getString(R.string.user_frg_sub_dsc));

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismissBuyDialog(dialog, v));

        confirm_btn.setOnClickListener(v -> purchaseSelectedPlan(dialog, infiniteAdapter, v));

        dialog.show();

    }







    /**
     Get Information & Setup Fragment
     ..............................
     */
    private void GetBasicInfo() {

        // Sends the stored phone number. Replies go to handleBasicInfo and errors go to
        // ignoreError, so a failed call leaves the cached profile on screen.
        String phone = Globals.getPhone(requireActivity());

        stringRequestGetBasicInfo = new ServerRequest(
                this,
                this::handleBasicInfo,
                UserFragment::ignoreError,
                phone
        );

        stringRequestGetBasicInfo.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same tag string that onDestroy passes to requestQueue.cancelAll.
        stringRequestGetBasicInfo.setTag("UserFragment");
        requestQueue.add(stringRequestGetBasicInfo);

    }

    // Handle started purchase
    private void purchase(){
        // mHelper is recreated on every attempt and held statically, so the listener fields always
        // work through the newest helper. Its setup result arrives in handleInventory.
        if(marketIsInstalled()){
            mHelper = new p00(requireActivity());
            mHelper.m(this::handleInventory);
        }else {
            Toast.makeText(requireActivity(), getMarketNotInstalledMsg(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the named package is absent, and that
     * exception is the only path to false.
     */
    private boolean marketIsInstalled() {
        PackageManager pm = requireActivity().getPackageManager();
        try {
            pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return false;
    }

    private String getMarketNotInstalledMsg() {
        String msg = getString(R.string.messages_frg_err);
        msg = getString(R.string.messages_frg_need_bazaar);
        return msg;
    }


    /**
     * Passes the tag to the queue and also calls b() on each kept request. The null checks cover a
     * fragment that was destroyed before any request was made.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(requestQueue!=null){
            requestQueue.cancelAll("UserFragment");
        }

        if(stringRequestGetBasicInfo != null){
            stringRequestGetBasicInfo.cancel();
        }

        if(stringRequestDelGreps != null){
            stringRequestDelGreps.cancel();
        }

    }

    /**
     * Renders the cached reply first so the screen fills at once, then asks for fresh data. The
     * subscription icon is refreshed here so it follows the stored value each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(Globals.isNotEmpty(Globals.getUserFragResponse(requireActivity()))){
            SetupFrag(Globals.getUserFragResponse(requireActivity()));
        }
        GetBasicInfo();

        if (Globals.getSubscriptionLevel(requireActivity()) == 0) {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_shopping_bag_24);
        } else {
            buysub_imgbtn.setImageResource(R.drawable.ic_outline_verified_24);
        }

    }



    /**
     * Every field is read before any view changes. A reply missing any key throws JSONException
     * during parsing, leaves all views as they were, and is dropped silently by the catch.
     */
    private void SetupFrag(String response){

        // The promotion slot is only filled for a subscription value of 0.
        if(Globals.getSubscriptionLevel(requireActivity())==0){
            ShowMyAd();
        }

        String uid;
        String profile;
        String name;
        String city;
        String age;
        int btick;

        String followings;
        String followers;
        JSONArray images;
        JSONArray videos;
        String preurl;
        String nposts;
        String about;
        String work;
        String education;
        String height;
        String weight;
        int rgSeconds;
        int onSeconds;
        boolean hasNotif;
        boolean allowed;
        try {
            JSONObject jsonObj = new JSONObject(response);

            uid = jsonObj.getString("uid");
            name = jsonObj.getString("name");
            age = jsonObj.getString("age");
            city = jsonObj.getString("city");
            btick = jsonObj.getInt("btick");
            profile = jsonObj.getString("profile");

            followings = jsonObj.getString("followings");
            followers = jsonObj.getString("followers");
            images = jsonObj.getJSONArray("images");
            preurl = jsonObj.getString("preurl");
            videos = jsonObj.getJSONArray("videos");


            work = jsonObj.getString("work");
            education = jsonObj.getString("education");
            about = jsonObj.getString("about");
            height = jsonObj.getString("height");
            weight = jsonObj.getString("weight");
            rgSeconds = jsonObj.getInt("rgseconds");
            onSeconds = jsonObj.getInt("onseconds");
            hasNotif = jsonObj.getBoolean("hasnotif");

            allowed = jsonObj.getBoolean("allowed");

            nposts = jsonObj.getString("nposts");

            // A false allowed clears the stored login and restarts at LoginActivity in a cleared
            // task. The method still goes on to fill the views afterwards.
            if(!allowed){
                Globals.setLoginInfo(requireActivity(), null);
                Intent intent=new Intent(requireActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }


            if(hasNotif){
                notif_badgev.setVisibility(View.VISIBLE);
            }else {
                notif_badgev.setVisibility(View.GONE);
            }

            // Empty counters show "0", while the empty text fields below show an ellipsis.
            if(Globals.isNotEmpty(followings)){
                followings_tv.setText(followings);
            }else {
                followings_tv.setText("0");
            }

            if(Globals.isNotEmpty(followers)){
                followers_tv.setText(followers);
            }else {
                followers_tv.setText("0");
            }

            // nposts is shown exactly as given, with no fallback for an empty value.
            posts_tv.setText(nposts);

            // The empty-state text depends on images alone, even when videos has entries.
            if (images.length() == 0) {
                nullTxt.setVisibility(View.VISIBLE);
            } else {
                nullTxt.setVisibility(View.GONE);
            }

            rcyclerAdapter.Update(images, preurl, videos);


            if(Globals.isNotEmpty(work)){
                work_tv.setText(work);
            } else {
                work_tv.setText("…");
            }

            if(Globals.isNotEmpty(education)){
                education_tv.setText(education);
            }else {
                education_tv.setText("…");
            }

            if(Globals.isNotEmpty(about)){
                about_tv.setText(about);
            }else {
                about_tv.setText("…");
            }

            if(Globals.isNotEmpty(height)){
                height_tv.setText(height + " cm");
            }else {
                height_tv.setText("…");
            }

            if(Globals.isNotEmpty(weight)){
                weight_tv.setText(weight + " kg");
            }else {
                weight_tv.setText("…");
            }

            if(Globals.isNotEmpty(String.valueOf(rgSeconds))){

                // Account age in whole days. For example, 3,000,000 seconds gives 34 days, which
                // lands in the month branch as 34 / 30 = 1 month, singular. 100 days gives 3
                // months, which becomes plural in English.
                int days = rgSeconds / 86400;

                String timeAgo;

                // Anything under one day shows the one-day string rather than a count of zero.
                if (days < 1) {
                    timeAgo = getString(R.string.srvrtime_one_day);
                } else if (days < 30) {
                    timeAgo = days + " " + getString(R.string.srvrtime_day);/* Add 's' if number is greater than 1 and language is English.*/
                    if (days > 1) {
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            timeAgo = timeAgo.replace(getString(R.string.srvrtime_day), getString(R.string.srvrtime_day) + "s");
                        }
                    }

                } else if (days < 365) {
                    timeAgo = days / 30 + " " + getString(R.string.srvrtime_month);/* Add 's' if number is greater than 1 and language is English.*/
                    if (days / 30 > 1) {
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            timeAgo = timeAgo.replace(getString(R.string.srvrtime_month), getString(R.string.srvrtime_month) + "s");
                        }
                    }

                } else {
                    timeAgo = days / 365 + " " + getString(R.string.srvrtime_year);/* Add 's' if number is greater than 1 and language is English.*/
                    if (days / 365 > 1) {
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            timeAgo = timeAgo.replace(getString(R.string.srvrtime_year), getString(R.string.srvrtime_year) + "s");
                        }
                    }

                }


               register_tv.setText(timeAgo);

            } else {
                register_tv.setText("…");
            }

            if(Globals.isNotEmpty(String.valueOf(onSeconds))){

                // Counts whole five-minute steps. For example, 1,000 seconds gives 3 steps, shown
                // as 15 minutes. 7,200 seconds gives 24 steps, so hrs = 24 / 12 = 2 and the hour
                // word is made plural in English.
                int mins = onSeconds / 300; //5 mins

                String timeAgo;

                if (mins < 1) { // less than 5 mins
                    timeAgo = getString(R.string.srvrtime_online);
                } else if (mins < 12) { //12 * 5 mins [ 1 hr]
                    timeAgo = mins * 5 + " " + getString(R.string.srvrtime_minute_ago);/* Add 's' if language is English.*/

                    // Every minute value in this branch is at least 5, so English always gets the
                    // plural here, unlike the later branches, which first check for more than one.
                    if (Locale.getDefault().getLanguage().equals("en")) {
                        timeAgo = timeAgo.replace(getString(R.string.srvrtime_minute), getString(R.string.srvrtime_minute) + "s");
                    }

                } else if (mins < 288) { //288 * 5 mins [ 1 day]
                    int hrs = (mins / 12);
                    timeAgo = hrs + " " + getString(R.string.srvrtime_hour_ago);/* Add 's' if number is greater than 1 and language is English.*/

                    if (hrs > 1) {
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            timeAgo = timeAgo.replace(getString(R.string.srvrtime_hour), getString(R.string.srvrtime_hour) + "s");
                        }
                    }

                } else if (mins < 8640) { //8640 * 5 mins [ 1 month]
                    // 288 steps make a day, so 1,000 steps give 3 days.
                    int days = (mins / 288);
                    timeAgo = days + " " + getString(R.string.srvrtime_day_ago);/* Add 's' if number is greater than 1 and language is English.*/

                    if (days > 1) {
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            timeAgo = timeAgo.replace(getString(R.string.srvrtime_day), getString(R.string.srvrtime_day) + "s");
                        }
                    }

                } else if (mins < 103680) { //103680 * 5 mins [ 1 year]
                    // 8,640 steps make a 30-day month, so 20,000 steps give 2 months.
                    int months = (mins / 8640);
                    timeAgo = months + " " + getString(R.string.srvrtime_month_ago);/* Add 's' if number is greater than 1 and language is English.*/

                    if (months > 1) {
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            timeAgo = timeAgo.replace(getString(R.string.srvrtime_month), getString(R.string.srvrtime_month) + "s");
                        }
                    }

                } else {
                    // At 103,680 steps (360 days) or more, the text no longer gives a number.
                    timeAgo = getString(R.string.srvrtime_long_time_ago);
                }

                last_seen_tv.setText(timeAgo);

            } else {
                last_seen_tv.setText("…");
            }

            // An empty name, age or city shows a dash, so the spacer-joined title always keeps
            // three parts.
            if(!Globals.isNotEmpty(name)){
                name = "-";
            }

            if(!Globals.isNotEmpty(age)){
                age = "-";
            }

            if(!Globals.isNotEmpty(city)){
                city = "-";
            }

            String full_title = name + getString(R.string.glob_nameagecity_spacer) + age + getString(R.string.glob_nameagecity_spacer) + city;

            // The uid is shown with an "@" in front.
            id_tv.setText("@"+uid);
            name_age_city_tv.setText(full_title);

            if(Globals.isNotEmpty(profile)){

                // getIdentifier returns 0 when no color named pclr0 exists. The drawable then
                // falls back to color value 0 instead of passing an invalid id to
                // ContextCompat.getColor.
                @SuppressLint("DiscouragedApi") int defInt = getResources().getIdentifier("pclr0", "color", requireActivity().getPackageName());
                // resolve the resource id to its color value
                Drawable colorDrawable = new ColorDrawable(defInt != 0 ? ContextCompat.getColor(requireActivity(), defInt) : 0);

                // Loads the avatar from the profile base URL plus the file name, with
                // colorDrawable as the placeholder, cropped to a circle.
                Glide.with(requireActivity())
                        .load(Globals.getProfileUrl(requireActivity())+profile)
                        .placeholder(colorDrawable)
                        .circleCrop()
                        .into(profile_iv);

            } else {
                profile_iv.setImageResource(R.drawable.user_icon);
            }


            // A btick of 1 shows the badge and stores true; any other value stores false.
            // INVISIBLE keeps the badge's space in the layout.
            if (btick==1){
                profile_biv.setVisibility(View.VISIBLE);
                Globals.setBlueTick(requireActivity(), true);
            } else {
                profile_biv.setVisibility(View.INVISIBLE);
                Globals.setBlueTick(requireActivity(), false);
            }

        } catch (JSONException e) {
        }

    }

    /**
     * Reads the cached reply rather than the one SetupFrag is rendering, and looks up its views in
     * the host activity, not in this fragment's root.
     */
    private void ShowMyAd(){
        final String appData = Globals.getUserFragResponse(requireActivity());

        if (Globals.isNotEmpty(appData)) {

            ViewGroup myad_lyt = requireActivity().findViewById(R.id.myad_lyt);
            ImageView myad_img = requireActivity().findViewById(R.id.myad_img);
            TextView myad_tv = requireActivity().findViewById(R.id.myad_tv);
            TextView myad_btn = requireActivity().findViewById(R.id.myad_btn);

            try {
                JSONObject jsonObj = new JSONObject(appData);

                JSONArray myads_img = jsonObj.getJSONArray("myads_img");
                JSONArray myads_dsc = jsonObj.getJSONArray("myads_dsc");
                JSONArray myads_btn = jsonObj.getJSONArray("myads_btn");
                JSONArray myads_lnk = jsonObj.getJSONArray("myads_lnk");
                JSONArray myads_plc = jsonObj.getJSONArray("myads_plc");


                // The five arrays are parallel. The first entry whose placement is "user" is shown
                // and the loop stops; if none matches, the layout's visibility is left unchanged.
                // A shorter array throws JSONException, which is dropped.
                for (int i=0; i<myads_plc.length() ; i++){
                    if (myads_plc.getString(i).equals("user")) {

                        Glide.with(requireActivity())
                                .load(myads_img.getString(i))
                                .into(myad_img);

                        myad_tv.setText(myads_dsc.getString(i));
                        myad_btn.setText(myads_btn.getString(i));

                        final String link = myads_lnk.getString(i);

                        // link is captured for this display, so a later call rebinds the button to
                        // the newest link.
                        myad_btn.setOnClickListener(v -> openAdLink(link, v));

                        myad_lyt.setVisibility(View.VISIBLE);

                        break;
                    }
                }


            }
            catch (final JSONException ee) {
            }
        }
    }





    /**
     *  Check DelGreps (Remove Penalty)
     * @param purchaseInfo purchaseInfo
     */
    private void DelGreps(ll0 purchaseInfo) {
        // Clears the kicked flag before the request is sent, then shows a progress dialog that
        // both callbacks close.
        Globals.setKicked(requireActivity(), false);

        final ProgressDialog progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage(getString(R.string.messages_frg_wait));
        progressDialog.show();

        stringRequestDelGreps = new PenaltyRequest(
                this,
                response -> handleDelGrepsResponse(progressDialog, purchaseInfo, response),
                error -> handleDelGrepsError(progressDialog, error),
                17
        );

        // Uses the shared tag, so onDestroy reaches this request too.
        stringRequestDelGreps.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestDelGreps.setTag("UserFragment");
        requestQueue.add(stringRequestDelGreps);
    }

    /**
     * Opens NewChatActivity with the fixed user2 value "0"; it is reached from the support button.
     */
    private void openChat(View view) {

        Intent intent= new Intent(requireActivity(), NewChatActivity.class);
        intent.putExtra("user2", "0");
        startActivity(intent);

    }





    /**
     * Callback for mHelper.m. On success it asks the helper for the inventory, which reaches
     * handleSubscriptionPurchase through mGotInventoryListener. On failure it shows a retry toast
     * and the flow stops.
     */
    private void handleInventory(q00 result) {

        if (result.a()) {

            mHelper.j(mGotInventoryListener);


        } else {

            Toast.makeText(requireActivity(), getString(R.string.messages_frg_errtry), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a successful result whose purchase.b equals "penalty" goes on to DelGreps, but the
     * success toast shows for any successful result. A failed result sets the kicked flag back to
     * true.
     */
    private void handlePenaltyPurchase(q00 result, ll0 purchase) {

        if (result.a()) {
            if ("penalty".equals(purchase.b)) {
                DelGreps(purchase);
            }
            Toast.makeText(requireActivity(), getString(R.string.messages_frg_pay_success), Toast.LENGTH_LONG).show();

        } else {
            Globals.setKicked(requireActivity(), true);
            Toast.makeText(requireActivity(), getString(R.string.messages_frg_pay_unsuccess), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A "penalty" entry already present in inventory.b goes straight to DelGreps without buying
     * again. Otherwise mHelper.h starts the purchase, with its outcome going to
     * handlePenaltyPurchase. A failed result does nothing.
     */
    private void handleSubscriptionPurchase(q00 result, h20 inventory) {

        if (result.a()) {
            if (inventory.b.containsKey("penalty")) {
                final ll0 purchase = (ll0) inventory.b.get("penalty");
                DelGreps(purchase);
            } else{
                mHelper.h(requireActivity(), "penalty", 956, mPurchaseFinishedListener, "penalty");
            }
        }

    }

    /**
     * Stores the raw reply first so openPost can forward it. A reply that can't be parsed, or that
     * lacks rgseconds or cdnurl, is dropped as ignoreError drops a failed call, so the cached
     * profile stays on screen.
     */
    private void handleBasicInfo(String response){
        sresponse  = response;
        try {
            JSONObject jsonObj = new JSONObject(response);
            int rgSeconds = jsonObj.getInt("rgseconds");
            String cdnURL = jsonObj.getString("cdnurl");

            // An empty cdnurl leaves the previously stored GlobalStorageLink in place.
            if(Globals.isNotEmpty(cdnURL)){
                SharedPreferences prefs = requireActivity().getSharedPreferences("SnetworkPrefs",  Context.MODE_PRIVATE);
                prefs.edit()
                        .putString("GlobalStorageLink", cdnURL)
                        .apply();
            }

            // An rgseconds value under 3600 (less than an hour) makes MainActivity show its
            // tutorial.
            if(rgSeconds<3600){
                ((MainActivity) requireActivity()).ShowTuturial();
            }

        } catch (final JSONException ee) {
            return;
        }

        posts_lyt.setOnClickListener(v -> openMyPosts(response, v));

        // Rebuilding only when the text differs skips a second render of the reply onResume
        // already drew. A new reply is written to the cache before SetupFrag runs, and ShowMyAd
        // reads that cache rather than its argument.
        if (!response.equals(Globals.getUserFragResponse(requireActivity()))) {
            SharedPreferences prefs = requireActivity().getSharedPreferences("SnetworkPrefs",  Context.MODE_PRIVATE);
            prefs.edit().putString("UserFragResponse", response).apply();
            SetupFrag(response);
        }
    }

    /**
     *  Callback for DelGreps
     * @param response String
     */
    private void handleDelGrepsResponse(ProgressDialog progressDialog, ll0 purchaseInfo, String response) {

        // The progress dialog closes before parsing, so it also closes when the reply is
        // malformed.
        progressDialog.dismiss();


        int stnum;

        boolean allowed;

        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean status = jsonObj.getBoolean("status");

            stnum = jsonObj.getInt("stnum");
            // The server message is looked up by resource name, so stnum 3 selects srvrmsg_num_3.
            // It is built before status is checked but only shown when status is false.
            String serverResponse = Globals.getServerMessage(requireActivity(), stnum);

            allowed = jsonObj.getBoolean("allowed");

            if(!allowed){
                Globals.setLoginInfo(requireActivity(), null);
                Intent intent=new Intent(requireActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // A true status hands purchaseInfo and mConsumeFinishedListener to mHelper.d, the
            // static helper created in purchase().
            if (status) {
                mHelper.d(purchaseInfo, mConsumeFinishedListener);
            } else {
                Toast.makeText(requireActivity(), serverResponse, Toast.LENGTH_LONG).show();
            }

        } catch (final JSONException ee) {
            Toast.makeText(requireActivity(), getString(R.string.messages_frg_error_try), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Any network error closes the progress dialog and shows a retry toast.
     */
    private void handleDelGrepsError(ProgressDialog progressDialog, VolleyError error){
        progressDialog.dismiss();
        Toast.makeText(requireActivity(), getString(R.string.messages_frg_error_try), Toast.LENGTH_LONG).show();
    }

    /**
     * Discards basic-info errors, so the screen keeps showing the cached data.
     */
    private static void ignoreError(VolleyError error){}

}
