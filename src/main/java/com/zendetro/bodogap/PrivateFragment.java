/*
 * Shows and changes whether the account is private, using one switch and one label. On creation it
 * sends a request with a null value, and the response fills in the switch and label. Each flip of
 * the switch sends another request with "1" or "0". Every request disables the switch until its
 * success or error callback turns it back on. The queue and the latest request are kept in fields
 * so that onDestroy can reach them with the same tag string the requests were given.
 */
package com.zendetro.bodogap;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateFragment extends Fragment {

    private RequestQueue requestQueue;
    private SwitchCompat switch_pv;
    private TextView pv_tv;
    /**
     * Holds only the most recent request, because each call overwrites it, so onDestroy reaches
     * just the last one.
     */
    private StringRequest stringRequestGetSetpv;
    private void GetSetPv(String set) {
        // Disabled first so the user cannot send a second change while this one is in flight; both
        // response paths turn it back on.
        switch_pv.setEnabled(false);
        stringRequestGetSetpv =
                new ServerRequest(this,
                response -> handlePvResponse(response),
                error -> handlePvResponseError(error),
                set
        );
        // The same retry policy (10 s, no retry) and a tag string that matches the one in onDestroy
        // are set before the request is handed to requestQueue.add.
        stringRequestGetSetpv.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestGetSetpv.setTag("PrivateFragment");
        requestQueue.add(stringRequestGetSetpv);
    }
    private void handlePvResponse(String response) {
        try{
            JSONObject json = new JSONObject(response);
            boolean stat = json.getBoolean("status");
            int stnum = json.getInt("stnum");
            // The server's numeric code picks a string resource by name, e.g. stnum 4 looks up
            // srvrmsg_num_4; it is resolved on every response, even when status is true and the
            // text goes unused.
            String stmsg = Globals.getServerMessage(requireActivity(), stnum);
            boolean allowed = json.getBoolean("allowed");
            boolean ispv = json.getBoolean("ispv");
            // When allowed is false, the login is cleared and LoginActivity is started,
            // but the method does not return, so the status branch below still runs.
            if (!allowed){
                Globals.setLoginInfo(requireActivity(),null);
                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // On success the switch mirrors ispv and the label picks the private or public text;
            // on failure only the server message is shown and the switch keeps the position the
            // user left it in.
            if (stat){
                switch_pv.setChecked(ispv);
                if (ispv){
                    pv_tv.setText(getString(R.string.private_frg_status_private));
                }else{
                    pv_tv.setText(getString(R.string.private_frg_status_public));
                }
            }else{
                Toast.makeText(requireActivity(),stmsg,Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            // A missing key or a value of the wrong type anywhere in the JSON ends up here with
            // the generic retry message.
            Toast.makeText(requireActivity(),getString(R.string.private_frg_errtry),Toast.LENGTH_SHORT).show();
        }
        // Re-enabled after both parsed and unparsed responses, pairing with the disable in
        // GetSetPv.
        switch_pv.setEnabled(true);
    }
    private void handlePvResponseError(VolleyError error) {
        Toast.makeText(requireActivity(),getString(R.string.private_frg_errtry),Toast.LENGTH_SHORT).show();
        switch_pv.setEnabled(true);
    }
    @Override public View onCreateView(@NonNull LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private,container,false);
        requestQueue = Volley.newRequestQueue(requireContext());
        switch_pv = view.findViewById(R.id.switch_pv);
        pv_tv = view.findViewById(R.id.pv_tv);
        view.findViewById(R.id.close_btn).setOnClickListener(v->handleCloseClick(v));
        view.findViewById(R.id.delete_account_btn).setOnClickListener(v->handleDeleteAccountClick(v));
        // The first load is sent before the change listener is attached.
        GetSetPv(null);
        switch_pv.setOnCheckedChangeListener((buttonView,isChecked)->handlePvCheckedChanged(buttonView,isChecked));
        return view;
    }
    private void handleCloseClick(View v) {
        requireActivity().getSupportFragmentManager().popBackStack();
    }
    private void handleDeleteAccountClick(View v) {
        Intent i = new Intent(requireActivity(), DeleteAccountActivity.class);
        startActivity(i);
    }
    /**
     * Checked maps to "1" and unchecked to "0"; null is used only for the first load. A reply's
     * setChecked comes while the switch is still disabled, and sends nothing.
     */
    private void handlePvCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        if (!buttonView.isEnabled()) return;
        if (isChecked){
            GetSetPv("1");
        }else{
            GetSetPv("0");
        }
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Both steps run only if their field was set, and requestQueue.cancelAll gets the same tag
        // GetSetPv assigned.
        if (requestQueue != null) {
            requestQueue.cancelAll("PrivateFragment");
        }
        if (stringRequestGetSetpv != null) {
            stringRequestGetSetpv.cancel();
        }
    }
}
