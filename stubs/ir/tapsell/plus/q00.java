// Stands in for the in-app billing helper's result (IabResult) under its shrunk name: a() is true
// on success.
package ir.tapsell.plus;

public class q00 {
    private final boolean ok;
    private final String message;

    public q00(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    public boolean a() {
        return ok;
    }

    @Override
    public String toString() {
        return message;
    }
}
