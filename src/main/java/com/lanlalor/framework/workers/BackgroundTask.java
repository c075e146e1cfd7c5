/*
 * Subclasses put their work in doInBackground(), and execute() hands it to one process-wide pool
 * of daemon threads, then posts the outcome back through a Handler on the main looper. The task
 * keeps the context it was built with and uses it to make its helpers. The network and security
 * managers are made on first request and then reused for this task, while a RouterBuilder is made
 * anew on every call.
 */
package com.lanlalor.framework.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack;
import com.lanlalor.framework.managers.NetworkManager;
import com.lanlalor.framework.managers.RouterBuilder;
import com.lanlalor.framework.managers.SecurityManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * execute() runs doInBackground() on a worker thread and hands its result, or the exception it
 * threw, to the callback on the main thread (nothing is delivered when the callback is null).
 */
public abstract class BackgroundTask<T> {
    /**
     * The thread name is what Support.settle() looks for in the tests, so renaming it makes
     * settle() stop waiting for these threads; daemon threads never keep the JVM alive at exit.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final BackgroundTaskCallBack<T> callBack;
    private NetworkManager networkManager;
    private SecurityManager securityManager;

    public BackgroundTask(Context context, BackgroundTaskCallBack<T> callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public abstract T doInBackground() throws Exception;

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            // Only Exception is caught, so an Error thrown by doInBackground() ends on the pool
            // thread and no callback runs.
            try {
                final T result = doInBackground();
                if (callBack != null) mainHandler.post(() -> callBack.runOnUIThread(result));
            } catch (Exception e) {
                if (callBack != null) mainHandler.post(() -> callBack.runOnUIThread(e));
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public NetworkManager getNetworkManager() {
        if (networkManager == null) {
            networkManager = new NetworkManager(context);
        }
        return networkManager;
    }

    public SecurityManager getSecurityManager() {
        if (securityManager == null) {
            securityManager = new SecurityManager(context);
        }
        return securityManager;
    }

    public RouterBuilder getRouterBuilder(@StringRes int baseUrl) {
        return new RouterBuilder(context, baseUrl);
    }
}
