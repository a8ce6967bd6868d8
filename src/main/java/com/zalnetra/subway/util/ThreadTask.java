package com.zalnetra.subway.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread; onPreExecute runs on the calling thread before it and
 * onPostExecute on the main thread after it.
 */
public abstract class ThreadTask<Params, Progress, Result> {

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		onPreExecute();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("ThreadTask") {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				main.post(() -> onPostExecute(result));
			}
		}.start();
	}
}
