package common.Moreapp.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * A small background task: a() runs on the calling thread, a(params) on a new thread, and
 * a(result) afterwards on the main thread, unless the task was cancelled by then.
 */
public abstract class AppAsyncTask<Params, Progress, Result> {
    private volatile boolean mCancelled;

    /**
     * Runs on the calling thread before the background work starts.
     */
    protected void a() {
    }

    /**
     * The background work; its result is handed to a(result).
     */
    protected abstract Result a(Params... params);

    /**
     * Runs on the main thread after the background work, unless the task was cancelled.
     */
    protected void a(Result result) {
    }

    public AppAsyncTask<Params, Progress, Result> execute(final Params... params) {
        a();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = a(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            a(result);
                        }
                    }
                });
            }
        }).start();
        return this;
    }

    /**
     * Only marks the task: background work already running goes on, but its a(result) is skipped.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        return true;
    }
}
