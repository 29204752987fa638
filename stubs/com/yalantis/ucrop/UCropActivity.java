// Stands in for uCrop's crop screen (library not served here): shows the picked image with a
// button in the active controls colour that writes it to the output Uri and returns it
// (RESULT_OK); a failed copy returns UCrop.RESULT_ERROR; back returns RESULT_CANCELED.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri in = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri out = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        try (InputStream is = getContentResolver().openInputStream(in)) {
            image.setImageBitmap(BitmapFactory.decodeStream(is));
        } catch (Exception e) {
            // nothing to show; crop reports the failure
        }
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1f));
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setBackgroundColor(getIntent().getIntExtra(
                UCrop.Options.EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, 0xFF3F51B5));
        done.setOnClickListener(v -> crop(in, out));
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private void crop(Uri in, Uri out) {
        try (InputStream is = getContentResolver().openInputStream(in);
             OutputStream os = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath())
                     : getContentResolver().openOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
