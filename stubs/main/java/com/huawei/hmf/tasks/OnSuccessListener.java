// Stand-in for the HMS tasks API (com.huawei.hmf.tasks): called with a successful task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
