// Stands in for the Tapsell Plus ad SDK's native ad holder (ad service, plain stand-in): the blank
// stand-in ad fills nothing, so it holds nothing.
package ir.tapsell.plus;

public class AdHolder {
    AdHolder() {
    }
}
