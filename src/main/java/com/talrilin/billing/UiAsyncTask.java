/*
 * Runs a task in three stages: onPreExecute on the UI thread, doInBackground on a background
 * executor, and onPostExecute posted back to the UI thread. Subclasses override the three hooks
 * and call execute.
 */
package com.talrilin.billing;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UiAsyncTask {
	// executor
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	// context
	private Activity context;
	
	public UiAsyncTask(final Activity context) {
		this.context = context;
	}
	
	protected void onPreExecute() {}
	protected void doInBackground() {}
	protected void onPostExecute() {}

	public final void execute() {
		start();
	}

	private void start() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				onPreExecute();

				// The submit happens after onPreExecute, so the dialog a subclass creates there
				// exists before onPostExecute can cancel it.
				doTask();
			}
		});
	}

	private void doTask() {
		executor.execute(new Runnable() {
			public void run() {
				doInBackground();

				// onPostExecute is posted only after doInBackground returns, so it sees the state
				// that the background stage waited for.
				finishTask();
			}
		});
	}

	private void finishTask() {
		context.runOnUiThread(new Runnable() {
			public void run() {
				onPostExecute();
			}
		});
	}
}
