/*
 * Lets the user pay to promote a post whose identifier arrives in the "post" intent extra. A tap
 * on the promote button maps the checked radio button to an item id and checks that a required
 * market package is installed. It then creates mHelper, and once the callback given to mHelper.m
 * reports result.a() as true, it calls mHelper.h with request code 306. onActivityResult passes
 * that result to mHelper.g, and mPurchaseFinishedListener runs handlePaymentResult. A successful
 * payment sends a server request, and mHelper.d is called with the purchase and
 * mConsumeFinishedListener only when the server answers with status true.
 */
package com.zendetro.bodogap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import ir.tapsell.plus.l00;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.m00;
import ir.tapsell.plus.p00;
import ir.tapsell.plus.q00;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteActivity extends AppCompatActivity {

    /**
     * Created anew in purchase(), so it is null until the first purchase attempt; onActivityResult
     * and handlePromoteResponse use it without a null check.
     */
    p00 mHelper;
    /**
     * Given to mHelper.d only after the server accepts the promotion; handlePromoteResponse does
     * not dismiss the progress dialog on that path.
     */
    l00 mConsumeFinishedListener =
            new ConsumeFinishedListener2(this);
    m00 mPurchaseFinishedListener
            =(result, purchase) -> handlePaymentResult(result, purchase);
    private RequestQueue requestQueue;
    private StringRequest stringRequestPromotePost;
    /**
     * Stays null when the launching intent carried no extras, and is passed to the request as is.
     */
    private String post;
    ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 306 is the request code used when starting the purchase flow
        if (requestCode == 306) {
            // mHelper.g sees the result first, and the superclass handles it only when g returns
            // false.
            if (!mHelper.g(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            // resultCode 0 equals Activity.RESULT_CANCELED, so a cancelled payment also shows the
            // cancelled toast.
            if (resultCode == 0) {
                Toast.makeText(this, getString(R.string.promote_act_pay_cancelled),Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        requestQueue = Volley.newRequestQueue(this);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            post = extras.getString("post");
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.promote_act_promoting));
        // Not cancelable, so the user cannot close it while the promotion request is pending; each
        // failure branch dismisses it explicitly.
        progressDialog.setCancelable(false);
        findViewById(R.id.close_btn).setOnClickListener(v -> handleBackClick(v));
        findViewById(R.id.promote_btn).setOnClickListener(v -> handlePurchaseClick(v));
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Same tag string as PromotePost assigns to its request.
            requestQueue.cancelAll("PromoteActivity");
        }
        if (stringRequestPromotePost != null) {
            stringRequestPromotePost.cancel();
        }
    }
    private void PromotePost(final String post, final ll0 purchase) {
        // Shown before the request is queued; the error callback and the failure branches of the
        // response handler close it.
        progressDialog.show();
        StringRequest stringRequest =
                new PromoteRequest(this,
                        response -> handlePromoteResponse(purchase, response),
                        error -> handlePromoteError(error), post,purchase
        );
        this.stringRequestPromotePost = stringRequest;
        // The same retry policy (10 s, no retry) and a tag matching onDestroy are set before queuing.
        stringRequestPromotePost.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestPromotePost.setTag("PromoteActivity");
        requestQueue.add(stringRequestPromotePost);
    }
    private void handlePromoteResponse(ll0 purchase,String response) {
        try{
            JSONObject json = new JSONObject(response);
            boolean stat = json.getBoolean("status");
            boolean allowed = json.getBoolean("allowed");
            // A false allowed starts LoginActivity in a new, cleared task, yet the status branch
            // below still runs.
            if (!allowed){
                Intent intent = new Intent(PromoteActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            if (stat){
                // Only a promotion the server confirms reaches mHelper.d; a refusal leaves the
                // purchase untouched and shows an error.
                mHelper.d(purchase,mConsumeFinishedListener);
            }else{
                progressDialog.dismiss();
                Toast.makeText(PromoteActivity.this, getString(R.string.promote_act_err),Toast.LENGTH_LONG).show();
            }
        }catch (JSONException e){
            progressDialog.dismiss();
            Toast.makeText(PromoteActivity.this, getString(R.string.promote_act_error_try),Toast.LENGTH_LONG).show();
        }
    }
    private void handlePromoteError(VolleyError error) {
        progressDialog.dismiss();
        Toast.makeText(PromoteActivity.this, getString(R.string.promote_act_error_try),Toast.LENGTH_LONG).show();
    }

    private void handlePaymentResult(q00 result, ll0 purchase) {
        // Success is announced before the server call, so a later server failure shows a second
        // toast with an error.
        if (result.a()) {
            Toast.makeText(PromoteActivity.this,
                    getString(R.string.promote_act_pay_success),
                    Toast.LENGTH_LONG).show();
            PromotePost(post,purchase);
        }else{
            Toast.makeText(PromoteActivity.this,
                    getString(R.string.promote_act_pay_unsuccess),
                    Toast.LENGTH_LONG).show();
        }
    }
    private String getMarketNotInstalledMsg() {
        String msg = getString(R.string.promote_act_err);
        msg = getString(R.string.promote_act_need_bazaar);
        return msg;
    }
    private boolean marketIsInstalled() {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only way this returns false.
            pm.getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public void purchase(String itemid) {
        if (marketIsInstalled()){
            // A new mHelper is built on every tap, replacing any earlier one.
            mHelper = new p00(PromoteActivity.this);
            mHelper.m(result -> handlePurchaseResult(itemid, result));
        }else{
            String msg = getMarketNotInstalledMsg();
            Toast.makeText(PromoteActivity.this, msg,
                    Toast.LENGTH_LONG).show();

        }
    }
    private void handlePurchaseClick(View v) {
        // Buttons are tested in order, e.g. with prorbtn2 checked the item is "promote20"; if none
        // is checked, a prompt is shown and no purchase starts.
        if (((RadioButton)(findViewById(R.id.prorbtn1))).isChecked()) {
            purchase("promote10");
        }else if (((RadioButton)(findViewById(R.id.prorbtn2))).isChecked()) {
            purchase("promote20");
        }else if (((RadioButton)(findViewById(R.id.prorbtn3))).isChecked()) {
            purchase("promote30");
        }else {
            Toast.makeText(this,getString(R.string.promote_act_select_promote_type),Toast.LENGTH_SHORT).show();
        }
    }

    private void handlePurchaseResult(String itemid, q00 result) {
        if (result.a()) {
            // 306 must match the check in onActivityResult, and the string argument is
            // "PayForPromote:" followed by Globals.getUserId(this).
            mHelper.h(PromoteActivity.this, itemid, 306, mPurchaseFinishedListener, "PayForPromote:"+Globals.getUserId(this));
        }else{
            Toast.makeText(PromoteActivity.this,
                    getString(R.string.promote_act_errtry),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void handleBackClick(View v) {
        // Behaves the same as the system back button.
        onBackPressed();
    }
}
