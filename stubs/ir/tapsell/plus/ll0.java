// Stands in for the in-app billing helper's purchase (Purchase) under its shrunk name: b is the sku.
package ir.tapsell.plus;

public class ll0 {
    public final String b;

    public ll0(String sku) {
        b = sku;
    }
}
