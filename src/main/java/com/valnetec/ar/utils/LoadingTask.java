/*
 * Runs the image loader set-up on a background thread, then returns to the main thread twice: once
 * to set the bar to 100 and once to notify the listener. The context for the set-up comes from the
 * progress bar, or else from the listener when the listener is itself a Context. With neither, the
 * set-up is skipped but the listener is still told.
 */
package com.valnetec.ar.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

/**
 * Does the start-up loading (the image loader's set-up) in the background, shows its progress on
 * the bar when there is one, then reports to the listener on the main thread.
 */
public class LoadingTask extends AsyncTask<Void, Integer, Void> {

    public interface LoadingTaskFinishedListener {
        void onTaskFinished();
    }

    private final ProgressBar mProgressBar;
    private final LoadingTaskFinishedListener mFinishedListener;

    /**
     * @param progressBar the bar showing the progress, or null
     * @param finishedListener told when the loading is over; the context of the set-up when there
     *            is no bar
     */
    public LoadingTask(ProgressBar progressBar, LoadingTaskFinishedListener finishedListener) {
        mProgressBar = progressBar;
        mFinishedListener = finishedListener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context mContext = null;
        if (mProgressBar != null) {
            mContext = mProgressBar.getContext();
        } else if (mFinishedListener instanceof Context) {
            mContext = (Context) mFinishedListener;
        }
        if (mContext != null) {
            Utils.initImageLoader(mContext);
        }
        // Reports a single step straight to 100, so the bar jumps from its starting value to full
        // instead of filling gradually.
        publishProgress(100);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mProgressBar != null) {
            // Runs on the main thread, where views may be touched; values[0] is the 100 sent from
            // doInBackground.
            mProgressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mFinishedListener != null) {
            // Runs on the main thread after doInBackground returns, so the image loader set-up is
            // finished before the listener acts. A cancelled task skips this method, so its
            // listener is never told.
            mFinishedListener.onTaskFinished();
        }
    }
}
