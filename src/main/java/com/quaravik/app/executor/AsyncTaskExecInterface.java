/*
 * Declares a generic hook for running an AsyncTask with typed parameters.
 */
package com.quaravik.app.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params);
}
