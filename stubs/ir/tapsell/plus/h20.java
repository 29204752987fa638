// Stands in for the in-app billing helper's inventory under its shrunk name: b maps each owned,
// not yet consumed sku to its purchase.
package ir.tapsell.plus;

import java.util.HashMap;
import java.util.Map;

public class h20 {
    public final Map<String, ll0> b;

    h20(Map<String, ll0> owned) {
        b = new HashMap<>(owned);
    }
}
