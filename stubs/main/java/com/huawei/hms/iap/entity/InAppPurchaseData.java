// Stand-in for the HMS in-app purchase API (com.huawei.hms.iap.entity): one purchase, parsed
// from its JSON. Fields read: productId, productName (strings), purchaseState (0 paid,
// 1 cancelled, 2 refunded, -1 initial; default -1), purchaseType (0 sandbox; default -1) and
// purchaseTime (milliseconds; default 0). Text that is not a JSON object throws JSONException.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final String productName;
    private final int purchaseState;
    private final int purchaseType;
    private final long purchaseTime;

    public InAppPurchaseData(String inAppPurchaseDataJson) throws JSONException {
        JSONObject json = new JSONObject(inAppPurchaseDataJson);
        productId = json.optString("productId", "");
        productName = json.optString("productName", "");
        purchaseState = json.optInt("purchaseState", -1);
        purchaseType = json.optInt("purchaseType", -1);
        purchaseTime = json.optLong("purchaseTime", 0L);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
