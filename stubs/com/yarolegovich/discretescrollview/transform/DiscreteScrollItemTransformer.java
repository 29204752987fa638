// Stands in for DiscreteScrollView's item transformer type (library not served here): changes an
// item by its distance from the centre, position -1..1 (0 = centred).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
