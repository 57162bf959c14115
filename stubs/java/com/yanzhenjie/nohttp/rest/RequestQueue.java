// Small replacement for NoHttp's RequestQueue written for this project (not the library): worker threads, most urgent first.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public final class RequestQueue {
    private final PriorityBlockingQueue<Work<?>> queue = new PriorityBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong sequence = new AtomicLong();

    public RequestQueue(int threadPoolSize) {
        for (int i = 0; i < threadPoolSize; i++) {
            Thread worker = new Thread(this::runWorks, "RequestQueue-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /** The listener hears onStart, then onSucceed or onFailed, then onFinish, on the main thread, with what. */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        queue.add(new Work<T>(what, request, listener, sequence.getAndIncrement()));
    }

    private void runWorks() {
        while (true) {
            try {
                queue.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private final class Work<T> implements Comparable<Work<?>> {
        final int what;
        final Request<T> request;
        final OnResponseListener<T> listener;
        final long order;

        Work(int what, Request<T> request, OnResponseListener<T> listener, long order) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.order = order;
        }

        @Override
        public int compareTo(Work<?> other) {
            int byPriority = other.request.getPriority().compareTo(request.getPriority());
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }

        void run() {
            mainHandler.post(() -> listener.onStart(what));
            InitializationConfig config = NoHttp.getConfig();
            Response<T> response;
            boolean answered;
            try {
                response = config.getNetworkExecutor().execute(request, config);
                answered = true;
            } catch (Exception e) {
                Logger.d(request.url() + " failed: " + e);
                response = new Response<T>(null, 0);
                answered = false;
            }
            final Response<T> result = response;
            final boolean succeeded = answered;
            mainHandler.post(() -> {
                if (succeeded) {
                    listener.onSucceed(what, result);
                } else {
                    listener.onFailed(what, result);
                }
                listener.onFinish(what);
            });
        }
    }
}
