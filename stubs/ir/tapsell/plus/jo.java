// Stands in for the emoji popup builder of the emoji library under its shrunk name: new jo(root),
// b runs when the popup shows, c when it closes, a(field) builds the popup (mo) for that field.
// Hands the work on to com.vanniktech emoji-android with the Google emoji set.
package ir.tapsell.plus;

import android.view.View;
import android.widget.EditText;

import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTheming;
import com.vanniktech.emoji.google.GoogleEmojiProvider;
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener;
import com.vanniktech.emoji.listeners.OnEmojiPopupShownListener;
import com.vanniktech.emoji.recent.RecentEmojiManager;
import com.vanniktech.emoji.search.SearchEmojiManager;
import com.vanniktech.emoji.variant.VariantEmojiManager;

public class jo {
    private static boolean installed;
    private final View root;
    public OnEmojiPopupShownListener b;
    public OnEmojiPopupDismissListener c;

    public jo(View root) {
        this.root = root;
    }

    public mo a(EditText field) {
        if (!installed) {
            EmojiManager.install(new GoogleEmojiProvider());
            installed = true;
        }
        android.content.Context ctx = root.getContext();
        return new mo(new EmojiPopup(root, field, EmojiTheming.Companion.from(ctx),
                new RecentEmojiManager(ctx), new SearchEmojiManager(), new VariantEmojiManager(ctx),
                null, 0, 0, b, null, null, null, null, c));
    }
}
