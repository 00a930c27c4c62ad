// Stand-in for the HMS in-app purchase API (com.huawei.hms.iap): the entry point. The stand-in
// answers as an unpaid install: the environment is ready, no product is on sale and nothing is
// owned unless a test puts it there with addProduct / addOwnedPurchase, and buying always fails
// (IapClient.createPurchaseIntent). Nothing in the app calls the test hooks.
package com.huawei.hms.iap;

import android.app.Activity;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class Iap {
    private static final List<ProductInfo> products = new ArrayList<>();
    private static final List<String> ownedPurchases = new ArrayList<>();

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }

    // Test hook: offer a product with the given id and display price.
    public static synchronized void addProduct(String productId, String price) {
        products.add(new ProductInfo(productId, price));
    }

    // Test hook: add one owned purchase, as the purchase data JSON InAppPurchaseData parses.
    public static synchronized void addOwnedPurchase(String inAppPurchaseDataJson) {
        ownedPurchases.add(inAppPurchaseDataJson);
    }

    // Test hook: back to no products and no purchases.
    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
    }

    static synchronized List<ProductInfo> productsWithIds(List<String> productIds) {
        List<ProductInfo> found = new ArrayList<>();
        for (ProductInfo product : products) {
            if (productIds != null && productIds.contains(product.getProductId())) {
                found.add(product);
            }
        }
        return found;
    }

    static synchronized List<String> ownedPurchases() {
        return new ArrayList<>(ownedPurchases);
    }
}
