/*
 * Text watcher of DeleteAccountActivity's fields: 0 the delete word and 1 the mobile feed the
 * get-code button, which is enabled only while the delete word is typed and the mobile has its
 * 11 digits; 2 the code feeds the submit button, enabled only while the code has its 5 digits.
 */
package com.zendetro.bodogap;

import android.text.Editable;
import android.text.TextWatcher;

public class DeleteAccountWatcher implements TextWatcher {

    private final DeleteAccountActivity a;
    /** Which field this watches: 0 delete word, 1 mobile, 2 code. */
    private final int b;

    public DeleteAccountWatcher(DeleteAccountActivity a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (b == 2) {
            a.submit_btn.setEnabled(s.toString().matches("\\d{5}"));
        } else {
            a.getcode_btn.setEnabled(a.delword_edt.getText().toString().trim().equalsIgnoreCase(a.getString(R.string.fdelacnt_act_delword))
                    && a.mobile_edt.getText().toString().matches("\\d{11}"));
        }
    }
}
