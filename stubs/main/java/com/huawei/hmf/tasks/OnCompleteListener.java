// Stand-in for the HMS tasks API (com.huawei.hmf.tasks): called when a task has finished,
// successfully or not.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
