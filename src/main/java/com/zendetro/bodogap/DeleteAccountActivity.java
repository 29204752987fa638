/*
 * Runs an account-deletion screen. The user enters a mobile number and SendCode asks the server
 * for a verification code, which then either waits for the code or dials a USSD string. DelAccount
 * sends that code with type "check", and a successful check locks the code field and enables
 * delacnt_btn. purchase starts a billing flow whose listener calls DelAccount again with type
 * "delete" and the purchase, and a successful reply passes that purchase to mHelper.d. Both
 * requests share requestQueue and the stringRequestSendCode field, which onDestroy uses on
 * teardown.
 */
package com.zendetro.bodogap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import ir.tapsell.plus.l00;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.m00;
import ir.tapsell.plus.p00;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountActivity extends AppCompatActivity {

    public EditText delword_edt, mobile_edt, vcode_edt;
    public Button getcode_btn, ussd_btn, delacnt_btn, submit_btn;
    /**
     * Shown only for "delete" requests and dismissed on a failed reply or a network error.
     */
    ProgressDialog progressDialog;
    p00 mHelper;
    private RequestQueue requestQueue;

    /**
     * Shared by SendCode and DelAccount, so it holds only the most recently sent request;
     * onDestroy calls b() on that one alone.
     */
    private StringRequest stringRequestSendCode;

    l00 mConsumeFinishedListener = new DeleteAccountConsumeListener(this);

    /**
     * req_type is "check" from the submit button with a null purchase, or "delete" from the
     * purchase listener with the purchase. Only "delete" shows the progress dialog.
     */
    private void DelAccount(String mobile, String verif_code, String req_type, ll0 purchase) {
        if (Objects.equals(req_type, "delete"))
            progressDialog.show();
        stringRequestSendCode = new DeleteAccountRequest(this, response -> {
            String serverMsg = getString(R.string.login_act_err);
            String action = "";
            boolean status = false;
            try {
                JSONObject jObj = new JSONObject(response);
                // status is read before the other fields, so a reply whose later fields are
                // missing keeps the status it already read, and action stays "".
                status = jObj.getBoolean("status");
                int stnum = jObj.getInt("stnum");

                action = jObj.getString("action");
                // The server's numeric code picks a string resource by name; for example, stnum 3
                // selects srvrmsg_num_3.
                serverMsg = Globals.getServerMessage(this, stnum);
            } catch (JSONException e) {
                // After a parse failure, status is still false, so the else branch below also runs
                // and shows serverMsg again.
                Toast.makeText(this, serverMsg, Toast.LENGTH_SHORT).show();
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
            if (status) {
                // The purchase is handed on only when the server confirms a "delete" action and a
                // purchase exists. A successful "check" reply, with its null purchase, always
                // lands in the else branch.
                if (action.equals("delete") && purchase != null)
                    mHelper.d(purchase, mConsumeFinishedListener);
                else {
                    delacnt_btn.setEnabled(true);
                    submit_btn.setVisibility(View.INVISIBLE);
                    ussd_btn.setVisibility(View.INVISIBLE);
                    vcode_edt.setEnabled(false);
                }
            } else {
                // A rejected code clears the code field and brings back the USSD button so the
                // user can fetch a new code and retry.
                progressDialog.dismiss();
                ussd_btn.setVisibility(View.VISIBLE);
                vcode_edt.setEnabled(true);
                vcode_edt.setText("");
                Toast.makeText(this, serverMsg, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.login_act_error_try), Toast.LENGTH_LONG).show();
        }, mobile, verif_code, req_type);
        stringRequestSendCode.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag string is the same one passed to requestQueue.cancelAll in onDestroy.
        stringRequestSendCode.setTag("DeleteAccountActivity");
        requestQueue.add(stringRequestSendCode);
    }

    private void RunUssd() {
        // The "#" is percent-encoded because a raw "#" in a tel URI would begin a fragment and cut
        // off the code.
        String ussdCode = "*6655*6655125*22" + Uri.encode("#");
        // ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE permission
        // at runtime: without it, it is asked for, and onRequestPermissionsResult dials once granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 125);
            return;
        }
        Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
        startActivity(in);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 125 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            RunUssd();
        }
    }

    private void SendCode(String mobile) {
        // Hidden during the request so it cannot be sent twice; both failure paths make it visible
        // again.
        getcode_btn.setVisibility(View.INVISIBLE);
        stringRequestSendCode = new ServerRequest(this, response -> {
            String serverMsg = getString(R.string.login_act_err);
            boolean status = false;
            int vrfctyp = 0;
            try {
                JSONObject jObj = new JSONObject(response);
                status = jObj.getBoolean("status");
                int stnum = jObj.getInt("stnum");
                vrfctyp = jObj.getInt("veriftype");
                serverMsg = Globals.getServerMessage(this, stnum);
            } catch (JSONException e) {
                Toast.makeText(this, serverMsg, Toast.LENGTH_SHORT).show();
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
            if (status) {
                // A veriftype of 1 keeps the button hidden and waits for a typed code. Any other
                // value dials the USSD string instead.
                if (vrfctyp == 1)
                    getcode_btn.setVisibility(View.INVISIBLE);
                else
                    RunUssd();
                mobile_edt.setEnabled(false);
                ussd_btn.setVisibility(View.VISIBLE);
                vcode_edt.setVisibility(View.VISIBLE);
            } else {
                getcode_btn.setVisibility(View.VISIBLE);
                Toast.makeText(this, serverMsg, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(this, getString(R.string.login_act_error_try), Toast.LENGTH_LONG).show();
            getcode_btn.setVisibility(View.VISIBLE);
        }, mobile);
        stringRequestSendCode.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestSendCode.setTag("DeleteAccountActivity");
        requestQueue.add(stringRequestSendCode);
    }

    private String getMarketNotInstalledMsg() {
        String en = getString(R.string.promote_act_err);
        return getString(R.string.promote_act_need_bazaar);
    }

    /**
     * Returns true only when the package named in the string resolves; a NameNotFoundException
     * means it is not installed.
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

    public void purchase(String sku) {
        if (marketIsInstalled()) {
            // A fresh helper is created on every call, and onActivityResult uses whichever one was
            // set last.
            mHelper = new p00(this);
            // Start the purchase once the billing helper has been set up
            mHelper.m(result -> {
                if (result.a()) {
                    // 306 is the request code that onActivityResult checks for. The payload ties
                    // the purchase to the current user.
                    mHelper.h(this, sku, 306, mPurchaseFinishedListener,
                            "PayForDeleteAccount:" + Globals.getUserId(this));
                } else {
                    Toast.makeText(this, getString(R.string.promote_act_errtry), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(this, getMarketNotInstalledMsg(), Toast.LENGTH_LONG).show();
        }
    }

    m00 mPurchaseFinishedListener = (result, purchase) -> {
        if (result.a()) {
            Toast.makeText(this, getString(R.string.promote_act_pay_success), Toast.LENGTH_LONG).show();
            // Reads the mobile and code fields again at this point, so they must still hold the
            // values that passed the "check" step.
            DelAccount(mobile_edt.getText().toString(), vcode_edt.getText().toString(), "delete", purchase);
            return;
        }
        Toast.makeText(this, getString(R.string.promote_act_pay_unsuccess), Toast.LENGTH_LONG).show();
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 306) {
            // The helper is given the result first; only when g returns false does the base class
            // handle it.
            if (!mHelper.g(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            // A resultCode of 0 is Activity.RESULT_CANCELED, meaning the user backed out of the
            // payment screen.
            if (resultCode == 0) {
                Toast.makeText(this, getString(R.string.promote_act_pay_cancelled), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_delete_account);
        // With edge-to-edge enabled, the root view is padded by the system bar insets so controls
        // do not sit under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        requestQueue = Volley.newRequestQueue(this);
        delword_edt = findViewById(R.id.delword_edt);
        mobile_edt = findViewById(R.id.mobile_edt);
        vcode_edt = findViewById(R.id.vcode_edt);
        getcode_btn = findViewById(R.id.getcode_btn);
        ussd_btn = findViewById(R.id.ussd_btn);
        delacnt_btn = findViewById(R.id.delacnt_btn);
        submit_btn = findViewById(R.id.submit_btn);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.fdelacnt_act_wait));
        // Not cancelable, so the user cannot dismiss it while a "delete" request is pending.
        progressDialog.setCancelable(false);

        // Each text field gets its own DeleteAccountWatcher, built with this activity and a distinct
        // index of 0, 1 or 2.
        delword_edt.addTextChangedListener(new DeleteAccountWatcher(this, 0));
        mobile_edt.addTextChangedListener(new DeleteAccountWatcher(this, 1));
        vcode_edt.addTextChangedListener(new DeleteAccountWatcher(this, 2));

        getcode_btn.setOnClickListener(v -> SendCode(mobile_edt.getText().toString()));
        ussd_btn.setOnClickListener(v -> RunUssd());
        // Passes a null purchase, so even a successful "check" reply never reaches mHelper.d.
        submit_btn.setOnClickListener(v -> DelAccount(mobile_edt.getText().toString(), vcode_edt.getText().toString(), "check", null));
        delacnt_btn.setOnClickListener(v -> purchase("deleteaccount"));

        findViewById(R.id.close_btn).setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag that was set on every request in this activity.
        if (requestQueue != null)
            requestQueue.cancelAll("DeleteAccountActivity");
        if (stringRequestSendCode != null) {
            stringRequestSendCode.cancel();
        }
    }

}
