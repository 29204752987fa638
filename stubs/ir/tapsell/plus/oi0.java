// Stands in for DiscreteScrollView's Pivot.Y under its shrunk name: CENTER.create() pivots an item
// on its vertical centre.
package ir.tapsell.plus;

import com.yarolegovich.discretescrollview.transform.Pivot;

public enum oi0 {
    CENTER;

    public Pivot create() {
        return new Pivot(Pivot.AXIS_Y);
    }
}
