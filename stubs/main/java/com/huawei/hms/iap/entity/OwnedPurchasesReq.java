// Stand-in for the HMS in-app purchase API (com.huawei.hms.iap.entity): which kind of owned
// purchases IapClient.obtainOwnedPurchases should list.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
