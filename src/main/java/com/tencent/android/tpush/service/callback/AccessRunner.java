/*
 * Runnable that, when run, hands a CallbackTask's manager, callback and data to
 * CallbackManager.invokeCallback.
 */
package com.tencent.android.tpush.service.callback;

class AccessRunner implements Runnable{
    final CallbackTask target;
    AccessRunner(CallbackTask task) {
        this.target = task;
    }
    
    @Override
    public void run() {
        CallbackManager.invokeCallback(this.target.manager, this.target.callback, this.target.data);
    }

}
