/*
 * Sign-in by phone number; every "not allowed" reply in the app sends the user here. An empty
 * phone shows a message and sends nothing. Otherwise the phone goes to the server's "login" path,
 * whose reply carries the user id and session token; Globals stores them with the phone and
 * MainActivity starts in a cleared task. The request uses the "LoginActivity" tag that onDestroy
 * passes to requestQueue.cancelAll.
 */
package com.zendetro.bodogap;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private EditText phone_edt;
    private Button login_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(this);
        phone_edt = findViewById(R.id.phone_edt);
        login_btn = findViewById(R.id.login_btn);
        login_btn.setOnClickListener(v -> Login(phone_edt.getText().toString().trim()));
    }

    private void Login(String phone) {
        if (!Globals.isNotEmpty(phone)) {
            Toast.makeText(this, getString(R.string.login_act_enter_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        login_btn.setEnabled(false);
        StringRequest stringRequestLogin = new StringRequest(Request.Method.POST, Globals.getBaseUrl(this) + "login",
                this::handleLogin, error -> {
            login_btn.setEnabled(true);
            Toast.makeText(this, getString(R.string.tryagainlater), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                return params;
            }
        };
        stringRequestLogin.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequestLogin.setTag("LoginActivity");
        requestQueue.add(stringRequestLogin);
    }

    private void handleLogin(String response) {
        login_btn.setEnabled(true);
        try {
            JSONObject jsonObj = new JSONObject(response);
            if (!jsonObj.getBoolean("status")) {
                Toast.makeText(this, getString(R.string.srvrmsg_num_2), Toast.LENGTH_SHORT).show();
                return;
            }
            Globals.setLoginInfo(this, jsonObj);
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.srvrmsg_num_2), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.cancelAll("LoginActivity");
    }
}
