/*
 * Base of the plain screens that are only opened (AddPostActivity, EditInfoActivity, ...): each
 * shows nothing but its title, the string resource its subclass passes to the constructor.
 */
package com.zendetro.bodogap;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

public abstract class PlainActivity extends AppCompatActivity {

    private final int titleRes;

    protected PlainActivity(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title_tv = new TextView(this);
        title_tv.setPadding(48, 48, 48, 48);
        title_tv.setTextSize(20);
        title_tv.setText(titleRes);
        setContentView(title_tv);
    }
}
