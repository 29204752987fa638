/*
 * Finishes DeleteAccountActivity's flow once the paid deletion has been consumed: the server has
 * already deleted the account, so the stored login is cleared and LoginActivity opens in a new,
 * cleared task.
 */
package com.zendetro.bodogap;

import android.content.Intent;

import ir.tapsell.plus.l00;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.q00;

public class DeleteAccountConsumeListener implements l00 {

    private final DeleteAccountActivity activity;

    public DeleteAccountConsumeListener(DeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(ll0 purchase, q00 result) {
        activity.progressDialog.dismiss();
        Globals.setLoginInfo(activity, null);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
