/*
 * Shows one of the app's strings as a toast. The profile screen calls it for its hints, results
 * and errors; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
 */
package ir.tapsell.plus;

import android.content.Context;
import android.widget.Toast;

public class qc0 {

    public static void o(Context ctx, int stringRes, Context toastCtx, int duration) {
        Toast.makeText(toastCtx, ctx.getString(stringRes), duration).show();
    }
}
