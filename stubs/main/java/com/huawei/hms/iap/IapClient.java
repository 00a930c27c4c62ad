// Stand-in for the HMS in-app purchase API (com.huawei.hms.iap): the billing client. Every
// call returns a finished Task (see Iap for what it answers).
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
    public static final class PriceType {
        public static final int IN_APP_NONCONSUMABLE = 1;

        private PriceType() {
        }
    }

    // The code and message createPurchaseIntent fails with.
    public static final int PURCHASE_UNAVAILABLE_CODE = 60099;
    public static final String PURCHASE_UNAVAILABLE_MESSAGE = "Payment is not available in this build";

    IapClient() {
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.forResult(new IsEnvReadyResult(new Status(0, "success")));
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.forResult(new ProductInfoResult(Iap.productsWithIds(req.getProductIds())));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        // The request is never read, so every product fails with this same status.
        Status status = new Status(PURCHASE_UNAVAILABLE_CODE, PURCHASE_UNAVAILABLE_MESSAGE);
        return Task.forException(new IapApiException(status));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        // The request's price type is ignored, so every owned purchase comes back whatever its
        // kind.
        return Task.forResult(new OwnedPurchasesResult(Iap.ownedPurchases()));
    }
}
