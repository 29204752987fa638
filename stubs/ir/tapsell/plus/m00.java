// Stands in for the in-app billing helper's purchase-finished listener under its shrunk name.
package ir.tapsell.plus;

public interface m00 {
    void a(q00 result, ll0 purchase);
}
