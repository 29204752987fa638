// Stands in for DiscreteScrollView's Pivot.X under its shrunk name: CENTER.create() pivots an item
// on its horizontal centre.
package ir.tapsell.plus;

import com.yarolegovich.discretescrollview.transform.Pivot;

public enum ni0 {
    CENTER;

    public Pivot create() {
        return new Pivot(Pivot.AXIS_X);
    }
}
