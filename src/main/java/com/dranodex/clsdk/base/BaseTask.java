package com.dranodex.clsdk.base;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Background task bound to an activity: doInBackground runs on a worker thread, onResult gets its
 * value on the UI thread.
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {
    protected final Activity activity;

    public BaseTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPostExecute(Object result) {
        onResult(result);
    }

    protected void onResult(Object result) {
    }
}
