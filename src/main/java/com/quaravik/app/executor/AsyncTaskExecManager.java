/*
 * Supplies DefaultAsyncTaskExecInterface as the fallback AsyncTaskExecInterface to
 * PlatformSupportManager.
 */
package com.quaravik.app.executor;

public final class AsyncTaskExecManager extends PlatformSupportManager<AsyncTaskExecInterface> {
    public AsyncTaskExecManager() {
        super(AsyncTaskExecInterface.class, new DefaultAsyncTaskExecInterface());
    }
}
