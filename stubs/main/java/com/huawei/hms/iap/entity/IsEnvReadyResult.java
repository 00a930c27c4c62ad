// Stand-in for the HMS in-app purchase API (com.huawei.hms.iap.entity): the answer to
// IapClient.isEnvReady.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class IsEnvReadyResult {
    private final Status status;

    public IsEnvReadyResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
