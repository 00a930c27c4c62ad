// Stand-in for the HMS in-app purchase API (com.huawei.hms.iap.entity): the answer to
// IapClient.obtainOwnedPurchases, one purchase data JSON string per owned purchase.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }
}
