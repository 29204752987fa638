// Stands in for DiscreteScrollView's ScaleTransformer under its shrunk name: scales an item around
// pivots a (X) and b (Y) from c (min scale, at distance 1) to c + d (centred).
package ir.tapsell.plus;

import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import com.yarolegovich.discretescrollview.transform.Pivot;

public class tp0 implements DiscreteScrollItemTransformer {
    public Pivot a = ni0.CENTER.create();
    public Pivot b = oi0.CENTER.create();
    public float c = 0.8f;
    public float d = 0.2f;

    @Override
    public void transformItem(View item, float position) {
        a.setOn(item);
        b.setOn(item);
        float scale = c + d * (1f - Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }
}
