package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work off the main thread: onPreExecute, then doInBackground on one shared background thread (tasks
 * run one after another, in the order executed), then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {

    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute() {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
