/*
 * The launcher. Hosts UserFragment in fragment_container and offers, from the toolbar menu, the
 * private-account page and the rules page, each added on the back stack so that their close
 * buttons pop back to the profile. purchase buys a subscription plan through the billing helper
 * once the market app is found, and on success stores the level that the sku names.
 * onActivityResult hands this screen's purchase result (request code 100) and UserFragment's
 * penalty purchase (956, through its static helper) to the helper that started them.
 * ShowTuturial shows a short welcome dialog to accounts registered under an hour ago.
 */
package com.zendetro.bodogap;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ir.tapsell.plus.m00;
import ir.tapsell.plus.p00;
import ir.tapsell.plus.q00;

public class MainActivity extends AppCompatActivity {

    private p00 mHelper;
    private boolean tutorialShown = false;

    m00 mPurchaseFinishedListener = (result, purchase) -> {
        if (result.a()) {
            switch (purchase.b) {
                case "nsub30":
                    Globals.setSubscriptionLevel(this, 1);
                    break;
                case "nsub60":
                    Globals.setSubscriptionLevel(this, 2);
                    break;
                case "nsub90":
                    Globals.setSubscriptionLevel(this, 3);
                    break;
                case "nsub180":
                    Globals.setSubscriptionLevel(this, 4);
                    break;
                case "nsub365":
                    Globals.setSubscriptionLevel(this, 5);
                    break;
            }
            Toast.makeText(this, getString(R.string.promote_act_pay_success), Toast.LENGTH_LONG).show();
        } else {
            Globals.setSubscriptionLevel(this, 0);
            Toast.makeText(this, getString(R.string.promote_act_pay_unsuccess), Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new UserFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_private) {
            openPage(new PrivateFragment());
            return true;
        } else if (item.getItemId() == R.id.menu_rules) {
            openPage(new RulesFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the page over the profile; its close button pops the back stack. */
    private void openPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, page)
                .addToBackStack(null)
                .commit();
    }

    private boolean marketIsInstalled() {
        try {
            getPackageManager().getPackageInfo("com.farsitel.bazaar", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void purchase(String sku) {
        if (!marketIsInstalled()) {
            Toast.makeText(this, getString(R.string.promote_act_need_bazaar), Toast.LENGTH_LONG).show();
            return;
        }
        mHelper = new p00(this);
        mHelper.m(result -> startPurchase(sku, result));
    }

    private void startPurchase(String sku, q00 result) {
        if (result.a()) {
            mHelper.h(this, sku, 100, mPurchaseFinishedListener, "PayForSub:" + Globals.getUserId(this));
        } else {
            Toast.makeText(this, getString(R.string.promote_act_errtry), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        p00 helper = requestCode == 100 ? mHelper : requestCode == 956 ? UserFragment.mHelper : null;
        if (helper == null || !helper.g(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (helper != null && resultCode == RESULT_CANCELED) {
            Toast.makeText(this, getString(R.string.promote_act_pay_cancelled), Toast.LENGTH_LONG).show();
        }
    }

    /** Called by UserFragment for accounts registered under an hour ago; shown once per screen. */
    public void ShowTuturial() {
        if (tutorialShown) return;
        tutorialShown = true;
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_act_tutorial_title)
                .setMessage(R.string.main_act_tutorial_msg)
                .setPositiveButton(R.string.main_act_ok, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.e();
        mHelper = null;
    }
}
