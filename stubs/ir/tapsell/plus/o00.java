// Stands in for the in-app billing helper's inventory-query listener under its shrunk name.
package ir.tapsell.plus;

public interface o00 {
    void a(q00 result, h20 inventory);
}
