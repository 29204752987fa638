// Stands in for the in-app billing helper's consume-finished listener under its shrunk name.
package ir.tapsell.plus;

public interface l00 {
    void a(ll0 purchase, q00 result);
}
