/*
 * Finishes PromoteActivity's flow once the paid promotion has been consumed: the server has
 * already recorded it, so the progress dialog closes, the user is told and the screen finishes.
 */
package com.zendetro.bodogap;

import android.widget.Toast;

import ir.tapsell.plus.l00;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.q00;

public class ConsumeFinishedListener2 implements l00 {

    private final PromoteActivity activity;

    public ConsumeFinishedListener2(PromoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ll0 purchase, q00 result) {
        activity.progressDialog.dismiss();
        Toast.makeText(activity, activity.getString(R.string.promote_act_promoted), Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
