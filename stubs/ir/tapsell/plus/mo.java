// Stands in for the emoji library's popup under its shrunk name: d() toggles the emoji keyboard.
package ir.tapsell.plus;

import com.vanniktech.emoji.EmojiPopup;

public class mo {
    private final EmojiPopup popup;

    mo(EmojiPopup popup) {
        this.popup = popup;
    }

    public void d() {
        popup.toggle();
    }
}
