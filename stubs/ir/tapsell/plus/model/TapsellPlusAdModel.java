// Stands in for the Tapsell Plus ad SDK's ad model (ad service, plain stand-in): the id a request
// answers with, which the show calls take.
package ir.tapsell.plus.model;

public class TapsellPlusAdModel {
    private final String responseId;

    public TapsellPlusAdModel(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
