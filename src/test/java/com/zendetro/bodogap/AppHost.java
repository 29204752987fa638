/*
 * The start: plays the part of the Android host for `build/start.sh`. It launches MainActivity
 * against the stand-in server that the script started, follows each activity the app starts (as
 * the system would), then prints the texts on the screen in front and saves a screenshot of it
 * to target/screen.png. Not a test: surefire runs it only when asked for by name.
 */
package com.zendetro.bodogap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {
    @Test
    public void start() throws Exception {
        Activity front = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int round = 0; round < 300; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
            }
            Thread.sleep(10);
        }
        View root = front.getWindow().getDecorView();
        System.out.println("Screen: " + front.getClass().getSimpleName());
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
