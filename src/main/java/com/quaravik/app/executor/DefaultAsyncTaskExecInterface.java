package com.quaravik.app.executor;

import android.os.AsyncTask;

/**
 * Runs the task on AsyncTask's thread pool, so several tasks may run at once.
 */
final class DefaultAsyncTaskExecInterface implements AsyncTaskExecInterface {

    @Override
    public <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
