// Stand-in for the HMS tasks API (com.huawei.hmf.tasks): called with a failed task's exception.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
