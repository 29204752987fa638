/*
 * Shows one of the app's strings as a toast. The profile screen calls it for its hints, results
 * and errors; duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.zendetro.bodogap;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context ctx, int stringRes, Context toastCtx, int duration) {
        Toast.makeText(toastCtx, ctx.getString(stringRes), duration).show();
    }
}
