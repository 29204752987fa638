/*
 * Ends UserFragment's penalty flow: once the server has lifted the group ban and the penalty
 * purchase is consumed, it tells the user the ban is gone; a failed consume asks to try again.
 */
package com.zendetro.bodogap;

import android.widget.Toast;

import ir.tapsell.plus.l00;
import ir.tapsell.plus.ll0;
import ir.tapsell.plus.q00;

public class ConsumeFinishedListener implements l00 {

    private final UserFragment fragment;

    public ConsumeFinishedListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(ll0 purchase, q00 result) {
        if (!fragment.isAdded()) {
            return;
        }
        int msg = result.a() ? R.string.messages_frg_ban_lifted : R.string.messages_frg_errtry;
        Toast.makeText(fragment.requireActivity(), fragment.getString(msg), Toast.LENGTH_LONG).show();
    }
}
