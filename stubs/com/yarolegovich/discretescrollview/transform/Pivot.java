// Stands in for DiscreteScrollView's Pivot (library not served here): the centre of an item on
// one axis, which the scale transformer scales around; X.CENTER and Y.CENTER make one.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {
    public static final int AXIS_X = 0;
    public static final int AXIS_Y = 1;
    private final int axis;

    public Pivot(int axis) {
        this.axis = axis;
    }

    public void setOn(View v) {
        if (axis == AXIS_X) v.setPivotX(v.getWidth() / 2f);
        else v.setPivotY(v.getHeight() / 2f);
    }

    public enum X {
        CENTER;

        public Pivot create() {
            return new Pivot(AXIS_X);
        }
    }

    public enum Y {
        CENTER;

        public Pivot create() {
            return new Pivot(AXIS_Y);
        }
    }
}
